// Stand-in for Minecraft's ContextIntProviders: written from this mod's calls, not the real class.
package net.minecraft.world.level.storage.loot.providers.number.ints;

public final class ContextIntProviders {
    /** Compost chances: 1 (a layer) with the given probability, else 0. */
    public static final ContextIntProvider COMPOSTABLE_LOW = chance(0.3F);
    public static final ContextIntProvider COMPOSTABLE_LOW_MEDIUM = chance(0.5F);
    public static final ContextIntProvider COMPOSTABLE_MEDIUM = chance(0.65F);

    private ContextIntProviders() {
    }

    public static ContextIntProvider exactly(int value) {
        return random -> value;
    }

    public static ContextIntProvider uniform(int min, int max) {
        return random -> min + random.nextInt(max - min + 1);
    }

    public static ContextIntProvider binomial(int n, float p) {
        return random -> {
            int hits = 0;
            for (int i = 0; i < n; i++) if (random.nextFloat() < p) hits++;
            return hits;
        };
    }

    public static ContextIntProvider chance(float probability) {
        return random -> random.nextFloat() < probability ? 1 : 0;
    }
}
