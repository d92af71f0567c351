// Stand-in for NeoForge's StandaloneModelKey: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.model.standalone;

public class StandaloneModelKey<T> {
}
