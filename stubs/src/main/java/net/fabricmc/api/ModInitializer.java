// Stand-in for Fabric's ModInitializer: written from this mod's calls, not the real class.
package net.fabricmc.api;



public interface ModInitializer {
    void onInitialize();
}
