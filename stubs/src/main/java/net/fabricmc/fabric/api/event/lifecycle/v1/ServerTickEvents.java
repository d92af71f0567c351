// Stand-in for Fabric's ServerTickEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event.lifecycle.v1;

public class ServerTickEvents {
}
