/*
 * Drives one shared booted game through its real client and server paths to check the mod's play
 * features end to end: omikuji draws, kotatsu sleep, dreams and colds, cats, hanetsuki, kites,
 * koma matches, blade walks and painting, kakizome, the sacred pyre, JEI, the creative tab and pop
 * texts. Each test changes the single shared player and overworld through the helper methods,
 * which click, type and tick as the client would, and then asserts what the server, the client or
 * both now show. The @BeforeEach and @AfterEach pair saves and restores the player's inventory,
 * effects, mode, hunger, position and the day time, so each test starts from an empty survival
 * inventory. Each test builds in its own region (x from 7100 to 10300, z 7100), so blocks one test
 * leaves behind do not touch another.
 */
package com.melrodex.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrodex.MelroDex;
import com.melrodex.client.IrisCompat;
import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.client.screen.OmikujiScreen;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.item.MochiPoleItem;
import com.melrodex.omikuji.Fortune;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModCreativeTabs;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import com.melrodex.block.entity.KotatsuBlockEntity;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.client.kakizome.KakizomeScreen;
import com.melrodex.kakizome.Calligraphy;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.InBedChatScreen;
import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.hanetsuki.Hanetsuki;
import com.melrodex.kite.KiteEntity;
import com.melrodex.kite.Wind;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import com.melrodex.client.koma.BladeWalkClient;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.koma.BladeWalk;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaPaint;
import net.minecraft.commands.CommandSourceStack;
import com.melrodex.util.PlayerData;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.lwjgl.glfw.GLFW;
import standin.Boot;
import standin.JeiHost;

/** Kotatsu cats, omikuji, New Year games (hanetsuki, kite, koma), JEI, creative tab, and the shared plumbing. */
class PlayJobsTest {
    /**
     * Every field and helper reaches the game through B: its player, overworld, server and client,
     * and B.tick() to advance them together.
     */
    static final Boot B = Booted.BOOT;
    /** The shared player (a respawn makes a new one). */
    ServerPlayer p = B.player;
    /**
     * The level is taken once per test instance, so even a respawned player keeps acting in this
     * same overworld.
     */
    final ServerLevel level = B.overworld;
    /**
     * JUnit builds a fresh instance for each test method by default, so these saved lists start
     * empty each time and save() fills them once.
     */
    private final List<ItemStack> savedInv = new ArrayList<>();
    private final List<MobEffectInstance> savedEffects = new ArrayList<>();
    private GameType savedMode;
    private int savedFood;
    private long savedTime;
    private Vec3 savedPos;
    private int savedSlot;

    /**
     * Runs before each test: takes a snapshot of everything restore() puts back, then hands the
     * test an empty survival inventory.
     */
    @BeforeEach
    void save() {
        // Copies each stack, so later changes to the live inventory do not reach the snapshot.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) savedInv.add(p.getInventory().getItem(i).copy());
        // Rebuilds each effect with the copy constructor, so the saved effects are independent of
        // the ones removeAllEffects later drops.
        p.getActiveEffects().forEach(e -> savedEffects.add(new MobEffectInstance(e)));
        // Only creative and spectator are checked by name; any other mode is saved, and later
        // restored, as SURVIVAL.
        savedMode = p.isCreative() ? GameType.CREATIVE : p.isSpectator() ? GameType.SPECTATOR : GameType.SURVIVAL;
        savedPos = p.position();
        savedSlot = p.getInventory().getSelectedSlot();
        savedFood = p.getFoodData().getFoodLevel();
        savedTime = level.getDayTime();
        // Cleared after the snapshot, so counts such as count(OMIKUJI) start from zero in every
        // test.
        p.getInventory().clearContent();
        p.setGameMode(GameType.SURVIVAL);
    }

    /**
     * Runs after each test, including a failed one, and acts on the current p, which a respawn in
     * a test may have replaced.
     */
    @AfterEach
    void restore() {
        // Dismounts and ends any item use first, so a test that stopped while seated at the
        // kotatsu or winding a koma does not leave that state behind.
        p.stopRiding();
        p.stopUsingItem();
        // Releases the sneak key in case a test failed between sneak(true) and sneak(false);
        // otherwise the next test would start crouching.
        key(GLFW.GLFW_KEY_LEFT_SHIFT, InputConstants.RELEASE);
        // The selected slot is set before the items go back, so the hand slot matches the saved
        // layout as soon as the items return.
        p.getInventory().setSelectedSlot(savedSlot);
        // Only as many slots as were saved are written, one for each index of the container at
        // save time.
        for (int i = 0; i < savedInv.size(); i++) p.getInventory().setItem(i, savedInv.get(i));
        p.removeAllEffects();
        savedEffects.forEach(p::addEffect);
        p.setGameMode(savedMode);
        p.getFoodData().setFoodLevel(savedFood);
        level.setDayTime(savedTime);
        // Rotation was never saved, so the player goes back to the saved position facing yaw 0,
        // pitch 0.
        place(savedPos.x, savedPos.y, savedPos.z, 0, 0);
        // Closes any screen a test opened (omikuji slip, inventory, kakizome sheet) so the next
        // test's client starts in game.
        B.client.gui.setScreen(null);
    }

    // ---- the player's hands, as the game's flows call them

    /** Stands the player at a spot, looking by yaw/pitch. */
    void place(double x, double y, double z, float yaw, float pitch) {
        // snapTo sets position and rotation together, without the movement or collision that a
        // walk would go through.
        p.snapTo(x, y, z, yaw, pitch);
    }

    /** A stone floor of radius r at y = 63 around (x, z). */
    void floor(int x, int z, int r) {
        // Lays (2r + 1)² blocks; r = 3 gives a 7 × 7 floor of 49 blocks centred on (x, z). Flag 3
        // updates neighbours and sends the change to clients, so the client sees the floor too.
        for (int dx = -r; dx <= r; dx++)
            for (int dz = -r; dz <= r; dz++) level.setBlock(new BlockPos(x + dx, 63, z + dz), Blocks.STONE.defaultBlockState(), 3);
    }

    /** Right click with the item in hand, as the server's game mode takes it from the client. */
    InteractionResult use(InteractionHand hand) {
        // Goes through the server's player game mode, so cooldowns, use durations and the item's
        // own use logic all run as for a real click.
        return p.gameMode.useItem(p, level, p.getItemInHand(hand), hand);
    }

    /** Right click on a block face with the main hand. */
    void useBlock(BlockPos pos, Direction face) {
        // Moves half a block from the block centre along the face normal; for SOUTH the step is
        // (0, 0, 1), giving a hit at centre + (0, 0, 0.5), on the middle of the south face.
        Vec3 hit = Vec3.atCenterOf(pos).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        // GameTestHelper is only used for its useBlock helper; with origin BlockPos.ZERO the pos
        // is taken as absolute, so world coordinates pass through unchanged.
        new GameTestHelper(level, BlockPos.ZERO).useBlock(pos, p, new BlockHitResult(hit, face, pos, false));
    }

    /** Places the block item in the main hand on top of the block below pos. */
    void placeBlock(Item item, BlockPos pos) {
        // Replaces whatever was in the main hand with exactly one of the item.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        // Clicks the top face of the block underneath, so the new block lands at pos itself, as a
        // player building on the floor would.
        useBlock(pos.below(), Direction.UP);
    }

    /** Turns the client's player to look at a point, as the mouse does: its next tick picks what is there. */
    static void lookAt(Vec3 at) {
        // Measured from the eye, not the feet, so the pitch aims the line of sight that the
        // client's pick uses.
        Vec3 to = at.subtract(B.client.player.getEyePosition());
        // Yaw 0 faces +Z: a target straight south (to.x = 0, to.z > 0) gives atan2(0, +) = 0°, one
        // straight west (to.x < 0) gives +90°.
        B.client.player.setYRot((float) Math.toDegrees(Math.atan2(-to.x, to.z)));
        // Pitch is negated because a positive X rotation looks down; a target above the eye (to.y
        // > 0) gives a negative pitch.
        B.client.player.setXRot((float) -Math.toDegrees(Math.atan2(to.y, Math.hypot(to.x, to.z))));
    }

    /** A mouse button (0 attack, 1 use) pressed or let go in game, acted on at the client's next tick. */
    static void mouse(int button, int action) {
        // Goes through the client's mouse handler, so the game's own key mappings and click
        // handling decide what the button does.
        B.client.mouseHandler.onButton(0, new MouseButtonInfo(button, 0), action);
    }

    /** A press and release of a mouse button. */
    static void click(int button) {
        // PRESS then RELEASE with no tick between, so the client sees one click; a held use
        // (eating, winding) needs mouse() with ticks in between instead.
        mouse(button, InputConstants.PRESS);
        mouse(button, InputConstants.RELEASE);
    }

    /** Drinks a bucket of milk through the use key, held down until it is drunk, and gets the bucket back. */
    void drinkMilk() {
        // The hand is set on the server; the tick two steps later lets the client receive the new
        // stack before the use key is pressed.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.MILK_BUCKET));
        // Looking straight up keeps the use click off any block or entity, so it falls through to
        // using the bucket itself.
        B.client.player.setXRot(-90); // looking up, at nothing
        ticks(1); // the client's copy of the hand
        mouse(1, InputConstants.PRESS);
        // Forty ticks cover the drink time with room to spare; the key stays down the whole time,
        // as a player holding it would.
        ticks(40);
        mouse(1, InputConstants.RELEASE);
        // Milk hands back an empty bucket once it is drunk, so finding one proves the drink
        // completed and its effect-clearing ran.
        assertTrue(p.getMainHandItem().is(Items.BUCKET), "the bucket is given back");
    }

    /** A key (a GLFW key code) pressed or released in game. */
    static void key(int key, int action) {
        // Goes through the client keyboard handler, so the game's key mappings see the key as if
        // it were typed.
        B.client.keyboardHandler.keyPress(0, action, new KeyEvent(key, 0, 0));
    }

    /** A press and release of a key, acted on at the client's next tick. */
    static void press(int key) {
        key(key, InputConstants.PRESS);
        key(key, InputConstants.RELEASE);
    }

    /** Holds the sneak key down or lets it go; the client's next tick (run here) sends it to the server. */
    static void sneak(boolean down) {
        // Left shift is the sneak key here; restore() releases the same key.
        key(GLFW.GLFW_KEY_LEFT_SHIFT, down ? InputConstants.PRESS : InputConstants.RELEASE);
        // One tick lets the client send its new sneak state to the server, so server-side checks
        // of crouching hold right after this returns.
        B.tick();
    }

    /** Types a command (without its '/') in the client, which sends it to the server. */
    static void type(String command) {
        // The command reaches the server over the client's connection and runs with the client
        // player's permissions.
        B.client.connection.sendCommand(command);
    }

    /** The mouse moved onto a slot of the open container screen, then a button clicked there (with these modifiers). */
    static void clickSlot(int slot, int button, int modifiers) throws ReflectiveOperationException {
        // Works only while an AbstractContainerScreen is open; any other screen makes this cast
        // throw.
        var screen = (AbstractContainerScreen<?>) B.client.gui.screen();
        var s = screen.getMenu().getSlot(slot);
        // Slot coordinates are in GUI units, while the mouse handler takes window pixels, so each
        // coordinate is multiplied by the GUI scale.
        double scale = B.client.getWindow().getGuiScale();
        // The +8 reaches the middle of the 16-unit slot; with leftPos 100, slot x 8 and scale 2
        // the pointer goes to (100 + 8 + 8) × 2 = 232 pixels.
        B.client.mouseHandler.onMove(0, (gui(screen, "leftPos") + s.x + 8) * scale, (gui(screen, "topPos") + s.y + 8) * scale);
        // Press and release are both sent at the same pointer spot, so the screen takes them as
        // one click on that slot.
        for (int action : new int[] {InputConstants.PRESS, InputConstants.RELEASE})
            B.client.mouseHandler.onButton(0, new MouseButtonInfo(button, modifiers), action);
    }

    /**
     * Reads leftPos or topPos off the screen; getDeclaredField looks only at
     * AbstractContainerScreen itself, so the field must be declared on that class and be an int.
     */
    private static int gui(AbstractContainerScreen<?> screen, String name) throws ReflectiveOperationException {
        var f = AbstractContainerScreen.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.getInt(screen);
    }

    /**
     * Advances the game n ticks; n = 0 does nothing.
     */
    void ticks(int n) {
        for (int i = 0; i < n; i++) B.tick();
    }

    /**
     * Looks up the mod's advancement by path and reports whether this player has finished it;
     * getOrStartProgress creates empty progress when none exists yet.
     */
    boolean adv(String path) {
        return p.getAdvancements().getOrStartProgress(B.server.getAdvancements().get(MelroDex.id(path))).isDone();
    }

    /**
     * Sums stack sizes over every slot, so two stacks of 3 and 2 count as 5.
     */
    int count(Item item) {
        int n = 0;
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(item)) n += p.getInventory().getItem(i).getCount();
        return n;
    }

    /**
     * Returns the first matching stack itself, not a copy, or ItemStack.EMPTY when there is none.
     */
    ItemStack find(Item item) {
        for (int i = 0; i < p.getInventory().getContainerSize(); i++)
            if (p.getInventory().getItem(i).is(item)) return p.getInventory().getItem(i);
        return ItemStack.EMPTY;
    }

    // ---- omikuji

    @Test
    void omikujiDrawThenTieAndLuckyItem() {
        // Each test builds in its own region; this one is centred on (7100, 7100).
        int x = 7100, z = 7100;
        floor(x, z, 3);
        // Stands two blocks south of the box, facing north (yaw 180) toward it.
        place(x + 0.5, 64, z + 2.5, 180, 0);
        BlockPos box = new BlockPos(x, 64, z);
        placeBlock(ModItems.OMIKUJI_BOX.get(), box);
        assertTrue(level.getBlockState(box).is(ModBlocks.OMIKUJI_BOX.get()), "the box is placed");
        // An empty hand makes the next click use the box rather than place anything on it.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        useBlock(box, Direction.SOUTH);
        assertTrue(level.getBlockState(box).getValue(com.melrodex.block.OmikujiBoxBlock.SHAKING), "the box shakes");
        // The slip comes only when the shaking ends, not on the click itself.
        assertEquals(0, count(ModItems.OMIKUJI.get()), "no slip before the shake ends");
        // Thirty ticks let the shake finish and hand out the slip.
        ticks(30);
        ItemStack slip = find(ModItems.OMIKUJI.get());
        // The slip carries its Fortune as a data component; rank, curse and lucky item are all
        // read from it below.
        Fortune fortune = slip.get(ModDataComponents.FORTUNE.get());
        assertNotNull(fortune, "the slip carries its fortune");
        // A curse rank gives Unluck and any other rank gives Luck; both branches are checked,
        // since the draw is random.
        assertTrue(p.hasEffect(fortune.isCurse() ? MobEffects.UNLUCK : MobEffects.LUCK), "the rank's effect is given");
        assertInstanceOf(OmikujiScreen.class, B.client.gui.screen(), "the client opens the slip");
        // Rank 0 is the case that must grant the daikichi advancement; other ranks do not check
        // it.
        if (fortune.rank() == 0) assertTrue(adv("daikichi"));
        ticks(40);
        // After forty more ticks the box has gone back to its resting state and can be clicked
        // again.
        assertFalse(level.getBlockState(box).getValue(com.melrodex.block.OmikujiBoxBlock.SHAKING), "shaking stops");
        useBlock(box, Direction.SOUTH);
        ticks(30);
        // The second click on the same day gives no new slip, so the count stays at 1.
        assertEquals(1, count(ModItems.OMIKUJI.get()), "one draw a day");

        // The slip: reread on the client, tie at the rack, eat today's lucky item.
        B.client.gui.setScreen(null);
        // Uses the client's own copy of the held slip on the client level, so this exercises the
        // client-side reread path alone.
        B.client.player.getMainHandItem().use(B.client.level, B.client.player, InteractionHand.MAIN_HAND);
        assertInstanceOf(OmikujiScreen.class, B.client.gui.screen(), "using the slip rereads it");
        BlockPos rack = new BlockPos(x + 2, 64, z);
        placeBlock(ModItems.MUSUBI_RACK.get(), rack);
        // Copied before clearContent, because slip refers to the live stack that the clear
        // empties.
        ItemStack held = slip.copy();
        p.getInventory().clearContent();
        p.setItemInHand(InteractionHand.MAIN_HAND, held);
        // Clicking the rack's south face ties the slip on, which removes it from the hand.
        useBlock(rack, Direction.SOUTH);
        assertEquals(0, count(ModItems.OMIKUJI.get()), "the slip is tied on");
        // Only a cursed slip changes effects at the rack; for any other rank these checks are
        // skipped.
        if (fortune.isCurse()) {
            assertFalse(p.hasEffect(MobEffects.UNLUCK), "tying a curse lifts Unluck");
            assertTrue(p.hasEffect(MobEffects.LUCK) && adv("yakuotoshi"), "and turns it to Luck");
        }
        // Luck from the draw or the rack is removed first, so eat() can only see Luck that the
        // lucky item itself gave.
        p.removeEffect(MobEffects.LUCK);
        // The Fortune names its lucky item by id; it is resolved here through the item registry.
        Item lucky = BuiltInRegistries.ITEM.getValue(fortune.lucky());
        assertTrue(eat(lucky), "eating today's lucky item gives Luck II for five minutes");
        p.removeEffect(MobEffects.LUCK);
        // Eaten a second time under the same draw, the item no longer gives the bonus.
        assertFalse(eat(lucky), "once per draw");

        // The day's draw outlives a death: struck down (past a Fuji dream's one save), the player respawns.
        for (int i = 0; i < 40 && p.isAlive(); i++) {
            // Up to 40 tries at 1000 damage each, one tick apart, so the player still dies if the
            // first blow is saved once.
            p.hurtServer(level, p.damageSources().generic(), 1000);
            B.tick();
        }
        // The client must have been told of the death for its death screen to open.
        DeathScreen death = assertInstanceOf(DeathScreen.class, B.client.gui.screen(), "the client shows the death screen");
        ((Button) death.widgets().get(0)).onPress();
        B.tick();
        // Respawning makes a new player object; a reference held from before would point at the
        // dead one.
        assertNotSame(p, B.player, "a new player takes the dead one's place");
        // From here on p is the new player; restore() will also act on it.
        p = B.player;
        useBlock(box, Direction.SOUTH);
        ticks(30);
        // The draw is remembered per player across death, so the respawned player still gets no
        // second slip.
        assertEquals(0, count(ModItems.OMIKUJI.get()), "still one draw a day");
    }

    /** Eats one of the item; whether the lucky-item bonus (Luck II, 6000 ticks) is on afterwards. */
    boolean eat(Item food) {
        // A stack of two, so one is left in hand once a single bite is eaten.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(food, 2));
        // A food level of 4 leaves the player hungry, so the food can be eaten at all.
        p.getFoodData().setFoodLevel(4);
        use(InteractionHand.MAIN_HAND);
        assertTrue(p.isUsingItem(), "eating starts");
        // Ticks until eating ends, with a cap of 100 ticks so a use that never ends cannot hang
        // the test.
        for (int i = 0; i < 100 && p.isUsingItem(); i++) B.tick();
        MobEffectInstance luck = p.getEffect(MobEffects.LUCK);
        // Amplifier 1 is Luck II; a duration above 5900 of the 6000 means it was just applied, not
        // left over from earlier.
        return luck != null && luck.getAmplifier() == 1 && luck.getDuration() > 5900;
    }

    // ---- the first dream and a cold, asleep at the kotatsu

    /** The block item placed on a floor at (x, 64, z) by the player, who stands south of it, hands empty. */
    BlockPos placeBefore(Item item, int x, int z) {
        // Shares the omikuji layout: a 7 × 7 floor and the player two blocks south, facing north.
        floor(x, z, 3);
        place(x + 0.5, 64, z + 2.5, 180, 0);
        BlockPos pos = new BlockPos(x, 64, z);
        placeBlock(item, pos);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        return pos;
    }

    /** Sits down at the kotatsu this night and keeps still till the lone player dozes off. */
    void dozeOffAt(BlockPos pos) {
        // Rounds down to the start of the current 24000-tick day and adds 14000, which is night;
        // day time 30500 becomes 24000 + 14000 = 38000.
        level.setDayTime(Math.floorDiv(level.getDayTime(), 24000L) * 24000L + 14000L);
        // Clicking the kotatsu's south face seats the player at it.
        useBlock(pos, Direction.SOUTH);
        assertNotNull(p.getVehicle(), "the player sits");
        // Waits up to 600 ticks for the seated player to fall asleep.
        for (int i = 0; i < 600 && !p.isSleeping(); i++) B.tick();
        assertTrue(p.isSleeping(), "and dozes off");
    }

    /** Dozes off at the kotatsu and sleeps till morning. */
    void sleepTheNightAt(BlockPos pos) {
        dozeOffAt(pos);
        // Up to 200 more ticks for the night to be skipped and the player to wake.
        for (int i = 0; i < 200 && p.isSleeping(); i++) B.tick();
        assertFalse(p.isSleeping(), "the night is slept through");
        assertTrue(level.isBrightOutside(), "to the morning");
    }

    @Test
    void aLoneSleeperDreamsTheFirstDreamOfTheYear() throws Exception {
        // The command sets up the first days of the year, which the first dream depends on.
        type("melrodex newyear");
        BlockPos pos = placeBefore(ModItems.KOTATSU.get(), 10100, 7100);
        p.removeAllEffects();
        // Clears any dream left on the client, so playing() below can only be true because of this
        // sleep.
        DreamOverlay.clear();
        // Woken early by the bed screen's leave-bed button, the dream rolled at 20 ticks of sleep slips away.
        dozeOffAt(pos);
        // Twenty-one ticks pass the 20-tick point at which the dream is rolled.
        ticks(21);
        assertTrue(DreamOverlay.playing(), "a dream begins");
        InBedChatScreen bed = assertInstanceOf(InBedChatScreen.class, B.client.gui.screen(), "the client shows the bed screen");
        // Finds the bed screen's leave-bed button by its translation key, not by its position
        // among the widgets.
        bed.widgets().stream().filter(w -> w.getMessage().getContents() instanceof ComponentContents.Translatable t
                && t.key().equals("multiplayer.stopSleeping")).map(Button.class::cast).findFirst().orElseThrow().onPress();
        assertFalse(p.isSleeping(), "the button wakes the player");
        assertTrue(p.chat.stream().anyMatch(c -> c.getContents() instanceof ComponentContents.Translatable t
                && t.key().equals("message.melrodex.dream.slipped")), "the dream slipped");
        ticks(1);
        // abortAt is read from a private static field; a finite value means the fade-out has
        // started.
        assertTrue(Double.isFinite((Double) field(DreamOverlay.class, "abortAt")), "the client fades the dream out");
        assertNull(B.client.gui.screen(), "and closes the bed screen");
        // Cleared again so the next check sees only the dream rolled during the full night.
        DreamOverlay.clear();
        // A whole night at the same kotatsu, this time not cut short.
        sleepTheNightAt(pos);
        assertTrue(DreamOverlay.playing(), "the dream rolled in the night is shown");
        assertTrue(adv("hatsuyume"), "and remembered after a full sleep");
        DreamOverlay.clear();
    }

    @Test
    void aNightAtTheKotatsuMayBringACold() {
        // A separate region, (10300, 7100), so the earlier dream test's kotatsu is not in the way.
        BlockPos pos = placeBefore(ModItems.KOTATSU.get(), 10300, 7100);
        // Removes every effect so a cold carried in from elsewhere cannot pass the check.
        p.removeAllEffects();
        // Up to 12 nights; at the 60% chance the message states, all 12 miss only 0.4^12 ≈
        // 0.000017 of the time.
        for (int night = 0; night < 12 && !p.hasEffect(ModEffects.KAZE); night++) sleepTheNightAt(pos);
        assertTrue(p.hasEffect(ModEffects.KAZE), "waking at the kotatsu brings a cold (60% a night)");
        assertTrue(adv("kaze"));
    }

    // ---- cats at the kotatsu

    @Test
    void catCurlsUpAtTheKotatsuAndYieldsItsSide() {
        // A radius 8 floor gives the cat room to walk over from six blocks away.
        int x = 7500, z = 7100;
        floor(x, z, 8);
        place(x + 0.5, 64, z + 6.5, 180, 0);
        BlockPos pos = new BlockPos(x, 64, z);
        placeBlock(ModItems.KOTATSU.get(), pos);
        // Spawned without any spawn logic; addFreshEntity then puts it in the world.
        Cat cat = EntityType.CAT.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // Six blocks east of the kotatsu, so it has to walk there.
        cat.snapTo(x + 6.5, 64, z + 0.5, 0, 0);
        level.addFreshEntity(cat);
        KotatsuBlockEntity be = (KotatsuBlockEntity) level.getBlockEntity(pos);
        // Waits up to 400 ticks for the cat to lie down.
        for (int i = 0; i < 400 && !cat.isLying(); i++) B.tick();
        assertTrue(cat.isLying(), "the cat curls up");
        // The kotatsu keeps a map from side to the UUID of the cat on it; this finds the side the
        // cat has claimed.
        Direction side = be.cats().entrySet().stream().filter(e -> e.getValue().equals(cat.getUUID()))
                .map(java.util.Map.Entry::getKey).findFirst().orElseThrow();
        // The lying spot sits 0.3 blocks out from the block's bottom centre toward that side; for
        // EAST, step (1, 0, 0), it is centre + (0.3, 0, 0).
        Vec3 spot = Vec3.atBottomCenterOf(pos).add(side.getStepX() * 0.3, 0, side.getStepZ() * 0.3);
        assertTrue(cat.position().distanceTo(spot) < 0.3, "at its side: " + cat.position() + " vs " + spot);
        ticks(40);
        // After 40 more ticks the cat is still lying and still holds that side.
        assertTrue(cat.isLying() && cat.getUUID().equals(be.cat(side)), "and stays there");
        // Looks the cat up on the client by network id, so this checks what the client was sent,
        // not the server entity.
        assertTrue(((Cat) B.client.level.getEntity(cat.getId())).isLying(), "the client sees it curled up");

        // A player sitting down at that side takes it back.
        place(x + 0.5 + side.getStepX() * 3, 64, z + 0.5 + side.getStepZ() * 3, side.getOpposite().toYRot(), 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Clicking the same face as the cat's side asks for that seat.
        useBlock(pos, side);
        assertNotNull(p.getVehicle(), "the player sits");
        // The side is given up on the server as soon as the player sits.
        assertFalse(cat.getUUID().equals(be.cat(side)), "the cat gives up the side");
        ticks(3);
        // Within three ticks the cat has stood up and its claim is gone.
        assertFalse(cat.isLying() || cat.getUUID().equals(be.cat(side)), "and gets up");
        sneak(true);
        // Pressing and releasing sneak, each followed by a tick, dismounts the player.
        sneak(false);
        assertNull(p.getVehicle(), "the sneak key stands the player up");
        // The cat is discarded so it does not wander into later tests.
        cat.discard();
    }

    // ---- hanetsuki

    @Test
    void hanetsukiWithAVillagerEndsInInk() {
        int x = 7700, z = 7100;
        // A radius 14 floor (29 × 29) holds the rally between player and villager.
        floor(x, z, 14);
        place(x + 0.5, 64, z + 0.5, 180, 0);
        Villager partner = EntityType.VILLAGER.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // The villager stands seven blocks north of the player, who faces north toward it.
        partner.snapTo(x + 0.5, 64, z - 6.5, 0, 0);
        level.addFreshEntity(partner);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HAGOITA.get()));
        // Three hane in inventory slot 5, enough for up to three serves.
        p.getInventory().setItem(5, new ItemStack(ModItems.HANE.get(), 3));
        assertEquals(InteractionResult.SUCCESS, useEntity(partner), "the hagoita invites the villager");
        assertTrue(partner.getMainHandItem().is(ModItems.HAGOITA.get()), "who is handed a hagoita");

        // best is the longest rally seen; serves counts the hane spent and caps the loop at three.
        int best = 0, serves = 0;
        boolean returned = false;
        // A player serves again after a fumble, until a rally with a return of theirs has been played out.
        while (!returned && serves < 3) {
            // Each serve starts from the same spot, with ten ticks for the client to catch up.
            place(x + 0.5, 64, z + 0.5, 180, 0);
            ticks(10);
            // The total ink on both players before the serve; exactly one more must be added once
            // the hane drops.
            int inkBefore = Hanetsuki.ink(p) + Hanetsuki.ink(partner);
            // Using the hagoita with a hane in inventory serves.
            assertEquals(InteractionResult.SUCCESS, use(InteractionHand.MAIN_HAND));
            // Post-increment: the first serve expects 2 hane left, the second 1, the third 0.
            assertEquals(2 - serves++, count(ModItems.HANE.get()), "serving takes a hane");
            // Finds the served hane within three blocks of the player.
            HaneEntity hane = level.getEntitiesOfClass(HaneEntity.class, new AABB(p.blockPosition()).inflate(3)).get(0);
            var c = B.client.player;
            // Follows the hane for up to 1200 ticks or until it is removed on landing.
            for (int t = 0; t < 1200 && !hane.isRemoved(); t++) {
                B.tick();
                best = Math.max(best, hane.rally());
                // The player only moves to meet a hane the villager hit last, and stops trying
                // once one return has landed.
                if (returned || hane.isRemoved() || !partner.getUUID().equals(hane.lastHitter())) continue;
                // The player walks under an incoming hane and swings at it as it comes down (once: then lets it drop).
                Vec3 d = hane.position().subtract(c.position()).multiply(1, 0, 1);
                if (d.length() > 1.2) {
                    // Walks at most 0.28 a tick and stops 1.2 blocks short; at 2.0 away the step
                    // is 0.28, at 1.3 away it is 0.1.
                    Vec3 step = d.normalize().scale(Math.min(0.28, d.length() - 1.2));
                    c.snapTo(c.getX() + step.x, 64, c.getZ() + step.z);
                }
                Vec3 to = hane.position().subtract(c.getEyePosition());
                // Swings only when the hane is within 3 blocks, falling, and more than 3 ticks
                // past its last hit.
                if (to.length() < 3.0 && hane.getDeltaMovement().y < 0 && hane.sinceHit() > 3) {
                    // The player looks at the ground below it (the server has the look a tick later) and left-clicks:
                    // the client's next tick starts hitting that block, and the hook on it sends the swing to the server.
                    lookAt(Vec3.atCenterOf(BlockPos.containing(hane.getX(), 63, hane.getZ())).add(0, 0.5, 0));
                    // This tick carries the new look to the server before the click arrives.
                    B.tick();
                    click(0);
                    // Rally count just before the swing, to tell whether this swing added one.
                    int rally = hane.rally();
                    B.tick();
                    // A return counts only if the rally grew by exactly one and the player is now
                    // the last hitter.
                    returned |= hane.rally() == rally + 1 && p.getUUID().equals(hane.lastHitter());
                }
            }
            assertTrue(hane.isRemoved(), "the hane comes down");
            // Whoever failed to return the hane gets one more ink mark, whichever side it was.
            assertEquals(inkBefore + 1, Hanetsuki.ink(p) + Hanetsuki.ink(partner), "the one who dropped it is inked");
        }
        assertTrue(best >= 1, "the villager returns the serve");
        assertTrue(returned, "a left click on a block sends the swing that returns the hane");
        for (LivingEntity e : List.<LivingEntity>of(p, partner)) {
            // Compares server ink with what the client holds for the same entity id, so the ink
            // sync is checked too.
            assertEquals(Hanetsuki.ink(e), HanetsukiClient.ink(e.getId()), "the client sees the ink");
            // Ink is cleared so the shared player starts the next test clean.
            Hanetsuki.clearInk(e);
        }
        partner.discard();
        // Removes dropped items, such as the hane, from this area.
        level.getEntitiesOfClass(ItemEntity.class, new AABB(new BlockPos(x, 64, z)).inflate(16)).forEach(Entity::discard);
    }

    // ---- kite

    @Test
    void kiteLaunchesLetsOutStringClimbsAndReelsIn() {
        int x = 7900, z = 7100;
        floor(x, z, 2);
        place(x + 0.5, 64, z + 0.5, 180, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KITE_KOTOBUKI.get()));
        // Using the kite item launches it.
        use(InteractionHand.MAIN_HAND);
        List<KiteEntity> kites = level.getEntitiesOfClass(KiteEntity.class, new AABB(p.blockPosition()).inflate(8));
        assertEquals(1, kites.size(), "the kite is launched");
        KiteEntity kite = kites.get(0);
        assertEquals(p, kite.owner());
        // A second use straight away returns PASS because of the cooldown.
        assertEquals(InteractionResult.PASS, use(InteractionHand.MAIN_HAND), "a short cooldown");
        // Eight uses, six ticks apart, let out string in steps up to MAX_LENGTH.
        for (int i = 0; i < 8; i++) {
            ticks(6);
            use(InteractionHand.MAIN_HAND);
        }
        assertEquals(KiteEntity.MAX_LENGTH, kite.length(), "string is let out up to 48");
        double high = 0;
        // Up to 4000 ticks to rise high enough for takoage, tracking the highest point above the
        // player for the failure message.
        for (int i = 0; i < 4000 && !adv("takoage"); i++) { // long enough to wait out a calm spell of the wind
            B.tick();
            high = Math.max(high, kite.getY() - p.getY());
        }
        assertTrue(adv("takoage"), "a kite 32 high earns takoage; highest " + high);
        // Crouching makes the next use reel in instead of letting out string.
        sneak(true);
        ticks(5);
        use(InteractionHand.MAIN_HAND);
        // One sneak-use reels in one STEP from full length.
        assertEquals(KiteEntity.MAX_LENGTH - KiteEntity.STEP, kite.length(), "sneak-use reels in");
        // Six more reels, six ticks apart, down to the shortest string.
        for (int i = 0; i < 6; i++) { // down to the shortest string
            ticks(6);
            use(InteractionHand.MAIN_HAND);
        }
        sneak(false);
        // Cleared so the loop can see the next action bar message arrive.
        p.actionBar = null;
        for (int i = 0; i < 300 && p.actionBar == null; i++) { // the client's player walks with the wind, a step a tick
            // Each tick the client player moves along the wind at kite height, scaled by 1 / 2.2,
            // running with the wind so the kite loses its pull.
            B.client.player.setPos(B.client.player.position().add(Wind.at(level, kite.getY(), level.getSeed()).scale(1 / 2.2)));
            B.tick();
        }
        assertTrue(p.actionBar != null && p.actionBar.getContents() instanceof ComponentContents.Translatable t
                && t.key().equals("message.melrodex.kite.no_wind"), "running with the wind stalls the kite");
        // A scroll of −1 in game, acted on at the next tick, releases the kite.
        B.client.mouseHandler.onScroll(0, 0, -1);
        ticks(1);
        assertTrue(kite.isRemoved(), "scrolling off the kite lets it go");
    }

    // ---- koma matches and the sleeper boon

    /** Winds the koma in the main hand up for the given ticks with the use key held, and lets go; returns the thrown top. */
    KomaEntity throwKoma(int windTicks) {
        // A single koma in the main hand, replacing whatever was there.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KOMA.get()));
        // One tick so the client has the stack before the use key goes down.
        ticks(1); // the client's copy of the hand
        mouse(1, InputConstants.PRESS);
        ticks(1);
        assertTrue(p.isUsingItem(), "winding up");
        // The key is held for windTicks ticks in all (one above plus windTicks − 1 here);
        // throwKoma(22) winds for 22 ticks.
        ticks(windTicks - 1);
        mouse(1, InputConstants.RELEASE);
        ticks(1);
        // Only this player's tops still in flight count; a landed or spinning top is not the one
        // just thrown.
        List<KomaEntity> tops = level.getEntitiesOfClass(KomaEntity.class, new AABB(p.blockPosition()).inflate(4),
                k -> p.getUUID().equals(k.owner()) && k.state() == KomaEntity.State.FLYING);
        assertEquals(1, tops.size(), "the top is thrown");
        // The koma has left the hand, so the throw used it up.
        assertTrue(p.getMainHandItem().isEmpty());
        return tops.get(0);
    }

    @Test
    void villageChildChallengesASpinningTop() {
        int x = 8100, z = 7100;
        floor(x, z, 12);
        place(x + 0.5, 64, z + 0.5, 180, 0);
        Villager kid = EntityType.VILLAGER.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        // A baby villager, the village child who takes up the challenge.
        kid.setBaby(true);
        kid.snapTo(x + 6.5, 64, z - 2.5, 0, 0);
        level.addFreshEntity(kid);
        // Twenty-two ticks of winding, the same throw as the other koma tests.
        KomaEntity mine = throwKoma(22);
        KomaEntity theirs = null;
        // Waits up to 600 ticks for a child's top to show up within 12 blocks.
        for (int i = 0; i < 600 && theirs == null; i++) {
            B.tick();
            theirs = level.getEntitiesOfClass(KomaEntity.class, new AABB(new BlockPos(x, 64, z)).inflate(12), KomaEntity::isChildTop)
                    .stream().findFirst().orElse(null);
        }
        assertNotNull(theirs, "the child walks up and throws its own top");
        assertEquals(kid.getUUID(), theirs.owner());
        // Ticks until one side ends: the player's top stops, the child's falls or is removed, with
        // a cap of 3000 ticks.
        for (int i = 0; i < 3000 && mine.isSpinning() && theirs.state() != KomaEntity.State.FALLEN && !theirs.isRemoved(); i++) B.tick();
        // The first top down loses; a beaten child's top is taken off as the prize at once.
        if (theirs.isRemoved()) {
            assertTrue(adv("shobu"), "beating the child's top earns shobu");
            ticks(20);
            // The prize counts whether it is already in the inventory or still lying within three
            // blocks as an item.
            assertTrue(count(ModItems.KOMA.get()) > 0 || !level.getEntitiesOfClass(ItemEntity.class,
                    new AABB(p.blockPosition()).inflate(3), e -> e.getItem().is(ModItems.KOMA.get())).isEmpty(),
                    "and its top is tossed to the owner as a prize");
        } else {
            assertEquals(KomaEntity.State.FALLEN, mine.state(), "the match ends with the owner's top down");
            assertFalse(adv("shobu"), "the child wins, no prize");
        }
        // Clears every non-player entity nearby: both tops, the child and any dropped items.
        level.getEntitiesOfClass(Entity.class, new AABB(new BlockPos(x, 64, z)).inflate(16), e -> !(e instanceof ServerPlayer))
                .forEach(Entity::discard);
    }

    // ---- a mochi toasted over a sacred pyre, and Mubyo

    @Test
    void aMochiToastedOverTheSacredPyreGrantsMubyoThatMilkKeeps() {
        // The dondo yaki pyre is placed two blocks north of the player.
        BlockPos pyre = placeBefore(ModItems.DONDO_YAKI.get(), 8700, 7100);
        // Two hay blocks, a kadomatsu, then flint and steel, each used on the pyre in that order,
        // the last one lighting it.
        for (Item offering : new Item[] {Items.HAY_BLOCK, Items.HAY_BLOCK, ModItems.KADOMATSU.get(), Items.FLINT_AND_STEEL}) {
            p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(offering));
            useBlock(pyre, Direction.SOUTH);
        }
        // A step back from the flames, the pole's tip held over them.
        place(pyre.getX() + 0.5, 64, pyre.getZ() + 3.5, 180, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOCHI_POLE.get()));
        ticks(1); // the client stands there
        // Tilts the client's view 33° down so the pole's tip is over the flames.
        B.client.player.setXRot(33);
        // Up to 200 ticks for the toast to reach stage 1.
        for (int i = 0; i < 200 && MochiPoleItem.toast(p.getMainHandItem()).stage() < 1; i++) B.tick();
        assertTrue(MochiPoleItem.toast(p.getMainHandItem()).sacred(), "the sacred fire blesses the toast");
        // A food level of 10 lets the toasted mochi be eaten.
        p.getFoodData().setFoodLevel(10);
        // Holding use for 40 ticks eats it.
        mouse(1, InputConstants.PRESS);
        ticks(40);
        mouse(1, InputConstants.RELEASE);
        assertTrue(p.hasEffect(ModEffects.MUBYO) && adv("mubyo"), "eating it grants Mubyo");
        drinkMilk();
        assertTrue(p.hasEffect(ModEffects.MUBYO), "which milk does not clear");
        // Clears the mod's saved Mubyo key from the player's data, which restore() would not
        // touch.
        PlayerData.of(p).remove("melrodex_mubyo"); // the shared player keeps no Mubyo
    }

    @Test
    void topAsleepByItsOwnerGrantsAMilkProofBoon() {
        int x = 8300, z = 7100;
        floor(x, z, 12);
        place(x + 0.5, 64, z + 0.5, 180, 0);
        // Sets up the first days only when they are not already active for this player.
        if (!Hatsuyume.firstDays(p)) {
            type("melrodex newyear");
        }
        assertTrue(Hatsuyume.firstDays(p), "the first days of the year");
        // Clears effects so Haste can only come from the boon.
        p.removeAllEffects();
        KomaEntity top = throwKoma(22);
        // Waits up to 400 ticks for the top to sleep 100 ticks.
        for (int i = 0; i < 400 && top.sleepTicks() < 100; i++) B.tick();
        assertTrue(top.isSleeping(), "a fast upright top sleeps");
        assertTrue(adv("sumu"), "sumu");
        // Up to 200 more ticks for the Haste boon to be given.
        for (int i = 0; i < 200 && !p.hasEffect(MobEffects.HASTE); i++) B.tick();
        assertTrue(p.hasEffect(MobEffects.HASTE), "sleeping 200 ticks by its owner: the Haste boon");
        // More than 20000 ticks left, near a full 24000-tick game day.
        assertTrue(p.getEffect(MobEffects.HASTE).getDuration() > 20000, "for a day");
        // A Speed effect added so the milk has something to clear.
        p.addEffect(new MobEffectInstance(MobEffects.SPEED, 600));
        drinkMilk();
        assertTrue(p.hasEffect(MobEffects.HASTE) && !p.hasEffect(MobEffects.SPEED), "milk clears all but the boon");
        // Removing the top and the Haste effect checks that the boon is restored on its own, from
        // the saved end time.
        top.discard();
        p.removeEffect(MobEffects.HASTE);
        ticks(100);
        assertTrue(p.hasEffect(MobEffects.HASTE), "a lost boon is given back while it runs");
        // Removes the saved boon end time so the shared player does not keep getting Haste back.
        PlayerData.of(p).remove("melrodex:koma_boon_until"); // the shared player keeps no boon
    }

    // ---- blade walk

    @Test
    void bladeWalkToTheTipAndBack() {
        int x = 8500, z = 7100;
        floor(x, z, 12);
        place(x + 0.5, 64, z + 0.5, 180, 0);
        KomaEntity top = throwKoma(22);
        // Up to 100 ticks for the thrown top to land and spin.
        for (int i = 0; i < 100 && !top.isSpinning(); i++) B.tick();
        assertTrue(top.isSpinning(), "the top lands spinning");
        // Step beside it, crouch and pick it up spinning with an empty hand.
        place(top.getX(), 64, top.getZ() + 1.5, 180, 0);
        ticks(1); // the client stands there
        // Aims just above the top's base so the client's pick hits it.
        lookAt(top.position().add(0, 0.1, 0));
        sneak(true);
        // Use while crouching with an empty hand picks up the spinning top.
        click(1);
        sneak(false);
        assertNotNull(KomaItem.spin(p.getMainHandItem()), "it spins on the palm");
        assertTrue(adv("tenori"));
        // Swap it to the offhand (the swap-hands key) and draw a sword; the client's inventory mirrors the server's.
        press(GLFW.GLFW_KEY_F);
        ticks(1);
        assertNotNull(KomaItem.spin(p.getOffhandItem()), "the swap key puts it in the off hand");
        // An iron sword goes into the now empty main hand.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        ticks(1);
        var c = B.client.player;
        c.setXRot(0); // the player looks level along the blade
        // Use with a level look starts the walk.
        click(1);
        ticks(1);
        assertTrue(BladeWalk.walking(p) && BladeWalkClient.active(), "the walk starts on both sides");
        // Tip the blade down to run the koma to the tip, braking so it does not run off, then back to the hilt.
        boolean tipped = false;
        for (int i = 0; i < 400 && BladeWalkClient.active(); i++) {
            tipped |= BladeWalkClient.reachedTip();
            // stop estimates where the koma would halt from along and speed v: along +
            // sign(v)·v²/2.2; along 0.5 with v = 0.3 gives 0.5 + 0.09/2.2 ≈ 0.54.
            double v = BladeWalkClient.speed(), stop = BladeWalkClient.along() + Math.signum(v) * v * v / 2.2;
            // Positive pitch looks down. On the way out it tips down 20° until the estimate passes
            // 0.97, then tilts back −26° to brake; after the tip it tilts back −20° until the
            // estimate drops below 0.02, then 26°.
            c.setXRot(tipped ? (stop < 0.02 ? 26 : -20) : (stop > 0.97 ? -26 : 20));
            B.tick();
            // Three frames at partial ticks 0, 1/3 and 2/3 are rendered after each tick, as a
            // running client would between ticks.
            for (int f = 0; f < 3; f++) B.client.renderFrame(f / 3f);
        }
        assertTrue(tipped, "the koma walks to the tip");
        assertFalse(BladeWalk.walking(p), "the walk ends");
        assertTrue(adv("hawatari"), "back at the hilt: hawatari");
        assertNotNull(KomaItem.spin(p.getOffhandItem()), "the koma is still spinning in hand");
        // Again, held tipped down: it runs off the tip and drops, spinning, in front of the player.
        c.setXRot(0);
        click(1);
        ticks(1);
        assertTrue(BladeWalk.walking(p) && BladeWalkClient.active());
        // Held tipped down 26° the whole time, so the koma runs past the tip.
        c.setXRot(26);
        for (int i = 0; i < 200 && BladeWalkClient.active(); i++) {
            B.tick();
            for (int f = 0; f < 3; f++) B.client.renderFrame(f / 3f);
        }
        assertTrue(p.getOffhandItem().isEmpty(), "the koma falls off the blade");
        // Exactly one koma entity lies within three blocks of the player.
        assertEquals(1, level.getEntitiesOfClass(KomaEntity.class, new AABB(p.blockPosition()).inflate(3)).size(), "and drops");
        // Resets the client's pitch, which restore() does not do.
        c.setXRot(0);
    }

    /** Right click on an entity, as the server takes it from the client. */
    InteractionResult useEntity(Entity e) {
        // Goes through the server player's interactOn, clicking at the entity's own position with
        // the main hand.
        return p.interactOn(e, InteractionHand.MAIN_HAND, e.position());
    }

    // ---- koma painting

    @Test
    void komaIsPaintedAndRingedInTheInventoryCraftingGrid() throws ReflectiveOperationException {
        // Koma, white dye and iron ingot go into inventory slots 9, 10 and 11.
        p.getInventory().setItem(9, new ItemStack(ModItems.KOMA.get()));
        p.getInventory().setItem(10, new ItemStack(Items.WHITE_DYE));
        p.getInventory().setItem(11, new ItemStack(Items.IRON_INGOT));
        // E opens the inventory screen at the client's next tick.
        press(GLFW.GLFW_KEY_E);
        ticks(1);
        assertInstanceOf(InventoryScreen.class, B.client.gui.screen(), "the inventory key opens the inventory");
        // Three rounds of a pick-up click and a put-down click, left button, no modifiers, move
        // each stack into the crafting grid.
        for (int i = 0; i < 3; i++) {
            clickSlot(5 + i, 0, 0); // inventory slot 9 + i onto the cursor
            clickSlot(1 + i, 0, 0); // into the grid
        }
        ticks(1);
        // The result slot, menu slot 0, is read from the client's menu, so this checks the
        // client's crafting preview.
        assertTrue(KomaItem.paint(B.client.player.inventoryMenu.getSlot(0).getItem()).iron(), "the result slot shows it");
        // Clicking the result takes the crafted koma onto the cursor.
        clickSlot(0, 0, 0);
        clickSlot(8, 0, 0); // into inventory slot 12
        // Escape closes the screen; the painted koma is then checked in the server inventory.
        press(GLFW.GLFW_KEY_ESCAPE);
        KomaPaint paint = KomaItem.paint(p.getInventory().getItem(12));
        // The outer band's colour must equal the lacquer colour for white dye.
        assertEquals(KomaPaint.lacquer(DyeColor.WHITE), paint.c1(), "the outer band is gofun white");
        assertTrue(paint.iron(), "with an iron ring");
        assertEquals(1, count(ModItems.KOMA.get()), "one koma, painted");
        // The crafting used up both the dye and the ingot.
        assertEquals(0, count(Items.WHITE_DYE) + count(Items.IRON_INGOT), "the dye and the iron are used up");
    }

    // ---- kakizome

    @Test
    void kakizomeIsWrittenByDraggingTheBrush() {
        // The brush goes in hand, with paper and an ink sac in the inventory.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        p.getInventory().add(new ItemStack(Items.PAPER));
        p.getInventory().add(new ItemStack(Items.INK_SAC));
        // One tick lets the client see the new hand before use.
        B.tick();
        click(1);
        B.tick();
        KakizomeScreen screen = assertInstanceOf(KakizomeScreen.class, B.client.gui.screen(), "the brush opens the sheet");
        // One stroke across the middle of the sheet: the brush pressed down, dragged 60 GUI units, lifted.
        int scale = B.client.getWindow().getGuiScale();
        // Starts 40 units left of the sheet's centre; twelve moves of 5 end at centre + 20, a
        // 60-unit stroke.
        double x = screen.width / 2.0 - 40, y = screen.height / 2.0;
        B.client.mouseHandler.onMove(0, x * scale, y * scale);
        B.client.mouseHandler.onButton(0, new MouseButtonInfo(0, 0), InputConstants.PRESS);
        for (int i = 1; i <= 12; i++) B.client.mouseHandler.onMove(0, (x + 5 * i) * scale, y * scale);
        B.client.mouseHandler.onButton(0, new MouseButtonInfo(0, 0), InputConstants.RELEASE);
        // The finish button is found by its translation key.
        screen.widgets().stream().filter(w -> w.getMessage().getContents() instanceof ComponentContents.Translatable t
                && t.key().equals("kakizome.melrodex.finish")).map(Button.class::cast).findFirst().orElseThrow().onPress();
        B.tick();

        // The written sheet's ink is read from its data component.
        Calligraphy sheet = find(ModItems.KAKIZOME.get()).get(ModDataComponents.CALLIGRAPHY.get());
        assertNotNull(sheet, "the server writes the sheet");
        byte[] ink = sheet.ink();
        int columns = 0;
        // Counts columns holding any ink: ink is stored row by row, cell (cx, cy) at cy × WIDTH +
        // cx, and each column stops at its first inked cell.
        for (int cx = 0; cx < Calligraphy.WIDTH; cx++)
            for (int cy = 0; cy < Calligraphy.HEIGHT; cy++)
                if (ink[cy * Calligraphy.WIDTH + cx] != 0) {
                    columns++;
                    break;
                }
        // More than 40 inked columns shows the stroke was dragged across the sheet, not just a
        // single touch.
        assertTrue(columns > 40, "the dragged stroke is on it, not just where the brush touched down: " + columns);
    }

    // ---- JEI

    @Test
    void jeiPluginRegistersCategoriesRecipesCatalystsAndInfo() throws Exception {
        // Looks up the mod's JEI plugin as run by JeiHost.
        JeiHost jei = JeiHost.PLUGINS.get(MelroDex.id("jei"));
        assertNotNull(jei, "the JEI host ran the plugin");
        List<String> ids = jei.categories.stream().map(c -> c.getRecipeType().uid().getPath()).toList();
        // The categories must be exactly these three, in this order; later indexes depend on it.
        assertEquals(List.of("mochitsuki", "steaming", "grilling"), ids);
        for (IRecipeCategory<?> c : jei.categories) {
            // Each category needs at least one recipe and one catalyst.
            assertFalse(jei.recipes.getOrDefault(c.getRecipeType(), List.of()).isEmpty(), "recipes for " + c.getRecipeType().uid());
            assertFalse(jei.catalysts.getOrDefault(c.getRecipeType(), List.of()).isEmpty(), "catalysts for " + c.getRecipeType().uid());
        }
        // Category 1 is steaming, by the order checked above.
        var steaming = (com.melrodex.compat.jei.NYDJeiPlugin.Steaming) jei.recipes.get(jei.categories.get(1).getRecipeType()).get(0);
        assertTrue(steaming.rice().stream().anyMatch(s -> s.is(Items.WHEAT_SEEDS)), "steamable rice comes from the tag");
        // Category 0 is mochitsuki, by the order checked above.
        assertTrue(jei.catalysts.get(jei.categories.get(0).getRecipeType()).contains(ModItems.KINE.get()), "the kine catalyses pounding");
        JsonObject lang;
        // The mod's English lang file is read from the classpath to check the keys.
        try (var in = MelroDex.class.getResourceAsStream("/assets/melrodex/lang/en_us.json")) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        // At least 40 info pages must be registered.
        assertTrue(jei.info.size() >= 40, "info pages");
        for (var page : jei.info.entrySet()) {
            for (Component c : page.getValue()) {
                // Each info line must be a translatable component; any other kind would fail this
                // cast.
                String key = ((ComponentContents.Translatable) c.getContents()).key();
                assertTrue(lang.has(key), "translated: " + key);
            }
        }
        for (IRecipeCategory<?> c : jei.categories) {
            // Category titles must be translatable and present in the lang file too.
            String key = ((ComponentContents.Translatable) c.getTitle().getContents()).key();
            assertTrue(lang.has(key), "translated: " + key);
        }
    }

    // ---- Iris

    @Test
    void noShaderModMeansNoShadowPass() {
        // The Iris mod is not loaded.
        assertFalse(com.melrodex.platform.Platform.get().isModLoaded("iris"));
        // Without it, every pass is treated as the main pass, not a shadow pass.
        assertFalse(IrisCompat.shadowPass(), "without Iris every pass is the main one");
    }

    // ---- creative tab, tooltips, spawn egg

    @Test
    void creativeTabTooltipHintAndSpawnEgg() {
        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        // Builds the tab's contents so getDisplayItems is filled.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::getItem).toList();
        // The displayed items must match TAB_ORDER exactly, in order.
        assertEquals(ModItems.TAB_ORDER.stream().map(h -> (Item) h.get()).toList(), shown, "the tab lists TAB_ORDER");
        assertTrue(shown.contains(ModItems.MOCHI_USAGI_SPAWN_EGG.get()));
        // The tab is registered under the mod's "main" id.
        assertTrue(BuiltInRegistries.CREATIVE_MODE_TAB.containsKey(MelroDex.id("main")));

        // Tooltip lines are built for the kotatsu with the client's level and player.
        List<Component> lines = new ItemStack(ModItems.KOTATSU.get())
                .getTooltipLines(Item.TooltipContext.of(B.client.level), B.client.player, TooltipFlag.NORMAL);
        assertTrue(lines.stream().anyMatch(l -> l.getContents() instanceof ComponentContents.Translatable t
                && t.key().equals("tooltip.melrodex.hint.kotatsu")), "the kotatsu shows its hint: " + lines);

        int x = 7300, z = 7100;
        // A small floor; the player stands two blocks south.
        floor(x, z, 2);
        place(x + 0.5, 64, z + 2.5, 180, 0);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOCHI_USAGI_SPAWN_EGG.get()));
        // Using the egg on the top face of the floor block at y 63 hatches the mob at y 64.
        useBlock(new BlockPos(x, 63, z), Direction.UP);
        List<MochiUsagiEntity> hatched = level.getEntitiesOfClass(MochiUsagiEntity.class, new AABB(new BlockPos(x, 64, z)).inflate(2));
        assertEquals(1, hatched.size(), "the egg hatches a mochi usagi");
        // The hatched mob is removed so it does not stay in the world.
        hatched.get(0).discard();
        assertTrue(p.getMainHandItem().isEmpty(), "the egg is used up");
    }

    // ---- pop text and milk-proof boons

    @Test
    void popPayloadReachesTheClientsPopTexts() throws Exception {
        // Reads the client manager's private static POPS list through reflection.
        var pops = (List<?>) field(com.melrodex.client.fx.PopTextManager.class, "POPS");
        com.melrodex.client.fx.PopTextManager.clear();
        // The list is cleared first, so it should be empty before the send.
        int before = 0;
        // A pop sent two blocks above the player must reach the client at once.
        com.melrodex.network.PopPayload.send(level, p.position().add(0, 2, 0), "message.melrodex.koma.pop_sumu", 0xFFFFFF, 1f);
        assertEquals(before + 1, pops.size(), "the pop reaches the client's pop-text manager");
        // A pop 100 blocks away is not sent to this player, so the count stays the same.
        com.melrodex.network.PopPayload.send(level, p.position().add(100, 2, 0), "message.melrodex.koma.pop_sumu", 0xFFFFFF, 1f);
        assertEquals(before + 1, pops.size(), "only viewers within 32 blocks");
    }

    /**
     * Reads a private static field; get(null) works only for static fields.
     */
    static Object field(Class<?> owner, String name) throws ReflectiveOperationException {
        var f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }
}
