// Stand-in for NeoForge's PlayerXpEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

public class PlayerXpEvent {
}
