// Stand-in for Fabric's UseEntityCallback: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.event.player;

public class UseEntityCallback {
}
