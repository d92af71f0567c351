package com.melrodex.dondo;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.DondoPartBlock;
import com.melrodex.block.ShichirinBlock;
import com.melrodex.block.entity.DondoBlockEntity;
import com.melrodex.newyear.NewYearData;
import com.melrodex.platform.Platform;
import com.melrodex.platform.PlatformHelper;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;
import com.melrodex.util.PlayerData;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * Shared rules for the dondo pyre: fuel, heat and the mubyo blessing.
 */
public final class Dondo {
    /** Radius of the cone's base. */
    public static final float BASE_RADIUS = 1.45F;
    /** Height of the conical pile. */
    public static final float CONE_HEIGHT = 5.6F;
    public static final float APEX = 4.7F;
    public static final float CROWN = 7.8F;
    public static final double POLE_REACH = 2.4;

    private Dondo() {
    }

    /**
     * Cover height for a given fill, growing until the fill reaches 48.
     */
    public static float coverHeight(int fill) {
        // Rises linearly from 0.8 at fill 0 to 4.2 at fill 48. Fill 24 gives 0.8 + 3.4 * 0.5 =
        // 2.5, and fill outside 0..48 is clamped.
        return 0.8F + 3.4F * Mth.clamp(fill / 48.0F, 0F, 1F);
    }

    /** Half-width of the cone at a given height above the base. */
    public static float coneRadius(float height) {
        // Math.max holds the radius at zero from CONE_HEIGHT upward. Height 2.8 gives 1.45 * 0.5 =
        // 0.725, and a negative height gives more than BASE_RADIUS.
        return BASE_RADIUS * Math.max(0, 1 - height / CONE_HEIGHT);
    }

    /**
     * Fill added by one item: bundles nine, bamboo blocks and kadomatsu
     * four, yorishiro two, other fuel and offerings one.
     */
    public static int fuelValue(final ItemStack stack) {
        // Checks run from the highest value down, so an item in several tags scores by the first
        // match. A yorishiro that is also an offering scores 2.
        if (stack.is(ModTags.Items.DONDO_FUEL_BUNDLE)) {
            return 9;
        }
        if (stack.is(Items.BAMBOO_BLOCK) || stack.is(Items.STRIPPED_BAMBOO_BLOCK)
                || stack.is(ModItems.KADOMATSU.get())) {
            return 4;
        }
        if (stack.is(ModTags.Items.YORISHIRO)) {
            return 2;
        }
        if (stack.is(ModTags.Items.DONDO_FUEL)
                || stack.is(ModTags.Items.DONDO_OFFERINGS)) {
            return 1;
        }

        // Zero means the item adds no fill.
        return 0;
    }

    /** Offerings are the offering tag plus yorishiro. */
    public static boolean isOffering(final ItemStack stack) {
        return stack.is(ModTags.Items.DONDO_OFFERINGS)
                || stack.is(ModTags.Items.YORISHIRO);
    }

    /** Items that can light the pyre. */
    public static boolean isFireStarter(final ItemStack stack) {
        return Platform.get().canPerformAction(stack, PlatformHelper.ItemAction.FIRESTARTER_LIGHT)
                || stack.is(Items.FIRE_CHARGE)
                || stack.is(Items.TORCH)
                || stack.is(Items.SOUL_TORCH);
    }

    /** Registered pyre cores per level, server side only. */
    private static final Map<Level, Set<BlockPos>> FIRES = new WeakHashMap<>();

    /**
     * Client levels are ignored. The position is stored immutable so a mutable key changed later
     * by the caller cannot corrupt the set. The WeakHashMap drops a level's set once nothing else
     * holds that Level.
     */
    public static void register(final Level level, final BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        FIRES.computeIfAbsent(level, l -> new HashSet<>()).add(pos.immutable());
    }

    public static void unregister(final Level level, final BlockPos pos) {
        if (level.isClientSide()) {
            return;
        }
        // Null when nothing was ever registered for this level. Removing an absent position does
        // nothing.
        final Set<BlockPos> set = FIRES.get(level);

        if (set != null) {
            set.remove(pos);
        }
    }

    /** Heat rate at a point and whether it comes from a sacred pyre. */
    public record Heat(int rate, boolean sacred) {
        public static final Heat NONE = new Heat(0, false);
    }

    /**
     * Heat at a point: the first registered pyre that reaches it,
     * otherwise any lit campfire, fire, lava or lit shichirin up to two
     * blocks below.
     */
    public static Heat heatAt(final Level level, final Vec3 hand) {
        // On the client the registry is never consulted, so only the block scan below applies.
        final Set<BlockPos> fires = level.isClientSide() ? null : FIRES.get(level);
        if (fires != null) {
            // HashSet order is unspecified, so when two pyres reach the point, which one supplies
            // the heat is not fixed.
            for (final BlockPos fire : fires) {
                // Entries whose block entity is gone or of another type are skipped, but stay in
                // the set.
                if (level.getBlockEntity(fire) instanceof DondoBlockEntity pyre) {
                    final int rate = pyre.heatAt(hand);
                    if (rate > 0) {
                        return new Heat(rate, pyre.isSacred());
                    }
                }
            }
        }
        // Scans the block holding the point and the two below it, stopping at the first hot one.
        // All of these sources give rate 8 and are never sacred.
        final BlockPos tip = BlockPos.containing(hand);
        for (int below = 0; below <= 2; below++) {
            final BlockPos p = tip.below(below);
            final BlockState state = level.getBlockState(p);
            // && binds tighter than ||, so LIT is read only from shichirin states.
            final boolean hot = CampfireBlock.isLitCampfire(state)
                    || state.is(BlockTags.FIRE)
                    || level.getFluidState(p).is(FluidTags.LAVA)
                    || state.getBlock() instanceof ShichirinBlock
                    && state.getValue(BlockStateProperties.LIT);

            if (hot) {
                return new Heat(8, false);
            }
        }
        return Heat.NONE;
    }

    private static final String MUBYO = "melrodex_mubyo";

    /**
     * Mubyo: granted at the pyre, valid for the current year. Clears
     * kaze, hunger and poison.
     */
    public static void grantMubyo(final ServerPlayer player) {
        final int year = NewYearData.get(player.level()).yearCount;
        final CompoundTag data = PlayerData.of(player);
        // A year of 0 never counts as already granted, so the message is sent on every call in
        // that case.
        final boolean already = data.getIntOr(MUBYO, 0) == year && year > 0;
        // The year is stored and the effects are cleared on every call. Only the message is
        // limited to once per year.
        data.putInt(MUBYO, year);
        player.removeEffect(ModEffects.KAZE);
        player.removeEffect(MobEffects.HUNGER);
        player.removeEffect(MobEffects.POISON);
        ModAdvancements.grant(player, "mubyo");
        if (!already) {
            player.sendSystemMessage(
                    Component.translatable("message.melrodex.dondo.mubyo")
                            .withStyle(ChatFormatting.GOLD));
        }
        // Runs after the year is stored so hasMubyo sees this grant.
        refresh(player);
    }

    public static boolean hasMubyo(final ServerPlayer player) {
        final int year = NewYearData.get(player.level()).yearCount;
        final CompoundTag data = PlayerData.of(player);

        // The contains check keeps a missing key, which reads as 0, from matching year 0.
        return data.contains(MUBYO) && data.getIntOr(MUBYO, 0) == year;
    }

    /** Keeps the mubyo effect shown while this year's blessing holds. */
    public static void refresh(final ServerPlayer player) {
        if (!hasMubyo(player)) {
            return;
        }

        final MobEffectInstance current = player.getEffect(ModEffects.MUBYO);

        // Renews to 15 s once under 8 s remain, as ambient, without particles, and with the icon
        // shown.
        if (current == null || current.getDuration() < 20 * 8) {
            player.addEffect(new MobEffectInstance(ModEffects.MUBYO,
                    20 * 15, 0, true, false, true));
        }
    }

    /** Block to centre, handling part blocks. */
    public static BlockPos centreOf(final BlockPos pos, final BlockState state) {
        // Part blocks resolve to their centre. Any other state returns pos unchanged.
        if (state.is(ModBlocks.DONDO_PART.get())) {
            return DondoPartBlock.centreOf(pos, state);
        }

        return pos;
    }
}
