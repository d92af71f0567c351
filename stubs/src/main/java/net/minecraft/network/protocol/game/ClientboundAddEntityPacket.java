// Stand-in for Minecraft's ClientboundAddEntityPacket: written from this mod's calls, not the real class.
package net.minecraft.network.protocol.game;

import java.util.UUID;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

/** An entity appearing on the client: its id, uuid, type, position, rotation, motion and extra data. */
public class ClientboundAddEntityPacket implements Packet<ClientGamePacketListener> {
    private final int id;
    private final UUID uuid;
    private final EntityType<?> type;
    private final double x, y, z;
    private final float xRot, yRot, yHeadRot;
    private final Vec3 movement;
    private final int data;

    public ClientboundAddEntityPacket(Entity entity, int data) {
        this.id = entity.getId();
        this.uuid = entity.getUUID();
        this.type = entity.getType();
        this.x = entity.getX();
        this.y = entity.getY();
        this.z = entity.getZ();
        // Rotations stay exact floats here; Minecraft's packet packs each angle into one byte, so
        // its client reads them rounded to 1/256 of a full turn.
        this.xRot = entity.getXRot();
        this.yRot = entity.getYRot();
        this.yHeadRot = entity.getYHeadRot();
        this.movement = entity.getDeltaMovement();
        this.data = data;
    }

    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public EntityType<?> getType() { return type; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public float getXRot() { return xRot; }
    public float getYRot() { return yRot; }
    public float getYHeadRot() { return yHeadRot; }
    public Vec3 getMovement() { return movement; }
    public int getData() { return data; }

    @Override public void handle(ClientGamePacketListener listener) { listener.handleAddEntity(this); }
}
