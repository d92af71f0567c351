// Stand-in for Fabric's ExtendedMenuType: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.menu.v1;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class ExtendedMenuType<T extends AbstractContainerMenu, D> extends MenuType<T> {
    private final ExtendedFactory<T, D> factory;
    private final StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec;

    public ExtendedMenuType(ExtendedFactory<T, D> factory, StreamCodec<? super RegistryFriendlyByteBuf, D> packetCodec) {
        super((id, inventory) -> {
            throw new IllegalStateException("An extended menu opens only with the opener's data");
        });
        this.factory = factory;
        this.packetCodec = packetCodec;
    }

    /** The client's menu, made from the opener's data as it crossed to the client. */
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        return factory.create(containerId, inventory, packetCodec.decode(buf));
    }

    /** Writes the opener's data the way it crosses to the client. */
    public void write(RegistryFriendlyByteBuf buf, D data) { packetCodec.encode(buf, data); }

    @FunctionalInterface
    public interface ExtendedFactory<T extends AbstractContainerMenu, D> {
        T create(int syncId, Inventory inventory, D data);
    }
}
