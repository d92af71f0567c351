// Stand-in for NeoForge's PlayerEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerEvent extends Event {
    /**
     * Each class here extends Event directly, where NeoForge's extend PlayerEvent, so a
     * PlayerEvent listener does not receive them.
     */
    public static class StartTracking extends Event {
        private final Player entity;
        private final Entity target;
        public StartTracking(Player entity, Entity target) {
            this.entity = entity;
            this.target = target;
        }
        public Player getEntity() { return entity; }
        public Entity getTarget() { return target; }
    }
    public static class PlayerLoggedInEvent extends Event {
        private final Player entity;
        public PlayerLoggedInEvent(Player entity) {
            this.entity = entity;
        }
        public Player getEntity() { return entity; }
    }
    public static class PlayerLoggedOutEvent extends Event {
        private final Player entity;
        public PlayerLoggedOutEvent(Player entity) {
            this.entity = entity;
        }
        public Player getEntity() { return entity; }
    }
    public static class BreakSpeed extends Event implements ICancellableEvent {
        private final Player entity;
        private final BlockState state;
        private final float originalSpeed;
        private float newSpeed;
        private final Optional<BlockPos> position;
        public Player getEntity() { return entity; }
        public BlockState getState() { return state; }
        public float getOriginalSpeed() { return originalSpeed; }
        public float getNewSpeed() { return newSpeed; }
        public void setNewSpeed(float newSpeed) { this.newSpeed = newSpeed; }
        public Optional<BlockPos> getPosition() { return position; }
        public BreakSpeed(Player entity, BlockState state, float originalSpeed, Optional<BlockPos> position) {
            this.entity = entity;
            this.state = state;
            this.originalSpeed = originalSpeed;
            this.newSpeed = originalSpeed;
            this.position = position;
        }
    }
}
