// Stand-in for Minecraft's ItemEntity: written from this mod's calls, not the real class.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** A dropped stack: falls, slides, is picked up by a touching player after its delay, despawns after 5 minutes. */
public class ItemEntity extends Entity {
    private static final int LIFETIME = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int age;
    private int pickupDelay;
    private int health = 5;
    private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setOldPosAndRot();
        setDeltaMovement(dx, dy, dz);
        setItem(stack);
    }

    /**
     * Nothing is defined, so the stack is never synced to clients, unlike Minecraft, which syncs
     * it as entity data.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { this.item = stack; }
    public int getAge() { return age; }
    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }
    public void setDefaultPickUpDelay() { this.pickupDelay = 10; }
    public void setThrower(Entity thrower) { this.thrower = thrower == null ? null : thrower.getUUID(); }

    /** The entity that threw it, if it is still in the level. */
    public Entity getOwner() {
        if (thrower == null || !(level() instanceof ServerLevel server)) return null;
        return server.getEntity(thrower);
    }

    @Override
    protected double getDefaultGravity() { return 0.04; }

    @Override
    public void tick() {
        if (item.isEmpty()) {
            discard();
            return;
        }
        super.tick();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        // Ground friction is fixed here, unlike Minecraft, which uses the friction of the block
        // beneath, so ice changes nothing; there is also no floating in water or lava and no
        // merging with nearby stacks.
        double friction = onGround() ? 0.6 * 0.98 : 0.98;
        Vec3 m = getDeltaMovement();
        setDeltaMovement(m.x * friction, m.y * 0.98, m.z * friction);
        if (onGround() && getDeltaMovement().y < 0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
        if (age != -32768) age++;
        if (!level().isClientSide() && age >= LIFETIME) discard();
    }

    @Override
    public void playerTouch(Player player) {
        // There is no check of a pickup target, unlike Minecraft, where a stack can be reserved
        // for one player.
        if (level().isClientSide() || pickupDelay > 0) return;
        int before = item.getCount();
        if (player.getInventory().add(item)) {
            if (item.isEmpty()) discard();
            player.take(this, before - item.getCount());
        }
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableToBase(source) || fireImmune() && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) return false;
        health -= (int) amount;
        if (health <= 0) discard();
        return true;
    }

    @Override
    public boolean isAttackable() { return false; }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("Age", age);
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Health", health);
        if (thrower != null) tag.putString("Thrower", thrower.toString());
        output.store("ItemEntity", net.minecraft.nbt.CompoundTag.CODEC, tag);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
        input.read("ItemEntity", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            age = tag.getIntOr("Age", 0);
            pickupDelay = tag.getIntOr("PickupDelay", 0);
            health = tag.getIntOr("Health", 5);
            String id = tag.getStringOr("Thrower", "");
            thrower = id.isEmpty() ? null : UUID.fromString(id);
        });
    }
}
