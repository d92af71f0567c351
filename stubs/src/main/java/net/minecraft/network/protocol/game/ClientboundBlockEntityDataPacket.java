// Stand-in for Minecraft's ClientboundBlockEntityDataPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** A block entity's update tag (taken when the packet is made), for the client copy. */
public record ClientboundBlockEntityDataPacket(BlockPos pos, BlockEntityType<?> type, CompoundTag tag) implements Packet<ClientGamePacketListener> {
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        // A block entity with no level gets empty registries here; Minecraft's create reads the
        // level's registries and fails without a level.
        RegistryAccess registries = blockEntity.getLevel() != null ? blockEntity.getLevel().registryAccess() : RegistryAccess.EMPTY;
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), blockEntity.getType(), blockEntity.getUpdateTag(registries));
    }

    public BlockPos getPos() { return pos; }
    public BlockEntityType<?> getType() { return type; }
    public CompoundTag getTag() { return tag; }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleBlockEntityData(this); }
}
