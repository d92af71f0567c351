// Stand-in for NeoForge's RegisterEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.registries;

public class RegisterEvent {
}
