// Stand-in for Minecraft's SoundType: written from this mod's calls, not the real class.
// Names the material sound set; no audio is played by the stand-in.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType("stone", 1.0F, 1.0F);
    public static final SoundType WOOD = new SoundType("wood", 1.0F, 1.0F);
    public static final SoundType GRASS = new SoundType("grass", 1.0F, 1.0F);
    public static final SoundType WOOL = new SoundType("wool", 1.0F, 1.0F);
    public static final SoundType BAMBOO = new SoundType("bamboo", 1.0F, 1.0F);
    public static final SoundType BAMBOO_WOOD = new SoundType("bamboo_wood", 1.0F, 1.0F);
    public static final SoundType SCAFFOLDING = new SoundType("scaffolding", 1.0F, 1.0F);
    public static final SoundType DECORATED_POT = new SoundType("decorated_pot", 1.0F, 1.0F);
    public static final SoundType AZALEA = new SoundType("azalea", 1.0F, 1.0F);
    public static final SoundType SLIME_BLOCK = new SoundType("slime_block", 1.0F, 1.0F);
    public static final SoundType SNOW = new SoundType("snow", 1.0F, 1.0F);
    public static final SoundType GLASS = new SoundType("glass", 1.0F, 1.0F);

    private final String name;
    private final float volume;
    private final float pitch;

    /**
     * Takes a name where the real SoundType takes five sound events, so this stub holds no break,
     * step, place, hit or fall sound.
     */
    public SoundType(String name, float volume, float pitch) {
        this.name = name;
        this.volume = volume;
        this.pitch = pitch;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    @Override
    public String toString() {
        return name;
    }
}
