// Stand-in for NeoForge's RegisterClientExtensionsEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.extensions.common;

public class RegisterClientExtensionsEvent {
}
