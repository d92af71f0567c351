// Stand-in for Minecraft's TamableAnimal: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An animal with an owner that can be told to sit; its owner and its tame and sitting flags are synched data. */
public abstract class TamableAnimal extends Animal {
    private static final EntityDataAccessor<Byte> DATA_FLAGS_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNERUUID_ID = SynchedEntityData.defineId(TamableAnimal.class, EntityDataSerializers.OPTIONAL_UUID);
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_FLAGS_ID, (byte) 0);
        builder.define(DATA_OWNERUUID_ID, Optional.empty());
    }

    /** Sets or clears one bit of the flags (1 sitting pose, 4 tame). */
    private void setFlag(int bit, boolean on) {
        byte flags = entityData.get(DATA_FLAGS_ID);
        entityData.set(DATA_FLAGS_ID, (byte) (on ? flags | bit : flags & ~bit));
    }

    public boolean isTame() { return (entityData.get(DATA_FLAGS_ID) & 4) != 0; }

    /**
     * applyTameSideEffects is ignored here, where the game runs the type's taming side effects
     * when it is true.
     */
    public void setTame(boolean tame, boolean applyTameSideEffects) { setFlag(4, tame); }

    public void tame(Player player) {
        setTame(true, true);
        entityData.set(DATA_OWNERUUID_ID, Optional.of(player.getUUID()));
    }

    public LivingEntity getOwner() {
        UUID owner = entityData.get(DATA_OWNERUUID_ID).orElse(null);
        if (owner == null) return null;
        Player player = level().getPlayerByUUID(owner);
        if (player != null) return player;
        return level() instanceof net.minecraft.server.level.ServerLevel server
                && server.getEntity(owner) instanceof LivingEntity living ? living : null;
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity != null && entityData.get(DATA_OWNERUUID_ID).equals(Optional.of(entity.getUUID())); }

    public boolean isOrderedToSit() { return orderedToSit; }

    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }

    public boolean isInSittingPose() { return (entityData.get(DATA_FLAGS_ID) & 1) != 0; }

    public void setInSittingPose(boolean sitting) { setFlag(1, sitting); }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        // The save layout is a nested "Tamable" tag with the owner stored as a string, unlike the
        // game's top-level owner and "Sitting" keys, so saves do not carry across.
        entityData.get(DATA_OWNERUUID_ID).ifPresent(owner -> tag.putString("Owner", owner.toString()));
        tag.putBoolean("Tame", isTame());
        tag.putBoolean("Sitting", orderedToSit);
        output.store("Tamable", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Tamable", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            String id = tag.getStringOr("Owner", "");
            entityData.set(DATA_OWNERUUID_ID, id.isEmpty() ? Optional.empty() : Optional.of(UUID.fromString(id)));
            setTame(tag.getBooleanOr("Tame", false), false);
            orderedToSit = tag.getBooleanOr("Sitting", false);
            setInSittingPose(orderedToSit);
        });
    }
}
