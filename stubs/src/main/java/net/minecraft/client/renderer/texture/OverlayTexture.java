// Stand-in for Minecraft's OverlayTexture: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.texture;

/** Packs the white-flash (u) and red-hurt (v) overlay coordinates. */
public final class OverlayTexture {
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int u(float whiteOverlayProgress) {
        return (int) (whiteOverlayProgress * 15.0F);
    }

    public static int v(boolean hurt) {
        return hurt ? 3 : 10;
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
