// Stand-in for Minecraft's DamageSource: written from this mod's calls, not the real class.
package net.minecraft.world.damagesource;

public class DamageSource {
}
