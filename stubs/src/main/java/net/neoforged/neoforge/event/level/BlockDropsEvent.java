// Stand-in for NeoForge's BlockDropsEvent: written from this mod's calls, not the real class.
package net.neoforged.neoforge.event.level;

public class BlockDropsEvent {
}
