// Stand-in for NeoForge's PacketDistributor: written from this mod's calls, not the real class.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
