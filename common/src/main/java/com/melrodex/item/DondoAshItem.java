/*
 * Lets the ash item act as bone meal through the platform layer, then adds the effects on the
 * server. If the platform refuses the block, the item passes, so other interactions still get
 * their turn.
 */
package com.melrodex.item;

import com.melrodex.platform.Platform;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * どんど焼きの灰。縁起物の灰を畑に撒くと骨粉のように作物が育つ。
 */
public class DondoAshItem extends Item {

    public DondoAshItem(Item.Properties properties) {
        super(properties);
    }

    /** Works like bone meal on whatever can be bonemealed; the platform uses up one ash. */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        // A false result means nothing could be grown here, so PASS lets other handlers take the
        // click instead.
        if (!Platform.get().applyBonemeal(context.getItemInHand(), level, pos, context.getPlayer())) {
            return InteractionResult.PASS;
        }
        // sendParticles and a sound with a null player go out from the server level to nearby
        // clients, so a client-side call skips this block and still returns SUCCESS.
        if (level instanceof ServerLevel server) {
            // Twelve particles around the block centre, offset by half a block on each axis, with
            // a small spread and zero speed.
            server.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    12, 0.35, 0.3, 0.35, 0.0);
            server.playSound(null, pos, SoundEvents.BONE_MEAL_USE, SoundSource.BLOCKS, 1.0F, 0.9F);
        }
        return InteractionResult.SUCCESS;
    }
}
