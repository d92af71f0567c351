// Stand-in for Minecraft's ServerPlayerGameMode: written from this mod's calls, not the real class.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** What a player's client asks of the server: use the held item, use it on a block, hit and break a block. */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    /** The block being broken, and how far (1 = broken); null when none. */
    private BlockPos destroyPos;
    private float destroyProgress;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult canceled = standin.Hooks.rightClickItem(player, hand);
        if (canceled != null) return canceled;
        return stack.use(level, player, hand);
    }

    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        return useOnBlock(player, level, stack, hand, hit);
    }

    /**
     * The block is used first (with the item, then with an empty hand), then the item on the block; the client's
     * game mode does the same on its own level.
     */
    public static InteractionResult useOnBlock(Player player, Level level, ItemStack stack, InteractionHand hand,
            BlockHitResult hit) {
        BlockState state = level.getBlockState(hit.getBlockPos());
        boolean holding = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && holding)) {
            InteractionResult result = state.useItemOn(stack, level, player, hand, hit);
            if (result.consumesAction()) return result;
            if (result == InteractionResult.TRY_WITH_EMPTY_HAND && hand == InteractionHand.MAIN_HAND) {
                InteractionResult empty = state.useWithoutItem(level, player, hit);
                if (empty.consumesAction()) return empty;
            }
        }
        return stack.isEmpty() ? InteractionResult.PASS : stack.useOn(new UseOnContext(player, hand, hit));
    }

    /**
     * The player starts hitting a block: in creative, or when one tick's progress breaks it (destroy time 0), it is
     * destroyed at once; else it is hit and its breaking begins.
     */
    public void handleBlockBreakAction(BlockPos pos, Direction face) {
        destroyPos = null;
        if (standin.Hooks.leftClickBlock(player, pos, face)) return;
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) return;
        // No reach, spawn-protection or adventure-mode check is made before the block is hit or
        // broken, unlike the game.
        if (player.isCreative()) {
            destroyBlock(pos);
            return;
        }
        state.attack(level, pos, player);
        if (state.getDestroyProgress(player, level, pos) >= 1.0F) {
            destroyBlock(pos);
        } else {
            destroyPos = pos;
            destroyProgress = 0.0F;
        }
    }

    /** The client stopped hitting the block (the attack key let go, or aimed elsewhere): its breaking ends. */
    public void abortDestroyBlock() {
        destroyPos = null;
    }

    /** Each tick the block being hit breaks further by the player's destroy speed against its destroy time; done, it is destroyed. */
    public void tick() {
        if (destroyPos == null) return;
        BlockPos pos = destroyPos;
        BlockState state = player.level().getBlockState(pos);
        if (state.isAir()) {
            destroyPos = null;
        } else if ((destroyProgress += state.getDestroyProgress(player, player.level(), pos)) >= 1.0F) {
            destroyPos = null;
            destroyBlock(pos);
        }
    }

    /**
     * Breaks the block as a player does, if the held item may: the block is told, then removed; outside creative the
     * held tool wears and the drops fall, rolled with the tool as it was.
     */
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        ItemStack tool = player.getMainHandItem();
        if (!tool.getItem().canDestroyBlock(tool, state, level, pos, player)) return false;
        BlockEntity blockEntity = level.getBlockEntity(pos);
        state = state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        if (player.isCreative()) return true;
        ItemStack used = tool.copy();
        tool.mineBlock(level, state, pos, player);
        // Drops fall whatever the tool is, and no exhaustion or mined-block stat is added. The
        // game drops only when the tool is correct for the block, through playerDestroy.
        Block.dropResources(state, level, pos, blockEntity, player, used);
        return true;
    }
}
