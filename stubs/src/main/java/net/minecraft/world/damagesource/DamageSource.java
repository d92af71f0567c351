// Stand-in for Minecraft's DamageSource: written from this mod's calls, not the real class.
package net.minecraft.world.damagesource;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** One hit: its type, the entity that dealt it directly and the one that caused it. */
public class DamageSource {
    private final DamageType type;
    private final Entity directEntity;
    private final Entity causingEntity;
    private final Vec3 sourcePosition;

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity) {
        this(type, directEntity, causingEntity, null);
    }

    public DamageSource(DamageType type, Entity directEntity, Entity causingEntity, Vec3 sourcePosition) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
        this.sourcePosition = sourcePosition;
    }

    public DamageSource(DamageType type) {
        this(type, null, null, null);
    }

    public DamageType type() { return type; }
    public String getMsgId() { return type.msgId(); }
    public float getFoodExhaustion() { return type.exhaustion(); }
    public Entity getEntity() { return causingEntity; }
    public Entity getDirectEntity() { return directEntity; }
    public boolean isDirect() { return causingEntity == directEntity; }
    public Vec3 getSourcePosition() {
        return sourcePosition != null ? sourcePosition : directEntity != null ? directEntity.position() : null;
    }
    public boolean is(TagKey<DamageType> tag) { return type.tags().contains(tag); }
    public boolean isCreativePlayer() { return causingEntity instanceof Player player && player.getAbilities().instabuild; }

    @Override
    public String toString() { return "DamageSource (" + type.msgId() + ")"; }
}
