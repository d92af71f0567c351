// Stand-in for NeoForge's ClientPacketDistributor: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.network;

public class ClientPacketDistributor {
}
