// Stand-in for Minecraft's GossipType: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.gossip;

/** A kind of gossip: its weight in reputation and the most one player can have of it. */
public enum GossipType {
    MINOR_POSITIVE("minor_positive", 1, 200),
    MAJOR_POSITIVE("major_positive", 5, 20);

    public final String id;
    public final int weight;
    public final int max;

    GossipType(String id, int weight, int max) {
        this.id = id;
        this.weight = weight;
        this.max = max;
    }
}
