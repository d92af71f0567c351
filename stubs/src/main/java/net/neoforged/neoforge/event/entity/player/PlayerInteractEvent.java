// Stand-in for NeoForge's PlayerInteractEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class PlayerInteractEvent extends Event {
    /**
     * These extend Event directly, where NeoForge's extend PlayerInteractEvent and through it
     * PlayerEvent.
     */
    public static class EntityInteract extends Event implements ICancellableEvent {
        private final Player entity;
        private final InteractionHand hand;
        private final Entity target;
        private InteractionResult cancellationResult;
        public Player getEntity() { return entity; }
        public InteractionHand getHand() { return hand; }
        public Entity getTarget() { return target; }
        public InteractionResult getCancellationResult() { return cancellationResult; }
        public void setCancellationResult(InteractionResult cancellationResult) { this.cancellationResult = cancellationResult; }
        public EntityInteract(Player entity, InteractionHand hand, Entity target) {
            this.entity = entity;
            this.hand = hand;
            this.target = target;
            this.cancellationResult = InteractionResult.PASS;
        }
    }
    public static class RightClickItem extends Event implements ICancellableEvent {
        private final Player entity;
        private final InteractionHand hand;
        private InteractionResult cancellationResult;
        public Player getEntity() { return entity; }
        public InteractionHand getHand() { return hand; }
        public InteractionResult getCancellationResult() { return cancellationResult; }
        public void setCancellationResult(InteractionResult cancellationResult) { this.cancellationResult = cancellationResult; }
        public RightClickItem(Player entity, InteractionHand hand) {
            this.entity = entity;
            this.hand = hand;
            this.cancellationResult = InteractionResult.PASS;
        }
    }
    public static class LeftClickBlock extends Event implements ICancellableEvent {
        private final Player entity;
        private final BlockPos pos;
        private final Direction face;
        private final Action action;
        public LeftClickBlock(Player entity, BlockPos pos, Direction face, Action action) {
            this.entity = entity;
            this.pos = pos;
            this.face = face;
            this.action = action;
        }
        public Player getEntity() { return entity; }
        public BlockPos getPos() { return pos; }
        public Direction getFace() { return face; }
        public Action getAction() { return action; }
        public enum Action { START, STOP, ABORT, CLIENT_HOLD }
    }
    public static class LeftClickEmpty extends Event {
        private final Player entity;
        public LeftClickEmpty(Player entity) {
            this.entity = entity;
        }
        public Player getEntity() { return entity; }
    }
}
