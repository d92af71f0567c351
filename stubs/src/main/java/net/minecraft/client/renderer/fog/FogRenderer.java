// Stand-in for Minecraft's FogRenderer: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.fog;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;

import org.joml.Vector4f;

/** Works out the fog colour each frame; the stand-in's sky is a plain day blue dimmed at night. */
public class FogRenderer {
    public Vector4f fogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance, float darkenWorld) {
        Vector4f color = new Vector4f();
        computeFogColor(camera, partialTick, level, renderDistance, darkenWorld, color);
        return color;
    }

    private void computeFogColor(Camera camera, float partialTick, ClientLevel level, int renderDistance,
                                 float darkenWorld, Vector4f color) {
        // Only the time of day sets the colour here; Minecraft also uses biome, weather and the
        // camera's fluid.
        double time = Math.floorMod(level.getOverworldClockTime(), 24000L) / 24000.0;
        float light = (float) Math.max(0.0, Math.min(1.0, Math.cos((time - 0.25) * 2.0 * Math.PI) * 2.0 + 0.5));
        color.set(0.75F * light, 0.85F * light, 1.0F * light, 1.0F);
        color.mul(1.0F - darkenWorld, 1.0F - darkenWorld, 1.0F - darkenWorld, 1.0F);
        standin.Hooks.fogColor(camera, partialTick, color);
    }
}
