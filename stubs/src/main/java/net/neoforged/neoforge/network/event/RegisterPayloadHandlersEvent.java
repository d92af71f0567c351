// Stand-in for NeoForge's RegisterPayloadHandlersEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.network.event;

public class RegisterPayloadHandlersEvent {
}
