// Stand-in for NeoForge's EntityJoinLevelEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity;

public class EntityJoinLevelEvent {
}
