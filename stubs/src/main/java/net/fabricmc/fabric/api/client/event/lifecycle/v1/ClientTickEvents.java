// Stand-in for Fabric's ClientTickEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

public class ClientTickEvents {
}
