/*
 * Tells whether an Iris shadow pass is rendering. On the first call to shadowPass, lookUp checks
 * that Iris is loaded and binds its API instance and the isRenderingShadowPass handle into static
 * fields. Every later call reuses them. Any failure in the lookup or in a later invocation nulls
 * the handle, and from then on the answer is always false.
 */
package com.melrodex.client;

import com.melrodex.MelroDex;
import com.melrodex.platform.Platform;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;

/**
 * Iris, when present, without depending on it: its public API is looked up once by reflection.
 * With no shader mod loaded, or on any failure, nothing is a shadow pass.
 */
public final class IrisCompat {
    /**
     * looked is set before lookUp runs, so a lookup that fails is never tried again.
     */
    private static boolean looked;
    /** {@code IrisApi.getInstance()} bound, then {@code isRenderingShadowPass()}; null without Iris. */
    private static Object api;
    private static MethodHandle shadowPass;

    private IrisCompat() {
    }

    /** Whether an Iris shader-pack shadow pass is rendering right now. */
    public static boolean shadowPass() {
        if (!looked) {
            looked = true;
            lookUp();
        }
        if (shadowPass == null) {
            return false;
        }
        try {
            // api is the receiver. The asType in lookUp typed the handle as (Object) to boolean,
            // which makes the Object receiver and the boolean cast match.
            return (boolean) shadowPass.invoke(api);
        } catch (Throwable t) {
            // A broken API is given up on, not retried every frame.
            shadowPass = null;
            MelroDex.LOGGER.warn("Iris shadow pass check failed; treating every pass as the main one", t);
            return false;
        }
    }

    private static void lookUp() {
        try {
            // The loader check comes first, so Class.forName is only attempted when Iris is
            // present.
            if (!Platform.get().isModLoaded("iris")) {
                return;
            }
            Class<?> type = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            MethodHandles.Lookup lookup = MethodHandles.publicLookup();
            // getInstance is called once, and its result is kept as the receiver for every later
            // check.
            api = lookup.findStatic(type, "getInstance", MethodType.methodType(type)).invoke();
            shadowPass = lookup.findVirtual(type, "isRenderingShadowPass", MethodType.methodType(boolean.class))
                    .asType(MethodType.methodType(boolean.class, Object.class));
        } catch (Throwable t) {
            // After any failure both fields are null, and shadowPass returns false before invoking
            // anything.
            api = null;
            shadowPass = null;
        }
    }
}
