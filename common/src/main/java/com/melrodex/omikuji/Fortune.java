/*
 * Draws a random fortune slip and turns its stored numbers into translation keys, a colour and an
 * item stack. draw rolls a weighted rank and may reroll it by luck. It then picks four categories
 * with no repeats and gives each a tier whose odds depend on that rank. The record holds only
 * integers and an item id, and both codecs carry the same four fields for saving and for network
 * sync. The rank and category key helpers reduce indices modulo their tables, so any stored number
 * still yields an existing key.
 */
package com.melrodex.omikuji;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.melrodex.registry.ModItems;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/// One omikuji leaf: a slip number, a rank, four readings from distinct random categories
/// and a lucky item.
public record Fortune(int number, int rank, List<Reading> readings, Identifier lucky) {
    /// Ranked best to worst.
    public static final String[] RANKS = {"daikichi", "chukichi", "shokichi", "kichi", "suekichi", "kyo", "daikyo"};
    /// Weights out of 100, one per rank.
    private static final int[] WEIGHTS = {12, 16, 18, 22, 14, 14, 4};
    /// Category keys, stable — draws store indices into this.
    public static final String[] CATEGORIES =
            {"wish", "visitor", "lost", "travel", "trade", "battle", "harvest", "health", "love", "study"};
    /**
     * Lowest rank index that counts as a curse; isCurse and Omikuji.tie compare against it, which
     * makes ranks 5 and 6 the curses.
     */
    public static final int KYO = 5;

    public record Reading(int category, int tier) {
        public static final Codec<Reading> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("category").forGetter(Reading::category),
                Codec.INT.fieldOf("tier").forGetter(Reading::tier)
        ).apply(i, Reading::new));
        public static final StreamCodec<ByteBuf, Reading> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.VAR_INT, Reading::category,
                ByteBufCodecs.VAR_INT, Reading::tier,
                Reading::new);

        /// Translatable keys, derived from the stored indices.
        public String categoryKey() {
            // floorMod keeps any stored index inside the table, so a category of -1 maps to index
            // 9, "study", instead of throwing.
            return "omikuji.melrodex.cat." + CATEGORIES[Math.floorMod(category, CATEGORIES.length)];
        }

        public String lineKey() {
            return "omikuji.melrodex.line." + CATEGORIES[Math.floorMod(category, CATEGORIES.length)]
                    + "." + Math.floorMod(tier, 3);
        }
    }

    /**
     * The field names here are the keys a saved slip is written and read under, so renaming one
     * stops earlier saved data from decoding.
     */
    public static final Codec<Fortune> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("number").forGetter(Fortune::number),
            Codec.INT.fieldOf("rank").forGetter(Fortune::rank),
            Reading.CODEC.listOf().fieldOf("readings").forGetter(Fortune::readings),
            Identifier.CODEC.fieldOf("lucky").forGetter(Fortune::lucky)
    ).apply(i, Fortune::new));
    /**
     * Writes number and rank as variable-length ints, then the readings list with its length, then
     * the lucky id; both ends read in this same order.
     */
    public static final StreamCodec<ByteBuf, Fortune> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, Fortune::number,
            ByteBufCodecs.VAR_INT, Fortune::rank,
            Reading.STREAM_CODEC.apply(ByteBufCodecs.list()), Fortune::readings,
            Identifier.STREAM_CODEC, Fortune::lucky,
            Fortune::new);

    /// Items the slip can name as the lucky one.
    private static final List<Supplier<? extends Item>> LUCKY = List.of(
            ModItems.TSUKITATE_MOCHI, ModItems.KINAKO_MOCHI, ModItems.DAIFUKU, ModItems.OHAGI,
            ModItems.ISOBEYAKI, ModItems.OZONI, ModItems.OSHIRUKO, ModItems.KUROMAME_NI,
            ModItems.DATEMAKI, ModItems.KURIKINTON, ModItems.KOHAKU_KAMABOKO, ModItems.MIKAN,
            ModItems.YAKI_MOCHI);

    public static Fortune draw(RandomSource random, float luck) {
        int rank = rollRank(random);
        // Luck gives a chance to keep the better of two rolls; negative luck, the worse.
        if (luck > 0f && random.nextFloat() < Math.min(0.9f, luck * 0.4f)) {
            rank = Math.min(rank, rollRank(random));
        } else if (luck < 0f && random.nextFloat() < Math.min(0.9f, -luck * 0.4f)) {
            rank = Math.max(rank, rollRank(random));
        }
        List<Integer> pool = new ArrayList<>();
        // The pool starts with all ten category indices.
        for (int c = 0; c < CATEGORIES.length; c++) pool.add(c);
        List<Reading> readings = new ArrayList<>();
        for (int k = 0; k < 4; k++) {
            // With an int argument, remove takes out the element at that position and returns its
            // value. The four readings therefore never share a category, and four draws from ten
            // never empty the pool.
            int category = pool.remove(random.nextInt(pool.size()));
            readings.add(new Reading(category, rollTier(random, rank)));
        }
        Item lucky = LUCKY.get(random.nextInt(LUCKY.size())).get();
        // The slip number is 1 to 100 and does not depend on rank. The readings are wrapped as an
        // unmodifiable list.
        return new Fortune(1 + random.nextInt(100), rank, List.copyOf(readings),
                BuiltInRegistries.ITEM.getKey(lucky));
    }

    private static int rollRank(RandomSource random) {
        int r = random.nextInt(100);
        for (int i = 0; i < WEIGHTS.length; i++) {
            // Walks the cumulative weights, which add up to 100. For example, r = 30 becomes 18,
            // then 2, then -16 at index 2, giving shokichi.
            r -= WEIGHTS[i];
            if (r < 0) return i;
        }
        return 3;
    }

    /// Tier 0 is good, 2 bad, 1 neutral; worse ranks make good readings rarer and bad ones likelier.
    private static int rollTier(RandomSource random, int rank) {
        // These arrays are indexed by rank with no wrapping, so rank must be 0 to 6, as draw
        // produces. For rank 5, good is 0.15 and bad is 0.5: a roll of 0.4 lands below 0.65 and
        // gives tier 2, while rolls of 0.65 and up give 1.
        float good = (new float[]{0.8f, 0.6f, 0.5f, 0.45f, 0.3f, 0.15f, 0.05f})[rank];
        float bad = (new float[]{0f, 0.08f, 0.12f, 0.15f, 0.25f, 0.5f, 0.75f})[rank];
        float roll = random.nextFloat();
        return roll < good ? 0 : (roll < good + bad ? 2 : 1);
    }

    public boolean isCurse() {
        return rank >= KYO;
    }

    public String rankKey() {
        return "omikuji.melrodex.rank." + RANKS[Math.floorMod(rank, RANKS.length)];
    }

    public ChatFormatting color() {
        return switch (rank) {
            case 0 -> ChatFormatting.GOLD;
            case 1, 2, 3 -> ChatFormatting.RED;
            case 4 -> ChatFormatting.DARK_GREEN;
            // Ranks 5 and 6, and any value outside 0 to 6, fall to purple here.
            default -> ChatFormatting.DARK_PURPLE;
        };
    }

    public Component rankName() {
        return Component.translatable(rankKey()).withStyle(color());
    }

    public ItemStack luckyStack() {
        // Looks the stored id up in the item registry again on every call.
        return new ItemStack(BuiltInRegistries.ITEM.getValue(lucky));
    }
}
