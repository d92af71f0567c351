// Stand-in for Minecraft's MenuType: written from this mod's calls, not the real class.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** A kind of menu; makes the client-side copy of it. */
public class MenuType<T extends AbstractContainerMenu> {
    private final MenuSupplier<T> constructor;

    /**
     * No FeatureFlagSet is taken, unlike Minecraft's constructor.
     */
    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    /** NeoForge's extension: the client's copy made from the extra data the server wrote. */
    public T create(int containerId, Inventory inventory, net.minecraft.network.RegistryFriendlyByteBuf extraData) {
        return constructor instanceof net.neoforged.neoforge.network.IContainerFactory<T> factory
                ? factory.create(containerId, inventory, extraData) : constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
