// Stand-in for NeoForge's ItemAbilities: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common;



public final class ItemAbilities {
    public static final ItemAbility FIRESTARTER_LIGHT = ItemAbility.get("firestarter_light");
    public static final ItemAbility SHOVEL_DOUSE = ItemAbility.get("shovel_douse");

    private ItemAbilities() {}
}
