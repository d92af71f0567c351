// Stand-in for NeoForge's FMLClientSetupEvent: written from this mod's calls, not the real class.
package net.neoforged.fml.event.lifecycle;

public class FMLClientSetupEvent {
}
