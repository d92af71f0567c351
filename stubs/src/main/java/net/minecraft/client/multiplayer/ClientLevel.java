// Stand-in for Minecraft's ClientLevel: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
