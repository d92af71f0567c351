/*
 * Launches a tethered KiteEntity, lets out its string, or reels it in, depending on whether the
 * player already flies one and whether shift-use is active. Only the server acts. flying() finds
 * the player's existing kite, then use() spawns a kite, lengthens it or shortens it. Length limits
 * come from KiteEntity's MIN_LENGTH, MAX_LENGTH and STEP, and setLength clamps every change. Each
 * item carries a fixed design byte that it passes to the kites it launches.
 */
package com.melrodex.kite;

import com.melrodex.registry.ModEntities;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A kite: use to launch it, use again to let out string, shift-use to reel it in.
 */
public class KiteItem extends Item {

    private final byte design;

    public KiteItem(Properties properties, byte design) {
        super(properties);
        this.design = design;
    }

    public byte design() {
        return design;
    }

    /** The kite this player is flying, if any. */
    @Nullable
    static KiteEntity flying(Player player) {
        // The search box is the player's box grown by MAX_LENGTH + 8, which is 56 blocks, so a
        // kite at full 48-block string still falls inside it. Matches are then filtered by owner
        // identity.
        List<KiteEntity> kites = player.level().getEntitiesOfClass(KiteEntity.class,
                player.getBoundingBox().inflate(KiteEntity.MAX_LENGTH + 8.0),
                k -> k.owner() == player);
        // If several kites match, the first one in the returned list is used.
        return kites.isEmpty() ? null : kites.get(0);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success, and the server decides which action happens.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        KiteEntity kite = flying(player);
        if (kite == null) {
            KiteEntity fresh = ModEntities.KITE.get().create(level, EntitySpawnReason.TRIGGERED);
            if (fresh == null) {
                // When the entity type yields no entity, the use fails and no cooldown is applied.
                return InteractionResult.FAIL;
            }
            fresh.setup(player, design);
            // The look direction is flattened to the horizontal, so the kite spawns 2 blocks ahead
            // of the string anchor and 1.2 blocks above it, whatever the pitch.
            Vec3 look = player.getLookAngle().multiply(1.0, 0.0, 1.0).normalize();
            Vec3 at = KiteEntity.anchor(player).add(look.scale(2.0)).add(0.0, 1.2, 0.0);
            fresh.snapTo(at.x, at.y, at.z, player.getYRot(), 0.0F);
            level.addFreshEntity(fresh);
            level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
            player.sendOverlayMessage(Component.translatable("message.melrodex.kite.how_to"));
        } else if (player.isSecondaryUseActive()) {
            // A new kite starts at STEP (6), so reeling it in gives 0, which is below MIN_LENGTH
            // (4), and the kite is removed. From 12, reeling gives 6 and the kite stays.
            float length = kite.length() - KiteEntity.STEP;
            if (length < KiteEntity.MIN_LENGTH) {
                kite.discard();
                level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN,
                        SoundSource.PLAYERS, 1.0F, 1.2F);
            } else {
                kite.setLength(length);
                level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_RETRIEVE,
                        SoundSource.PLAYERS, 0.6F, 1.2F);
            }
        } else {
            // setLength clamps at MAX_LENGTH, so from 42 the length becomes 48. At 48 it stays 48,
            // yet the sound and the rounded length message still play.
            kite.setLength(kite.length() + KiteEntity.STEP);
            level.playSound(null, player.blockPosition(), SoundEvents.FISHING_BOBBER_THROW,
                    SoundSource.PLAYERS, 0.5F, 1.3F);
            player.sendOverlayMessage(Component.translatable(
                    "message.melrodex.kite.length", Math.round(kite.length())));
        }
        // Every server-side branch that reaches this point puts the stack on a 6-tick cooldown,
        // removal included.
        player.getCooldowns().addCooldown(stack, 6);
        if (!(level instanceof ServerLevel)) {
            return InteractionResult.SUCCESS;
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
        // Every kite item shows the same single gray usage line.
        tooltip.accept(Component.translatable("tooltip.melrodex.kite.use")
                .withStyle(ChatFormatting.GRAY));
    }
}
