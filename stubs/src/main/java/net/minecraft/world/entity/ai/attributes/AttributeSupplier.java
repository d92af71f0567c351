// Stand-in for Minecraft's AttributeSupplier: written from this mod's calls, not the real class.
package net.minecraft.world.entity.ai.attributes;

public class AttributeSupplier {
}
