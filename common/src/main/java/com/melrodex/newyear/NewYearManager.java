/*
 * Runs a New Year calendar on the overworld clock and the rites tied to it, keeping all state in
 * the overworld's NewYearData. tick drives everything once per overworld tick: it opens the eve,
 * detects the dawn and calls celebrate, announces Koshogatsu, and on fixed game-tick intervals
 * tends shrines and applies blessing effects to players. celebrate builds a HomeBlessing for each
 * registered shrine from the nearby jubako and sends a ToshigamiEntity to each loaded one; the
 * landing reaches arrive, which marks the blessing and the block. Bell strikes come in through
 * onBellStruck and set the purification bonus that celebrate spends.
 */
package com.melrodex.newyear;

import com.melrodex.Config;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.KagamiMochiBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.entity.ToshigamiEntity;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.network.Net;
import com.melrodex.network.NewYearPayload;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The year's clock and its rites. In LUNAR mode a year is {@link #cycleDays()} days: the night of
 * the new moon (day ≡ 4) is New Year's Eve, its dawn the New Year (day ≡ 5), and the first full
 * moon after it Koshogatsu (小正月), which ends matsu-no-uchi and opens the dondo send-off. At the
 * dawn the year count turns, those who ate soba cross over, and the Toshigami flies to every
 * kagami-mochi shrine to bless the home with what was offered.
 */
public final class NewYearManager {

    /**
     * Ticks per in-game day; dayOf and timeOfDay split the clock by floor division and floor
     * modulus, so the two always agree, even for negative clock values.
     */
    private static final long DAY = 24000L;
    /** Vanilla moon phase 4 (new moon) and the day after; full moon falls on day ≡ 0 (mod 8). */
    private static final int EVE_DAY = 4;
    private static final int NEW_YEAR_DAY = 5;
    /**
     * One moon is eight days and cycleDays multiplies it by the configured moon count, so a LUNAR
     * year is always whole moons and the residues 4 and 5 fall at the same moon phase every year.
     */
    private static final int MOON_DAYS = 8;
    /** Time of day the eve night starts, the dawn breaks, and Koshogatsu dusk falls. */
    private static final long NIGHT = 12000L;
    /**
     * Dawn is 1000 ticks before the day wraps, so the New Year's dawn is seen on the tail of the
     * eve's own day.
     */
    private static final long SUNRISE = 23000L;
    private static final long DUSK = 12000L;
    /** 除夜の鐘: the bell rings out the 108 worldly desires. */
    public static final int BELLS = 108;
    /** Blessings reach this far up and down from the shrine. */
    private static final int VERTICAL_REACH = 16;
    /** Where the god looks for offered jubako and for a kadomatsu or shimekazari gate. */
    private static final int OFFER_RANGE = 4;
    /**
     * With dy limited to ±3 in gateOf the gate search covers 17×7×17 blocks, while offeredJubako
     * uses ±2 vertically with OFFER_RANGE, a 9×5×9 box.
     */
    private static final int GATE_RANGE = 8;

    private NewYearManager() {
    }

    // ---------------------------------------------------------------- the calendar

    public static int cycleDays() {
        // The moon count must be positive: the floorMod calls that divide by this value throw
        // ArithmeticException when it is zero.
        return MOON_DAYS * Config.NEW_YEAR_MOONS.get();
    }

    private static Config.NewYearMode mode() {
        return Config.NEW_YEAR_MODE.get();
    }

    private static long now(ServerLevel level) {
        // Always reads the overworld clock, whichever level is passed, so every dimension shares
        // one calendar.
        return level.getServer().overworld().getOverworldClockTime();
    }

    private static long dayOf(long time) {
        return Math.floorDiv(time, DAY);
    }

    private static long timeOfDay(long time) {
        return Math.floorMod(time, DAY);
    }

    /** 0 = 子 (rat) for year 1. */
    public static int etoIndex(int year) {
        // Year 1 gives 0, year 12 gives 11 and year 13 wraps back to 0; floorMod keeps year 0 at
        // 11 instead of going negative.
        return Math.floorMod(year - 1, 12);
    }

    /** The night before the New Year's dawn. */
    public static boolean isEveNight(ServerLevel overworld) {
        long time = now(overworld);
        long tod = timeOfDay(time);
        // In every mode only the second half of the day, time of day 12000 and later, can be the
        // eve.
        if (tod < NIGHT) return false;
        return switch (mode()) {
            // With one moon (cycle 8) days 4, 12 and 20 are eves; with two moons (cycle 16) days
            // 4, 20 and 36.
            case LUNAR -> Math.floorMod(dayOf(time), cycleDays()) == EVE_DAY;
            case REAL_CALENDAR -> {
                LocalDate today = LocalDate.now();
                NewYearData data = NewYearData.get(overworld);
                // Reads the host's system date, not the game clock: December 31, or January 1 to 3
                // until celebrate records this calendar year in lastRealYear, so a server first
                // started on January 2 still gets its eve.
                yield (today.getMonthValue() == 12 && today.getDayOfMonth() == 31)
                        || (today.getMonthValue() == 1 && today.getDayOfMonth() <= 3
                        && data.lastRealYear != today.getYear());
            }
            case OFF -> false;
        };
    }

    /** Days until New Year's Day: 1 on the eve, 0 on the day itself; negative unless LUNAR. */
    public static long daysUntilNewYear(ServerLevel level) {
        if (mode() != Config.NewYearMode.LUNAR) return -1L;
        // With cycle 8, day 4 gives 1, day 5 gives 0 and day 6 gives floorMod(-1, 8) = 7, counting
        // on to next year's dawn.
        return Math.floorMod(NEW_YEAR_DAY - dayOf(now(level)), (long) cycleDays());
    }

    /** The first full moon after the last New Year. */
    private static long koshogatsuDay(NewYearData data) {
        long ny = data.lastNewYearDay;
        // Adds the distance to the next multiple of 8, always at least one day: a New Year on day
        // 5 gives 5 + 3 = 8, while one exactly on day 16 gives 24, not 16.
        return ny + (MOON_DAYS - Math.floorMod(ny, MOON_DAYS));
    }

    /** Dusk of Koshogatsu, as an overworld clock tick; never when no year has struck. */
    public static long koshogatsuTime(NewYearData data) {
        // Long.MIN_VALUE marks that no New Year was recorded; returning Long.MAX_VALUE keeps every
        // time-at-or-after test false. Example: Koshogatsu on day 8 gives 8 × 24000 + 12000 =
        // 204000.
        if (data.lastNewYearDay == Long.MIN_VALUE) return Long.MAX_VALUE;
        return koshogatsuDay(data) * DAY + DUSK;
    }

    /** Zero or less: tonight (or already past). */
    public static long daysUntilKoshogatsu(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        if (data.lastNewYearDay == Long.MIN_VALUE) return 0L;
        return koshogatsuDay(data) - dayOf(now(level));
    }

    private static boolean yearStruck(NewYearData data) {
        // Needs both a positive count and a recorded day; callers test it before multiplying
        // lastNewYearDay by DAY, which the Long.MIN_VALUE marker would overflow.
        return data.yearCount > 0 && data.lastNewYearDay != Long.MIN_VALUE;
    }

    /** Matsu-no-uchi: the god still stays in the homes it visited, until Koshogatsu dusk. */
    public static boolean godStillVisiting(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        // seenOff, cleared by celebrate, ends the visit early once set.
        if (!yearStruck(data) || data.seenOff) return false;
        long time = now(level);
        // The visit starts at the dawn tick, 1000 ticks before New Year's Day: for a New Year on
        // day 5 that is 5 × 24000 − 1000 = 119000, day 4 at time of day 23000.
        if (time < data.lastNewYearDay * DAY - (DAY - SUNRISE)) return false;
        // Ends at Koshogatsu dusk, and only while at least one of this year's blessings has had
        // its god arrive.
        return time < koshogatsuTime(data) && !homesVisitedThisYear(level).isEmpty();
    }

    /** From Koshogatsu dusk until the next eve the god may be sent off at a dondo. */
    public static boolean sendOffOpen(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        if (!yearStruck(data)) return false;
        long time = now(level);
        long open = koshogatsuTime(data);
        // Lasts cycleDays − 4 days, at least one. With cycle 8 and a New Year on day 5 it opens at
        // day 8 dusk (204000) and closes at 300000, day 12 at time of day 12000, where the next
        // eve night begins.
        long close = open + Math.max(1, cycleDays() - 4) * DAY;
        return time >= open && time < close;
    }

    /** Shrines the god reached this year. */
    public static List<BlockPos> homesVisitedThisYear(ServerLevel level) {
        NewYearData data = NewYearData.get(level);
        List<BlockPos> homes = new ArrayList<>();
        if (!yearStruck(data)) return homes;
        for (NewYearData.HomeBlessing b : data.blessings().values()) {
            // Only blessings whose god arrived and that were made on or after the current New Year
            // day count, so older blessings still stored are left out.
            if (b.arrived() && b.blessedDay() >= data.lastNewYearDay) homes.add(b.center());
        }
        // Sorting by X, then Z, then Y makes the order independent of the map's iteration order.
        homes.sort(Comparator.comparingInt(BlockPos::getX).thenComparingInt(BlockPos::getZ).thenComparingInt(BlockPos::getY));
        return homes;
    }

    // ---------------------------------------------------------------- blessings

    /** The active blessing over a position, if any. */
    @Nullable
    public static NewYearData.HomeBlessing blessingAt(ServerLevel overworld, BlockPos pos) {
        NewYearData data = NewYearData.get(overworld);
        long day = dayOf(now(overworld));
        NewYearData.HomeBlessing best = null;
        for (NewYearData.HomeBlessing b : data.blessings().values()) {
            // Among blessings active today whose area holds the position within 16 blocks up or
            // down, the strongest wins; a tie keeps whichever the map yielded first, because only
            // a strictly greater strength replaces it.
            if (!b.active(day) || !b.contains(pos, VERTICAL_REACH)) continue;
            if (best == null || b.strength() > best.strength()) best = b;
        }
        return best;
    }

    /** Hostile mobs may not spawn inside an active blessing that raised a barrier. */
    public static boolean isWarded(ServerLevel level, BlockPos pos) {
        // Blessings are stored by overworld position only, so other dimensions are never warded.
        if (level.dimension() != Level.OVERWORLD) return false;
        NewYearData data = NewYearData.get(level);
        if (data.blessings().isEmpty()) return false;
        long day = dayOf(now(level));
        for (NewYearData.HomeBlessing b : data.blessings().values()) {
            if (b.barrier() && b.active(day) && b.contains(pos, VERTICAL_REACH)) return true;
        }
        return false;
    }

    /** The Engi of a blessing, then the combos that crowned it. */
    public static Component describe(NewYearData.HomeBlessing blessing) {
        // With neither Engi nor combos the home gets the plain message alone.
        if (blessing.aspects().isEmpty() && blessing.combos().isEmpty()) {
            return Component.translatable("message.melrodex.toshigami.plain").withStyle(ChatFormatting.YELLOW);
        }
        MutableComponent out = Component.empty();
        if (!blessing.aspects().isEmpty()) {
            out.append(describe(new ArrayList<>(blessing.aspects())));
        }
        boolean first = true;
        // Combos follow enum declaration order; the first gets a star prefix, with a leading space
        // only when Engi text precedes it, and later ones are joined by a middle dot.
        for (Combo combo : Combo.values()) {
            if (!blessing.combos().contains(combo)) continue;
            out.append(Component.literal(first ? (blessing.aspects().isEmpty() ? "✦ " : " ✦ ") : "・"));
            out.append(Component.translatable(combo.key()).withStyle(ChatFormatting.GOLD));
            first = false;
        }
        return out;
    }

    /** The Engi named in their colours, each once, in their own order. */
    public static Component describe(List<Engi> engi) {
        // The EnumSet drops repeats and iterates in declaration order, so [JOY, HEALTH, JOY] is
        // shown as HEALTH then JOY.
        Set<Engi> distinct = EnumSet.noneOf(Engi.class);
        distinct.addAll(engi);
        MutableComponent out = Component.empty();
        boolean first = true;
        for (Engi e : distinct) {
            if (!first) out.append(Component.literal("・"));
            out.append(Component.translatable(e.key()).withStyle(e.color));
            first = false;
        }
        return out;
    }

    /** Jubako laid out near a shrine that still hold food: what the god eats from. */
    public static Collection<BlockPos> offeredJubako(ServerLevel level, BlockPos shrine) {
        List<BlockPos> found = new ArrayList<>();
        // Scans dy −2..2 and dx, dz −4..4, 405 positions; unloaded positions are skipped before
        // any block-entity lookup.
        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -OFFER_RANGE; dx <= OFFER_RANGE; dx++) {
                for (int dz = -OFFER_RANGE; dz <= OFFER_RANGE; dz++) {
                    BlockPos pos = shrine.offset(dx, dy, dz);
                    if (!level.isLoaded(pos)) continue;
                    // A jubako counts only while at least one of its stacks is non-empty.
                    if (level.getBlockEntity(pos) instanceof JubakoBlockEntity box && holdsFood(box)) {
                        found.add(pos.immutable());
                    }
                }
            }
        }
        // Nearest first by squared distance; List.sort is stable, so equal distances keep scan
        // order.
        found.sort(Comparator.comparingDouble(p -> distSqr(p, shrine)));
        return found;
    }

    private static double distSqr(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dy = a.getY() - b.getY();
        double dz = a.getZ() - b.getZ();
        return dx * dx + dy * dy + dz * dz;
    }

    private static boolean holdsFood(JubakoBlockEntity box) {
        for (ItemStack s : box.items()) {
            if (!s.isEmpty()) return true;
        }
        return false;
    }

    /** The gate the god passes through: the nearest kadomatsu or shimekazari, else the shrine. */
    private static BlockPos gateOf(ServerLevel level, BlockPos shrine) {
        BlockPos best = shrine;
        double bestDist = Double.MAX_VALUE;
        // Only a strictly smaller distance replaces the best, so among equally near gates the
        // first in scan order (lowest dy, then dx, then dz) wins; with none found the shrine
        // itself is returned.
        for (int dy = -3; dy <= 3; dy++) {
            for (int dx = -GATE_RANGE; dx <= GATE_RANGE; dx++) {
                for (int dz = -GATE_RANGE; dz <= GATE_RANGE; dz++) {
                    BlockPos pos = shrine.offset(dx, dy, dz);
                    if (!level.isLoaded(pos)) continue;
                    BlockState state = level.getBlockState(pos);
                    if (!state.is(ModBlocks.KADOMATSU.get()) && !state.is(ModBlocks.SHIMEKAZARI.get())) continue;
                    double d = distSqr(pos, shrine);
                    if (d < bestDist) {
                        bestDist = d;
                        best = pos.immutable();
                    }
                }
            }
        }
        return best;
    }

    /** What the home will be blessed with: the dishes offered, the combos, and how strongly. */
    private static NewYearData.HomeBlessing bless(ServerLevel level, boolean purified, BlockPos shrine, BlockPos gate,
            long day) {
        Set<Engi> aspects = EnumSet.noneOf(Engi.class);
        Set<Combo> combos = EnumSet.noneOf(Combo.class);
        // Every dish in every offered jubako adds its Engi, but combos are judged per jubako and
        // then united, so a combo's dishes must share one jubako.
        for (BlockPos pos : offeredJubako(level, shrine)) {
            if (!(level.getBlockEntity(pos) instanceof JubakoBlockEntity box)) continue;
            for (ItemStack s : box.items()) {
                if (s.getItem() instanceof OsechiDishItem dish) aspects.add(dish.engi());
            }
            combos.addAll(Combo.evaluate(box.items()));
        }
        // Each dish's wish counts once, each combo twice, and a year rung out with all 108 bells
        // once more.
        int strength = Math.min(10, aspects.size() + combos.size() * 2 + (purified ? 1 : 0));
        // The barrier comes from a WARDING dish or a shimekazari gate; when no gate was found the
        // gate is the shrine, a kagami-mochi, so only WARDING can raise it.
        boolean barrier = aspects.contains(Engi.WARDING) || level.getBlockState(gate).is(ModBlocks.SHIMEKAZARI.get());
        // The blessing lasts one cycle from its day, untilDay = day + cycleDays, and starts with
        // the god not yet arrived.
        return new NewYearData.HomeBlessing(shrine.immutable(), aspects, combos, strength, barrier,
                day, day + cycleDays(), false);
    }

    // ---------------------------------------------------------------- the rites

    /** Every overworld tick. */
    public static void tick(ServerLevel overworld) {
        NewYearData data = NewYearData.get(overworld);
        long time = now(overworld);
        long day = dayOf(time);
        long tod = timeOfDay(time);

        // 大晦日: the eve, once per day it falls on.
        if (data.lastEveDay != day && isEveNight(overworld)) {
            // Recording the day first keeps this block to once per eve day while isEveNight stays
            // true all night; it also restarts the bell count and clears any earlier purification,
            // and the broadcast names the coming year, count + 1, with its zodiac index.
            data.lastEveDay = day;
            data.bellDay = day;
            data.bellCount = 0;
            data.purified = false;
            data.setDirty();
            broadcast(overworld, new NewYearPayload(NewYearPayload.EVE, data.yearCount + 1,
                    etoIndex(Math.max(1, data.yearCount + 1))));
        }

        // 元旦: the dawn. Also caught on New Year's Day itself, so sleeping through the night
        // does not skip it.
        long newYearDay = Long.MIN_VALUE;
        switch (mode()) {
            case LUNAR -> {
                long r = Math.floorMod(day, (long) cycleDays());
                // On the eve day at time of day 23000 or later the dawn belongs to the next day;
                // on a day ≡ 5 it is caught at any time. Example with cycle 8: day 12 at 23500
                // gives 13, and a night slept through into day 13 gives 13 too, so the check below
                // fires once.
                if (r == EVE_DAY && tod >= SUNRISE) newYearDay = day + 1;
                else if (r == NEW_YEAR_DAY) newYearDay = day;
            }
            case REAL_CALENDAR -> {
                LocalDate today = LocalDate.now();
                // Accepts only the dawn window, time of day 23000 across the wrap to 1000, on
                // January 1 to 3 of a calendar year not yet celebrated; ticks before the wrap
                // count for the next day.
                if (today.getMonthValue() == 1 && today.getDayOfMonth() <= 3
                        && data.lastRealYear != today.getYear() && (tod >= SUNRISE || tod < 1000L)) {
                    newYearDay = tod >= SUNRISE ? day + 1 : day;
                }
            }
            case OFF -> {
            }
        }
        // Comparing with lastNewYearDay keeps celebrate to one call per dawn; celebrate sets that
        // field again itself.
        if (newYearDay != Long.MIN_VALUE && data.lastNewYearDay != newYearDay) {
            data.lastNewYearDay = newYearDay;
            data.setDirty();
            celebrate(overworld, newYearDay);
        }

        // 小正月: announced once, at the full moon's dusk.
        if (yearStruck(data) && data.koshogatsuAnnounced != data.lastNewYearDay) {
            long kosho = koshogatsuTime(data);
            // Announced only within the half day after Koshogatsu dusk, 12000 ticks; if the clock
            // jumps past that window the year's announcement is skipped, and the
            // koshogatsuAnnounced guard keeps it to once.
            if (time >= kosho && time < kosho + DAY / 2) {
                data.koshogatsuAnnounced = data.lastNewYearDay;
                data.setDirty();
                broadcast(overworld, new NewYearPayload(NewYearPayload.KOSHOGATSU, data.yearCount,
                        etoIndex(Math.max(1, data.yearCount))));
            }
        }

        long game = overworld.getGameTime();
        // These intervals use getGameTime, not the calendar clock: shrines are tended every 40
        // ticks and player effects applied every 100.
        if (game % 40L == 0L) {
            tendShrines(overworld, data, time);
        }
        if (game % 100L == 0L) {
            blessPlayers(overworld, data);
        }
    }

    /** The New Year strikes: a year older, the crossing, and the god sets out for every shrine. */
    public static void celebrate(ServerLevel overworld, long day) {
        NewYearData data = NewYearData.get(overworld);
        // The count rises before the DAWN broadcast so it carries the new year; in REAL_CALENDAR
        // the recorded calendar year closes the January window in isEveNight and tick.
        data.yearCount++;
        data.lastNewYearDay = day;
        data.seenOff = false;
        if (mode() == Config.NewYearMode.REAL_CALENDAR) {
            data.lastRealYear = LocalDate.now().getYear();
        }
        int eto = etoIndex(Math.max(1, data.yearCount));
        broadcast(overworld, new NewYearPayload(NewYearPayload.DAWN, data.yearCount, eto));

        // 年越し: those who ate soba on the eve cross into the year cleansed.
        Toshikoshi.atDawn(overworld);

        // The Toshigami sets out for each finished offering, one after another.
        long start = overworld.getGameTime() + 40L;
        // The first god leaves 40 ticks from now and each further loaded shrine 60 ticks later:
        // three loaded shrines start at start, start + 60 and start + 120, and unloaded shrines
        // take no slot.
        int sent = 0;
        // Iterates a copy because removeShrine changes the set during the loop; a loaded shrine
        // that is no longer a finished kagami-mochi is dropped, while an unloaded one stays
        // registered and is blessed with the shrine as its gate.
        for (BlockPos shrine : new ArrayList<>(data.shrines())) {
            if (overworld.isLoaded(shrine) && !isOffering(overworld.getBlockState(shrine))) {
                data.removeShrine(shrine);
                continue;
            }
            // data.purified is read for every shrine and cleared only after the loop, so every
            // blessing made at this dawn gets the bells' +1.
            BlockPos gate = overworld.isLoaded(shrine) ? gateOf(overworld, shrine) : shrine;
            data.putBlessing(bless(overworld, data.purified, shrine, gate, day));
            // An unloaded home is visited once someone is there (see tendShrines).
            if (overworld.isLoaded(shrine)) {
                sendGod(overworld, shrine, gate, start + sent * 60L);
                sent++;
            }
        }
        // The bells' purification is spent on this year's blessings.
        data.purified = false;
        data.setDirty();
    }

    private static boolean isOffering(BlockState state) {
        // Only a KagamiMochiBlock at STAGE 3 counts as an offering; other stages and blocks do
        // not.
        return state.getBlock() instanceof KagamiMochiBlock && state.getValue(KagamiMochiBlock.STAGE) == 3;
    }

    private static void sendGod(ServerLevel overworld, BlockPos shrine, BlockPos gate, long start) {
        ToshigamiEntity god = ModEntities.TOSHIGAMI.get().create(overworld, EntitySpawnReason.EVENT);
        // With no entity created the shrine gets no flight now; tendShrines can send one later
        // while the blessing has not arrived, since inFlight then finds no god.
        if (god == null) return;
        // start is an absolute game-time tick handed to the entity.
        god.setup(shrine, gate, start);
        overworld.addFreshEntity(god);
    }

    /** The god has landed on the offering: the home is blessed. */
    public static void arrive(ServerLevel level, BlockPos shrine) {
        NewYearData data = NewYearData.get(level);
        NewYearData.HomeBlessing blessing = data.blessings().get(shrine);
        // Blessings are keyed by shrine position; a landing on a shrine with no blessing does
        // nothing.
        if (blessing == null) return;
        // withArrived's result replaces the stored blessing; later landings leave it unchanged.
        if (!blessing.arrived()) {
            blessing = blessing.withArrived();
            data.putBlessing(blessing);
        }
        BlockState state = level.getBlockState(shrine);
        // Only a still-finished offering is marked BLESSED, with CRACKED cleared so the cracking
        // in tendShrines can happen once more.
        if (isOffering(state)) {
            level.setBlock(shrine, state.setValue(KagamiMochiBlock.BLESSED, true)
                    .setValue(KagamiMochiBlock.CRACKED, false), Block.UPDATE_ALL);
            level.blockEvent(shrine, state.getBlock(), KagamiMochiBlock.EVENT_ARRIVE, 0);
        }
        Vec3 at = Vec3.atCenterOf(shrine);
        level.playSound(null, at.x, at.y, at.z, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.BLOCKS, 2.0F, 1.2F);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y + 0.6, at.z, 24, 0.4, 0.4, 0.4, 0.05);
        Component what = Component.translatable("message.melrodex.toshigami.blessing", describe(blessing))
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : level.players()) {
            // Players within 48 blocks, squared distance under 2304, get the advancement and the
            // description.
            if (player.distanceToSqr(at) < 48 * 48) {
                ModAdvancements.grant(player, ModAdvancements.TOSHIGAMI);
                player.sendSystemMessage(what);
            }
        }
    }

    /**
     * Once every 40 ticks: homes visited while nobody was there get their god now; blessed
     * offerings harden and crack once matsu-no-uchi is over (or the year has turned), ready for
     * kagami-biraki.
     */
    private static void tendShrines(ServerLevel overworld, NewYearData data, long time) {
        if (data.blessings().isEmpty()) return;
        long day = dayOf(time);
        // With no New Year recorded koshogatsuTime is Long.MAX_VALUE, so matsu-no-uchi is never
        // over.
        boolean matsuOver = time >= koshogatsuTime(data);
        // Iterates a copy because putBlessing replaces entries during the loop.
        for (NewYearData.HomeBlessing b : new ArrayList<>(data.blessings().values())) {
            BlockPos shrine = b.center();
            if (!overworld.isLoaded(shrine)) continue;
            BlockState state = overworld.getBlockState(shrine);
            if (!isOffering(state)) continue;
            boolean thisYear = b.blessedDay() == data.lastNewYearDay;
            if (!b.arrived()) {
                // A blessing made while its home was unloaded is redone once the shrine is loaded,
                // still this year's, within its days, still registered, and no god is already
                // heading for it.
                if (thisYear && day < b.untilDay() && data.shrines().contains(shrine) && !inFlight(overworld, shrine)) {
                    // The home is here now: weigh what was offered, keeping the bells' share.
                    BlockPos gate = gateOf(overworld, shrine);
                    // The bells' share is inferred: a stored strength above what the Engi and
                    // combos alone give means purification was counted. Example: an unloaded-home
                    // blessing with no Engi and strength 1 gives 1 > 0, so rung is true.
                    boolean rung = b.strength() > Math.min(10, b.aspects().size() + b.combos().size() * 2);
                    // Keeps the original blessedDay so untilDay still counts from the New Year.
                    data.putBlessing(bless(overworld, rung, shrine, gate, b.blessedDay()));
                    data.setDirty();
                    sendGod(overworld, shrine, gate, overworld.getGameTime() + 20L);
                }
                continue;
            }
            // An arrived blessing's mochi cracks when matsu-no-uchi is over or the blessing is
            // from an earlier year; CRACKED then stays set, so the sound plays once.
            if (state.getValue(KagamiMochiBlock.BLESSED) && !state.getValue(KagamiMochiBlock.CRACKED)
                    && (matsuOver || !thisYear)) {
                overworld.setBlock(shrine, state.setValue(KagamiMochiBlock.CRACKED, true), Block.UPDATE_ALL);
                overworld.playSound(null, shrine, ModSounds.KAGAMI_CRACK.get(), SoundSource.BLOCKS, 0.7F, 1.1F);
            }
        }
    }

    private static boolean inFlight(ServerLevel level, BlockPos shrine) {
        // A Toshigami within 96 blocks that targets this shrine and is not departing counts as en
        // route.
        return !level.getEntitiesOfClass(ToshigamiEntity.class, new AABB(shrine).inflate(96.0),
                g -> !g.isDeparting() && g.target().equals(shrine)).isEmpty();
    }

    /** Once every 100 ticks: whoever is inside a blessed home feels its Engi. */
    private static void blessPlayers(ServerLevel overworld, NewYearData data) {
        if (data.blessings().isEmpty()) return;
        for (ServerPlayer player : overworld.players()) {
            NewYearData.HomeBlessing b = blessingAt(overworld, player.blockPosition());
            if (b == null) continue;
            for (Engi e : b.aspects()) {
                Holder<MobEffect> effect = e.effect();
                if (effect == null) continue;
                // Effects last 160 ticks and are reapplied every 100, so they never lapse while
                // the player stays; they are ambient, show no particles and keep their icon, and
                // Engi without an effect are skipped.
                player.addEffect(new MobEffectInstance(effect, 160, b.amplifier(), true, false, true));
            }
        }
    }

    /** A strike of the temple bell. On the eve night it counts toward the 108. */
    public static void onBellStruck(ServerLevel level, BlockPos bell, @Nullable ServerPlayer striker) {
        // Bells in any dimension count, but the tally lives in the overworld data and uses the
        // overworld day.
        ServerLevel overworld = level.getServer().overworld();
        NewYearData data = NewYearData.get(overworld);
        long day = dayOf(now(overworld));
        // A new day restarts the count, so strikes from earlier days never carry into the eve.
        if (data.bellDay != day) {
            data.bellDay = day;
            data.bellCount = 0;
        }
        boolean eve = isEveNight(overworld);
        // The count rises on any day but stops at 108; only on the eve night do strikes report
        // progress or purify.
        if (data.bellCount < BELLS) data.bellCount++;
        data.setDirty();
        if (!eve) return;
        if (striker != null) {
            ModAdvancements.grant(striker, ModAdvancements.JOYA);
            striker.sendOverlayMessage(Component.translatable("message.melrodex.joya.count", data.bellCount, BELLS)
                    .withStyle(ChatFormatting.GOLD));
        }
        // Purification happens once per eve: the 108th strike sets purified and later strikes find
        // it already set.
        if (data.bellCount >= BELLS && !data.purified) {
            data.purified = true;
            Vec3 at = Vec3.atCenterOf(bell);
            level.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y + 1.0, at.z, 40, 0.8, 0.8, 0.8, 0.06);
            Component done = Component.translatable("message.melrodex.joya.purified").withStyle(ChatFormatting.GOLD);
            for (ServerPlayer player : overworld.getServer().getPlayerList().getPlayers()) {
                player.sendSystemMessage(done);
            }
        }
    }

    private static void broadcast(ServerLevel overworld, NewYearPayload payload) {
        // Sends to every player on the server, in any dimension.
        for (ServerPlayer player : overworld.getServer().getPlayerList().getPlayers()) {
            Net.toPlayer(player, payload);
        }
    }
}
