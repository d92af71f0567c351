// Stand-in for Minecraft's EntityRenderState: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.entity.state;

/** What a renderer copied from its entity for one frame. */
public class EntityRenderState {
    public double x, y, z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public boolean isInvisible;
}
