// Stand-in for NeoForge's RegisterCommandsEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event;

public class RegisterCommandsEvent {
}
