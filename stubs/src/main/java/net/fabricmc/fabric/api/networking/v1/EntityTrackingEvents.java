// Stand-in for Fabric's EntityTrackingEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.networking.v1;

public class EntityTrackingEvents {
}
