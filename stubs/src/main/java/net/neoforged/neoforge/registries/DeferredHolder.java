// Stand-in for NeoForge's DeferredHolder: written from this mod's calls, not the real class.
package net.neoforged.neoforge.registries;

public class DeferredHolder<T, U> {
}
