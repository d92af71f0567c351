// Stand-in for NeoForge's PlayerInteractEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.entity.player;

public class PlayerInteractEvent {
}
