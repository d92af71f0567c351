/*
 * Models item use in two phases that share one base holding the user, the stack and a duration in
 * ticks. Start can be canceled, and its duration can be rewritten before the use begins. Finish
 * cannot be canceled but carries a replaceable result stack. Both writable values are plain
 * fields, so when several listeners set them, the last call wins.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;
import com.melrodex.platform.bus.ICancellableEvent;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Item use by a living entity: {@link Start} when it begins, {@link Finish} when it completes. */
public abstract class LivingEntityUseItemEvent extends Event {
    private final LivingEntity entity;
    private final ItemStack item;
    /** Written back by Start's setter. */
    protected int duration;

    /**
     * Protected, so only the Start and Finish phases can be created.
     */
    protected LivingEntityUseItemEvent(LivingEntity entity, ItemStack item, int duration) {
        this.entity = entity;
        this.item = item;
        this.duration = duration;
    }

    public LivingEntity getEntity() { return entity; }

    public ItemStack getItem() { return item; }

    /** Ticks the use lasts (Start) or lasted (Finish). */
    public int getDuration() { return duration; }

    /** Canceling stops the use from starting; the duration set here is the one the use gets. */
    public static class Start extends LivingEntityUseItemEvent implements ICancellableEvent {
        public Start(LivingEntity entity, ItemStack item, int duration) {
            super(entity, item, duration);
        }

        /**
         * The value is not range-checked: zero or a negative duration is stored as given.
         */
        public void setDuration(int duration) { this.duration = duration; }
    }

    /** The result stack set here replaces what the use would have left in the hand. */
    public static class Finish extends LivingEntityUseItemEvent {
        /**
         * Starts as the stack the poster passed in; it is not final, so setResultStack can replace
         * it.
         */
        private ItemStack result;

        public Finish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
            super(entity, item, duration);
            this.result = result;
        }

        public ItemStack getResultStack() { return result; }

        public void setResultStack(ItemStack result) { this.result = result; }
    }
}
