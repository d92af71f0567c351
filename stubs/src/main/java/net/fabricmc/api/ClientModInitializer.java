// Stand-in for Fabric's ClientModInitializer: written from this mod's calls, not the real class.
package net.fabricmc.api;



public interface ClientModInitializer {
    void onInitializeClient();
}
