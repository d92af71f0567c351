// Stand-in for Minecraft's DamageSources: written from this mod's calls, not the real class.
package net.minecraft.world.damagesource;

import java.util.Set;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/** Makes the damage sources of a level; the vanilla types the mod meets, with their tags. */
public class DamageSources {
    /**
     * Each type has only the tags listed here. Minecraft puts these types in more damage-type
     * tags, such as fall in is_fall, so is() on such a tag is false in this stub.
     */
    private static final DamageType GENERIC = type("generic", 0.0f);
    private static final DamageType MAGIC = type("magic", 0.0f);
    private static final DamageType IN_FIRE = type("inFire", 0.1f, DamageTypeTags.IS_FIRE);
    private static final DamageType CAMPFIRE = type("inFire", 0.1f, DamageTypeTags.IS_FIRE);
    private static final DamageType ON_FIRE = type("onFire", 0.0f, DamageTypeTags.IS_FIRE);
    private static final DamageType LAVA = type("lava", 0.1f, DamageTypeTags.IS_FIRE);
    private static final DamageType LIGHTNING_BOLT = type("lightningBolt", 0.1f);
    private static final DamageType FALL = type("fall", 0.0f);
    private static final DamageType EXPLOSION = type("explosion", 0.1f, DamageTypeTags.IS_EXPLOSION);
    private static final DamageType STARVE = type("starve", 0.0f);
    private static final DamageType FREEZE = type("freeze", 0.0f);
    private static final DamageType PLAYER_ATTACK = type("player", 0.1f);

    @SafeVarargs
    private static DamageType type(String msgId, float exhaustion, TagKey<DamageType>... tags) {
        return new DamageType(msgId, exhaustion, Set.of(tags));
    }

    /**
     * Each call makes a new source, while Minecraft builds these fixed sources once, so two
     * generic() results are not ==.
     */
    public DamageSource generic() { return new DamageSource(GENERIC); }
    public DamageSource magic() { return new DamageSource(MAGIC); }
    public DamageSource inFire() { return new DamageSource(IN_FIRE); }
    public DamageSource campfire() { return new DamageSource(CAMPFIRE); }
    public DamageSource onFire() { return new DamageSource(ON_FIRE); }
    public DamageSource lava() { return new DamageSource(LAVA); }
    public DamageSource lightningBolt() { return new DamageSource(LIGHTNING_BOLT); }
    public DamageSource fall() { return new DamageSource(FALL); }
    public DamageSource starve() { return new DamageSource(STARVE); }
    public DamageSource freeze() { return new DamageSource(FREEZE); }
    public DamageSource explosion(Entity direct, Entity causing) { return new DamageSource(EXPLOSION, direct, causing); }
    public DamageSource playerAttack(Player player) { return new DamageSource(PLAYER_ATTACK, player, player); }
}
