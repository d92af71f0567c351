package com.melrodex.newyear;

import com.melrodex.MelroDex;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;
import com.melrodex.util.NbtCompat;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

/**
 * World-saved New Year state, kept on the overworld: year count, the day of the
 * last New Year, the toshigami shrine positions, the home blessings laid at
 * those shrines, and the koshogatsu announcement marker.
 */
public class NewYearData extends SavedData {

    /**
     * Part of the saved-data id. Renaming it makes existing worlds load fresh, empty data.
     */
    private static final String NAME = "melrodex_newyear";

    /** Overworld day ({@code floorDiv(clockTime, 24000)}) when the New Year last struck. */
    public long lastNewYearDay = Long.MIN_VALUE;
    /** Overworld day of the last New Year's Eve. */
    public long lastEveDay = Long.MIN_VALUE;
    public int lastRealYear;
    /** Number of New Years struck. */
    public int yearCount;
    /** Day the bell last rang, and its count. */
    public long bellDay = Long.MIN_VALUE;
    public int bellCount;
    public boolean purified;
    public boolean seenOff;
    public long koshogatsuAnnounced = Long.MIN_VALUE;

    private final Set<BlockPos> shrines = new HashSet<>();
    /** Home blessings keyed by the toshigami shrine they were laid at. */
    private final Map<BlockPos, HomeBlessing> blessings = new HashMap<>();
    /** Author → the year of their last hand-raise. */
    private final Map<String, Integer> handRaised = new HashMap<>();

    /**
     * The codec passes null registries to load and save, so neither may rely on them.
     */
    private static final SavedDataType<NewYearData> TYPE = new SavedDataType<>(
            MelroDex.id(NAME),
            NewYearData::new,
            CompoundTag.CODEC.xmap(tag -> load(tag, null), data -> data.save(new CompoundTag(), null)),
            null
    );

    /**
     * Always resolves to the overworld's storage, so every dimension shares one instance.
     */
    public static NewYearData get(ServerLevel level) {
        ServerLevel overworld = level.getServer().overworld();
        return overworld.getDataStorage().computeIfAbsent(TYPE);
    }

    /**
     * Returns the live set. Callers that mutate it must call setDirty themselves.
     */
    public Set<BlockPos> shrines() {
        return shrines;
    }

    /**
     * Returns the live map. Callers that mutate it must call setDirty themselves.
     */
    public Map<BlockPos, HomeBlessing> blessings() {
        return blessings;
    }

    /** Record one author's hand-raise for the current year; false if already counted. */
    public boolean raiseHand(String author) {
        // An empty author, or a world with no year struck, never counts.
        if (author.isEmpty() || yearCount <= 0) {
            return false;
        }
        Integer last = handRaised.get(author);
        // Compares by value after unboxing. One hand per author per year.
        if (last != null && last == yearCount) {
            return false;
        }
        handRaised.put(author, yearCount);
        setDirty();
        return true;
    }

    public void addShrine(BlockPos pos) {
        // Stores an immutable copy so a mutable position passed in cannot shift the key. Marks
        // dirty only on a real add.
        if (shrines.add(pos.immutable())) {
            setDirty();
        }
    }

    public void removeShrine(BlockPos pos) {
        if (shrines.remove(pos)) {
            setDirty();
        }
    }

    public void putBlessing(HomeBlessing blessing) {
        // Keyed by center, so a new blessing at the same shrine replaces the old one.
        blessings.put(blessing.center(), blessing);
        setDirty();
    }

    /**
     * A home blessing: what was laid at a toshigami shrine. {@code center} is the
     * shrine block (the blessing's identity).
     *
     * @param aspects    which aspects made this blessing
     * @param combos     which combinations crowned it
     * @param barrier    whether the blessing raises a barrier
     * @param blessedDay overworld day the blessing was cast
     * @param untilDay   overworld day it lapses
     * @param arrived    whether the blessing has arrived; it stays inactive until then
     */
    public record HomeBlessing(BlockPos center, Set<Engi> aspects, Set<Combo> combos, int strength,
                               boolean barrier, long blessedDay, long untilDay, boolean arrived) {

        /** The same blessing, marked as arrived. */
        public HomeBlessing withArrived() {
            return new HomeBlessing(center, aspects, combos, strength, barrier, blessedDay, untilDay, true);
        }

        /** 12 blocks plus 3 per strength, half again with MEDETAI, at most 48. */
        public int radius() {
            // Integer maths. Strength 4 gives 24, or 36 with MEDETAI. Strength 1 with MEDETAI
            // gives 15 * 3 / 2 = 22. Strength 8 with MEDETAI gives 54, capped to 48.
            int r = 12 + strength * 3;
            if (aspects.contains(Engi.MEDETAI)) {
                r = r * 3 / 2;
            }
            return Math.min(r, 48);
        }

        /** The GOSHIKI combo raises the amplifier to 1; otherwise 0. */
        public int amplifier() {
            return combos.contains(Combo.GOSHIKI) ? 1 : 0;
        }

        public boolean active(long day) {
            // The lapse day itself is already inactive.
            return arrived && day < untilDay;
        }

        /**
         * A square of half-width radius() in X and Z, with separate vertical reach. All bounds are
         * inclusive: center x 0 with r 12 covers -12..12.
         */
        public boolean contains(BlockPos pos, int verticalReach) {
            int r = radius();
            return Math.abs(pos.getX() - center.getX()) <= r
                    && Math.abs(pos.getZ() - center.getZ()) <= r
                    && Math.abs(pos.getY() - center.getY()) <= verticalReach;
        }

        /**
         * Enum constants are stored by name. Renaming one drops it from existing saves on load.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.put("Pos", NbtCompat.posTag(center));
            ListTag a = new ListTag();
            for (Engi e : aspects) {
                a.add(StringTag.valueOf(e.name()));
            }
            tag.put("Aspects", a);
            ListTag c = new ListTag();
            for (Combo combo : combos) {
                c.add(StringTag.valueOf(combo.name()));
            }
            tag.put("Combos", c);
            tag.putInt("Strength", strength);
            tag.putBoolean("Barrier", barrier);
            tag.putLong("Blessed", blessedDay);
            tag.putLong("Until", untilDay);
            tag.putBoolean("Arrived", arrived);
            return tag;
        }

        static HomeBlessing load(CompoundTag tag) {
            BlockPos pos = NbtCompat.pos(tag, "Pos").orElse(BlockPos.ZERO);
            Set<Engi> aspects = EnumSet.noneOf(Engi.class);
            for (Tag t : tag.getListOrEmpty("Aspects")) {
                // Unknown or non-string names are skipped rather than failing the load.
                try { aspects.add(Engi.valueOf(t.asString().orElse(""))); } catch (IllegalArgumentException ignored) {}
            }
            Set<Combo> combos = EnumSet.noneOf(Combo.class);
            for (Tag t : tag.getListOrEmpty("Combos")) {
                try { combos.add(Combo.valueOf(t.asString().orElse(""))); } catch (IllegalArgumentException ignored) {}
            }
            // A missing "Arrived" key loads as arrived. A missing "Until" loads as 0, so the
            // blessing is inactive for any day from 0 on. A missing "Pos" loads as BlockPos.ZERO.
            return new HomeBlessing(pos, aspects, combos,
                    tag.getIntOr("Strength", 0),
                    tag.getBooleanOr("Barrier", false), tag.getLongOr("Blessed", 0L),
                    tag.getLongOr("Until", 0L), !tag.contains("Arrived") || tag.getBooleanOr("Arrived", false));
        }
    }

    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("LastNewYearDay", lastNewYearDay);
        tag.putLong("LastEveDay", lastEveDay);
        tag.putInt("LastRealYear", lastRealYear);
        tag.putInt("YearCount", yearCount);
        tag.putLong("BellDay", bellDay);
        tag.putInt("BellCount", bellCount);
        tag.putBoolean("Purified", purified);
        tag.putBoolean("SeenOff", seenOff);
        tag.putLong("KoshogatsuAnnounced", koshogatsuAnnounced);
        ListTag s = new ListTag();
        for (BlockPos pos : shrines) {
            s.add(NbtCompat.posTag(pos));
        }
        tag.put("Shrines", s);
        ListTag b = new ListTag();
        for (HomeBlessing blessing : blessings.values()) {
            b.add(blessing.save());
        }
        tag.put("Blessings", b);
        CompoundTag hands = new CompoundTag();
        // Only current-year hands are written, so entries from earlier years drop out at the next
        // save.
        handRaised.forEach((author, year) -> {
            if (year == yearCount) {
                hands.putInt(author, year);
            }
        });
        tag.put("HandRaised", hands);
        return tag;
    }

    public static NewYearData load(CompoundTag tag, HolderLookup.Provider registries) {
        NewYearData data = new NewYearData();
        // The contains check keeps the Long.MIN_VALUE "never" sentinel for absent keys, distinct
        // from day 0.
        data.lastNewYearDay = tag.contains("LastNewYearDay") ? tag.getLongOr("LastNewYearDay", 0L) : Long.MIN_VALUE;
        data.lastEveDay = tag.contains("LastEveDay") ? tag.getLongOr("LastEveDay", 0L) : Long.MIN_VALUE;
        data.lastRealYear = tag.getIntOr("LastRealYear", 0);
        data.yearCount = tag.getIntOr("YearCount", 0);
        data.bellDay = tag.contains("BellDay") ? tag.getLongOr("BellDay", 0L) : Long.MIN_VALUE;
        data.bellCount = tag.getIntOr("BellCount", 0);
        data.purified = tag.getBooleanOr("Purified", false);
        data.seenOff = tag.getBooleanOr("SeenOff", false);
        data.koshogatsuAnnounced = tag.contains("KoshogatsuAnnounced") ? tag.getLongOr("KoshogatsuAnnounced", 0L) : Long.MIN_VALUE;
        for (Tag t : tag.getListOrEmpty("Shrines")) {
            // Only three-int arrays, as written by save, are accepted. Other entries are skipped.
            if (t instanceof IntArrayTag arr && arr.size() == 3) {
                data.shrines.add(new BlockPos(arr.get(0).asInt().orElse(0), arr.get(1).asInt().orElse(0), arr.get(2).asInt().orElse(0)));
            }
        }
        for (Tag t : tag.getListOrEmpty("Blessings")) {
            // Entries are cast to compounds as save writes them. A later entry with the same
            // center overwrites an earlier one.
            HomeBlessing blessing = HomeBlessing.load((CompoundTag) t);
            data.blessings.put(blessing.center(), blessing);
        }
        CompoundTag hands = tag.getCompoundOrEmpty("HandRaised");
        for (String author : hands.keySet()) {
            data.handRaised.put(author, hands.getIntOr(author, 0));
        }
        return data;
    }
}
