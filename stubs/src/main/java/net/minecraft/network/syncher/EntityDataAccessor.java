// Stand-in for Minecraft's EntityDataAccessor: written from this mod's calls, not the real class.
package net.minecraft.network.syncher;

/** The id of one synced entity value and how it is sent. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    @Override public boolean equals(Object o) { return o instanceof EntityDataAccessor<?> a && a.id == id; }
    @Override public int hashCode() { return id; }
}
