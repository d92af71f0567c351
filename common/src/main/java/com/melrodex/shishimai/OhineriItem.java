/*
 * Uses an ohineri on the server: one is taken from the held stack, an emerald and a sheet of paper
 * are given, and a page-turn sound plays. give puts each result in the inventory and drops
 * whatever does not fit.
 */
package com.melrodex.shishimai;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

/**
 * おひねり。獅子舞を見た村人が投げる、紙にひねって包んだお金。使うと包みを開き、
 * エメラルドと紙が出てくる。
 */
public class OhineriItem extends Item {

    public OhineriItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // All changes run only on the server, so the items are given once. The client still
        // returns SUCCESS without touching the inventory.
        if (!level.isClientSide()) {
            // In creative mode, consume leaves the stack unchanged, so the player keeps the
            // ohineri and still receives both items.
            stack.consume(1, player);
            give(player, new ItemStack(Items.EMERALD));
            give(player, new ItemStack(Items.PAPER));
            // A null player means the sound also reaches the user, not just those nearby.
            level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.BOOK_PAGE_TURN,
                    SoundSource.PLAYERS, 0.8F, 1.3F);
        }
        return InteractionResult.SUCCESS;
    }

    private static void give(Player player, ItemStack stack) {
        // add returns false when the stack did not fully fit, and whatever is left of it is then
        // dropped at the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false, Prediction.SERVER_ONLY);
        }
    }
}
