// Stand-in for Minecraft's ExperienceOrb: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** Experience waiting to be collected: falls and gives its value to the first player it touches. */
public class ExperienceOrb extends Entity {
    private int value;
    private int age;

    public ExperienceOrb(EntityType<? extends ExperienceOrb> type, Level level) {
        super(type, level);
    }

    public ExperienceOrb(Level level, double x, double y, double z, int value) {
        this(EntityType.EXPERIENCE_ORB, level);
        setPos(x, y, z);
        setOldPosAndRot();
        setYRot(random.nextFloat() * 360f);
        setDeltaMovement((random.nextDouble() * 0.2 - 0.1) * 2.0, random.nextDouble() * 0.2 * 2.0, (random.nextDouble() * 0.2 - 0.1) * 2.0);
        this.value = value;
    }

    /** Splits the amount into orbs of the usual sizes at the position. */
    public static void award(ServerLevel level, Vec3 pos, int amount) {
        while (amount > 0) {
            int size = getExperienceValue(amount);
            amount -= size;
            // Each piece becomes a new orb; the game first tries to merge it into a nearby orb of
            // the same value.
            level.addFreshEntity(new ExperienceOrb(level, pos.x, pos.y, pos.z, size));
        }
    }

    public static int getExperienceValue(int amount) {
        int[] sizes = {2477, 1237, 617, 307, 149, 73, 37, 17, 7, 3, 1};
        for (int size : sizes) if (amount >= size) return size;
        return 1;
    }

    public int getValue() { return value; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        // Unlike the game's orb, this one never drifts toward a nearby player.
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * friction, m.y * 0.98, m.z * friction);
        if (++age >= 6000) discard();
    }

    @Override
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved()) return;
        player.take(this, 1);
        player.giveExperiencePoints(value);
        discard();
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        // Any hit removes it; the game's orb has health and survives small hits.
        discard();
        return true;
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("Value", value);
        tag.putInt("Age", age);
        output.store("Orb", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        input.read("Orb", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            value = tag.getIntOr("Value", 0);
            age = tag.getIntOr("Age", 0);
        });
    }
}
