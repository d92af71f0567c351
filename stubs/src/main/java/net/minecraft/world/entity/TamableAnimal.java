// Stand-in for Minecraft's TamableAnimal: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An animal with an owner that can be told to sit. */
public abstract class TamableAnimal extends Animal {
    private UUID owner;
    private boolean tame;
    private boolean orderedToSit;
    private boolean inSittingPose;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }

    public void setTame(boolean tame, boolean applyTameSideEffects) { this.tame = tame; }

    public void tame(Player player) {
        setTame(true, true);
        owner = player.getUUID();
    }

    public LivingEntity getOwner() {
        if (owner == null) return null;
        Player player = level().getPlayerByUUID(owner);
        if (player != null) return player;
        return level() instanceof net.minecraft.server.level.ServerLevel server
                && server.getEntity(owner) instanceof LivingEntity living ? living : null;
    }

    public boolean isOwnedBy(LivingEntity entity) { return entity != null && entity.getUUID().equals(owner); }

    public boolean isOrderedToSit() { return orderedToSit; }

    public void setOrderedToSit(boolean sit) { this.orderedToSit = sit; }

    public boolean isInSittingPose() { return inSittingPose; }

    public void setInSittingPose(boolean sitting) { this.inSittingPose = sitting; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        if (owner != null) tag.putString("Owner", owner.toString());
        tag.putBoolean("Tame", tame);
        tag.putBoolean("Sitting", orderedToSit);
        output.store("Tamable", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Tamable", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            String id = tag.getStringOr("Owner", "");
            owner = id.isEmpty() ? null : UUID.fromString(id);
            tame = tag.getBooleanOr("Tame", false);
            orderedToSit = tag.getBooleanOr("Sitting", false);
            inSittingPose = orderedToSit;
        });
    }
}
