/*
 * Describes one player click: on a block, on an entity, with an item in the air, or at nothing.
 * The base keeps the hand, a position and an optional face, and looks up the held stack and the
 * level from the player each time they are asked for. Each subclass fills in what its case lacks.
 * Entity and air clicks use the target's or the player's block position with no face, left clicks
 * always use the main hand, and the cancellable kinds carry either an action or the result to
 * return on cancel.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * A player's click, posted on both sides. The stack is the one in the clicking hand at the time
 * of the click (left clicks use the main hand).
 */
public abstract class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    @Nullable private final Direction face;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos, @Nullable Direction face) {
        super(player);
        this.hand = hand;
        this.pos = pos;
        this.face = face;
    }

    public InteractionHand getHand() { return hand; }

    /**
     * Looked up from the player's hand on every call, not captured at construction, so it returns
     * whatever the hand holds when asked.
     */
    public ItemStack getItemStack() { return getEntity().getItemInHand(hand); }

    /**
     * Also taken from the player, so it is the level the player is in at the time of the call.
     */
    public Level getLevel() { return getEntity().level(); }

    /** The clicked block, or the position of the clicked entity or of the player. */
    public BlockPos getPos() { return pos; }

    /** The clicked block face; null unless a block was clicked. */
    @Nullable public Direction getFace() { return face; }

    /** Right click on an entity. When canceled, the cancellation result is what the click returns. */
    public static class EntityInteract extends PlayerInteractEvent implements ICancellableEvent {
        private final Entity target;
        /**
         * PASS until a listener sets it; it matters only once the event has been canceled.
         */
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            // Uses the target's block position as the position and null as the face, since no
            // block face was hit.
            super(player, hand, target.blockPosition(), null);
            this.target = target;
        }

        public Entity getTarget() { return target; }

        public InteractionResult getCancellationResult() { return cancellationResult; }

        /**
         * Setting a result does not cancel the event; both steps are needed for the result to take
         * effect.
         */
        public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }
    }

    /** Right click with an item in the air. When canceled, the cancellation result is returned. */
    public static class RightClickItem extends PlayerInteractEvent implements ICancellableEvent {
        private InteractionResult cancellationResult = InteractionResult.PASS;

        public RightClickItem(Player player, InteractionHand hand) {
            // Uses the player's own block position, as no block or entity was clicked.
            super(player, hand, player.blockPosition(), null);
        }

        public InteractionResult getCancellationResult() { return cancellationResult; }

        public void setCancellationResult(InteractionResult result) { this.cancellationResult = result; }
    }

    /** Left click on a block; canceling stops the breaking from starting or going on. */
    public static class LeftClickBlock extends PlayerInteractEvent implements ICancellableEvent {
        private final Action action;

        public LeftClickBlock(Player player, BlockPos pos, @Nullable Direction face, Action action) {
            // Left clicks are always reported on the main hand, whatever hand the caller thinks
            // of.
            super(player, InteractionHand.MAIN_HAND, pos, face);
            this.action = action;
        }

        /**
         * Tells which stage of breaking triggered the event; canceling applies to that stage.
         */
        public Action getAction() { return action; }

        /**
         * The NeoForge bridge maps its own actions by name, so every one of its names is here:
         * START (button pressed), STOP (block broken), ABORT (released early), CLIENT_HOLD (held
         * on the client).
         */
        public enum Action {
            /**
             * The constant names must stay equal to the NeoForge bridge's names, since it maps by
             * name; renaming one breaks that mapping.
             */
            START, STOP, ABORT, CLIENT_HOLD
        }
    }

    /** Left click at nothing; client side only, not cancellable. */
    public static class LeftClickEmpty extends PlayerInteractEvent {
        public LeftClickEmpty(Player player) {
            // Main hand, the player's block position and no face, since nothing was hit.
            super(player, InteractionHand.MAIN_HAND, player.blockPosition(), null);
        }
    }
}
