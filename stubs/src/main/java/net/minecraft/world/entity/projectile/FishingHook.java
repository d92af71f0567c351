// Stand-in for Minecraft's FishingHook: written from this mod's calls, not the real class.
package net.minecraft.world.entity.projectile;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

/**
 * A bobber cast by a player. Once it rests (the stand-in has no water: where it lands stands in for it), a fish
 * bites after a random wait and stays on a little while (nibble > 0); reeling in then draws the fishing loot.
 */
public class FishingHook extends Entity {
    private Player owner;
    private int nibble;
    /** Ticks left until the next bite, drawn when the hook comes to rest and after each bite. */
    private int wait;
    private final int luck;
    private final int lureSpeed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) {
        super(type, level);
        this.luck = 0;
        this.lureSpeed = 0;
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        super(EntityType.FISHING_BOBBER, level);
        this.owner = player;
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
        Vec3 look = player.getLookAngle();
        snapTo(player.getX() + look.x * 0.3, player.getEyeY(), player.getZ() + look.z * 0.3, player.getYRot(), player.getXRot());
        setDeltaMovement(look.scale(0.6));
        player.fishing = this;
    }

    @Override
    protected double getDefaultGravity() { return 0.03; }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && (owner == null || owner.isRemoved() || distanceToSqr(owner) > 1024.0
                || !owner.getMainHandItem().is(Items.FISHING_ROD) && !owner.getOffhandItem().is(Items.FISHING_ROD))) {
            discard();
            return;
        }
        if (nibble > 0) {
            nibble--;
        } else if (!level().isClientSide() && onGround()) {
            if (wait == 0) wait = Math.max(1, 100 + random.nextInt(501) - lureSpeed);
            if (--wait == 0) nibble = 20 + random.nextInt(21);
        }
        applyGravity();
        move(MoverType.SELF, getDeltaMovement());
        setDeltaMovement(getDeltaMovement().scale(0.92));
    }

    /** Reels in: with a bite, the catch flies to the player and xp is dropped; the hook goes. */
    public int retrieve(ItemStack rod) {
        if (level().isClientSide() || owner == null) return 0;
        // A hook resting on the ground without a bite yields 0 here. Minecraft's retrieve returns
        // 2 for a hook on the ground.
        int damage = 0;
        if (nibble > 0 && level() instanceof ServerLevel server) {
            // The loot is drawn with no luck set, so the hook's luck and the owner's luck have no
            // effect on the catch. Minecraft's fishing hook passes their sum as the loot luck.
            LootParams params = new LootParams.Builder(server)
                    .withParameter(LootContextParams.ORIGIN, position())
                    .withParameter(LootContextParams.TOOL, rod)
                    .withParameter(LootContextParams.THIS_ENTITY, this)
                    .create(LootContextParamSets.FISHING);
            LootTable table = server.getServer().reloadableRegistries().getLootTable(BuiltInLootTables.FISHING);
            for (ItemStack stack : table.getRandomItems(params)) {
                ItemEntity item = new ItemEntity(server, getX(), getY(), getZ(), stack);
                double dx = owner.getX() - getX(), dy = owner.getY() - getY(), dz = owner.getZ() - getZ();
                item.setDeltaMovement(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                server.addFreshEntity(item);
                server.addFreshEntity(new ExperienceOrb(server, owner.getX(), owner.getY() + 0.5, owner.getZ() + 0.5,
                        random.nextInt(6) + 1));
            }
            damage = 1;
        }
        discard();
        return damage;
    }

    @Override
    public void remove(RemovalReason reason) {
        if (owner != null && owner.fishing == this) owner.fishing = null;
        super.remove(reason);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }

    @Override
    protected void readAdditionalSaveData(ValueInput input) { }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) { }
}
