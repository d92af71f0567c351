/*
 * Annotation whose two members carry a listener's priority and whether canceled events still reach
 * it; with no arguments a listener gets NORMAL priority and is skipped once the event is canceled.
 */
package com.melrodex.platform.bus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static listener method for {@link EventBus#register(Class)}. Read at run time, so the
 * retention is RUNTIME.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SubscribeEvent {
    EventPriority priority() default EventPriority.NORMAL;

    /** Whether the listener still runs once an earlier listener has canceled the event. */
    boolean receiveCanceled() default false;
}
