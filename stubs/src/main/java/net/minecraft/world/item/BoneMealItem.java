// Stand-in for Minecraft's BoneMealItem: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.state.BlockState;

/** Grows a bonemealable block one step; one item is used per success. */
public class BoneMealItem extends Item {
    public BoneMealItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // No particles follow success, and nothing grows under water here, unlike Minecraft.
        return applyBonemeal(context.getItemInHand(), context.getLevel(), context.getClickedPos(), context.getPlayer())
                ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    /**
     * No NeoForge bonemeal event is fired, the player is ignored, and growCrop runs directly.
     */
    public static boolean applyBonemeal(ItemStack stack, Level level, BlockPos pos, @Nullable Player player) {
        return growCrop(stack, level, pos);
    }

    public static boolean growCrop(ItemStack stack, Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof BonemealableBlock target) || !target.isValidBonemealTarget(level, pos, state)) {
            return false;
        }
        if (level instanceof ServerLevel server) {
            if (target.isBonemealSuccess(level, level.getRandom(), pos, state)) {
                target.performBonemeal(server, level.getRandom(), pos, state);
            }
            stack.shrink(1);
        }
        return true;
    }
}
