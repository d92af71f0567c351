// Stand-in for NeoForge's ExtractBlockOutlineRenderStateEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class ExtractBlockOutlineRenderStateEvent extends Event implements ICancellableEvent {
    private final Camera camera;
    private final BlockHitResult hitResult;
    public ExtractBlockOutlineRenderStateEvent(Camera camera, BlockHitResult hitResult) {
        this.camera = camera;
        this.hitResult = hitResult;
    }
    public Camera getCamera() { return camera; }
    public BlockHitResult getHitResult() { return hitResult; }
}
