/*
 * Plays the New Year features in the shared world: the year god's dawn visit, kagami-biraki, the
 * temple bell, the /melrodex commands, dondo ash and the config. Actions go through
 * GameTestHelper.useBlock on the server or through commands typed in the client. Tests move the
 * day clock with setDayTime, then tick so the dawn, Koshogatsu and bell logic run. NewYearData is
 * one saved state shared by every test, so keepTheYear snapshots it and the clock before each test
 * and restore copies every field back afterwards. Test spots are 160 blocks apart, so one home's
 * blessing never reaches another test's spot.
 */
package com.melrodex.neoforge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melrodex.Config;
import com.melrodex.MelroDex;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.block.entity.TempleBellBlockEntity;
import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.dream.Dream;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.item.JubakoItem;
import com.melrodex.newyear.NewYearData;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Boot;

/** The year god's visit, kagami-biraki, the bell, the commands, dondo ash and the config. */
class NewYearJobsTest {
    /**
     * The shared boot: one server, overworld, client and player for every test.
     */
    private static final Boot B = Booted.BOOT;
    private static final InteractionHand MAIN = InteractionHand.MAIN_HAND;

    private static ServerLevel level() { return B.overworld; }
    private static ServerPlayer player() { return B.player; }
    /**
     * Fetched from the level on every call, so tests always see the live year state.
     */
    private static NewYearData data() { return NewYearData.get(level()); }

    /** Each test's own spot, far from the others (a blessing reaches up to 48 blocks). */
    private static BlockPos at(int n) { return new BlockPos(-2400 - 160 * n, 70, -2400); }

    /**
     * The year state as serialized before the test, so later changes to the live data cannot alter
     * it.
     */
    private CompoundTag savedYear;
    private long savedTime;

    @BeforeEach
    void keepTheYear() {
        savedYear = data().save(new CompoundTag(), null);
        savedTime = level().getDayTime();
        // Chat and action bar are emptied so told and key only see what this test produced.
        player().chat.clear();
        player().actionBar = null;
    }

    /** The shared world's year, clock and player are put back as they were. */
    @AfterEach
    void restore() {
        // The snapshot is loaded into a separate object and copied field by field into the live
        // one, because the level keeps that live instance; its collections are cleared and
        // refilled rather than replaced.
        NewYearData d = data(), was = NewYearData.load(savedYear, null);
        d.lastNewYearDay = was.lastNewYearDay;
        d.lastEveDay = was.lastEveDay;
        d.yearCount = was.yearCount;
        d.bellDay = was.bellDay;
        d.bellCount = was.bellCount;
        d.purified = was.purified;
        d.seenOff = was.seenOff;
        d.koshogatsuAnnounced = was.koshogatsuAnnounced;
        d.shrines().clear();
        d.shrines().addAll(was.shrines());
        d.blessings().clear();
        d.blessings().putAll(was.blessings());
        level().setDayTime(savedTime);
        ServerPlayer p = player();
        // The player is reset the same way after every test, pass or fail.
        p.stopUsingItem();
        p.getInventory().clearContent();
        p.getInventory().setSelectedSlot(0);
        p.removeAllEffects();
        p.getFoodData().setFoodLevel(20);
        p.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
    }

    // ---- the player's actions and what they see

    private static void use(BlockPos pos, ItemStack held) {
        player().setItemInHand(MAIN, held);
        // A helper placed at the origin makes pos an absolute position.
        new GameTestHelper(level(), BlockPos.ZERO).useBlock(pos, player());
    }

    private static void place(BlockPos pos, ItemStack item) {
        player().setItemInHand(MAIN, item);
        BlockPos below = pos.below();
        // The click is on the top face of the block below, so the held item is placed onto it.
        new GameTestHelper(level(), BlockPos.ZERO).useBlock(below, player(),
                new BlockHitResult(Vec3.atCenterOf(below).add(0, 0.5, 0), Direction.UP, below, false));
    }

    private static void floor(BlockPos pos) {
        // A 7x7 stone floor one block below pos, centred on it.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) level().setBlock(pos.offset(dx, -1, dz), Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) B.tick();
    }

    /**
     * Days are 24000 ticks; floorDiv keeps the day correct for negative clocks too.
     */
    private static long today() { return Math.floorDiv(level().getDayTime(), 24000L); }

    /** The clock at {@code tod} on day {@code d} of the next New Year cycle. */
    private static long cycleDay(int d, long tod) {
        // The cycle is 8 days per configured moon. With one moon and today being day 13: floorDiv
        // gives 1, the next cycle starts on day 16, and cycleDay(4, 22990) is (16+4)*24000+22990 =
        // 502990.
        long cycle = 8L * Config.NEW_YEAR_MOONS.get();
        return ((Math.floorDiv(today(), cycle) + 1) * cycle + d) * 24000L + tod;
    }

    /** Types the command in the client, as an operator or not; returns what the player is told of it. */
    private static List<Component> type(boolean op, String command) {
        // Only a non-op run deops first; the player is always made op again afterwards, so op is
        // the default between calls.
        if (!op) B.server.getPlayerList().deop(player().getGameProfile());
        // The chat size is marked before typing, so only the lines the command added are returned.
        int told = player().chat.size();
        PlayJobsTest.type(command);
        B.server.getPlayerList().op(player().getGameProfile());
        return List.copyOf(player().chat.subList(told, player().chat.size()));
    }

    /** The translation key of a message (or of the message it wraps), else "". */
    private static String key(Component c) {
        if (c == null) return "";
        if (c.getContents() instanceof ComponentContents.Translatable t) return t.key();
        // A message that is not translatable is searched through its first sibling, so a wrapped
        // translation is still found.
        return c.getSiblings().isEmpty() ? "" : key(c.getSiblings().get(0));
    }

    private static Object[] args(Component c) {
        // Throws ClassCastException if the message is not a translation.
        return ((ComponentContents.Translatable) c.getContents()).args();
    }

    private static boolean told(String key) {
        return player().chat.stream().anyMatch(c -> key(c).equals(key));
    }

    private static boolean advancement(String path) {
        return player().getAdvancements().getOrStartProgress(B.server.getAdvancements().get(MelroDex.id(path))).isDone();
    }

    private static ItemStack carried(Item item) {
        for (int i = 0; i < player().getInventory().getContainerSize(); i++) {
            // Returns the first inventory stack of the item itself, not a copy, or EMPTY if there
            // is none.
            if (player().getInventory().getItem(i).is(item)) return player().getInventory().getItem(i);
        }
        return ItemStack.EMPTY;
    }

    private static List<ItemEntity> drops(BlockPos pos) {
        return level().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(3));
    }

    // ---- the Toshigami's visit

    @Test
    void atDawnTheToshigamiEatsTheOfferingBlessesTheShrineAndWardsTheHome() {
        // The box stands two blocks east of the shrine.
        BlockPos shrine = at(0), box = at(0).offset(2, 0, 0);
        floor(shrine);
        place(shrine, new ItemStack(ModItems.SANBO.get()));
        // Two mochi from one stack, then a mikan, build the offering on the sanbo; the second use
        // reuses whatever is left in hand.
        use(shrine, new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3));
        use(shrine, player().getMainHandItem());
        use(shrine, new ItemStack(ModItems.MIKAN.get()));
        ItemStack jubako = new ItemStack(ModItems.JUBAKO.get());
        // The jubako holds the kamaboko the god is expected to eat.
        JubakoItem.setContents(jubako, List.of(new ItemStack(ModItems.KOHAKU_KAMABOKO.get())));
        place(box, jubako);
        // The player stands 2.5 blocks north of the shrine at yaw 0, facing south toward it.
        player().snapTo(shrine.getX() + 0.5, shrine.getY(), shrine.getZ() - 2.5, 0.0F, 0.0F);

        int year = data().yearCount;
        level().setDayTime(cycleDay(4, 22990)); // the eve, ten ticks before sunrise
        // 20 ticks carry the clock past sunrise.
        ticks(20);
        assertEquals(year + 1, data().yearCount, "the dawn turns the year");
        // The god is searched for within 96 blocks of the shrine.
        assertEquals(1, level().getEntitiesOfClass(ToshigamiEntity.class, new AABB(shrine).inflate(96)).size(),
                "the god sets out for the finished offering");
        // The god's flight time plus 140 ticks to land and finish its visit.
        ticks(ToshigamiEntity.FLIGHT + 140);

        assertTrue(level().getBlockState(shrine).getValue(KagamiMochiBlock.BLESSED), "the god settled on the kagami mochi");
        assertTrue(((JubakoBlockEntity) level().getBlockEntity(box)).isEmpty(), "and ate the offered kamaboko");
        NewYearData.HomeBlessing home = data().blessings().get(shrine);
        // The blessing's text is the failure message, so a mismatch shows every field.
        assertTrue(home.arrived() && home.barrier() && home.aspects().equals(EnumSet.of(Engi.WARDING)), home.toString());
        assertTrue(told("message.melrodex.toshigami.blessing") && advancement("toshigami"));
        assertTrue(player().hasEffect(ModEffects.WARDING), "whoever is at home feels its Engi");

        Monster zombie = EntityType.ZOMBIE_VILLAGER.create(level(), EntitySpawnReason.NATURAL);
        zombie.snapTo(shrine.getX() + 6.5, shrine.getY(), shrine.getZ() + 0.5, 0.0F, 0.0F);
        // The zombie villager is only placed, never added to the world; 6 blocks out it is inside
        // the ward, and 60 blocks out it is beyond it.
        assertFalse(NaturalSpawner.isValidPositionForMob(level(), zombie, 0.0), "no monster spawns inside the ward");
        zombie.snapTo(shrine.getX() + 60.5, shrine.getY(), shrine.getZ() + 0.5, 0.0F, 0.0F);
        assertTrue(NaturalSpawner.isValidPositionForMob(level(), zombie, 0.0), "outside it they still do");
    }

    /** The dawn finds the shrines registered before a restart: they and their blessings are saved and loaded. */
    @Test
    void shrinesAndBlessingsSurviveTheWorldBeingSavedAndLoaded() {
        BlockPos shrine = at(5);
        data().addShrine(shrine);
        NewYearData.HomeBlessing home = new NewYearData.HomeBlessing(shrine, EnumSet.of(Engi.JOY), EnumSet.of(Combo.GOSHIKI),
                3, true, 10L, 18L, true);
        data().putBlessing(home);
        // A save and load round trip of the live data.
        NewYearData loaded = NewYearData.load(data().save(new CompoundTag(), null), null);
        assertTrue(loaded.shrines().contains(shrine), "the shrine is still registered");
        // The whole blessing is compared by equals, so every field must survive the round trip.
        assertEquals(home, loaded.blessings().get(shrine));
    }

    // ---- kagami-biraki and the blessed mochi

    @Test
    void theBlessedOfferingCracksOpensWithTheKineAndItsKakeraGrillAndEatIntoTheBlessing() {
        BlockPos shrine = at(1), grill = at(1).offset(2, 0, 0);
        floor(shrine);
        long day = today();
        // At least one year has struck, since Koshogatsu is refused while the year count is 0.
        data().yearCount = Math.max(1, data().yearCount);
        // Today is made the New Year's day that Koshogatsu is counted from.
        data().lastNewYearDay = day;
        // As the god leaves it: the offering blessed, the home's blessing recorded.
        level().setBlock(shrine, ModBlocks.KAGAMI_MOCHI.get().defaultBlockState().setValue(KagamiMochiBlock.STAGE, 3)
                .setValue(KagamiMochiBlock.BLESSED, true), Block.UPDATE_ALL);
        data().addShrine(shrine);
        data().putBlessing(new NewYearData.HomeBlessing(shrine, EnumSet.of(Engi.FORTUNE, Engi.LONGEVITY),
                EnumSet.noneOf(Combo.class), 2, false, day, day + 8, true));

        // Before Koshogatsu the kine is refused and the action bar says why.
        use(shrine, new ItemStack(ModItems.KINE.get()));
        assertEquals("message.melrodex.kagami.not_hard", key(player().actionBar));
        assertTrue(drops(shrine).isEmpty(), "an uncracked offering does not open");

        // 100 ticks past Koshogatsu, then 40 ticks so the offering hardens and cracks.
        level().setDayTime(com.melrodex.newyear.NewYearManager.koshogatsuTime(data()) + 100L);
        ticks(40);
        assertTrue(level().getBlockState(shrine).getValue(KagamiMochiBlock.CRACKED), "after Koshogatsu the mochi hardens and cracks");

        // The kine on the cracked offering opens it: the block goes back to a bare sanbo and the
        // shrine is unregistered.
        use(shrine, new ItemStack(ModItems.KINE.get()));
        BlockState opened = level().getBlockState(shrine);
        assertTrue(opened.getValue(KagamiMochiBlock.STAGE) == 0 && !opened.getValue(KagamiMochiBlock.BLESSED), "back to a bare sanbo");
        assertFalse(data().shrines().contains(shrine));
        ItemStack kakera = drops(shrine).stream().map(ItemEntity::getItem).filter(s -> s.is(ModItems.KAGAMI_KAKERA.get()))
                .findFirst().orElseThrow();
        // The opening drops between 8 and 10 pieces of kakera.
        assertTrue(kakera.getCount() >= 8 && kakera.getCount() <= 10, "8-10 pieces: " + kakera.getCount());
        // The pieces carry the home's engi in the order the blessing listed them.
        assertEquals(List.of(Engi.FORTUNE, Engi.LONGEVITY), kakera.get(ModDataComponents.BLESSING.get()));
        assertTrue(drops(shrine).stream().anyMatch(e -> e.getItem().is(ModItems.MIKAN.get())), "the mikan comes back");

        place(grill, new ItemStack(ModItems.SHICHIRIN.get()));
        use(grill, new ItemStack(Items.FLINT_AND_STEEL));
        // One piece grills for 300 ticks; an empty-hand use then takes it off the grill.
        use(grill, kakera.copyWithCount(1));
        ticks(300);
        use(grill, ItemStack.EMPTY);
        ItemStack yaki = carried(ModItems.YAKI_KAGAMI_MOCHI.get());
        assertEquals(List.of(Engi.FORTUNE, Engi.LONGEVITY), yaki.get(ModDataComponents.BLESSING.get()), "grilling keeps the blessing");

        player().getFoodData().setFoodLevel(10);
        // The inventory is emptied so the single grilled piece is the only thing held.
        player().getInventory().clearContent();
        player().setItemInHand(MAIN, yaki.copyWithCount(1));
        player().gameMode.useItem(player(), level(), player().getMainHandItem(), MAIN);
        // Ticks until eating ends, at most 100.
        for (int i = 0; i < 100 && player().isUsingItem(); i++) B.tick();
        assertTrue(player().hasEffect(ModEffects.TOSHIGAMI), "eating it brings the Toshigami");
        // Longer than 7000 ticks: each engi at double length.
        assertTrue(player().getEffect(MobEffects.LUCK).getDuration() > 7000, "and each Engi at double length");
        assertNotNull(player().getEffect(MobEffects.ABSORPTION));
    }

    // ---- Joya-no-kane

    @Test
    void theBellStruckOnTheEveCountsTowardThe108AndTheLastStrikePurifies() {
        BlockPos bell = at(2);
        floor(bell);
        place(bell, new ItemStack(ModItems.TEMPLE_BELL.get()));
        level().setDayTime(cycleDay(4, 15000)); // New Year's Eve night
        // One tick lets the level notice it is New Year's Eve night.
        ticks(1);
        data().bellCount = 106; // rung 106 times tonight already

        // The strike is delayed: the count changes only after HIT ticks.
        use(bell, ItemStack.EMPTY);
        assertEquals(106, data().bellCount, "the striker swings first");
        ticks(TempleBellBlockEntity.HIT);
        assertEquals(107, data().bellCount, "the hit lands");
        assertEquals("message.melrodex.joya.count", key(player().actionBar));
        // The action bar's first argument is the new count.
        assertEquals(107, args(player().actionBar)[0]);
        assertTrue(advancement("joya"));

        // A strike right after the last one is refused with the wait message.
        use(bell, ItemStack.EMPTY);
        assertEquals("message.melrodex.joya.wait", key(player().actionBar), "too soon after the last strike");
        // Even after the cooldown, the refused strike never adds a ring.
        ticks(TempleBellBlockEntity.COOLDOWN);
        assertEquals(107, data().bellCount, "the refused strike never rings");

        // The next strike, after the cooldown, rings the 108th bell.
        use(bell, ItemStack.EMPTY);
        ticks(TempleBellBlockEntity.HIT);
        assertEquals(108, data().bellCount);
        assertTrue(data().purified && told("message.melrodex.joya.purified"), "the 108th bell purifies the year");
    }

    // ---- /melrodex status

    @Test
    void statusTellsAnyoneTheYearTheDaysLeftTheHomesAndTheBlessingOverThem() {
        BlockPos home = at(3);
        long day = today();
        // A blessing over the home, lasting from today to eight days on.
        data().putBlessing(new NewYearData.HomeBlessing(home, EnumSet.of(Engi.FORTUNE), EnumSet.noneOf(Combo.class),
                1, false, day, day + 8, true));
        // The player stands three blocks from the home, under its blessing, so status reports that
        // blessing too.
        player().snapTo(home.getX() + 3.5, home.getY(), home.getZ() + 0.5, 0.0F, 0.0F);

        // Typed as a non-op: anyone may ask for the status.
        List<Component> lines = type(false, "melrodex status");
        assertEquals(List.of("commands.melrodex.status.year", "commands.melrodex.status.days", "commands.melrodex.status.homes",
                "message.melrodex.toshigami.blessing"), lines.stream().map(NewYearJobsTest::key).toList());
        // The eto index is (max(1, year) - 1) mod 12, so year 13 gives eto 0.
        assertEquals("eto.melrodex." + Math.floorMod(Math.max(1, data().yearCount) - 1, 12), key((Component) args(lines.get(0))[1]));
        // The next dawn falls on day 5 of the 8-day cycle; on day 6, floorMod(5 - 6, 8) = 7.
        assertEquals(Math.floorMod(5 - day, 8L), args(lines.get(1))[0], "days to the next New Year's dawn");
        // The homes line's second argument is the number of blessings recorded.
        assertEquals(data().blessings().size(), args(lines.get(2))[1]);
    }

    // ---- /melrodex newyear | koshogatsu | dream

    @Test
    void opsForceTheNewYearThenKoshogatsuAndShowADream() {
        // The year and the number of sounds played so far are marked, so only new sounds are
        // searched.
        int year = data().yearCount, heard = sounds().size();
        // A non-op's newyear is refused and the year stays the same.
        type(false, "melrodex newyear");
        assertEquals(year, data().yearCount, "not for everyone");
        type(true, "melrodex newyear");
        assertEquals(year + 1, data().yearCount);
        assertEquals(today(), data().lastNewYearDay);
        // One tick delivers the dawn to the client, which plays its sound.
        ticks(1);
        assertTrue(sounds().subList(heard, sounds().size()).contains(ModSounds.NEW_YEAR_DAWN.get().location()), "the client greets the dawn");

        heard = sounds().size();
        type(true, "melrodex koshogatsu");
        // The koshogatsu command sets the clock to 200 ticks past Koshogatsu.
        assertEquals(com.melrodex.newyear.NewYearManager.koshogatsuTime(data()) + 200L, level().getDayTime());
        ticks(1);
        assertEquals(data().lastNewYearDay, data().koshogatsuAnnounced, "Koshogatsu is announced");
        assertTrue(sounds().subList(heard, sounds().size()).contains(ModSounds.TOSHIGAMI_CHIME.get().location()));

        DreamOverlay.clear();
        Dream dream = Dream.values()[0];
        // Shows the first dream with the extra argument takarabune.
        type(true, "melrodex dream " + dream.id() + " takarabune");
        ticks(1);
        assertTrue(DreamOverlay.playing(), "the dream is shown");
        DreamOverlay.clear();
        List<Component> told = type(true, "melrodex dream nosuchdream");
        // The refusal is the last line the command printed.
        assertEquals("commands.melrodex.dream.unknown", key(told.get(told.size() - 1)));

        // With no year struck, koshogatsu is refused.
        data().yearCount = 0;
        told = type(true, "melrodex koshogatsu");
        assertEquals("commands.melrodex.koshogatsu.no_year", key(told.get(told.size() - 1)), "no Koshogatsu before a year has struck");
    }

    private static List<net.minecraft.resources.Identifier> sounds() {
        // Every sound the client's sound manager has played, as its location, in play order.
        return B.client.getSoundManager().played().stream().map(s -> s.getLocation()).toList();
    }

    // ---- dondo ash

    @Test
    void dondoAshGrowsACropLikeBoneMealAndIsUsedUp() {
        BlockPos crop = at(4);
        level().setBlock(crop.below(), Blocks.FARMLAND.defaultBlockState(), Block.UPDATE_ALL);
        level().setBlock(crop, Blocks.WHEAT.defaultBlockState(), Block.UPDATE_ALL);
        // Two ash on wheat: one is spent growing it.
        use(crop, new ItemStack(ModItems.DONDO_ASH.get(), 2));
        assertTrue(level().getBlockState(crop).getValue(CropBlock.AGE) > 0, "the wheat grows");
        assertEquals(1, player().getMainHandItem().getCount(), "one ash is used");
        // Used on the farmland below, where nothing grows, the ash is kept.
        use(crop.below(), player().getMainHandItem());
        assertEquals(1, player().getMainHandItem().getCount(), "none is wasted where nothing grows");
    }

    // ---- config options

    @SuppressWarnings("unchecked")
    private static <T> ModConfigSpec.ConfigValue<T> option(String path) {
        // Finds a value in the LOCAL config by its dotted path and casts it to the caller's type;
        // a missing path throws.
        return (ModConfigSpec.ConfigValue<T>) NeoForgePlatform.container.getConfig(ModConfig.Type.LOCAL).getValues().stream()
                .filter(v -> v.getPath().equals(path)).findFirst().orElseThrow();
    }

    @Test
    void theConfigSetsHowManyMoonsMakeAYearAndCanTurnTheNewYearOff() {
        ModConfigSpec.ConfigValue<Integer> moons = option("newYear.moonsPerYear");
        ModConfigSpec.ConfigValue<Config.NewYearMode> mode = option("newYear.mode");
        int moonsWere = moons.get();
        Config.NewYearMode modeWas = mode.get();
        try {
            // Two moons make a 16-day year.
            moons.set(2);
            // For example, today being day 20 gives floorDiv 1, next cycle 32, plus 6 gives day
            // 38, at 6000 ticks.
            level().setDayTime(((Math.floorDiv(today(), 16) + 1) * 16 + 6) * 24000L + 6000L); // day 6 of a 16-day year
            // From day 6 of the cycle the next dawn on day 5 is floorMod(5 - 6, 16) = 15 days
            // away.
            assertEquals(15L, args(type(false, "melrodex status").get(1))[0], "two moons to the year: 15 days, not 7");

            // With the mode OFF, the days line becomes the not-lunar message.
            mode.set(Config.NewYearMode.OFF);
            assertEquals("commands.melrodex.status.not_lunar", key(type(false, "melrodex status").get(1)));
            int year = data().yearCount;
            // The eve's sunrise is reached the same way as in the Toshigami test, but the year
            // must not turn.
            level().setDayTime(cycleDay(4, 22990));
            ticks(20);
            assertEquals(year, data().yearCount, "with the New Year off the eve's dawn passes quietly");
        } finally {
            // The options are put back even if an assertion fails, since the config is shared by
            // every test.
            moons.set(moonsWere);
            mode.set(modeWas);
        }
        // In game the options are edited on the mod's config screen, which opens from the mods list.
        ModContainer mod = NeoForgePlatform.container;
        // The config screen is built through the mod's registered factory, with no parent screen,
        // then closed again.
        B.client.gui.setScreen(mod.getExtensionPoint(IConfigScreenFactory.class).createScreen(mod, null));
        assertInstanceOf(ConfigurationScreen.class, B.client.gui.screen());
        B.client.gui.setScreen(null);
    }
}
