// Stand-in for Fabric's ServerLivingEntityEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.entity.event.v1;

public class ServerLivingEntityEvents {
}
