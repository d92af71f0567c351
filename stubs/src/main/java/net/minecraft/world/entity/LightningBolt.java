// Stand-in for Minecraft's LightningBolt: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

public class LightningBolt {
}
