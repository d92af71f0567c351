// Stand-in for NeoForge's ServerStoppedEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.server;

public class ServerStoppedEvent {
}
