// Stand-in for Fabric's UseEntityCallback: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

@FunctionalInterface
public interface UseEntityCallback {
    Event<UseEntityCallback> EVENT = new Event<>(ls -> (player, level, hand, entity, hitResult) -> {
        for (UseEntityCallback l : ls) {
            InteractionResult r = l.interact(player, level, hand, entity, hitResult);
            if (r != InteractionResult.PASS) return r;
        }
        return InteractionResult.PASS;
    });

    InteractionResult interact(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hitResult);
}
