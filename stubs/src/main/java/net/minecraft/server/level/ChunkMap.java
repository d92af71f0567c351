// Stand-in for Minecraft's ChunkMap: written from this mod's calls, not the real class.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.protocol.game.ClientboundEntityPositionSyncPacket;
import net.minecraft.network.protocol.game.ClientboundRemoveEntitiesPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityDataPacket;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.protocol.game.ClientboundUpdateAttributesPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

public class ChunkMap {
    private final ServerLevel level;
    /** Each entity with the players that see it and what they were last sent of it. */
    private final Map<Entity, Tracked> tracked = new LinkedHashMap<>();

    public ChunkMap(ServerLevel level) {
        this.level = level;
    }

    /** Players whose view distance reaches the chunk (only those at its rim when onlyOnEdge). */
    public List<ServerPlayer> getPlayers(ChunkPos chunk, boolean onlyOnEdge) {
        // Range is a square of chunks, by the larger of the x and z distances from each player's
        // current chunk, where the game checks a rounder view of the chunks each player was sent.
        int view = level.getServer().getPlayerList().getViewDistance();
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : level.players()) {
            int dx = Math.abs(((int) Math.floor(p.getX()) >> 4) - chunk.x());
            int dz = Math.abs(((int) Math.floor(p.getZ()) >> 4) - chunk.z());
            int d = Math.max(dx, dz);
            if (onlyOnEdge ? d == view : d <= view) out.add(p);
        }
        return out;
    }

    /**
     * Updates who sees what, as the game's entity trackers do: a player newly in range of an entity starts tracking it
     * and its client is sent the entity; viewers are sent what changed of it; a removed or out-of-range entity leaves
     * their clients.
     */
    public void tick() {
        for (Iterator<Tracked> it = tracked.values().iterator(); it.hasNext(); ) {
            Tracked t = it.next();
            if (t.entity.isRemoved() || t.entity.level() != level) {
                t.seenBy.forEach(t::unpair);
                it.remove();
            }
        }
        for (Entity entity : level.getAllEntities()) {
            if (entity.isRemoved()) continue;
            Tracked t = tracked.computeIfAbsent(entity, Tracked::new);
            // Every entity is seen out to the full view distance, where the game gives each entity
            // type its own tracking range in blocks, never past the view distance.
            List<ServerPlayer> inRange = getPlayers(ChunkPos.containing(entity.blockPosition()), false);
            for (ServerPlayer gone : List.copyOf(t.seenBy)) {
                if (!inRange.contains(gone) && t.seenBy.remove(gone)) t.unpair(gone);
            }
            // Changes go out every tick with the full position each time, where the game sends
            // them at each entity type's update interval, mostly as relative moves.
            t.sendChanges();
            for (ServerPlayer player : inRange) {
                if (player != entity && t.seenBy.add(player)) {
                    t.pair(player);
                    standin.Hooks.startTracking(player, entity);
                }
            }
        }
    }

    /** An entity as its viewers' clients know it (the game's ServerEntity). */
    private final class Tracked {
        final Entity entity;
        final Set<ServerPlayer> seenBy = new HashSet<>();
        Vec3 position, motion;
        float yRot, xRot;
        List<Entity> passengers;

        Tracked(Entity entity) {
            this.entity = entity;
            remember();
        }

        private void remember() {
            position = entity.position();
            motion = entity.getDeltaMovement();
            yRot = entity.getYRot();
            xRot = entity.getXRot();
            passengers = entity.getPassengers();
        }

        /** The entity as it is now, with its synched values and riders. */
        void pair(ServerPlayer player) {
            // The add packet always carries 0 as its data, where the game lets each entity fill
            // that value, and the game's pairing also sends equipment and attributes.
            player.connection.send(new ClientboundAddEntityPacket(entity, 0));
            List<SynchedEntityData.DataValue<?>> data = entity.getEntityData().getNonDefaultValues();
            if (data != null) player.connection.send(new ClientboundSetEntityDataPacket(entity.getId(), data, level.registryAccess()));
            if (entity.isVehicle()) player.connection.send(new ClientboundSetPassengersPacket(entity));
            if (entity.isPassenger()) player.connection.send(new ClientboundSetPassengersPacket(entity.getVehicle()));
        }

        void unpair(ServerPlayer player) {
            player.connection.send(new ClientboundRemoveEntitiesPacket(entity.getId()));
        }

        /**
         * What moved or changed since the last tick (a rider's place is its vehicle's business); changed attributes go to
         * the player itself too.
         */
        void sendChanges() {
            if (!entity.isPassenger() && (!entity.position().equals(position) || entity.getYRot() != yRot || entity.getXRot() != xRot)) {
                broadcast(new ClientboundEntityPositionSyncPacket(entity.getId(), entity.position(), entity.getYRot(), entity.getXRot()));
            }
            if (!entity.getDeltaMovement().equals(motion)) {
                broadcast(new ClientboundSetEntityMotionPacket(entity.getId(), entity.getDeltaMovement()));
            }
            List<SynchedEntityData.DataValue<?>> dirty = entity.getEntityData().packDirty();
            if (dirty != null) {
                Packet<?> packet = new ClientboundSetEntityDataPacket(entity.getId(), dirty, level.registryAccess());
                broadcast(packet);
                if (entity instanceof ServerPlayer self && self.connection != null) self.connection.send(packet); // and to itself
            }
            if (!entity.getPassengers().equals(passengers)) broadcast(new ClientboundSetPassengersPacket(entity));
            List<AttributeInstance> attributes = entity instanceof LivingEntity living ? living.getAttributes().getAttributesToSync() : List.of();
            if (!attributes.isEmpty()) {
                Packet<?> packet = new ClientboundUpdateAttributesPacket(entity.getId(), attributes);
                broadcast(packet);
                if (entity instanceof ServerPlayer self && self.connection != null) self.connection.send(packet);
            }
            remember();
        }

        private void broadcast(Packet<?> packet) {
            for (ServerPlayer player : seenBy) player.connection.send(packet);
        }
    }
}
