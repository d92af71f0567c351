/*
 * Plays the mod through the shared Fabric boot. Each test drives the server's game mode, the
 * client's keyboard and mouse handlers and ticks, then checks server and client state. restore
 * undoes what a test changed on the shared players and client. Tests build far apart (x 9100 to
 * 9500, z 9100) so their blocks never meet.
 */
package com.melrodex.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.melrodex.Config;
import com.melrodex.MelroDex;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.screen.JubakoScreen;
import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.network.PopPayload;
import com.melrodex.platform.Platform;
import com.melrodex.platform.config.ModConfig;
import com.melrodex.platform.config.ModConfigSpec;
import com.melrodex.newyear.NewYearData;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.mojang.blaze3d.platform.InputConstants;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.lwjgl.glfw.GLFW;
import standin.Boot;

/** The mod as Fabric starts it (entrypoints, mixins, Fabric API callbacks), played through that start. */
class FabricStartTest {
    /**
     * B.player and B.overworld are the server side and B.client the client side of the same start;
     * every test reads them.
     */
    static final Boot B = Booted.BOOT;
    static final InteractionHand MAIN = InteractionHand.MAIN_HAND;
    final ServerPlayer p = B.player;
    final ServerLevel level = B.overworld;

    /**
     * The boot outlives each test, so this resets what tests change: items, effects, health, fall
     * distance, open menus and screen, the sneak key and the player's place.
     */
    @AfterEach
    void restore() {
        p.getInventory().clearContent();
        p.removeAllEffects();
        p.setHealth(p.getMaxHealth());
        p.resetFallDistance();
        // Closes only when a container is open; inventoryMenu is the menu a player has with none
        // open.
        if (p.containerMenu != p.inventoryMenu) p.closeContainer();
        B.client.gui.setScreen(null);
        // The client's player is put back on its own inventory menu as well.
        B.client.player.containerMenu = B.client.player.inventoryMenu;
        // Released so that the next test does not start out sneaking.
        sneakKey(InputConstants.RELEASE);
        // Back to (0.5, 64, 0.5) with yaw 0 and pitch 0.
        place(0.5, 64, 0.5, 0, 0);
    }

    void place(double x, double y, double z, float yaw, float pitch) {
        p.snapTo(x, y, z, yaw, pitch);
    }

    /** Right click on a block face with the main hand, as the server's game mode takes it from the client. */
    void useOn(BlockPos pos, Direction face) {
        // Aims at the centre of the given face: the block centre plus half a step along the face's
        // normal. UP on (9100, 63, 9100) gives (9100.5, 64.0, 9100.5).
        Vec3 at = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        p.gameMode.useItemOn(p, level, p.getMainHandItem(), MAIN, new BlockHitResult(at, face, pos, false));
    }

    /** The sneak key pressed or let go; the client's next tick sends it to the server. */
    static void sneakKey(int action) {
        // Window 0, left shift, scancode 0 and no modifiers; the call also passes through
        // KeyboardHandlerMixin, which posts InputEvent.Key.
        B.client.keyboardHandler.keyPress(0L, action, new KeyEvent(GLFW.GLFW_KEY_LEFT_SHIFT, 0, 0));
    }

    void ticks(int n) {
        // Each B.tick advances the shared start by one tick.
        for (int i = 0; i < n; i++) B.tick();
    }

    /** The kagami-mochi shrine on Fabric: sanbo placed, two tiers of mochi and a mikan make a shrine. */
    @Test
    void kagamiMochiShrineIsBuilt() {
        BlockPos pos = new BlockPos(9100, 64, 9100);
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        // The player stands 1.5 blocks north of the block centre, at yaw 0, facing south toward it
        // and looking 30 degrees down.
        place(9100.5, 64, 9098.5, 0, 30);
        p.setItemInHand(MAIN, new ItemStack(ModItems.SANBO.get()));
        // The sanbo goes on the stone's top face and so into pos, where it reads as stage 0.
        useOn(pos.below(), Direction.UP);
        assertEquals(0, level.getBlockState(pos).getValue(KagamiMochiBlock.STAGE), "the sanbo stands");

        p.setItemInHand(MAIN, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3));
        useOn(pos, Direction.NORTH);
        // Two uses take all three mochi, as the empty-hand check below confirms.
        useOn(pos, Direction.NORTH);
        assertEquals(2, level.getBlockState(pos).getValue(KagamiMochiBlock.STAGE), "two tiers of mochi");
        assertTrue(p.getMainHandItem().isEmpty(), "three mochi went on");
        p.setItemInHand(MAIN, new ItemStack(ModItems.MIKAN.get()));
        useOn(pos, Direction.NORTH);

        assertEquals(3, level.getBlockState(pos).getValue(KagamiMochiBlock.STAGE), "the mikan crowns it");
        assertTrue(NewYearData.get(level).shrines().contains(pos), "a home shrine is registered");
        assertTrue(p.getAdvancements().getOrStartProgress(B.server.getAdvancements().get(MelroDex.id("kagami_mochi"))).isDone(),
                "the advancement is earned");
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Seafood from fishing on Fabric: the rod's catch goes through the fishing loot, where LootTableMixin swaps a fish for seafood. */
    @Test
    void fishingRodBringsUpSeafood() throws ReflectiveOperationException {
        int x = 9500, z = 9100;
        // A 7 by 13 stone floor at y 63: 3 blocks each side in x, and from 2 behind to 10 ahead in
        // z, since yaw 0 faces +z.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -2; dz <= 10; dz++) level.setBlock(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState(), 3);
        place(x + 0.5, 64, z + 0.5, 0, 0);
        p.setItemInHand(MAIN, new ItemStack(Items.FISHING_ROD));
        // nibble is private, so it is opened by reflection.
        var nibble = FishingHook.class.getDeclaredField("nibble"); // above zero while a fish bites: the bobber dips
        nibble.setAccessible(true);
        // Up to 60 casts, stopping as soon as prawn or sea bream is in the inventory; the swap
        // applies only to some catches, so one cast does not show it.
        for (int cast = 0; cast < 60 && !p.getInventory().contains(s -> s.is(ModItems.EBI.get()) || s.is(ModItems.MADAI.get())); cast++) {
            p.gameMode.useItem(p, level, p.getMainHandItem(), MAIN);
            FishingHook hook = p.fishing;
            assertNotNull(hook, "the rod casts a hook");
            // Waits up to 700 ticks for a bite; the second useItem then reels in while nibble is
            // above zero.
            for (int i = 0; i < 700 && nibble.getInt(hook) == 0; i++) B.tick();
            p.gameMode.useItem(p, level, p.getMainHandItem(), MAIN);
            // 20 ticks for the catch to reach the player.
            ticks(20);
        }
        assertTrue(p.getInventory().contains(s -> s.is(ModItems.EBI.get()) || s.is(ModItems.MADAI.get())),
                "prawn or sea bream come up in place of a fish");
    }

    /** The jubako's menu on Fabric: the use key, sneaking with a jubako, opens its menu; its opening data opens the client's screen. */
    @Test
    void jubakoMenuOpensOnTheClient() {
        p.setItemInHand(MAIN, new ItemStack(ModItems.JUBAKO.get()));
        // The tick after the press lets the server know the player sneaks before the click.
        sneakKey(InputConstants.PRESS);
        ticks(1);
        // Mouse button 1, GLFW's right button, pressed and released through MouseHandlerMixin.
        B.client.mouseHandler.onButton(0L, new MouseButtonInfo(1, 0), InputConstants.PRESS);
        B.client.mouseHandler.onButton(0L, new MouseButtonInfo(1, 0), InputConstants.RELEASE);
        // The tick lets the server open the menu and the client receive its opening data.
        ticks(1);
        assertInstanceOf(JubakoMenu.class, p.containerMenu, "the server opens the box's menu");
        assertInstanceOf(JubakoScreen.class, B.client.gui.screen(), "the client opens its screen");
        assertInstanceOf(JubakoMenu.class, B.client.player.containerMenu, "over the client's copy of the menu");
    }

    /**
     * A common event (LivingFallEvent, LivingEntityMixin) and the client's input (MouseHandlerMixin,
     * MinecraftMixin's attack click and LeftClickEmpty, AttackBlockCallback on the client) reach the
     * mod's listeners on Fabric.
     */
    @Test
    void mixinsCarryFallAndClickToTheMod() {
        // Taka (CommonEvents.onFall) halves the fall: 11 blocks cost 4 health, not 8.
        int x = 9300, z = 9100;
        // The stone at y 63 makes a landing surface at y 64.
        level.setBlock(new BlockPos(x, 63, z), Blocks.STONE.defaultBlockState(), 3);
        // Dropped from y 75: 75 − 64 = 11 blocks above the stone's top.
        place(x + 0.5, 75, z + 0.5, 0, 0);
        p.addEffect(new MobEffectInstance(ModEffects.TAKA, 600));
        // One block down per step, at most 20 steps, until on the ground; 11 steps get there.
        for (int i = 0; i < 20 && !p.onGround(); i++) p.move(MoverType.SELF, new Vec3(0, -1, 0));
        assertEquals(p.getMaxHealth() - 4, p.getHealth(), 1e-4, "the hawk halves the fall damage");

        // A left click beside a falling hane, hagoita in hand, at the air (MinecraftMixin's LeftClickEmpty), then at
        // a block (AttackBlockCallback on the client): HanetsukiClient sends the swing that returns it.
        place(x + 0.5, 64, z + 10.5, 0, 0);
        p.setItemInHand(MAIN, new ItemStack(ModItems.HAGOITA.get()));
        // A point 4.5 blocks straight ahead at eye height.
        Vec3 reach = p.getEyePosition().add(p.getLookAngle().scale(4.5));
        // The ground block is 1.5 blocks ahead of the player, at y 63.
        BlockPos ground = new BlockPos(x, 63, z + 12);
        level.setBlock(ground, Blocks.STONE.defaultBlockState(), 3);
        // Two rounds with the same setup: the first aim is at the air, the second at the top of
        // the ground block.
        for (Vec3 aim : List.of(reach, Vec3.atCenterOf(ground).add(0, 0.5, 0))) {
            HaneEntity hane = new HaneEntity(ModEntities.HANE.get(), level);
            // The hane is 0.8 block to the side of the player's x + 0.5 and half a block above the
            // eye, in the ground block's row.
            hane.snapTo(x + 1.3, p.getEyeY() + 0.5, z + 12, 0, 0);
            level.addFreshEntity(hane);
            // Five ticks of falling before the click.
            ticks(5);
            // The client's player turns to the air ahead, then the ground: either way the crosshair misses the hane.
            Vec3 to = aim.subtract(B.client.player.getEyePosition());
            // Pitch from the vertical drop and the horizontal distance, negated because a positive
            // pitch looks down. An aim 1 below and 1 ahead gives atan2(-1, 1) = -45 degrees, so a
            // pitch of 45.
            B.client.player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z))));
            // Button 0 press and release: the attack click, through MouseHandlerMixin and
            // MinecraftMixin.
            B.client.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), InputConstants.PRESS);
            B.client.mouseHandler.onButton(0L, new MouseButtonInfo(0, 0), InputConstants.RELEASE);
            // Two ticks for the swing to reach the server and move the hane.
            ticks(2);
            assertEquals(p.getUUID(), hane.lastHitter(), "the player's swing hits the hane: " + aim);
            assertTrue(hane.getDeltaMovement().y > 0, "and sends it back up");
            // Discarded so that the second round starts with a fresh hane.
            hane.discard();
        }
    }

    /** The config on Fabric: the config file, a quoted value with an inline comment after it, is read as the mod registers it. */
    @Test
    void configQuotedValueWithInlineCommentIsRead() throws Exception {
        // The common config file as the mod wrote it in Fabric's config directory.
        Path file = FabricLoader.getInstance().getConfigDir().resolve("melrodex-common.toml");
        String was = Files.readString(file);
        // Every mode = "..." value becomes "OFF" followed by spaces and an inline comment; . stops
        // at line ends, so each match stays on one line.
        String edited = was.replaceAll("mode = \".*\"", "mode = \"OFF\"   # no new year");
        // SPEC is read by reflection: the spec Config registers, used again below to reread the
        // file.
        var field = Config.class.getDeclaredField("SPEC");
        field.setAccessible(true);
        ModConfigSpec spec = (ModConfigSpec) field.get(null);
        // The edited text goes in just before the try, so from here on the finally puts the
        // original back.
        Files.writeString(file, edited);
        try {
            // Registering again makes the platform read the edited file.
            Platform.get().registerConfig(ModConfig.Type.COMMON, spec);
            assertEquals(Config.NewYearMode.OFF, Config.NEW_YEAR_MODE.get(), "the value is read without its comment");
            // The file must still equal the edited text, inline comment included.
            assertEquals(edited, Files.readString(file), "and the file is not rewritten");
        } finally {
            // The original text goes back and is registered again, so later tests see the
            // configured mode.
            Files.writeString(file, was);
            Platform.get().registerConfig(ModConfig.Type.COMMON, spec);
        }
    }

    /** A pop sent from the server reaches the client's pop texts through Fabric's networking as it is sent. */
    @Test
    void popPayloadReachesTheClientAtOnce() throws ReflectiveOperationException {
        // POPS is read by reflection as the list the client's pop texts live in.
        var field = PopTextManager.class.getDeclaredField("POPS");
        field.setAccessible(true);
        var pops = (List<?>) field.get(null);
        // Emptied first so that the count below counts only this pop.
        PopTextManager.clear();
        // Sent from the server level, two blocks above the player.
        PopPayload.send(level, p.position().add(0, 2, 0), "message.melrodex.koma.pop_sumu", 0xFFFFFF, 1f);
        // Checked with no tick in between: the payload must have arrived by the time send returns.
        assertEquals(1, pops.size(), "the client's pop-text manager has it");
    }
}
