// Stand-in for Minecraft's DyeColor: written from this mod's calls, not the real class.
package net.minecraft.world.item;

public enum DyeColor {
    WHITE(0xF9FFFE), ORANGE(0xF9801D), MAGENTA(0xC74EBD), LIGHT_BLUE(0x3AB3DA), YELLOW(0xFED83D), LIME(0x80C71F),
    PINK(0xF38BAA), GRAY(0x474F52), LIGHT_GRAY(0x9D9D97), CYAN(0x169C9C), PURPLE(0x8932B8), BLUE(0x3C44AA),
    BROWN(0x835432), GREEN(0x5E7C16), RED(0xB02E26), BLACK(0x1D1D21);

    private final int rgb;

    DyeColor(int rgb) {
        this.rgb = rgb;
    }

    public int getId() {
        return ordinal();
    }

    public String getName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

    public String getSerializedName() {
        return getName();
    }

    /** The dye's colour as 0xAARRGGBB (opaque). */
    public int getTextureDiffuseColor() {
        return 0xFF000000 | rgb;
    }

    public static DyeColor byId(int id) {
        DyeColor[] all = values();
        return id >= 0 && id < all.length ? all[id] : WHITE;
    }

    public static DyeColor byName(String name, DyeColor fallback) {
        for (DyeColor c : values()) if (c.getName().equals(name)) return c;
        return fallback;
    }
}
