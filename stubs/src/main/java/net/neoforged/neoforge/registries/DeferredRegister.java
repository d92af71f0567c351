// Stand-in for NeoForge's DeferredRegister: written from this mod's calls, not the real class.
package net.neoforged.neoforge.registries;

public class DeferredRegister<T> {
}
