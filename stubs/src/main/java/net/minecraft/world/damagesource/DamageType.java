// Stand-in for Minecraft's DamageType: written from this mod's calls, not the real class.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.TagKey;

/** A kind of damage: its message id, hunger cost and the damage-type tags it is in. */
public record DamageType(String msgId, float exhaustion, Set<TagKey<DamageType>> tags) {
}
