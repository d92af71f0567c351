// Stand-in for Minecraft's SynchedEntityData: written from this mod's calls, not the real class.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
