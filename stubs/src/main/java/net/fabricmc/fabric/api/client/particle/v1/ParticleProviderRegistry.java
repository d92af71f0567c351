// Stand-in for Fabric's ParticleProviderRegistry: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.particle.v1;

public class ParticleProviderRegistry {
}
