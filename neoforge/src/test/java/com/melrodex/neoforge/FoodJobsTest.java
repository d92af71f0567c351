/*
 * Plays the mod's food features in the shared booted world as a player would. Each test places
 * blocks, right-clicks, eats or fishes, either through the server's game-mode calls or through the
 * client's simulated keys and mouse. It then ticks the world and checks inventory counts, block
 * states, effects and action-bar messages. The helpers use, useEmpty, place, rightClick and eat
 * wrap those actions. restorePlayer puts the single shared player back after every test, so tests
 * can run in any order. Each test builds at its own position from at, and client-side checks tick
 * once after a server change so the client's copy catches up.
 */
package com.melrodex.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.MelroDex;
import com.melrodex.block.JubakoBlock;
import com.melrodex.block.MikanBushBlock;
import com.melrodex.block.ShichirinBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.block.entity.SeiroBlockEntity;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.fx.MorselEffects;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.screen.JubakoScreen;
import com.melrodex.compat.fd.FarmersDelight;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.item.JubakoItem;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.network.UsuActionPayload;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.platform.InputConstants;
import org.lwjgl.glfw.GLFW;
import standin.Boot;

/** Mochi making, grilling, foods, crops, osechi and the jubako, played as a player would. */
class FoodJobsTest {
    /**
     * One boot is shared by every test: server, overworld, client and player are never recreated,
     * which is why each test must undo what it changes to the player.
     */
    private static final Boot B = Booted.BOOT;
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    private static ServerLevel level() { return B.overworld; }
    private static ServerPlayer player() { return B.player; }

    /** Each test's own spot, far from the other test classes'. */
    private static BlockPos at(int n) { return new BlockPos(1400 + 24 * n, 70, 1400); }

    /**
     * Runs after every test, pass or fail, so a leftover open menu, held shift, effect, hunger
     * level or experience never leaks into the next test.
     */
    @AfterEach
    void restorePlayer() {
        ServerPlayer p = player();
        // The server menu is closed only when something other than the inventory is open; the
        // client's screen and menu are then reset by hand so both sides agree again.
        if (p.containerMenu != p.inventoryMenu) p.closeContainer();
        B.client.gui.setScreen(null);
        B.client.player.containerMenu = B.client.player.inventoryMenu;
        p.stopUsingItem();
        p.getInventory().clearContent();
        p.getInventory().setSelectedSlot(0);
        p.setItemInHand(InteractionHand.OFF_HAND, ItemStack.EMPTY);
        p.removeAllEffects();
        p.getFoodData().setFoodLevel(20);
        // place and the jubako menu test hold shift; a failed assertion between press and release
        // would otherwise leave sneaking on.
        PlayJobsTest.key(GLFW.GLFW_KEY_LEFT_SHIFT, InputConstants.RELEASE);
        p.actionBar = null;
        // The datemaki test waits for totalExperience to leave zero, so all three experience
        // fields must start from nothing.
        p.experienceLevel = 0;
        p.totalExperience = 0;
        p.experienceProgress = 0;
        p.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    // ---- the player's actions, through the game's flows

    /** Right-click on the block at pos holding {@code held} in the main hand, through the game's use-on-block flow. */
    private static void use(BlockPos pos, ItemStack held) {
        player().setItemInHand(MAIN, held);
        // The hit is the block's centre on its north face with inside set, so the block's own use
        // is reached before any item use.
        player().gameMode.useItemOn(player(), level(), held, MAIN, new BlockHitResult(Vec3.atCenterOf(pos), Direction.NORTH, pos, true));
    }

    /** Right-click with an empty hand: the player switches to an empty hotbar slot first (its key 1-9). */
    private static void useEmpty(BlockPos pos) {
        // Presses 1 to 9 in turn, ticking after each so the server learns the new selected slot,
        // and stops at the first empty hand; for example, rice in slot 0 and nothing in slot 1
        // presses 1, then 2, then stops. With no empty hotbar slot the last slot's item is used.
        for (int i = 0; i < 9 && !player().getMainHandItem().isEmpty(); i++) {
            PlayJobsTest.press(GLFW.GLFW_KEY_1 + i);
            B.tick();
        }
        // The hand is read again after the key presses, so this is whatever the newly selected
        // slot holds.
        use(pos, player().getMainHandItem());
    }

    /** Places the block item on top of the block below pos, sneaking as a player does against a usable block. */
    private static void place(BlockPos pos, ItemStack item) {
        player().setItemInHand(MAIN, item);
        BlockPos below = pos.below();
        PlayJobsTest.sneak(true);
        // The hit is on the top face of the block below, at its upper centre, so the item places
        // onto it; sneak is released right after, so callers never see it held.
        player().gameMode.useItemOn(player(), level(), item, MAIN,
                new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false));
        PlayJobsTest.sneak(false);
    }

    /** Right-click in the air with the main hand, through the game's use-item flow. */
    private static void rightClick() {
        player().gameMode.useItem(player(), level(), player().getMainHandItem(), MAIN);
    }

    /** Right-click holding {@code held}, then hold the button until the use ends (eating). */
    private static void eat(ItemStack held) {
        player().setItemInHand(MAIN, held);
        rightClick();
        // Ticks until the server ends the use; the 200-tick cap stops a use that never finishes
        // from hanging the test.
        for (int i = 0; i < 200 && player().isUsingItem(); i++) B.tick();
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) B.tick();
    }

    private static int count(Item item) {
        return player().getInventory().countItem(item);
    }

    private static boolean advanced(String path) {
        // True once every criterion of the mod's advancement with this path is done for the
        // player.
        return player().getAdvancements().getOrStartProgress(B.server.getAdvancements().get(MelroDex.id(path))).isDone();
    }

    /** The translation key of a message shown to the player. */
    private static String key(Component message) {
        // Null and non-translatable messages give "", so assertEquals reports a readable mismatch
        // instead of failing on null.
        return message != null && message.getContents() instanceof ComponentContents.Translatable t ? t.key() : "";
    }

    private static List<ItemEntity> dropsAt(BlockPos pos) {
        // The box is the block grown by 2 on every side, wide enough to catch drops scattered by
        // destroyBlock.
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(2));
    }

    // ---- seiro

    @Test
    void seiroSteamsRiceOverALitShichirin() {
        BlockPos grill = at(0);
        // A stone block gives the placed shichirin something to stand on.
        level().setBlock(grill.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(grill, new ItemStack(ModItems.SHICHIRIN.get()));
        // Flint and steel lights the shichirin, which is the seiro's heat.
        use(grill, new ItemStack(Items.FLINT_AND_STEEL));
        place(grill.above(), new ItemStack(ModItems.SEIRO.get()));
        place(grill.above(2), new ItemStack(ModItems.SEIRO.get())); // a second tier, heated through the first
        // One stack is shared by three uses and each use takes a single seed, so 4 leaves 1.
        ItemStack rice = new ItemStack(Items.WHEAT_SEEDS, 4);
        use(grill.above(), rice);
        use(grill.above(), rice);
        use(grill.above(2), rice);
        assertEquals(1, rice.getCount(), "the rice goes in one at a time");
        // 20 ticks past the steam time leave a margin, so the check does not hang on the exact
        // finishing tick.
        ticks(SeiroBlockEntity.steamTime() + 20);
        useEmpty(grill.above());
        useEmpty(grill.above(2));
        // Two portions from the lower seiro plus one from the upper, counted together after both
        // are emptied.
        assertEquals(2 + 1, count(ModItems.STEAMED_MOCHIGOME.get()));
    }

    @Test
    void seiroNeedsTheHeatSourceLitAndGivesWheatSeedsForRiceWithoutFarmersDelight() {
        BlockPos grill = at(1);
        level().setBlock(grill.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(grill, new ItemStack(ModItems.SHICHIRIN.get())); // unlit
        place(grill.above(), new ItemStack(ModItems.SEIRO.get()));
        use(grill.above(), new ItemStack(ModItems.STEAMED_MOCHIGOME.get())); // not steamable rice: refused
        // Each use takes one seed from its stack, so these two uses put exactly two raw rice in.
        use(grill.above(), new ItemStack(Items.WHEAT_SEEDS, 3));
        use(grill.above(), new ItemStack(Items.WHEAT_SEEDS, 2));
        // The full steam time passes, but without heat nothing cooks.
        ticks(SeiroBlockEntity.steamTime() + 20);
        // The empty-hand use is what shows the no-heat message in the action bar.
        useEmpty(grill.above());
        assertEquals("message.melrodex.seiro.no_heat", key(player().actionBar), "an unlit shichirin is no heat source");
        // Breaking the seiro with drops on gives back what is inside, still raw.
        level().destroyBlock(grill.above(), true, player());
        assertEquals(2, dropsAt(grill.above()).stream().filter(e -> e.getItem().is(Items.WHEAT_SEEDS))
                .mapToInt(e -> e.getItem().getCount()).sum(), "the raw rice comes back as Farmer's Delight rice, or wheat seeds");
        // The counted drops are removed so they are not left lying at the spot.
        dropsAt(grill.above()).forEach(e -> e.discard());
    }

    // ---- mochitsuki

    /** What MochitsukiInput sends: a pound or a turn for a cycle, with the judgment the client worked out. */
    private static void send(UsuBlockEntity usu, byte action, int cycle, Judgment judgment) {
        // Builds the same payload the client sends, with the judgment carried as its ordinal byte,
        // and routes it through the platform distributor so the server's packet handling is
        // exercised.
        PacketDistributor.sendToServer(new UsuActionPayload(usu.getBlockPos(), action, cycle, (byte) judgment.ordinal()));
    }

    /** The opening pound, then a pound on each beat up to lastCycle, judged on the usu's timeline as the client does. */
    private static void poundOnTheBeat(UsuBlockEntity usu, int lastCycle, BooleanSupplier until) {
        // Cycle 0 is always the opening pound, judged START.
        send(usu, UsuActionPayload.POUND, 0, Judgment.START);
        int last = 0;
        // Runs at most 800 ticks, ending early once the caller's condition holds.
        for (int i = 0; i < 800 && !until.getAsBoolean(); i++) {
            B.tick();
            Rhythm.Timeline t = usu.timeline();
            double now = level().getGameTime();
            // Finds the pound cycle nearest to now and the offset in ticks from that cycle's first
            // beat. If a beat fell at game time 1000.3, the tick at 1000 would give an offset of
            // -0.3, inside 0.5, so that cycle is pounded once.
            int cycle = t.nearestPoundCycle(now);
            double off = now - t.beatTime(cycle, 0);
            // A cycle is pounded at most once (cycle > last), never past lastCycle, and only
            // within half a tick of its beat.
            if (cycle > last && cycle <= lastCycle && Math.abs(off) <= 0.5) {
                // The judgment comes from the offset and the cycle's length, worked out the same
                // way the client would.
                send(usu, UsuActionPayload.POUND, cycle, Rhythm.judge(off, t.lengthOf(cycle)));
                last = cycle;
            }
        }
    }

    private static UsuBlockEntity usuWithRice(BlockPos pos) {
        // Stone under the usu, so it has support when placed.
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(pos, new ItemStack(ModItems.USU.get()));
        use(pos, new ItemStack(ModItems.STEAMED_MOCHIGOME.get(), 5));
        // Five rice and five right-clicks leave one in hand, so exactly four go in and the extra
        // click is refused.
        for (int i = 0; i < 4; i++) use(pos, player().getMainHandItem());
        assertEquals(1, player().getMainHandItem().getCount(), "the usu takes four");
        // Stands two blocks east of the usu at yaw 90, which in Minecraft faces west toward it.
        player().snapTo(pos.getX() + 2.5, pos.getY(), pos.getZ() + 0.5, 90.0F, 0.0F);
        return (UsuBlockEntity) level().getBlockEntity(pos);
    }

    @Test
    void mochitsukiOnTheBeatMakesGokujoMochi() {
        BlockPos pos = at(2);
        UsuBlockEntity usu = usuWithRice(pos);
        player().setItemInHand(MAIN, new ItemStack(ModItems.KINE.get()));
        // With lastCycle unbounded every cycle is pounded on its beat, until the usu reports DONE.
        poundOnTheBeat(usu, Integer.MAX_VALUE, () -> usu.getState() == UsuBlockEntity.State.DONE);
        assertEquals(UsuBlockEntity.State.DONE, usu.getState());
        assertEquals(MochiGrade.GOKUJO, usu.getGrade());
        useEmpty(pos);
        // The expected count is the grade's yield for the four rice put in.
        assertEquals(MochiGrade.GOKUJO.yield(4), count(ModItems.TSUKITATE_MOCHI.get()));
        assertTrue(advanced("gokujo"));
        // Taking the mochi out returns the usu to EMPTY.
        assertEquals(UsuBlockEntity.State.EMPTY, usu.getState());
    }

    @Test
    void befriendedRabbitTurnsTheRiceOnEveryBeat() {
        BlockPos pos = at(3);
        UsuBlockEntity usu = usuWithRice(pos);
        Rabbit rabbit = EntityType.RABBIT.create(level(), EntitySpawnReason.NATURAL);
        rabbit.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 1.5, 0.0F, 0.0F);
        level().addFreshEntity(rabbit);
        // Two mochi, so the count left afterwards shows how many the befriending took.
        player().setItemInHand(MAIN, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 2));
        // The interaction replaces the rabbit with a MochiUsagi owned by the player, which the
        // next lines check.
        assertTrue(player().interactOn(rabbit, MAIN, rabbit.position()).consumesAction());
        assertEquals("message.melrodex.usagi.befriended", key(player().actionBar));
        assertTrue(rabbit.isRemoved());
        assertEquals(1, player().getMainHandItem().getCount(), "one mochi befriends it");
        // get(0) fails the test outright if no usagi appeared near the usu.
        MochiUsagiEntity usagi = level().getEntitiesOfClass(MochiUsagiEntity.class, new AABB(pos).inflate(3)).get(0);
        assertTrue(usagi.isOwnedBy(player()));

        player().setItemInHand(MAIN, new ItemStack(ModItems.KINE.get()));
        // Gives the usagi 30 ticks to reach the usu before pounding starts.
        ticks(30);
        assertEquals(UsuBlockEntity.Partner.RABBIT, usu.getPartner(), "the rabbit hops onto the usu");
        // Pounds cycles 0, 1 and 2 and stops once the timeline reaches cycle 3, so a combo of 3
        // means all three pounds were turned.
        poundOnTheBeat(usu, 2, () -> usu.timeline().cycleIndex() >= 3);
        assertEquals(3, usu.getCombo(), "every pound was turned, so the combo never broke");

        // The use key with kiri mochi, aimed at its owner's hurt usagi: healed, and still standing.
        usagi.setHealth(6.0F);
        player().setItemInHand(MAIN, new ItemStack(ModItems.KIRI_MOCHI.get(), 2));
        ticks(1); // the client's copies of the hand and of the usagi's health
        // Aims at the middle of the usagi's body so the right click hits it rather than the
        // ground.
        PlayJobsTest.lookAt(usagi.position().add(0, usagi.getBbHeight() / 2, 0));
        // Button 1 is the right mouse button, the use key.
        PlayJobsTest.click(1);
        ticks(2);
        // Health 6 plus the 4 that kiri mochi heals makes 10.
        assertEquals(10.0F, usagi.getHealth(), "kiri mochi heals it by 4");
        assertEquals(1, player().getMainHandItem().getCount(), "one kiri mochi is used");
        assertFalse(usagi.isOrderedToSit(), "it is not told to sit");

        // The use key with an empty hand, aimed at its owner's usagi: told to sit, once.
        player().setItemInHand(MAIN, ItemStack.EMPTY);
        ticks(1); // the client's copy of the hand
        PlayJobsTest.lookAt(usagi.position().add(0, usagi.getBbHeight() / 2, 0));
        PlayJobsTest.click(1);
        ticks(2);
        assertTrue(usagi.isOrderedToSit(), "an empty-hand click makes it sit");
        // The client's entity is looked up by the same id, which shows the sitting pose was
        // synced.
        assertTrue(((MochiUsagiEntity) B.client.level.getEntity(usagi.getId())).isInSittingPose(), "and the client sees it sit");
        usagi.discard();
    }

    // ---- shichirin

    @Test
    void shichirinGrillsMochiAndCampfireFoodsAndAShovelDousesIt() {
        BlockPos grill = at(4);
        level().setBlock(grill.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        place(grill, new ItemStack(ModItems.SHICHIRIN.get()));
        use(grill, new ItemStack(Items.FLINT_AND_STEEL));
        // The kiri mochi and the cod both go onto the lit grill, one use each.
        use(grill, new ItemStack(ModItems.KIRI_MOCHI.get()));
        use(grill, new ItemStack(Items.COD));
        ticks(200); // puffed, before it bursts at 270
        useEmpty(grill);
        assertTrue(count(ModItems.YAKI_MOCHI.get()) >= 1);
        assertTrue(advanced("puku"), "a perfect puff");
        // The perfect puff drops experience orbs near the grill; they are removed once seen.
        assertFalse(level().getEntitiesOfClass(ExperienceOrb.class, new AABB(grill).inflate(2)).isEmpty());
        level().getEntitiesOfClass(ExperienceOrb.class, new AABB(grill).inflate(2)).forEach(e -> e.discard());
        // 200 ticks already passed plus these 100 make the 300 ticks the cod needs since it went
        // on.
        ticks(100); // the cod takes half its campfire time, 300 ticks
        useEmpty(grill);
        assertEquals(1, count(Items.COOKED_COD));

        ItemStack shovel = new ItemStack(Items.IRON_SHOVEL);
        // A right-click with the shovel puts the grill out and costs the shovel one point of
        // durability.
        use(grill, shovel);
        assertFalse(level().getBlockState(grill).getValue(ShichirinBlock.LIT), "a shovel douses the charcoal");
        assertEquals(1, shovel.getDamageValue());
    }

    // ---- foods

    @Test
    void sobaSlurpsLeavesTheBowlAndMochiIsChewy() throws Exception {
        // Reads the private POPS list by reflection; the list itself is kept, so later size checks
        // see what was added after clear.
        List<?> pops = (List<?>) PlayJobsTest.field(PopTextManager.class, "POPS");
        PopTextManager.clear();
        // Hunger is lowered to 6 so the player is able to eat.
        player().getFoodData().setFoodLevel(6);
        player().setItemInHand(MAIN, new ItemStack(ModItems.KAKE_SOBA.get()));
        ticks(1); // the client's copy of the hand and of the hunger
        // The use key held down: the hungry client starts eating too, with a slurp before the eater.
        PlayJobsTest.mouse(1, InputConstants.PRESS);
        ticks(1);
        assertTrue(B.client.player.isUsingItem(), "the client eats");
        assertEquals(1, pops.size(), "a slurp pops up before the eater");
        // Holds until the server ends the use, at most 200 ticks, then lets go of the button.
        for (int i = 0; i < 200 && player().isUsingItem(); i++) B.tick();
        PlayJobsTest.mouse(1, InputConstants.RELEASE);
        assertTrue(player().getMainHandItem().is(Items.BOWL), "the bowl is handed back");
        assertTrue(player().getFoodData().getFoodLevel() > 6);
        assertTrue(player().hasEffect(FarmersDelight.NOURISHMENT), "Farmer's Delight's nourishment");

        // Two mochi, so one left afterwards shows a single one was eaten.
        player().setItemInHand(MAIN, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 2));
        rightClick();
        // After 47 ticks the use is still going and after the 48th it is over, which pins the
        // chewing time to 48 ticks from the right-click.
        ticks(47);
        assertTrue(player().isUsingItem(), "tsukitate mochi takes 48 ticks to chew");
        ticks(1);
        assertFalse(player().isUsingItem());
        assertEquals(1, player().getMainHandItem().getCount());
    }

    // ---- crops

    @Test
    void ripeBeansMultiplyOnFarmlandAndMikanIsPicked() {
        BlockPos field = at(5);
        // Farmland first, since the beans are only planted on it.
        level().setBlock(field.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        place(field, new ItemStack(ModItems.AZUKI_BEANS.get()));
        assertTrue(level().getBlockState(field).is(ModBlocks.AZUKI_CROP.get()));
        // Eight separate uses, each with a fresh bone meal, until the crop reaches AGE 7.
        for (int i = 0; i < 8; i++) use(field, new ItemStack(Items.BONE_MEAL));
        assertEquals(7, level().getBlockState(field).getValue(CropBlock.AGE), "bone meal grows it to harvest");
        // The attack key held on it, looked at: a crop (destroy time 0) breaks at once, as the player breaks it.
        player().snapTo(field.getX() + 0.5, field.getY(), field.getZ() + 2.5, 180.0F, 0.0F);
        ticks(1); // the client stands there
        // Looks at a point a quarter block up inside the crop, so the attack hits it.
        PlayJobsTest.lookAt(Vec3.atBottomCenterOf(field).add(0, 0.25, 0));
        // A press and release one tick apart is enough, since the crop breaks at once.
        PlayJobsTest.mouse(0, InputConstants.PRESS);
        ticks(1);
        PlayJobsTest.mouse(0, InputConstants.RELEASE);
        assertTrue(beansAt(field) > 1, "a ripe crop yields more beans than were planted");
        place(field, new ItemStack(ModItems.AZUKI_BEANS.get()));
        // Broken straight away at age 0, the crop gives back only the bean that was planted.
        level().destroyBlock(field, true, player());
        assertEquals(1, beansAt(field), "an unripe crop gives back its bean");
        place(field, new ItemStack(ModItems.AZUKI_BEANS.get()));
        // Turning the farmland to dirt pops the crop off and drops its bean.
        level().setBlock(field.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        assertTrue(level().getBlockState(field).isAir(), "a crop stays only on farmland");
        assertEquals(1, beansAt(field));

        // The bush sits four blocks east, on dirt.
        BlockPos bush = field.offset(4, 0, 0);
        level().setBlock(bush.below(), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        place(bush, new ItemStack(ModItems.MIKAN.get()));
        // Two bone meal bring the bush to AGE 2, where it can be picked.
        use(bush, new ItemStack(Items.BONE_MEAL));
        use(bush, new ItemStack(Items.BONE_MEAL));
        assertEquals(2, level().getBlockState(bush).getValue(MikanBushBlock.AGE));
        // The empty-hand pick drops mikan and lowers the bush to AGE 1.
        useEmpty(bush);
        assertEquals(1, level().getBlockState(bush).getValue(MikanBushBlock.AGE), "picking leaves a young bush");
        assertTrue(dropsAt(bush).stream().anyMatch(e -> e.getItem().is(ModItems.MIKAN.get())));
        dropsAt(bush).forEach(e -> e.discard());
    }

    /** The beans dropped at pos, picked up (discarded) once counted. */
    private static int beansAt(BlockPos pos) {
        // Sums the counts of every bean drop in range, so a stack of three counts as 3.
        int n = dropsAt(pos).stream().filter(e -> e.getItem().is(ModItems.AZUKI_BEANS.get())).mapToInt(e -> e.getItem().getCount()).sum();
        // Every item entity in range is discarded, not only beans, so the next check starts clean.
        dropsAt(pos).forEach(e -> e.discard());
        return n;
    }

    // ---- osechi

    @Test
    void datemakiGrantsWisdomThatMultipliesExperience() {
        // Hunger at 6 so the datemaki can be eaten.
        player().getFoodData().setFoodLevel(6);
        eat(new ItemStack(ModItems.DATEMAKI.get()));
        MobEffectInstance wisdom = player().getEffect(ModEffects.WISDOM);
        assertNotNull(wisdom, "datemaki carries the wisdom engi");
        // More than 3500 ticks are left on the effect after eating.
        assertTrue(wisdom.getDuration() > 3500);
        ExperienceOrb.award(level(), player().position(), 7); // one orb
        // Waits up to 40 ticks for the orb to be picked up, that is, until totalExperience leaves
        // zero.
        for (int i = 0; i < 40 && player().totalExperience == 0; i++) B.tick();
        assertEquals(11, player().totalExperience, "7 experience at x1.5, rounded up");
    }

    // ---- seafood from fishing

    /** The bobber dips while a fish bites (the hook's nibble, which the mod's own game test sets). */
    static boolean biting(FishingHook hook) throws ReflectiveOperationException {
        // Reads the private nibble field by reflection; if the field is not there,
        // getDeclaredField throws and the test fails with that exception.
        var nibble = FishingHook.class.getDeclaredField("nibble");
        nibble.setAccessible(true);
        return nibble.getInt(hook) > 0;
    }

    /** How many items the player carries besides the rod. */
    static int carried() {
        // Starts at -1 to leave out the rod, a single item, so rod plus one cod gives 1. Every
        // container slot is summed.
        int n = -1;
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) n += player().getInventory().getItem(i).getCount();
        return n;
    }

    @Test
    void theRodReelsInPrawnOrSeaBreamInPlaceOfAFish() throws ReflectiveOperationException {
        BlockPos spot = at(11);
        // Lays a stone floor under the player and along +z ahead of it.
        for (int dx = -3; dx <= 3; dx++)
            for (int dz = -2; dz <= 10; dz++) level().setBlock(spot.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        player().snapTo(spot.getX() + 0.5, spot.getY(), spot.getZ() + 0.5, 0, 0);
        player().setItemInHand(MAIN, new ItemStack(Items.FISHING_ROD));
        int casts = 0;
        // Casts up to 60 times and stops as soon as a prawn or a sea bream is carried.
        while (casts < 60 && count(ModItems.EBI.get()) + count(ModItems.MADAI.get()) == 0) {
            rightClick();
            FishingHook hook = player().fishing;
            assertNotNull(hook, "the rod casts a hook");
            // Waits up to 700 ticks for a bite before reeling in.
            for (int i = 0; i < 700 && !biting(hook); i++) B.tick();
            rightClick();
            assertTrue(hook.isRemoved(), "used again, the rod reels it in");
            casts++;
            // Every cast must bring in something: the carried count is taken before and checked 20
            // ticks later.
            int before = carried();
            ticks(20);
            assertTrue(carried() > before, "a bite brings the catch to the angler");
        }
        assertTrue(count(ModItems.EBI.get()) + count(ModItems.MADAI.get()) > 0, "prawn or sea bream in " + casts + " casts");
        // Each reeled catch costs one durability, so the damage equals the number of casts.
        assertEquals(casts, player().getMainHandItem().getDamageValue(), "a catch costs the rod a point");
    }

    // ---- jubako

    @Test
    void placedJubakoKeepsItsDishesOpensAndFeedsTheIwaiZakanaCombo() {
        BlockPos pos = at(6);
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        ItemStack box = new ItemStack(ModItems.JUBAKO.get());
        // The contents are set on the item before placing, so the placed box starts with these
        // dishes.
        JubakoItem.setContents(box, List.of(new ItemStack(ModItems.KAZUNOKO.get()), new ItemStack(ModItems.TAZUKURI.get())));
        place(pos, box);
        useEmpty(pos);
        assertTrue(level().getBlockState(pos).getValue(JubakoBlock.OPEN), "an empty hand opens the box");
        use(pos, new ItemStack(ModItems.KUROMAME_NI.get()));
        JubakoBlockEntity jubako = (JubakoBlockEntity) level().getBlockEntity(pos);
        // Cell 13 is where the placed dish goes.
        assertTrue(jubako.getItem(13).is(ModItems.KUROMAME_NI.get()), "the middle tier's centre cell");
        player().getFoodData().setFoodLevel(6);
        // The chopsticks eat the dish in cell 13, and hunger was lowered first so eating is
        // allowed.
        use(pos, new ItemStack(ModItems.IWAI_BASHI.get()));
        assertTrue(jubako.getItem(13).isEmpty());
        // Twice the 3600-tick engi duration, because the dishes make the iwai-zakana combo.
        assertEquals(2 * 3600, player().getEffect(MobEffects.HEALTH_BOOST).getDuration(), "iwai-zakana doubles the engi");
    }

    @Test
    void eatingWithIwaiBashiShowsTheMorselFlyAndTheEngiPopOnTheClient() throws Exception {
        BlockPos pos = at(7);
        level().setBlock(pos.below(), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        // Stands two blocks south of the box at yaw 180, which faces north toward it, looking down
        // 30 degrees.
        player().snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 2.5, 180.0F, 30.0F);
        place(pos, new ItemStack(ModItems.JUBAKO.get()));
        useEmpty(pos);
        use(pos, new ItemStack(ModItems.KUROMAME_NI.get()));
        player().setItemInHand(MAIN, new ItemStack(ModItems.IWAI_BASHI.get()));
        ticks(1); // the client's copy of the open box and of the hand
        // Both lists are private statics read by reflection and kept, so additions after clear
        // show in their sizes.
        List<?> flights = (List<?>) PlayJobsTest.field(MorselEffects.class, "FLIGHTS");
        List<?> pops = (List<?>) PlayJobsTest.field(PopTextManager.class, "POPS");
        MorselEffects.clear();
        PopTextManager.clear();
        player().getFoodData().setFoodLevel(6);
        // The use key, the crosshair on the box: the client's game mode, then the server's.
        PlayJobsTest.lookAt(Vec3.atBottomCenterOf(pos).add(0, 5 / 16.0, 0)); // the open tier's middle
        PlayJobsTest.click(1);
        // Two ticks: one for the client to act, one for the server's result to come back.
        ticks(2);
        assertTrue(((JubakoBlockEntity) level().getBlockEntity(pos)).getItem(13).isEmpty(), "the morsel is eaten");
        assertEquals(1, flights.size(), "the morsel flies from its cell to the eater");
        assertEquals(1, pops.size(), "the dish's engi pops up before the eater");
    }

    @Test
    void jubakoItemPacksThroughItsMenuAndIsEatenFrom() throws ReflectiveOperationException {
        // Key 1 selects hotbar slot 0, and the tick tells the server, so the box below lands in
        // the selected hand.
        PlayJobsTest.press(GLFW.GLFW_KEY_1);
        B.tick();
        player().setItemInHand(MAIN, new ItemStack(ModItems.JUBAKO.get()));
        // Inventory slot 9 is the first main-inventory slot past the hotbar.
        player().getInventory().setItem(9, new ItemStack(ModItems.KUROMAME_NI.get(), 2));
        // Sneaking makes the right-click open the box's menu instead of eating from it.
        PlayJobsTest.sneak(true);
        rightClick();
        assertInstanceOf(JubakoMenu.class, player().containerMenu);
        assertInstanceOf(JubakoScreen.class, B.client.gui.screen(), "the client opens the box's screen");
        // The box's 27 cells come first in the menu (three 3x3 tiers, 4 being the first tier's
        // centre), so the player's inventory begins at menu slot 27.
        PlayJobsTest.clickSlot(27, 0, 0); // inventory slot 9 onto the cursor
        PlayJobsTest.clickSlot(4, 0, 0); // into the first tier's centre cell
        ticks(1);
        assertEquals(2, ((JubakoScreen) B.client.gui.screen()).getMenu().getSlot(4).getItem().getCount(),
                "the client's menu shows the dish where it was put");
        // Escape closes the screen on the client, which also closes the menu on the server.
        PlayJobsTest.press(GLFW.GLFW_KEY_ESCAPE);
        assertSame(player().inventoryMenu, player().containerMenu, "Escape closes the box on the server too");
        PlayJobsTest.sneak(false);
        // The two dishes are written back into the item's contents at index 4.
        assertEquals(2, JubakoItem.contents(player().getMainHandItem()).get(4).getCount());

        player().getFoodData().setFoodLevel(6);
        // One bite takes one of the two dishes out of cell 4 and applies its engi.
        eat(player().getMainHandItem());
        assertTrue(player().getMainHandItem().is(ModItems.JUBAKO.get()), "the box stays in hand");
        assertEquals(1, JubakoItem.contents(player().getMainHandItem()).get(4).getCount());
        assertNotNull(player().getEffect(MobEffects.HEALTH_BOOST), "kuromame's health engi");
    }
}
