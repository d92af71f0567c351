// Stand-in for NeoForge's ServerTickEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.tick;

public class ServerTickEvent {
}
