// Stand-in for Fabric's ClientPlayConnectionEvents: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.client.networking.v1;

public class ClientPlayConnectionEvents {
}
