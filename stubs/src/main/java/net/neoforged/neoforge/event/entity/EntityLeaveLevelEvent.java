// Stand-in for NeoForge's EntityLeaveLevelEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity;

public class EntityLeaveLevelEvent {
}
