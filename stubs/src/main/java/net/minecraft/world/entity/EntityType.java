// Stand-in for Minecraft's EntityType: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.animal.Cod;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.zombie.ZombieVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    // The vanilla types the mod names (EntityTypes holds the same objects).
    public static final EntityType<Villager> VILLAGER =
            vanilla("villager", Builder.of(Villager::new, MobCategory.MISC).sized(0.6f, 1.95f).eyeHeight(1.62f).clientTrackingRange(10));
    public static final EntityType<WanderingTrader> WANDERING_TRADER =
            vanilla("wandering_trader", Builder.of(WanderingTrader::new, MobCategory.CREATURE).sized(0.6f, 1.95f).eyeHeight(1.62f).clientTrackingRange(10));
    public static final EntityType<ZombieVillager> ZOMBIE_VILLAGER =
            vanilla("zombie_villager", Builder.of(ZombieVillager::new, MobCategory.MONSTER).sized(0.6f, 1.95f).eyeHeight(1.74f).clientTrackingRange(8));
    public static final EntityType<Cod> COD =
            vanilla("cod", Builder.of(Cod::new, MobCategory.WATER_AMBIENT).sized(0.5f, 0.3f).eyeHeight(0.195f).clientTrackingRange(4));
    public static final EntityType<Cat> CAT =
            vanilla("cat", Builder.of(Cat::new, MobCategory.CREATURE).sized(0.6f, 0.7f).eyeHeight(0.35f).clientTrackingRange(8));
    public static final EntityType<Rabbit> RABBIT =
            vanilla("rabbit", Builder.of(Rabbit::new, MobCategory.CREATURE).sized(0.49f, 0.6f).eyeHeight(0.59f).clientTrackingRange(8));
    public static final EntityType<ItemEntity> ITEM =
            vanilla("item", Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25f, 0.25f).eyeHeight(0.2125f).clientTrackingRange(6));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB =
            vanilla("experience_orb", Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5f, 0.5f).clientTrackingRange(6));
    public static final EntityType<LightningBolt> LIGHTNING_BOLT =
            vanilla("lightning_bolt", Builder.of(LightningBolt::new, MobCategory.MISC).sized(0.0f, 0.0f).clientTrackingRange(16).noSave());
    public static final EntityType<FishingHook> FISHING_BOBBER =
            vanilla("fishing_bobber", Builder.<FishingHook>createNothing(MobCategory.MISC).sized(0.25f, 0.25f).clientTrackingRange(4).noSave().noSummon());
    public static final EntityType<Player> PLAYER =
            vanilla("player", Builder.<Player>createNothing(MobCategory.MISC).sized(0.6f, 1.8f).eyeHeight(1.62f).clientTrackingRange(32).noSave().noSummon());

    private static <T extends Entity> EntityType<T> vanilla(String name, Builder<T> builder) {
        ResourceKey<EntityType<?>> key = ResourceKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace(name));
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, key, builder.build(key));
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final int clientTrackingRange;
    private final int updateInterval;
    private final boolean fireImmune;
    private final boolean canSerialize;
    private final boolean canSummon;
    private final ResourceKey<EntityType<?>> key;

    private EntityType(Builder<T> b, ResourceKey<EntityType<?>> key) {
        this.factory = b.factory;
        this.category = b.category;
        this.dimensions = b.dimensions;
        this.clientTrackingRange = b.clientTrackingRange;
        this.updateInterval = b.updateInterval;
        this.fireImmune = b.fireImmune;
        this.canSerialize = b.serialize;
        this.canSummon = b.summon;
        this.key = key;
    }

    public static Identifier getKey(EntityType<?> type) { return type.key.identifier(); }

    public ResourceKey<EntityType<?>> getResourceKey() { return key; }

    public T create(Level level, EntitySpawnReason reason) {
        // The spawn reason changes nothing here, and no feature-flag check is made, unlike the
        // game, which returns null for a type not enabled in the level.
        return factory == null ? null : factory.create(this, level);
    }

    /** Makes the entity, puts it at the bottom centre of the block and adds it to the level. */
    public T spawn(ServerLevel level, BlockPos pos, EntitySpawnReason reason) {
        T entity = create(level, reason);
        if (entity == null) return null;
        // This only places, turns and adds the entity: a mob gets no finalizeSpawn call and plays
        // no ambient sound, as it would in the game.
        entity.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        if (entity instanceof Mob mob) {
            mob.yHeadRot = mob.getYRot();
            mob.yBodyRot = mob.getYRot();
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /** In the entity-type tag (tags are bound on the registry's holder). */
    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        return BuiltInRegistries.ENTITY_TYPE.wrapAsHolder(this).is(tag);
    }

    public EntityDimensions getDimensions() { return dimensions; }
    public float getWidth() { return dimensions.width(); }
    public float getHeight() { return dimensions.height(); }
    public int clientTrackingRange() { return clientTrackingRange; }
    public int updateInterval() { return updateInterval; }
    public boolean fireImmune() { return fireImmune; }
    public boolean canSerialize() { return canSerialize; }
    public boolean canSummon() { return canSummon; }
    public MobCategory getCategory() { return category; }
    public String getDescriptionId() {
        Identifier id = getKey(this);
        // The path goes in as it stands; the game turns any slash in it into a dot.
        return "entity." + id.getNamespace() + "." + id.getPath();
    }
    public Component getDescription() { return Component.translatable(getDescriptionId()); }

    @Override
    public String toString() { return "EntityType[" + getKey(this) + "]"; }

    @FunctionalInterface
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6f, 1.8f);
        private int clientTrackingRange = 5;
        private int updateInterval = 3;
        private boolean fireImmune;
        private boolean serialize = true;
        private boolean summon = true;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> of(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public static <T extends Entity> Builder<T> createNothing(MobCategory category) {
            return new Builder<>(null, category);
        }

        public Builder<T> sized(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> eyeHeight(float eyeHeight) {
            this.dimensions = dimensions.withEyeHeight(eyeHeight);
            return this;
        }

        public Builder<T> clientTrackingRange(int range) {
            this.clientTrackingRange = range;
            return this;
        }

        public Builder<T> updateInterval(int interval) {
            this.updateInterval = interval;
            return this;
        }

        public Builder<T> fireImmune() {
            this.fireImmune = true;
            return this;
        }

        public Builder<T> noSave() {
            this.serialize = false;
            return this;
        }

        public Builder<T> noSummon() {
            this.summon = false;
            return this;
        }

        public EntityType<T> build(ResourceKey<EntityType<?>> key) {
            return new EntityType<>(this, key);
        }
    }
}
