// Stand-in for Minecraft's GossipType: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.gossip;

public class GossipType {
}
