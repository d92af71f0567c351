// Stand-in for NeoForge's RenderArmEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.event;

public class RenderArmEvent {
}
