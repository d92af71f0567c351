// Stand-in for Minecraft's DamageSource: written from this mod's calls, not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** One hit: its type, the entity that dealt it directly and the one that caused it. */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    public DamageType type() { return type; }
    public Entity getEntity() { return causingEntity; }
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.getAbilities().instabuild; }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
