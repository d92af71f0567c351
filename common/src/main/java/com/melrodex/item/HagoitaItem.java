/*
 * Battledore item for hanetsuki, with two separate paths. A main-hand right-click on the server
 * takes one hane from the inventory, or none in creative, then serves it through HaneEntity.serve
 * and starts a short cooldown. The static swing method is the left-click path. It looks at hane
 * near the player, keeps those within reach and roughly ahead, scores them by distance against
 * alignment with the look direction, and hits the best one. Block breaking is disabled so that a
 * left-click only ever swings.
 */
package com.melrodex.item;

import com.melrodex.hanetsuki.HaneEntity;
import com.melrodex.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * 羽子板 — hane battledore. Right-click to serve; when an incoming hane is
 * within reach, left-click swings a hit toward the look direction.
 */
public class HagoitaItem extends Item {
    public HagoitaItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // Only the main hand serves.
        if (hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // Serving runs only on the server; the client just returns SUCCESS below so the hand
        // animation still plays.
        if (!level.isClientSide()) {
            // The hane is taken before serving, so a failed search never spawns one and shows the
            // no-hane message instead.
            if (!takeHane(player)) {
                player.sendOverlayMessage(
                        Component.translatable("message.melrodex.hanetsuki.no_hane"));
                return InteractionResult.FAIL;
            }
            HaneEntity.serve((ServerLevel) level, player);
            // Ten ticks of cooldown on the held item stop a serve on every tick while the button
            // is held.
            player.getCooldowns().addCooldown(player.getItemInHand(hand), 10);
        }
        return InteractionResult.SUCCESS;
    }

    /** Pulls one hane from the inventory; creative players serve for free. */
    private static boolean takeHane(Player player) {
        // Creative players pass without any inventory change.
        if (player.getAbilities().instabuild) {
            return true;
        }
        // Slots are scanned in container order, and only the first stack that matches loses one
        // item.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack candidate = player.getInventory().getItem(i);
            if (candidate.is(ModItems.HANE.get())) {
                candidate.shrink(1);
                return true;
            }
        }
        return false;
    }

    /** The left-click payload: hits the nearby hane best lined up with the look direction. */
    public static void swing(ServerPlayer player) {
        ItemStack held = player.getMainHandItem();
        // Swing only acts while a hagoita is in the main hand; any other held item makes the
        // left-click a no-op.
        if (!held.is(ModItems.HAGOITA.get())) {
            return;
        }
        Vec3 eye = player.getEyePosition();
        Vec3 look = player.getLookAngle();
        HaneEntity best = null;
        double bestScore = Double.MAX_VALUE;
        // The 4-block inflated box is only a coarse search; the 3.8-block distance check below
        // narrows it.
        for (HaneEntity hane : player.level().getEntitiesOfClass(
                HaneEntity.class, player.getBoundingBox().inflate(4.0))) {
            Vec3 to = hane.position().subtract(eye);
            double distance = to.length();
            // Rejecting a near-zero distance also guards the division by distance on the next
            // step.
            if (distance > 3.8 || distance < 0.001) {
                continue;
            }
            // along is the cosine between the look direction and the direction to the hane, so 0.4
            // keeps a cone of about 66 degrees around the look.
            double along = to.scale(1.0 / distance).dot(look);
            if (along < 0.4) {
                continue; // behind the racket, or off to the side
            }
            // Lower scores win: a hane 2 blocks away dead ahead scores 2 - 2 = 0, and one 1 block
            // away at along 0.4 scores 1 - 0.8 = 0.2, so the aligned one is hit.
            double score = distance - along * 2.0; // prefer roughly-where-you-look balls
            if (score < bestScore) {
                bestScore = score;
                best = hane;
            }
        }
        // Only the single best hane is tried; if its sinceHit() is 3 or less, nothing is hit, even
        // when another hane was in reach.
        if (best != null && best.sinceHit() > 3) {
            best.hit(player, look, best.judge(player));
        }
    }

    @Override
    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                   LivingEntity miner) {
        // Left-click swings instead of breaking blocks.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        tooltip.accept(Component.translatable("item.melrodex.hagoita.tooltip.serve")
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.melrodex.hagoita.tooltip.hit")
                .withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.melrodex.hagoita.tooltip.villager")
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
