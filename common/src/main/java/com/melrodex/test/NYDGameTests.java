package com.melrodex.test;

import com.melrodex.MelroDex;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.DondoBlock;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.KotatsuBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.daruma.DarumaOtoshi;
import com.melrodex.daruma.DarumaOtoshiBlockEntity;
import com.melrodex.daruma.DarumaWish;
import com.melrodex.daruma.WishDarumaBlock;
import com.melrodex.daruma.WishDarumaBlockEntity;
import com.melrodex.daruma.WishDarumaItem;
import com.melrodex.daruma.Wishes;
import com.melrodex.dondo.Toast;
import com.melrodex.dream.Dream;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.koma.KomaDecorateRecipe;
import com.melrodex.koma.KomaEntity;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaPaint;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.newyear.Toshikoshi;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.shishimai.Shishimai;
import com.melrodex.util.PlayerData;

import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.ZombieVillager;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerData;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

import org.jetbrains.annotations.Nullable;

/**
 * The mod's game tests, each built in place on the {@code empty} template.
 */
@GameTestHolder("melrodex")
@PrefixGameTestTemplate(false)
public final class NYDGameTests {
    private NYDGameTests() {
    }

    /** Neighbouring kotatsu join on the shared side; removing one unjoins the other. */
    @GameTest(template = "empty")
    public static void kotatsuJoins(GameTestHelper helper) {
        // a sits at x = 1 and b at x = 2, so they share a's east side and b's west side.
        BlockPos a = new BlockPos(1, 1, 2);
        BlockPos b = new BlockPos(2, 1, 2);
        helper.setBlock(a.below(), Blocks.STONE);
        helper.setBlock(b.below(), Blocks.STONE);

        helper.setBlock(a, ModBlocks.KOTATSU.get().defaultBlockState());
        helper.setBlock(b, ModBlocks.KOTATSU.get().defaultBlockState());
        // The neighbor discovers its partner when IT is (re)placed — nudge the first tile.
        helper.setBlock(a, helper.getBlockState(a));

        helper.assertBlockProperty(a, KotatsuBlock.EAST, true);
        helper.assertBlockProperty(b, KotatsuBlock.WEST, true);
        // A side with no kotatsu beside it stays unjoined.
        helper.assertBlockProperty(a, KotatsuBlock.WEST, false);

        helper.setBlock(b, Blocks.AIR);
        // The removal alone must update the remaining tile.
        helper.assertBlockProperty(a, KotatsuBlock.EAST, false);
        helper.succeed();
    }

    /** Each mochi offered adds a stage; the mikan tops it. */
    @GameTest(template = "empty")
    public static void kagamiMochiBuilds(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        helper.setBlock(pos.below(), Blocks.STONE);
        helper.setBlock(pos, ModBlocks.KAGAMI_MOCHI.get().defaultBlockState());
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3));
        helper.useBlock(pos, player);
        helper.assertBlockProperty(pos, KagamiMochiBlock.STAGE, 1);
        helper.useBlock(pos, player);
        helper.assertBlockProperty(pos, KagamiMochiBlock.STAGE, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MIKAN.get()));
        helper.useBlock(pos, player);
        helper.assertBlockProperty(pos, KagamiMochiBlock.STAGE, 3);
        helper.succeed();
    }

    /**
     * Dream.roll(), 20000 times with and without a takarabune: the baku eats every FALL with the
     * ship, and the observed shares land within 0.02 of 39% / 81% / 17%.
     */
    @GameTest(template = "empty")
    public static void dreamOdds(GameTestHelper helper) {
        // A fixed seed makes the counts repeatable from run to run.
        RandomSource random = RandomSource.create(1234L);
        int n = 20_000;
        int luckyPlain = 0;
        int fallPlain = 0;
        int luckyShip = 0;
        int fallShip = 0;
        for (int i = 0; i < n; i++) {
            // Both rolls draw from one RandomSource, so the plain and ship sequences interleave. A
            // change in how many values one roll draws shifts both.
            Dream plain = Dream.roll(random, false);
            Dream ship = Dream.roll(random, true);
            if (plain.lucky) luckyPlain++;
            if (plain == Dream.FALL) fallPlain++;
            if (ship.lucky) luckyShip++;
            if (ship == Dream.FALL) fallShip++;
        }
        helper.assertTrue(fallShip == 0, "the baku should eat every bad dream");
        // At 20000 rolls and p = 0.39, one standard deviation is sqrt(0.39 × 0.61 / 20000) ≈
        // 0.0034, so the 0.02 margin is close to six of them.
        helper.assertTrue(Math.abs(luckyPlain / (double) n - 0.39) < 0.02,
                "plain lucky odds ~39%: " + luckyPlain);
        helper.assertTrue(Math.abs(luckyShip / (double) n - 0.81) < 0.02,
                "takarabune lucky odds ~81%: " + luckyShip);
        helper.assertTrue(Math.abs(fallPlain / (double) n - 0.17) < 0.02,
                "bad dream odds ~17%: " + fallPlain);
        helper.succeed();
    }

    // ── The burning pile ────────────────────────────────────────────────────
    /** A dondo at {@code pos} on a 3×3 stone floor, with its parts placed around it. */
    private static DondoBlockEntity pyre(GameTestHelper helper, BlockPos pos) {
        // This lays a 3×3 stone floor at y = 0 under the dondo and the parts placed around it. The
        // corner parts at (1, 1, 1) and (3, 1, 3) need this floor.
        for (int x = 1; x <= 3; x++) {
            for (int z = 1; z <= 3; z++) helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        }
        helper.setBlock(pos, ModBlocks.DONDO.get().defaultBlockState());
        // placeParts takes an absolute position, unlike the helper's relative setBlock.
        DondoBlock.placeParts(helper.getLevel(), helper.absolutePos(pos));
        return (DondoBlockEntity) helper.getBlockEntity(pos);
    }

    /** The pyre is filled, made sacred, lit, and goes through its burning phases. */
    @GameTest(template = "empty")
    public static void dondoBuildsAndBurns(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        DondoBlockEntity pyre = pyre(helper, pos);
        helper.assertBlockPresent(ModBlocks.DONDO_PART.get(), new BlockPos(1, 1, 1));
        helper.assertBlockPresent(ModBlocks.DONDO_PART.get(), new BlockPos(3, 1, 3));

        // An almost bare frame does not light.
        Player player = helper.makeMockPlayer(GameType.SURVIVAL);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        helper.useBlock(pos, player);
        helper.assertTrue(!pyre.isLit(), "an almost bare frame should not light");

        // Two hay bales, one on the centre and one on a part.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HAY_BLOCK, 2));
        helper.useBlock(pos, player);
        helper.useBlock(new BlockPos(1, 1, 2), player);
        // Each hay bale adds 9, whether it is offered at the centre or on a part.
        helper.assertTrue(pyre.fill() == 18, "two hay bales = 18, got " + pyre.fill());

        // A kadomatsu makes the fire sacred.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.KADOMATSU.get()));
        helper.useBlock(pos, player);
        helper.assertTrue(pyre.isSacred() && pyre.yorishiro() == 1, "a kadomatsu makes the fire sacred");

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FLINT_AND_STEEL));
        helper.useBlock(pos, player);
        helper.assertTrue(pyre.isLit(), "lit with flint and steel");
        helper.assertBlockProperty(pos, DondoBlock.FIRE, DondoBlock.Fire.BURNING);

        // The phases follow one another from the moment it was lit.
        long lit = helper.getLevel().getGameTime();
        helper.assertTrue(pyre.phase(lit) == DondoBlockEntity.Phase.IGNITE, "igniting at first");
        long blazeEnd = lit + pyre.blazeEnd();
        // Tick 200 after lighting is expected to fall in the blaze, so blazeEnd() has to be later
        // than that.
        helper.assertTrue(pyre.phase(lit + 200) == DondoBlockEntity.Phase.BLAZE, "then the blaze");
        helper.assertTrue(pyre.phase(blazeEnd + 1) == DondoBlockEntity.Phase.COLLAPSE, "the poles fall");
        // The phase is worked out from the game time passed in, so later phases can be checked
        // without waiting.
        helper.assertTrue(pyre.phase(blazeEnd + 100) == DondoBlockEntity.Phase.EMBERS, "embers");
        helper.assertTrue(pyre.phase(blazeEnd + 4000) == DondoBlockEntity.Phase.ASH, "ash at last");

        // Heat near the fire, none far away.
        Vec3 base = Vec3.atBottomCenterOf(helper.absolutePos(pos));
        // This point is 1.2 blocks out from the centre and 0.2 up.
        helper.assertTrue(pyre.heatAt(base.add(0, 0.2, 1.2)) > 0, "heat at the foot of the burning straw");
        helper.assertTrue(pyre.heatAt(base.add(0, 3, 4)) == 0, "no heat four blocks away");
        helper.succeed();
    }

    /** During matsu-no-uchi a shimekazari may not go on the fire; from Koshogatsu dusk it may. */
    @GameTest(template = "empty")
    public static void matsuNoUchiKeepsDecorations(GameTestHelper helper) {
        // Set up a New Year's Day with a blessing, and put everything back afterwards.
        ServerLevel overworld = helper.getLevel().getServer().overworld();
        NewYearData data = NewYearData.get(overworld);
        long savedTime = overworld.getDayTime();
        int savedYear = data.yearCount;
        long savedDay = data.lastNewYearDay;
        boolean savedSeenOff = data.seenOff;
        // This is the first day of the current New Year cycle plus 5, which is the day after the
        // eve at start + 4 used in toshikoshiCrossesTheYear. floorDiv keeps the result right for a
        // negative day time. For example, with a 2-day cycle and time 50000: floorDiv(50000,
        // 48000) = 1, 1 × 2 = 2, and 2 + 5 = day 7.
        long today = Math.floorDiv(savedTime, 24000L * NewYearManager.cycleDays()) * NewYearManager.cycleDays()
                + 4L + 1L;
        BlockPos shrine = new BlockPos(0, -64, 0);
        // NewYearData and the day time belong to the server's overworld and are shared by every
        // test. Everything touched here is restored in the finally block, even when an assertion
        // throws.
        try {
            data.yearCount = Math.max(1, savedYear);
            data.lastNewYearDay = today;
            data.seenOff = false;
            // blessings() is keyed by position, which is why the finally block removes the entry
            // by shrine alone.
            data.putBlessing(new NewYearData.HomeBlessing(shrine, EnumSet.noneOf(Engi.class),
                    EnumSet.noneOf(Combo.class), 1, false, today, today + 8L, true));
            // Day time 6000 is noon of that day on the vanilla clock, well inside New Year's Day.
            overworld.setDayTime(today * 24000L + 6000L);
            helper.assertTrue(NewYearManager.godStillVisiting(overworld), "New Year's Day is matsu-no-uchi");
            helper.assertTrue(!NewYearManager.sendOffOpen(overworld), "no send-off before Koshogatsu");

            BlockPos pos = new BlockPos(2, 1, 2);
            DondoBlockEntity pyre = pyre(helper, pos);
            Player player = helper.makeMockPlayer(GameType.SURVIVAL);
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.SHIMEKAZARI.get()));
            helper.useBlock(pos, player);
            helper.assertTrue(pyre.yorishiro() == 0, "the shimekazari stays up during matsu-no-uchi");

            // This jumps straight to 100 ticks after the Koshogatsu time that NewYearManager
            // derives from the same data, without ticking through the days in between.
            overworld.setDayTime(NewYearManager.koshogatsuTime(data) + 100L);
            helper.assertTrue(NewYearManager.sendOffOpen(overworld), "Koshogatsu dusk opens the send-off");
            helper.useBlock(pos, player);
            helper.assertTrue(pyre.yorishiro() == 1, "now it may go on the fire");
        } finally {
            data.blessings().remove(shrine);
            data.yearCount = savedYear;
            data.lastNewYearDay = savedDay;
            data.seenOff = savedSeenOff;
            overworld.setDayTime(savedTime);
        }
        helper.succeed();
    }

    /** A mochi on a pole toasts golden, is blessed by a sacred fire, and chars black at most. */
    @GameTest(template = "empty")
    public static void mochiPoleToasts(GameTestHelper helper) {
        Toast toast = Toast.RAW;
        helper.assertTrue(toast.stage() == 0, "raw");
        toast = toast.heated(1300, false); // ordinary fire — golden
        helper.assertTrue(toast.stage() == 2 && !toast.sacred(), "golden, ordinary fire");
        // Sacredness is kept once gained; the later ordinary heating does not clear it.
        toast = toast.heated(10, true); // a moment more, SACRED fire — blessed
        helper.assertTrue(toast.sacred(), "a moment over a sacred fire blesses it");
        toast = toast.heated(5000, false); // black
        // The toast has had 1300 + 10 + 5000 = 6310 ticks of heat, but its level stops at 2600,
        // the charred stage 4.
        helper.assertTrue(toast.level() == 2600 && toast.stage() == 4, "charred black at most");
        helper.succeed();
    }

    /**
     * A kakizome sheet is made from deflated ink: a blank sheet, garbage data, trailing padding and a
     * second sheet without ink are refused; a real one uses a paper and an ink, and its ink survives.
     */
    @GameTest(template = "empty", timeoutTicks = 200)
    public static void kakizomeSheetIsMade(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        player.getInventory().add(new ItemStack(Items.PAPER, 2));
        player.getInventory().add(new ItemStack(Items.INK_SAC, 1));

        // A 160-wide sheet stored one byte per cell, so 38400 bytes is 240 rows of 160. Index y *
        // 160 + x addresses a cell.
        byte[] ink = new byte[Calligraphy.SIZE];

        // A blank sheet first.
        Kakizome.receive(player, Calligraphy.deflate(ink));
        // The stroke covers columns 40 to 119 and rows 100 to 109, which is 80 × 10 = 800 cells.
        for (int x = 40; x < 120; x++) {
            for (int y = 100; y < 110; y++) ink[y * Calligraphy.WIDTH + x] = (byte) 0xF0;
        }
        byte[] data = Calligraphy.deflate(ink);
        // A long run of equal bytes deflates to a small fraction of the 38400 raw bytes.
        helper.assertTrue(data.length < 2000, "a simple sheet deflates small: " + data.length);

        // Each step runs on its own tick, 25 ticks apart, and all finish inside the 200-tick
        // timeout.
        helper.runAfterDelay(25, () -> {
            // Data that is not deflated ink makes nothing.
            Kakizome.receive(player, new byte[]{1, 2, 3, 4});
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 0,
                    "nothing written, nothing made");
        });
        helper.runAfterDelay(50, () -> {
            // Trailing bytes after the deflated ink are refused.
            byte[] padded = Arrays.copyOf(data, data.length + 5000);
            Kakizome.receive(player, padded);
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 0,
                    "padding after the ink is refused");
        });
        helper.runAfterDelay(75, () -> {
            Kakizome.receive(player, data);
            Kakizome.receive(player, data); // sent twice: made once
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 1,
                    "the sheet is made (once)");
            // The player started with 2 paper and 1 ink sac, so one sheet leaves 1 paper and no
            // ink.
            helper.assertTrue(player.getInventory().countItem(Items.PAPER) == 1
                    && player.getInventory().countItem(Items.INK_SAC) == 0, "a paper and an ink are used");
            ItemStack sheet = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                // If more than one slot holds a sheet, the last matching slot is kept.
                if (player.getInventory().getItem(i).is(ModItems.KAKIZOME.get())) sheet = player.getInventory().getItem(i);
            }
            Calligraphy c = sheet.get(ModDataComponents.CALLIGRAPHY.get());
            // The round trip through deflate, receive and the item component must give back the
            // exact bytes.
            helper.assertTrue(c != null && Arrays.equals(c.ink(), ink), "the ink survives the round trip");
        });
        helper.runAfterDelay(100, () -> {
            // No ink, no second sheet.
            Kakizome.receive(player, data);
            helper.assertTrue(player.getInventory().countItem(ModItems.KAKIZOME.get()) == 1,
                    "no ink, no second sheet");
            helper.succeed();
        });
    }

    // ── The lion ───────────────────────────────────────────────────────────────
    /** Stand at {@code feet} and turn the head toward {@code target}'s eyes. */
    private static void faceHead(ServerPlayer player, Vec3 feet, LivingEntity target) {
        Vec3 eye = feet.add(0, player.getEyeHeight(), 0);
        Vec3 d = target.getEyePosition().subtract(eye);
        // In Minecraft, yaw 0 faces +Z, and yaw = atan2(-dx, dz) in degrees. For example, a target
        // due east (dx = 1, dz = 0) gives yaw -90.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        // Positive pitch looks down, so the angle up to the target is negated. For example, a
        // target one block up and one block away gives pitch -45.
        float pitch = (float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z)));
        player.moveTo(feet.x, feet.y, feet.z, yaw, pitch);
        // The head yaw is set separately, because moveTo sets the body's yaw only.
        player.setYHeadRot(yaw);
    }

    /**
     * The lion's bite: a villager learns a level's worth of xp and thinks well of the player; a zombie
     * villager starts curing, but only one a day.
     */
    @GameTest(template = "empty", timeoutTicks = 140)
    public static void lionBites(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.SHISHIGASHIRA.get()));

        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(1, 1, 3));
        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN).setLevel(1));
        villager.setVillagerXp(1);
        // This spot is 1.2 blocks from the villager's centre at (1.5, 3.5), within reach of the
        // bite.
        Vec3 spot = helper.absoluteVec(new Vec3(1.5, 1, 2.3));
        faceHead(player, spot, villager);
        Shishimai.clack(player, villager.getId(), 0);
        // getMaxXpPerLevel(1) is the xp a level-1 villager needs to reach level 2.
        helper.assertTrue(villager.getVillagerXp() >= VillagerData.getMaxXpPerLevel(1),
                "a bitten villager learns a level's worth: xp " + villager.getVillagerXp());
        helper.assertTrue(villager.getGossips().getReputation(player.getUUID(), t -> true) > 0,
                "and thinks well of the lion");
        // The level-up happens on a later tick.
        helper.runAfterDelay(50, () -> {
            helper.assertTrue(villager.getVillagerData().getLevel() == 2,
                    "the villager levels up: " + villager.getVillagerData().getLevel());

            ZombieVillager zombie = helper.spawn(EntityType.ZOMBIE_VILLAGER, new BlockPos(4, 1, 3));
            // With no AI the zombie villager cannot wander off the spot it is aimed at.
            zombie.setNoAi(true);
            faceHead(player, helper.absoluteVec(new Vec3(4.5, 1, 2.3)), zombie);
            Shishimai.clack(player, zombie.getId(), 0);
            helper.assertTrue(zombie.isConverting(), "the lion eats the evil spirit: the zombie villager starts curing");
            helper.runAfterDelay(10, () -> {
                // A second zombie villager, within reach, is not cured the same day.
                ZombieVillager second = helper.spawn(EntityType.ZOMBIE_VILLAGER, new BlockPos(2, 1, 1));
                second.setNoAi(true);
                faceHead(player, helper.absoluteVec(new Vec3(2.5, 1, 0.3)), second);
                // This confirms the second zombie is within the 2.4-block reach, so a failed cure
                // comes from the one-a-day limit and not from distance.
                helper.assertTrue(Shishimai.biteable(player, second, 2.4), "the second zombie villager is within the bite");
                Shishimai.clack(player, second.getId(), 0);
                helper.assertTrue(!second.isConverting(), "one evil spirit a day: the lion is full");
                helper.succeed();
            });
        });
    }

    /**
     * No bite through a wall, and a child bitten twice in one year grows only once.
     */
    @GameTest(template = "empty", timeoutTicks = 120)
    public static void lionBitesFairly(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.setItemSlot(EquipmentSlot.HEAD, new ItemStack(ModItems.SHISHIGASHIRA.get()));

        Villager villager = helper.spawn(EntityType.VILLAGER, new BlockPos(1, 1, 3));
        villager.setNoAi(true);
        villager.setVillagerData(villager.getVillagerData().setProfession(VillagerProfession.LIBRARIAN).setLevel(1));
        villager.setVillagerXp(1);
        // A wall between the player and the villager.
        helper.setBlock(new BlockPos(1, 2, 2), Blocks.STONE);
        faceHead(player, helper.absoluteVec(new Vec3(1.5, 1, 1.3)), villager);
        Shishimai.clack(player, villager.getId(), 0);
        // The xp must stay at the 1 it was set to, so even a partial bite would fail this check.
        helper.assertTrue(villager.getVillagerXp() == 1,
                "no bite through a wall: xp " + villager.getVillagerXp());

        Villager child = helper.spawn(EntityType.VILLAGER, new BlockPos(3, 1, 3));
        child.setNoAi(true);
        // -24000 is a full day of childhood still to go. Age counts up toward 0.
        child.setAge(-24000);
        Vec3 front = helper.absoluteVec(new Vec3(3.5, 1, 2.6));
        // The two bites land 5 ticks apart (ticks 4 and 9), well within one year.
        helper.runAfterDelay(4, () -> {
            faceHead(player, front, child);
            Shishimai.clack(player, child.getId(), 0);
            // The bite marks the child's persistent data with this key. A second bite in the same
            // year finds the mark.
            helper.assertTrue(child.getPersistentData().contains("melrodex:lion_year"), "the child is bitten");
        });
        helper.runAfterDelay(9, () -> {
            faceHead(player, front, child);
            Shishimai.clack(player, child.getId(), 0); // the same year again
        });
        helper.runAfterDelay(75, () -> {
            int age = child.getAge();
            // One 60-second bite adds 1200 ticks, giving about -24000 + 1200 = -22800. A second
            // bite in the same year would reach about -21600, outside the window. The window also
            // allows for the few ticks of ordinary ageing before the check.
            helper.assertTrue(age > -23000 && age < -22000,
                    "one year's bite grows a child once (60 s): age " + age);
            helper.succeed();
        });
    }

    // ── The backyard top ───────────────────────────────────────────────────────
    /**
     * Packed ice keeps a top spinning longer than stone, a slow top falls over, and two tops that
     * clash lose spin and are knocked apart.
     */
    @GameTest(template = "empty", timeoutTicks = 160)
    public static void komaSpinsAndClashes(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ItemStack stack = new ItemStack(ModItems.KOMA.get());
        helper.setBlock(new BlockPos(0, 0, 0), Blocks.STONE);
        helper.setBlock(new BlockPos(4, 0, 0), Blocks.PACKED_ICE);
        helper.setBlock(new BlockPos(0, 0, 4), Blocks.STONE);
        // Floor for the two tops that clash.
        helper.setBlock(new BlockPos(2, 0, 2), Blocks.STONE);
        helper.setBlock(new BlockPos(3, 0, 2), Blocks.STONE);

        // The fourth argument is the spin in rad/s, 60 here per the assertion message. The slow
        // top differs in both spin and its last argument.
        KomaEntity onStone = KomaEntity.spinning(level, helper.absoluteVec(new Vec3(0.5, 1, 0.5)), stack, 60, 0);
        KomaEntity onIce = KomaEntity.spinning(level, helper.absoluteVec(new Vec3(4.5, 1, 0.5)), stack, 60, 0);
        KomaEntity slow = KomaEntity.spinning(level, helper.absoluteVec(new Vec3(0.5, 1, 4.5)), stack, 20, 0.1f);
        // The two clashing tops start 0.3 apart, overlapping, and must end more than 0.45 apart.
        KomaEntity a = KomaEntity.spinning(level, helper.absoluteVec(new Vec3(2.85, 1, 2.5)), stack, 100, 0);
        KomaEntity b = KomaEntity.spinning(level, helper.absoluteVec(new Vec3(3.15, 1, 2.5)), stack, 100, 0);

        helper.runAfterDelay(100, () -> {
            // 100 ticks is 5 seconds.
            helper.assertTrue(onIce.omega() > onStone.omega() + 5, "ice keeps a top spinning: ice "
                    + onIce.omega() + " vs stone " + onStone.omega());
            helper.assertTrue(onStone.isSpinning(), "a top thrown at 60 rad/s still spins after 5 s");
            helper.assertTrue(slow.state() == KomaEntity.State.FALLEN, "a slow top falls over: " + slow.state());
            helper.assertTrue(a.omega() < 90 && b.omega() < 90, "a clash costs spin: " + a.omega() + ", " + b.omega());
            helper.assertTrue(a.distanceTo(b) > 0.45, "and knocks the tops apart: " + a.distanceTo(b));
            helper.succeed();
        });
    }

    /** A fast upright top goes to sleep and keeps sleeping. */
    @GameTest(template = "empty", timeoutTicks = 120)
    public static void komaSleepsOnTheGround(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        KomaEntity top = KomaEntity.spinning(helper.getLevel(), helper.absoluteVec(new Vec3(1.5, 1, 1.5)),
                new ItemStack(ModItems.KOMA.get()), 120, 0);
        helper.runAfterDelay(60, () -> {
            helper.assertTrue(top.isSleeping(), "an upright top at 120 rad/s sleeps");
            helper.assertTrue(top.sleepTicks() >= 50, "and keeps sleeping: " + top.sleepTicks());
            helper.succeed();
        });
    }

    // ── The Daruma series ──────────────────────────────────────────────────
    /** An aim from the front at the disc {@code level}. */
    private static DarumaOtoshi.Aim front(int level) {
        return new DarumaOtoshi.Aim(
                level, false, true, 8, DarumaOtoshi.discY(level) + 1f, 13, 0, 0, -1f);
    }

    /** A daruma otoshi standing on stone. */
    private static DarumaOtoshiBlockEntity otoshi(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.DARUMA_OTOSHI.get());
        return (DarumaOtoshiBlockEntity) helper.getLevel().getBlockEntity(
                helper.absolutePos(new BlockPos(1, 1, 1)));
    }

    /**
     * Five clean blows at the bottom disc clear the stack one disc a blow, the head staying on
     * and hardly shifted.
     */
    @GameTest(template = "empty")
    public static void darumaOtoshiClears(GameTestHelper helper) {
        DarumaOtoshiBlockEntity toy = otoshi(helper);
        for (int i = 0; i < 5; i++) {
            // The bottom disc is struck at full strength five times. Five discs start on the
            // stand, so after blow i, 4 - i remain.
            toy.resolve(null, front(0), 1f);
            helper.assertTrue(toy.count() == 4 - i,
                    "a clean blow takes one disc out: " + toy.describe());
            helper.assertTrue(toy.headOn(), "and the head stays on: " + toy.describe());
        }
        helper.assertTrue(toy.cleared() && toy.flights().size() == 5,
                "all five out, the head on the stand: " + toy.describe());
        helper.assertTrue(Math.abs(toy.headX()) + Math.abs(toy.headZ()) < 1.5f,
                "clean blows hardly shift it: " + toy.describe());
        helper.succeed();
    }

    /**
     * A weak blow leaves the stack leaning, a second one tips it, the discs below the struck one
     * stay, a fallen stack takes no more blows, and it can be stacked up again.
     */
    @GameTest(template = "empty")
    public static void darumaOtoshiTopples(GameTestHelper helper) {
        DarumaOtoshiBlockEntity toy = otoshi(helper);
        // Disc 2 is struck at 0.6 strength. A weak blow moves nothing out, but it raises the
        // stack's unease.
        toy.resolve(null, front(2), 0.6f);
        helper.assertTrue(toy.count() == 5 && toy.headOn(),
                "a weak blow does not knock the disc out: " + toy.describe());
        helper.assertTrue(toy.unease() > 0.45f, "but leaves the stack leaning: " + toy.unease());
        toy.resolve(null, front(2), 0.6f);
        helper.assertTrue(toy.toppled(), "a second one tips it over: " + toy.describe());
        // Discs 0 and 1 lie below the struck disc 2 and stay on the stand when the stack falls.
        helper.assertTrue(toy.count() == 2,
                "the two discs under the struck one stay: " + toy.describe());
        toy.resolve(null, front(0), 1f);
        helper.assertTrue(toy.count() == 2, "a fallen stack takes no more blows: " + toy.describe());
        helper.assertTrue(toy.restack(), "right-click stacks it up again");
        helper.assertTrue(toy.count() == 5 && toy.headOn() && toy.flights().isEmpty(),
                "whole again: " + toy.describe());
        helper.succeed();
    }

    /**
     * A wishing daruma, end to end: the fude puts the left eye in with the player's wish, and once
     * the wish comes true the right eye goes in, luck is given and the daruma glows.
     */
    @GameTest(template = "empty")
    public static void wishDarumaKaigen(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.WISH_DARUMA.get());
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.moveTo(helper.absoluteVec(new Vec3(1.5, 1, 3)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        ServerLevel level = helper.getLevel();

        // Choices are checked before the pick, so the test fails here if there is nothing to wish
        // for.
        var choices = Wishes.choices(player);
        helper.assertTrue(!choices.isEmpty(), "there is something to wish for");
        Wishes.pick(player, pos, Wishes.ANY);
        WishDarumaBlockEntity daruma = (WishDarumaBlockEntity) level.getBlockEntity(pos);
        helper.assertTrue(level.getBlockState(pos).getValue(WishDarumaBlock.EYES) == 1,
                "the left eye is in");
        helper.assertTrue(daruma.wish() != null && daruma.wish().owner().equals(player.getUUID()),
                "holding the player's wish");

        // Brushing before the wish comes true does nothing.
        Wishes.brush(player, daruma);
        helper.assertTrue(level.getBlockState(pos).getValue(WishDarumaBlock.EYES) == 1,
                "not before it comes true");

        // Grant a new advancement, then brush again: the wish came true.
        ModAdvancements.grant(player, "koma");
        Wishes.brush(player, daruma);
        helper.assertTrue(level.getBlockState(pos).getValue(WishDarumaBlock.EYES) == 2,
                "both eyes once it came true");
        helper.assertTrue(player.hasEffect(MobEffects.LUCK), "and the luck that comes with it");
        helper.assertTrue(level.getBlockState(pos).getLightEmission(level, pos) > 0,
                "the daruma glows");
        helper.succeed();
    }

    /**
     * A standing daruma drops as its item with the eye and the wish intact, and sets down again
     * with them.
     */
    @GameTest(template = "empty")
    public static void wishDarumaTravels(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(3, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.WISH_DARUMA.get());
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        ServerLevel level = helper.getLevel();
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.moveTo(helper.absoluteVec(new Vec3(2, 1, 3)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        Wishes.pick(player, pos, Wishes.ANY);

        // The block entity is passed so its eye and wish can be carried onto the drop.
        java.util.List<ItemStack> drops = Block.getDrops(
                level.getBlockState(pos), level, pos, level.getBlockEntity(pos));
        helper.assertTrue(drops.size() == 1, "one daruma drops: " + drops);
        ItemStack dropped = drops.get(0);
        helper.assertTrue(WishDarumaItem.eyes(dropped) == 1, "it keeps its painted eye");
        DarumaWish wish = dropped.get(ModDataComponents.DARUMA_WISH.get());
        helper.assertTrue(wish != null && wish.owner().equals(player.getUUID()), "and its wish");

        // Break it, pick the item up, set it down again.
        level.removeBlock(pos, false);
        player.setItemInHand(InteractionHand.MAIN_HAND, dropped.copy());
        BlockPos floor = helper.absolutePos(new BlockPos(3, 0, 1));
        // This hits the top face of the floor block, so the daruma is placed in the block above.
        net.minecraft.world.phys.BlockHitResult hit = new net.minecraft.world.phys.BlockHitResult(
                Vec3.atCenterOf(floor).add(0, 0.5, 0), Direction.UP, floor, false);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
        BlockPos placed = floor.above();
        helper.assertTrue(level.getBlockState(placed).is(ModBlocks.WISH_DARUMA.get()),
                "set down again");
        helper.assertTrue(level.getBlockState(placed).getValue(WishDarumaBlock.EYES) == 1,
                "with one eye");
        WishDarumaBlockEntity daruma = (WishDarumaBlockEntity) level.getBlockEntity(placed);
        // The placed block must hold a wish equal to the one read off the dropped item.
        helper.assertTrue(daruma.wish() != null && daruma.wish().equals(wish),
                "and the same wish");
        helper.succeed();
    }

    // ── The Koma paint recipe ───────────────────────────────────────────────
    /** A koma with a dye and an iron ingot is painted and ringed; two tops alone are not a recipe. */
    @GameTest(template = "empty")
    public static void komaPaintRecipe(GameTestHelper helper) {
        KomaDecorateRecipe recipe = KomaDecorateRecipe.INSTANCE;
        ItemStack koma = new ItemStack(ModItems.KOMA.get());
        CraftingInput input = CraftingInput.of(3, 1,
                java.util.List.of(koma, new ItemStack(Items.WHITE_DYE), new ItemStack(Items.IRON_INGOT)));
        helper.assertTrue(recipe.matches(input, helper.getLevel()), "koma + dye + iron ingot is a recipe");

        ItemStack out = recipe.assemble(input);
        KomaPaint paint = KomaItem.paint(out);
        // Only the outer band takes the dye; c2 keeps its default.
        helper.assertTrue(paint.c1() == KomaPaint.lacquer(DyeColor.WHITE),
                "the outer band is gofun white");
        helper.assertTrue(paint.c2() == KomaPaint.DEFAULT.c2(), "the other bands stay");
        helper.assertTrue(paint.iron(), "and it wears an iron ring");

        // A 2×1 grid of two tops, with neither dye nor iron.
        CraftingInput two = CraftingInput.of(2, 1, java.util.List.of(koma, koma.copy()));
        helper.assertFalse(recipe.matches(two, helper.getLevel()), "two tops are not a recipe");
        helper.succeed();
    }

    /**
     * 年越し end to end: soba eaten on New Year's Eve night starts the crossing, and at dawn last
     * year's ills are cut away and luck and health boost are given.
     */
    @GameTest(template = "empty", timeoutTicks = 60)
    public static void toshikoshiCrossesTheYear(GameTestHelper helper) {
        ServerLevel level = helper.getLevel();
        ServerLevel overworld = level.getServer().overworld();
        long saved = overworld.getDayTime(); // put the time back afterwards
        // This is the fourth day of the current cycle, 15000 ticks in, which is night on the
        // vanilla clock. The same floorDiv as in matsuNoUchiKeepsDecorations keeps it correct for
        // negative times.
        long eve = (Math.floorDiv(saved, 24000L * NewYearManager.cycleDays()) * NewYearManager.cycleDays()
                + 4L) * 24000L + 15000L;
        overworld.setDayTime(eve);
        try {
            helper.assertTrue(NewYearManager.isEveNight(overworld), "should be New Year's Eve night");

            ServerPlayer player = helper.makeMockServerPlayerInLevel();
            player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 1200, 0)); // the year's ill luck
            Toshikoshi.onEaten(player, new ItemStack(ModItems.TOSHIKOSHI_SOBA.get()));
            helper.assertTrue(player.hasEffect(ModEffects.TOSHIKOSHI),
                    "soba on the eve should start the crossing");

            // Dawn is called directly instead of waiting for the clock, so the 60-tick timeout is
            // enough.
            Toshikoshi.atDawn(overworld);
            helper.assertTrue(!player.hasEffect(MobEffects.WEAKNESS), "last year's ills are cut away");
            helper.assertTrue(player.hasEffect(MobEffects.LUCK), "luck for the first three days");
            MobEffectInstance health = player.getEffect(MobEffects.HEALTH_BOOST);
            // The amplifier counts from 0, so 1 means Health Boost II.
            helper.assertTrue(health != null && health.getAmplifier() == 1, "prawn tempura: Health Boost II");
            helper.assertTrue(NewYearData.get(overworld) != null, "New Year data available");
        } finally {
            overworld.setDayTime(saved);
        }
        helper.succeed();
    }

    // ── Fukuwarai ────────────────────────────────────────────────────────────
    /** A part as the game would place it, without the placement path. */
    private static FukuwaraiFace.Part part(Fukuwarai.Kind kind, float u, float v, float rot) {
        return new FukuwaraiFace.Part(kind, u, v, rot);
    }

    /** A scrambled face: every part far from where it belongs. */
    private static java.util.List<FukuwaraiFace.Part> scrambled() {
        return java.util.List.of(
                part(Fukuwarai.Kind.BROW, 10, 50, 90), part(Fukuwarai.Kind.BROW, 54, 50, 45),
                part(Fukuwarai.Kind.EYE, 32, 52, 180), part(Fukuwarai.Kind.EYE, 35, 54, 160),
                part(Fukuwarai.Kind.NOSE, 32, 13, 120), part(Fukuwarai.Kind.MOUTH, 13, 31, -90));
    }

    /**
     * Scoring a face: a perfect one, turned and swapped parts, a mouth on the forehead, a scramble,
     * half a face and peeked faces each get their verdict and remark; odd fields are made sane and
     * survive the stream codec.
     */
    @GameTest(template = "empty")
    public static void fukuwaraiScores(GameTestHelper helper) {
        java.util.List<FukuwaraiFace.Part> right = new java.util.ArrayList<>();
        for (int i = 0; i < Fukuwarai.ORDER.length; i++) {
            // ORDER and TARGETS are parallel: TARGETS[i] holds the {u, v} where ORDER[i] belongs.
            right.add(part(Fukuwarai.ORDER[i], Fukuwarai.TARGETS[i][0], Fukuwarai.TARGETS[i][1], 0));
        }
        Fukuwarai.Score perfect = Fukuwarai.score(right);
        helper.assertTrue(perfect.verdict() == Fukuwarai.Verdict.BIJIN && perfect.beauty() > 0.95f,
                "a perfect face is a beauty: " + perfect);

        // A brow turned half around and the eyes swapped: still a beauty.
        java.util.ArrayList<FukuwaraiFace.Part> turned = new java.util.ArrayList<>(right);
        // These indices rely on the part order shown in scrambled(): brow, brow, eye, eye, nose,
        // mouth.
        turned.set(1, part(Fukuwarai.Kind.BROW, 41, 21, 180));
        turned.set(2, part(Fukuwarai.Kind.EYE, 41, 30, 0));
        turned.set(3, part(Fukuwarai.Kind.EYE, 23, 30, 0));
        Fukuwarai.Score t = Fukuwarai.score(turned);
        helper.assertTrue(t.verdict() == Fukuwarai.Verdict.BIJIN,
                "a brow turned half round and swapped eyes: " + t);

        // A mouth on the forehead is remarked on and laughed at.
        java.util.ArrayList<FukuwaraiFace.Part> mouthUp = new java.util.ArrayList<>(right);
        mouthUp.set(5, part(Fukuwarai.Kind.MOUTH, 32, 16, 0));
        Fukuwarai.Score m = Fukuwarai.score(mouthUp);
        helper.assertTrue(m.remark() == Fukuwarai.Remark.MOUTH_UP && m.verdict().laugh >= 1,
                "the mouth on the forehead: " + m);

        Fukuwarai.Score scramble = Fukuwarai.score(scrambled());
        helper.assertTrue(scramble.verdict().laugh >= 3, "a scramble is roaring: " + scramble);

        // Half a face is unfinished, never a beauty.
        Fukuwarai.Score half = Fukuwarai.score(right.subList(0, 3));
        helper.assertTrue(!half.complete() && half.remark() == Fukuwarai.Remark.UNFINISHED
                && half.verdict() != Fukuwarai.Verdict.BIJIN, "half a face: " + half);

        // Peeking spoils a beauty but leaves a funny face as it is.
        Fukuwarai.Score peeked = Fukuwarai.score(right, true);
        helper.assertTrue(peeked.verdict() == Fukuwarai.Verdict.JOUDEKI
                && peeked.remark() == Fukuwarai.Remark.PEEKED, "a peeked face is never a beauty: " + peeked);
        Fukuwarai.Score peekedScramble = Fukuwarai.score(scrambled(), true);
        helper.assertTrue(peekedScramble.verdict() == scramble.verdict()
                && peekedScramble.remark() == scramble.remark(),
                "peeking changes nothing about a funny face: " + peekedScramble);

        // Out-of-range fields are clamped when the face is made, and an over-long author is cut.
        FukuwaraiFace odd = new FukuwaraiFace(java.util.List.of(
                part(Fukuwarai.Kind.NOSE, Float.NaN, 1e9f, Float.POSITIVE_INFINITY)),
                Fukuwarai.Verdict.HEN, Fukuwarai.Remark.NONE, -5, "x".repeat(100), false);
        FukuwaraiFace.Part oddPart = odd.parts().get(0);
        // The author is cut to 64 characters, negative laughs become 0, v is capped at 128 and the
        // infinite rotation becomes 0.
        helper.assertTrue(odd.author().length() == 64 && odd.laughs() == 0
                && Float.isFinite(oddPart.u()) && oddPart.v() <= 128 && oddPart.rot() == 0,
                "an odd face is made sane: " + odd);
        // …and encode-decode is lossless.
        io.netty.buffer.ByteBuf buf = io.netty.buffer.Unpooled.buffer();
        FukuwaraiFace.STREAM_CODEC.encode(buf, odd);
        helper.assertTrue(FukuwaraiFace.STREAM_CODEC.decode(buf).equals(odd), "and goes over the network intact");
        helper.succeed();
    }

    /** No seat is taken on a side with powder snow; the one clear side is used. */
    @GameTest(template = "empty")
    public static void fukuwaraiSeatsSafely(GameTestHelper helper) {
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        }
        BlockPos rel = new BlockPos(2, 1, 2);
        helper.setBlock(rel, ModBlocks.CHABUDAI.get());
        // Powder snow on every side of the table.
        for (Direction side : Direction.Plane.HORIZONTAL) helper.setBlock(rel.relative(side), Blocks.POWDER_SNOW);

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.moveTo(helper.absoluteVec(new Vec3(2.5, 1, 4.5)));
        ChabudaiBlockEntity table = (ChabudaiBlockEntity) helper.getLevel().getBlockEntity(helper.absolutePos(rel));
        table.interact(player);
        helper.assertTrue(!(player.getVehicle() instanceof ChabudaiSeatEntity), "no seat in powder snow");

        // Clear the north side.
        helper.setBlock(rel.relative(Direction.NORTH), Blocks.AIR);
        table.interact(player);
        helper.assertTrue(player.getVehicle() instanceof ChabudaiSeatEntity seat
                && seat.side() == Direction.NORTH, "seated at the one safe side");
        // The player stops riding so that no seat is left behind.
        player.stopRiding();
        helper.succeed();
    }

    /**
     * A whole game at the chabudai: the set is laid out and used, the player sits down, a scrambled
     * face is placed part by part (stale placements are ignored), the villager laughs, Luck is given,
     * and the face comes off the table with its parts and laughs.
     */
    @GameTest(template = "empty", timeoutTicks = 400)
    public static void fukuwaraiGame(GameTestHelper helper) {
        for (int x = 0; x < 5; x++) {
            for (int z = 0; z < 5; z++) helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
        }
        BlockPos rel = new BlockPos(2, 1, 2);
        helper.setBlock(rel, ModBlocks.CHABUDAI.get());
        BlockPos pos = helper.absolutePos(rel);
        net.minecraft.server.level.ServerLevel level = helper.getLevel();

        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        player.removeAllEffects();
        PlayerData.of(player).remove("melrodex_fukuwarai_day"); // a test world outlives a day
        player.moveTo(helper.absoluteVec(new Vec3(2.5, 1, 4.3)));
        ChabudaiBlockEntity table = (ChabudaiBlockEntity) level.getBlockEntity(pos);

        ItemStack set = new ItemStack(ModItems.FUKUWARAI.get());
        table.laySet(player, set);
        // laySet consumes the set stack, which leaves it empty.
        helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.SET && set.isEmpty(),
                "the set is laid out, and used");

        // A villager to laugh at the face.
        helper.spawnWithNoFreeWill(
                net.minecraft.world.entity.EntityType.VILLAGER, new Vec3(0.5, 1, 2.5));
        table.interact(player);
        helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.PLAYING
                && player.getVehicle() instanceof ChabudaiSeatEntity, "seated: the game begins");

        // Placing while the face is being memorized does nothing.
        table.place(player, 0, 30, 30, 0);
        // The first placement comes during the memorizing time, before the timed placements start
        // at tick 104.
        helper.assertTrue(table.parts().isEmpty(), "nothing goes down while the face is being memorized");

        java.util.List<FukuwaraiFace.Part> silly = scrambled();
        // Parts go down at ticks 104, 117, 130, 143, 156 and 169, each gap of 13 ticks after the
        // one before.
        int first = 100 + 4;
        int gap = 13;
        for (int i = 0; i < silly.size(); i++) {
            FukuwaraiFace.Part p = silly.get(i);
            helper.runAfterDelay(first + i * gap, () -> {
                // Look at the spot where the part goes.
                Vec3 at = Fukuwarai.toWorld(pos, table.facing(), p.u(), p.v(), 0.0);
                Vec3 d = at.subtract(player.getEyePosition());
                player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
                player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
                // Rotation is given in 15° notches relative to the hand's current turn. For
                // example, the brow at 90° with a hand turn of 0 is 6 notches, and the mouth at
                // -90° is -6.
                int notches = Math.round((p.rot() - table.handTurn(0)) / 15f);
                int index = table.parts().size();
                if (index > 0) {
                    // A placement for a part that is already down is ignored.
                    table.place(player, index - 1, p.u(), p.v(), notches);
                    helper.assertTrue(table.parts().size() == index, "a stale placement is ignored");
                }
                table.place(player, index, p.u(), p.v(), notches);
                helper.assertTrue(table.parts().size() == index + 1, "part " + index + " goes down");
            });
        }
        // This is 104 + 5 × 13 + 24 + 6 = 199 ticks. The last check, at 259, stays inside the
        // 400-tick timeout.
        int revealed = first + (silly.size() - 1) * gap + 24 + 6;
        helper.runAfterDelay(revealed, () -> {
            helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.DONE && table.face() != null,
                    "revealed: " + table.stage() + " " + table.parts().size());
            FukuwaraiFace face = table.face();
            helper.assertTrue(face.parts().size() == 6 && face.verdict().laugh >= 3
                    && face.laughs() >= 1, "a roaring face, laughed at (the villager; mock players of tests nearby count too): " + face);
            // a part lands where it was put, not where it should be
            helper.assertTrue(Math.hypot(face.parts().get(4).u() - 32, face.parts().get(4).v() - 13) < 1.5,
                    "the nose went where it was put: " + face.parts().get(4));
        });
        helper.runAfterDelay(revealed + 60, () -> {
            helper.assertTrue(player.hasEffect(net.minecraft.world.effect.MobEffects.LUCK),
                    "the room's laughter brings Luck");
            table.interact(player);
            helper.assertTrue(table.stage() == ChabudaiBlockEntity.Stage.NONE, "the face is taken off the table");
            ItemStack face = ItemStack.EMPTY;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                if (player.getInventory().getItem(i).is(ModItems.FUKUWARAI_FACE.get())) face = player.getInventory().getItem(i);
            }
            FukuwaraiFace c = face.get(ModDataComponents.FUKUWARAI.get());
            helper.assertTrue(c != null && c.parts().size() == 6 && c.laughs() >= 1,
                    "and keeps its parts and laughs: " + c);
            helper.succeed();
        });
    }

    /**
     * Advancements the daruma's own steps grant do not fulfil a wish for anything new, and that wish
     * stays on offer for another daruma.
     */
    @GameTest(template = "empty")
    public static void wishDarumaOwnSteps(GameTestHelper helper) {
        helper.setBlock(new BlockPos(1, 0, 1), Blocks.STONE);
        helper.setBlock(new BlockPos(1, 1, 1), ModBlocks.WISH_DARUMA.get());
        BlockPos pos = helper.absolutePos(new BlockPos(1, 1, 1));
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.moveTo(helper.absoluteVec(new Vec3(1.5, 1, 3)));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.FUDE.get()));
        Wishes.pick(player, pos, Wishes.ANY);
        WishDarumaBlockEntity daruma = (WishDarumaBlockEntity) helper.getLevel().getBlockEntity(pos);
        DarumaWish wish = daruma.wish();
        helper.assertTrue(wish != null, "a wish for anything new");

        // These two are granted by the daruma's own offering and eye-painting steps.
        ModAdvancements.grant(player, "daruma_kuyo");
        ModAdvancements.grant(player, "kaigen");
        helper.assertTrue(!Wishes.cameTrue(player, wish), "the daruma's own steps do not count");
        helper.assertTrue(Wishes.choices(player).stream().anyMatch(c -> c.id().equals(Wishes.ANY)),
                "anything new can be wished for again on another daruma");

        // An advancement outside the daruma's own steps fulfils the wish.
        ModAdvancements.grant(player, "fukuwarai");
        helper.assertTrue(Wishes.cameTrue(player, wish), "something really new does");
        helper.succeed();
    }

    /**
     * A wish daruma on an unlit pyre is not yet offered, can be taken back off as a plain daruma,
     * and counts as offered once the pyre is lit.
     */
    @GameTest(template = "empty")
    public static void wishDarumaKuyoWhenBurnt(GameTestHelper helper) {
        BlockPos pos = new BlockPos(2, 1, 2);
        DondoBlockEntity pyre = pyre(helper, pos);
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        player.setGameMode(GameType.SURVIVAL);
        player.getInventory().clearContent();
        net.minecraft.advancements.AdvancementHolder kuyo = player.server.getAdvancements()
                .get(MelroDex.id("daruma_kuyo"));
        helper.assertTrue(kuyo != null, "the advancement exists");

        // useItem is called on the block entity directly, skipping the block's use path.
        pyre.useItem(new ItemStack(ModItems.WISH_DARUMA.get()), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(!player.getAdvancements().getOrStartProgress(kuyo).isDone(),
                "stacked on the unlit pyre: not offered yet");

        // Shift-use with an empty hand takes it back off.
        player.setShiftKeyDown(true);
        pyre.useEmpty(player);
        player.setShiftKeyDown(false);
        ItemStack back = ItemStack.EMPTY;
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            if (player.getInventory().getItem(i).is(ModItems.WISH_DARUMA.get()))
                back = player.getInventory().getItem(i);
        }
        // A taken-back daruma carries no custom data, so the wish on it is gone.
        helper.assertTrue(!back.isEmpty() && !back.has(net.minecraft.core.component.DataComponents.CUSTOM_DATA),
                "taken back off: just a daruma again (" + back + ")");
        // It is put back on the pyre so the fire can take it.
        pyre.useItem(back, player, InteractionHand.MAIN_HAND); // back up for the fire

        // Straw and a light: the daruma is offered once the fire takes it.
        ItemStack hay = new ItemStack(Items.HAY_BLOCK, 2);
        pyre.useItem(hay, player, InteractionHand.MAIN_HAND);
        pyre.useItem(hay, player, InteractionHand.MAIN_HAND);
        pyre.useItem(new ItemStack(Items.FLINT_AND_STEEL), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(pyre.isLit(), "lit");
        helper.assertTrue(player.getAdvancements().getOrStartProgress(kuyo).isDone(),
                "offered once the fire takes it");
        helper.succeed();
    }

    // ── Osechi ──────────────────────────────────────────────────────────────
    /**
     * Prawn and sea bream come out of the fishing loot in place of fish (one item a cast), real
     * bobbers bring them up too, and cod drop fish roe about 40% of the time.
     */
    @GameTest(template = "empty")
    public static void osechiSeafood(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        var tables = level.getServer().reloadableRegistries();
        LootParams cast = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, helper.absoluteVec(new Vec3(2, 1, 2)))
                .withParameter(LootContextParams.TOOL, new ItemStack(Items.FISHING_ROD))
                .create(LootContextParamSets.FISHING);
        LootTable fishing = tables.getLootTable(BuiltInLootTables.FISHING);

        int n = 4000;
        int ebi = 0;
        int madai = 0;
        int fish = 0;
        for (int i = 0; i < n; i++) {
            var caught = fishing.getRandomItems(cast);
            // Prawn and sea bream replace the fish result rather than adding to it, so every cast
            // yields exactly one stack.
            helper.assertTrue(caught.size() == 1, "one catch a cast, swapped and not added: " + caught);
            if (caught.get(0).is(ModItems.EBI.get())) ebi++;
            else if (caught.get(0).is(ModItems.MADAI.get())) madai++;
            else if (caught.get(0).is(ItemTags.FISHES)) fish++;
        }
        // The expected share of fish casts, 17/19. The prawn target is 0.8947 × 0.18 × 0.60 ≈
        // 0.0966, and the sea bream target is 0.8947 × 0.18 × 0.40 ≈ 0.0644.
        double fishShare = 0.8947368421052632;
        // Over 4000 casts, one standard deviation at 9.66% is sqrt(0.0966 × 0.9034 / 4000) ≈
        // 0.0047, so the 0.025 margin is about five of them.
        helper.assertTrue(Math.abs(ebi / (double) n - fishShare * 0.18 * 0.60) < 0.025,
                "prawn ~9.7% of casts: " + ebi + "/" + n);
        helper.assertTrue(Math.abs(madai / (double) n - fishShare * 0.18 * 0.40) < 0.02,
                "sea bream ~6.4% of casts: " + madai + "/" + n);
        helper.assertTrue(fish > n / 2, "the rest are still mostly fish: " + fish);

        // Real bobbers, made to bite by setting the private nibble field.
        net.minecraft.server.level.ServerPlayer angler = helper.makeMockServerPlayerInLevel();
        angler.moveTo(helper.absoluteVec(new Vec3(2.5, 1, 2.5)));
        angler.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        int reeled = 0;
        int seafood = 0;
        try {
            // retrieve only draws fishing loot while the hook's private nibble counter is above
            // zero. Setting it directly stands in for waiting on a real bite.
            java.lang.reflect.Field nibble =
                    net.minecraft.world.entity.projectile.FishingHook.class.getDeclaredField("nibble");
            nibble.setAccessible(true);
            for (int i = 0; i < 300; i++) {
                net.minecraft.world.entity.projectile.FishingHook hook =
                        new net.minecraft.world.entity.projectile.FishingHook(angler, level, 0, 0);
                level.addFreshEntity(hook);
                // This must run after addFreshEntity and before retrieve, so the hook is in the
                // level with a bite pending when it is reeled in.
                nibble.setInt(hook, 20);
                // The box is taken before retrieve, which removes the hook. The reeled item starts
                // at the hook's spot, inside the box.
                net.minecraft.world.phys.AABB around = hook.getBoundingBox().inflate(2);
                hook.retrieve(angler.getMainHandItem());
                for (net.minecraft.world.entity.item.ItemEntity item
                        : level.getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class, around)) {
                    reeled++;
                    if (item.getItem().is(ModItems.EBI.get()) || item.getItem().is(ModItems.MADAI.get())) seafood++;
                    // Each item is discarded once counted, so the next hook's box cannot count it
                    // a second time.
                    item.discard();
                }
            }
        } catch (ReflectiveOperationException e) {
            helper.fail("FishingHook.nibble: " + e);
        }
        // Reeling in also drops experience orbs near the angler. They are cleared so that nothing
        // is left in the test area.
        level.getEntitiesOfClass(net.minecraft.world.entity.ExperienceOrb.class,
                angler.getBoundingBox().inflate(4)).forEach(net.minecraft.world.entity.Entity::discard);
        helper.assertTrue(reeled == 300, "one item a bite: " + reeled + " from 300 bites");
        helper.assertTrue(seafood > 0, "a real bobber brings up prawn and sea bream too: " + seafood + "/300");

        // Fish roe from cod.
        net.minecraft.world.entity.animal.Cod cod = helper.spawn(net.minecraft.world.entity.EntityType.COD, new BlockPos(2, 2, 2));
        LootParams death = new LootParams.Builder(level)
                .withParameter(LootContextParams.THIS_ENTITY, cod)
                .withParameter(LootContextParams.ORIGIN, cod.position())
                .withParameter(LootContextParams.DAMAGE_SOURCE, level.damageSources().generic())
                .create(LootContextParamSets.ENTITY);
        LootTable codLoot = tables.getLootTable(cod.getLootTable());
        int roe = 0;
        for (int i = 0; i < 2000; i++) {
            for (ItemStack drop : codLoot.getRandomItems(death)) {
                if (drop.is(ModItems.FISH_ROE.get())) roe++;
            }
        }
        cod.discard();
        // With 2000 deaths at 40%, one standard deviation is sqrt(0.4 × 0.6 / 2000) ≈ 0.011, so
        // the 0.06 margin is wide.
        helper.assertTrue(Math.abs(roe / 2000.0 - 0.40) < 0.06, "cod drop roe ~40%: " + roe + "/2000");
        helper.succeed();
    }

    /**
     * No recipe of this mod shares an input with another recipe of the same type, and no custom
     * recipe of this mod matches the sample grid of an ordinary recipe.
     */
    @GameTest(template = "empty")
    public static void recipesStayDistinct(GameTestHelper helper) {
        net.minecraft.server.level.ServerLevel level = helper.getLevel();
        Collection<RecipeHolder<?>> all = level.getRecipeManager().getRecipes();
        java.util.List<String> clashes = new java.util.ArrayList<>();
        for (RecipeHolder<?> ours : all) {
            if (!ours.id().getNamespace().equals("melrodex")) continue;
            for (RecipeHolder<?> other : all) {
                if (other == ours || other.value().getType() != ours.value().getType()) continue;
                // a pair of our own recipes is reported once
                if (other.id().getNamespace().equals("melrodex")
                        && other.id().compareTo(ours.id()) < 0) continue;
                if (sameInput(ours.value(), other.value())) {
                    clashes.add(ours.id() + " = " + other.id());
                }
            }
        }
        // Custom recipes have no ingredient list: try them on every other recipe's sample grid.
        for (RecipeHolder<?> special : all) {
            if (!special.id().getNamespace().equals("melrodex")
                    || !(special.value() instanceof CustomRecipe custom)) continue;
            for (RecipeHolder<?> other : all) {
                if (other.value() instanceof CustomRecipe
                        || other.value().getType() != special.value().getType()) continue;
                CraftingInput grid = sampleGrid(other.value());
                if (grid != null && custom.matches(grid, level)) {
                    clashes.add(special.id() + " takes the grid of " + other.id());
                }
            }
        }
        helper.assertTrue(clashes.isEmpty(), "recipes sharing an input: " + clashes);
        helper.succeed();
    }

    /**
     * Whether one input could satisfy both recipes: two shaped recipes of the same size cell by cell,
     * plain or mirrored; otherwise the non-empty ingredients by a bipartite matching.
     */
    private static boolean sameInput(Recipe<?> a, Recipe<?> b) {
        // Custom recipes report no ingredients, so they are compared here not at all. They are
        // checked later against sample grids.
        if (a instanceof CustomRecipe || b instanceof CustomRecipe) return false; // custom recipes are checked on sample grids
        if (a instanceof ShapedRecipe sa && b instanceof ShapedRecipe sb) {
            return sa.getWidth() == sb.getWidth() && sa.getHeight() == sb.getHeight()
                    && (cellsMeet(sa, sb, false) || cellsMeet(sa, sb, true));
        }
        java.util.List<Ingredient> x = a.getIngredients().stream().filter(i -> !i.isEmpty()).toList();
        java.util.List<Ingredient> y = b.getIngredients().stream().filter(i -> !i.isEmpty()).toList();
        // Equal counts of non-empty ingredients are required for a one-to-one matching. Two empty
        // lists are not reported as a clash.
        if (x.isEmpty() || x.size() != y.size()) return false;
        int[] owner = new int[y.size()];
        java.util.Arrays.fill(owner, -1);
        // Each left ingredient starts its search with a fresh seen array. Once any left ingredient
        // finds no partner, the lists cannot be matched one to one, so the inputs differ.
        for (int i = 0; i < x.size(); i++) if (!pair(i, x, y, owner, new boolean[y.size()])) return false;
        return true;
    }

    /** Every cell of {@code a} meets the same cell of {@code b}, or of {@code b} mirrored. */
    private static boolean cellsMeet(ShapedRecipe a, ShapedRecipe b, boolean mirror) {
        int w = a.getWidth();
        for (int i = 0; i < a.getIngredients().size(); i++) {
            int col = i % w;
            Ingredient p = a.getIngredients().get(i);
            // The row start is i - col, so the partner cell is that row start plus either the same
            // column or the mirrored one (w - 1 - col). For example, with w = 3 and i = 5 (row 1,
            // column 2), the mirrored partner is 3 + 0 = 3.
            Ingredient q = b.getIngredients().get(i - col + (mirror ? w - 1 - col : col));
            if (p.isEmpty() != q.isEmpty()) return false;
            if (!p.isEmpty() && !meet(p, q)) return false;
        }
        return true;
    }

    /** Kuhn's augmenting path: find a partner in y for x[i], moving earlier pairings if needed. */
    private static boolean pair(int i, java.util.List<Ingredient> x, java.util.List<Ingredient> y,
                                int[] owner, boolean[] seen) {
        for (int j = 0; j < y.size(); j++) {
            if (!seen[j] && meet(x.get(i), y.get(j))) {
                seen[j] = true;
                // This is an augmenting step. A taken slot j is handed to x[i] only if its current
                // owner can be re-paired elsewhere. Slots already marked seen in this search are
                // not tried again, which keeps the recursion finite.
                if (owner[j] < 0 || pair(owner[j], x, y, owner, seen)) {
                    owner[j] = i;
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether some item of {@code p} is accepted by {@code q}. */
    private static boolean meet(Ingredient p, Ingredient q) {
        // This check is one-directional: it needs an item listed by p that q accepts. sameInput
        // and cellsMeet always pass our recipe's ingredient first.
        for (ItemStack stack : p.getItems()) if (q.test(stack)) return true;
        return false;
    }

    /** A 3×3 grid filled with the first item of each ingredient, or null where that cannot be made. */
    @Nullable
    private static CraftingInput sampleGrid(Recipe<?> recipe) {
        NonNullList<Ingredient> ingredients = recipe.getIngredients();
        // More than nine ingredients cannot fit in a 3×3 grid. With no ingredients there is
        // nothing to build.
        if (ingredients.isEmpty() || ingredients.size() > 9) return null;
        int w = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
        if (w > 3) return null;
        java.util.List<ItemStack> grid = new java.util.ArrayList<>(java.util.Collections.nCopies(9, ItemStack.EMPTY));
        for (int i = 0; i < ingredients.size(); i++) {
            if (ingredients.get(i).isEmpty()) continue;
            ItemStack[] options = ingredients.get(i).getItems();
            // An ingredient that is not empty but offers no item cannot be sampled, so the whole
            // grid is skipped.
            if (options.length == 0) return null;
            // This maps a w-wide recipe index into the 3-wide grid. For example, with w = 2 and i
            // = 3 (row 1, column 1), the cell is 1 * 3 + 1 = 4. Shapeless recipes use w = 3, so
            // they fill row by row.
            grid.set(i / w * 3 + i % w, options[0].copy());
        }
        // The positioned input is trimmed to the occupied area, so the custom recipe sees the grid
        // as the crafting table would.
        return CraftingInput.ofPositioned(3, 3, grid).input();
    }
}
