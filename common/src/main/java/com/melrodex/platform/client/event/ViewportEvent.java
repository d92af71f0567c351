/*
 * Camera set-up events that share the renderer, camera and partial tick in an abstract base. Each
 * subclass starts its mutable values at what the poster computed, and listeners overwrite them
 * through setters that check no ranges. None of these events is cancellable.
 */
package com.melrodex.platform.client.event;

import com.melrodex.platform.bus.Event;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.GameRenderer;

/** Camera set-up of a frame; the values a listener sets are the ones the frame uses. */
public abstract class ViewportEvent extends Event {
    private final GameRenderer renderer;
    private final Camera camera;
    /**
     * A double here, unlike the float in RenderHandEvent and the DeltaTracker in RenderFrameEvent.
     */
    private final double partialTick;

    protected ViewportEvent(GameRenderer renderer, Camera camera, double partialTick) {
        this.renderer = renderer;
        this.camera = camera;
        this.partialTick = partialTick;
    }

    public GameRenderer getRenderer() { return renderer; }

    public Camera getCamera() { return camera; }

    public double getPartialTick() { return partialTick; }

    /** Camera yaw, pitch and roll in degrees. */
    public static class ComputeCameraAngles extends ViewportEvent {
        /**
         * These start at the poster's values, so an event no listener touched hands them back as
         * they came.
         */
        private float yaw;
        private float pitch;
        private float roll;

        public ComputeCameraAngles(GameRenderer renderer, Camera camera, double partialTick,
                                   float yaw, float pitch, float roll) {
            super(renderer, camera, partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }

        /**
         * No wrapping or clamping: setting 370 gives back 370.
         */
        public void setYaw(float yaw) { this.yaw = yaw; }

        public float getPitch() { return pitch; }

        public void setPitch(float pitch) { this.pitch = pitch; }

        public float getRoll() { return roll; }

        public void setRoll(float roll) { this.roll = roll; }
    }

    /** Fog colour, each channel 0..1. Note the camera comes first here. */
    public static class ComputeFogColor extends ViewportEvent {
        private float red;
        private float green;
        private float blue;

        /**
         * Camera, partial tick, renderer, then colour; the base constructor is called in its own
         * order of renderer, camera, partial tick.
         */
        public ComputeFogColor(Camera camera, double partialTick, GameRenderer renderer,
                               float red, float green, float blue) {
            super(renderer, camera, partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }

        /**
         * Stored as given; values outside 0..1 are not clamped here.
         */
        public void setRed(float red) { this.red = red; }

        public float getGreen() { return green; }

        public void setGreen(float green) { this.green = green; }

        public float getBlue() { return blue; }

        public void setBlue(float blue) { this.blue = blue; }
    }

    /** Field of view in degrees; usedConfiguredFov is false for the hand/HUD projection. */
    public static class ComputeFov extends ViewportEvent {
        private double fov;
        /**
         * Final: a listener can change the field of view but not this flag.
         */
        private final boolean usedConfiguredFov;

        public ComputeFov(GameRenderer renderer, Camera camera, double partialTick, double fov,
                          boolean usedConfiguredFov) {
            super(renderer, camera, partialTick);
            this.fov = fov;
            this.usedConfiguredFov = usedConfiguredFov;
        }

        public double getFOV() { return fov; }

        /**
         * Replaces the computed field of view outright; to scale it, multiply getFOV, e.g. 70 ×
         * 1.1 = 77.
         */
        public void setFOV(double fov) { this.fov = fov; }

        public boolean usedConfiguredFov() { return usedConfiguredFov; }
    }
}
