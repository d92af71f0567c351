// Stand-in for Minecraft's Player: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.stats.Stat;
import net.minecraft.util.Prediction;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends Avatar {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    protected FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final Map<Stat<?>, Integer> stats = new HashMap<>();
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;
    protected GameType gameType = GameType.SURVIVAL;
    public int experienceLevel;
    public int totalExperience;
    public float experienceProgress;
    protected int sleepCounter;
    protected int attackStrengthTicker;
    /** The hook this player has cast, while it is out. */
    public net.minecraft.world.entity.projectile.FishingHook fishing;

    public Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
        this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
        this.containerMenu = inventoryMenu;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.ATTACK_DAMAGE, 1.0)
                .add(Attributes.MOVEMENT_SPEED, 0.1)
                .add(Attributes.ATTACK_SPEED)
                .add(Attributes.LUCK)
                .add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
                .add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
    }

    public GameProfile getGameProfile() { return gameProfile; }
    @Override
    public Component getName() { return Component.literal(gameProfile.name()); }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public FoodData getFoodData() { return foodData; }
    public ItemCooldowns getCooldowns() { return cooldowns; }

    // --- game mode ---
    protected void applyGameMode(GameType type) {
        this.gameType = type;
        abilities.instabuild = type == GameType.CREATIVE;
        abilities.mayfly = type == GameType.CREATIVE || type == GameType.SPECTATOR;
        abilities.invulnerable = abilities.mayfly;
        abilities.flying = type == GameType.SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = type != GameType.ADVENTURE && type != GameType.SPECTATOR;
    }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    @Override
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    /** The player uses an entity with a hand: the entity answers first. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand, Vec3 location) {
        InteractionResult canceled = standin.Hooks.entityInteract(this, hand, entity,
                new net.minecraft.world.phys.EntityHitResult(entity, location));
        // Only the entity is asked here. In Minecraft, when the entity does not consume the
        // action, the item in the hand also gets a turn on a living target, so an item used on a
        // mob gets no turn in this stub.
        return canceled != null ? canceled : entity.interact(this, hand, location);
    }
    public boolean isScoping() {
        return isUsingItem() && getUseItem().getUseAnimation() == net.minecraft.world.item.ItemUseAnimation.SPYGLASS;
    }

    // --- equipment through the inventory ---
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        int i = inventory.slotFor(slot);
        return i < 0 ? super.getItemBySlot(slot) : inventory.getItem(i);
    }
    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        int i = inventory.slotFor(slot);
        if (i < 0) super.setItemSlot(slot, stack); else inventory.setItem(i, stack);
    }
    /**
     * Every model part counts as shown here. Minecraft's Player instead checks the part against
     * the customisation flags the client sent, so a cape or sleeve the player hid answers false
     * there.
     */
    public boolean isModelPartShown(PlayerModelPart part) { return true; }

    // --- food, luck, xp ---
    public boolean canEat(boolean canAlwaysEat) { return abilities.invulnerable || canAlwaysEat || foodData.needsFood(); }
    public void causeFoodExhaustion(float exhaustion) { if (!abilities.invulnerable) foodData.addExhaustion(exhaustion); }
    public float getLuck() { return (float) getAttributeValue(Attributes.LUCK); }
    public void giveExperiencePoints(int points) {
        Integer changed = standin.Hooks.xpChange(this, points);
        if (changed == null) return;
        points = changed;
        experienceProgress += (float) points / getXpNeededForNextLevel();
        totalExperience = Math.max(0, totalExperience + points);
        while (experienceProgress < 0.0f) {
            float part = experienceProgress * getXpNeededForNextLevel();
            if (experienceLevel > 0) {
                giveExperienceLevels(-1);
                experienceProgress = 1.0f + part / getXpNeededForNextLevel();
            } else {
                giveExperienceLevels(-1);
                experienceProgress = 0.0f;
            }
        }
        while (experienceProgress >= 1.0f) {
            experienceProgress = (experienceProgress - 1.0f) * getXpNeededForNextLevel();
            giveExperienceLevels(1);
            experienceProgress /= getXpNeededForNextLevel();
        }
    }
    public void giveExperienceLevels(int levels) {
        // Levels change silently here, whereas Minecraft's Player plays the level-up sound when a
        // gain lands on a multiple of five.
        experienceLevel = Math.max(0, experienceLevel + levels);
        if (experienceLevel == 0) {
            experienceProgress = 0.0f;
            totalExperience = 0;
        }
    }
    public void awardStat(Stat<?> stat) { awardStat(stat, 1); }
    /**
     * Counts are summed into a map held on this object. Minecraft's Player leaves this body empty
     * and keeps stats only in the server player's stats counter.
     */
    public void awardStat(Stat<?> stat, int amount) { stats.merge(stat, amount, Integer::sum); }
    public void resetStat(Stat<?> stat) { stats.remove(stat); }
    public int getXpNeededForNextLevel() {
        if (experienceLevel >= 30) return 112 + (experienceLevel - 30) * 9;
        return experienceLevel >= 15 ? 37 + (experienceLevel - 15) * 5 : 7 + experienceLevel * 2;
    }

    // --- attacking and breaking ---
    public float getCurrentItemAttackStrengthDelay() { return (float) (20.0 / getAttributeValue(Attributes.ATTACK_SPEED)); }
    public float getAttackStrengthScale(float partialTick) {
        return Math.max(0f, Math.min(1f, (attackStrengthTicker + partialTick) / getCurrentItemAttackStrengthDelay()));
    }
    public void resetAttackStrengthTicker() { attackStrengthTicker = 0; }
    /** Hits an entity: it may take the hit its own way; else it is hurt by the attack damage, scaled by the charge. */
    public void attack(Entity target) {
        // The hit here is only the charge-scaled attack damage. Minecraft's attack also adds
        // critical hits, knockback, sweeping, enchantment damage and food exhaustion.
        if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
        float strength = getAttackStrengthScale(0.5f);
        resetAttackStrengthTicker();
        if (level() instanceof ServerLevel server) {
            target.hurtServer(server, damageSources().playerAttack(this),
                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * (0.2f + strength * strength * 0.8f));
        }
    }
    public float getDestroySpeed(BlockState state) {
        // Mining speed starts at 1 whatever the main hand holds, and it skips mining fatigue and
        // the mining-speed attributes. Minecraft starts from the held item's speed against the
        // block.
        float speed = 1.0f;
        if (hasEffect(MobEffects.HASTE)) speed *= 1.0f + (getEffect(MobEffects.HASTE).getAmplifier() + 1) * 0.2f;
        if (isInWater()) speed /= 5.0f;
        if (!onGround()) speed /= 5.0f;
        return standin.Hooks.breakSpeed(this, state, speed, null);
    }

    @Override
    public boolean hurtServer(ServerLevel level, net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (abilities.invulnerable && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurtServer(level, source, amount);
    }

    /** A dead player stays in the level until it respawns (from its client's death screen). */
    @Override
    protected void tickDeath() {
        deathTime++;
    }

    /** Players have no death loot table; their inventory stays with them in the stand-in. */
    @Override
    protected void dropFromLootTable(ServerLevel level, net.minecraft.world.damagesource.DamageSource source) {
    }

    // --- messages: no chat screen; what the player was shown is kept (chat lines in order, the last action-bar text) ---
    public final java.util.List<Component> chat = new java.util.ArrayList<>();
    public Component actionBar;
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) actionBar = message;
        else chat.add(message);
    }
    public void sendOverlayMessage(Component message) { displayClientMessage(message, true); }
    public void sendSystemMessage(Component message) { displayClientMessage(message, false); }

    // --- dropping ---
    public ItemEntity drop(ItemStack stack, boolean throwRandomly) { return drop(stack, throwRandomly, false); }
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, Prediction prediction) { return drop(stack, throwRandomly, false); }
    public ItemEntity drop(ItemStack stack, boolean throwRandomly, boolean retainOwnership) {
        if (stack.isEmpty() || !(level() instanceof ServerLevel server)) return null;
        ItemEntity item = new ItemEntity(server, getX(), getEyeY() - 0.3, getZ(), stack);
        item.setPickUpDelay(40);
        if (retainOwnership) item.setThrower(this);
        if (throwRandomly) {
            float f = random.nextFloat() * 0.5f, a = random.nextFloat() * (float) (Math.PI * 2);
            item.setDeltaMovement(-Math.sin(a) * f, 0.2, Math.cos(a) * f);
        } else {
            Vec3 look = getLookAngle();
            item.setDeltaMovement(look.x * 0.3, look.y * 0.3 + 0.1, look.z * 0.3);
        }
        server.addFreshEntity(item);
        return item;
    }

    // --- sleeping ---
    public int getSleepTimer() { return sleepCounter; }
    public void stopSleepInBed(boolean wakeImmediately, boolean updateLevel) {
        standin.Hooks.wakeUp(this, wakeImmediately, updateLevel);
        setPose(Pose.STANDING);
        if (isSleeping()) stopSleeping();
        sleepCounter = wakeImmediately ? 0 : 100;
    }

    // --- tick ---
    @Override
    public void tick() {
        if (!level().isClientSide() && isShiftKeyDown() && isPassenger()) { // a sneaking rider gets off
            stopRiding();
            setShiftKeyDown(false);
        }
        super.tick();
        if (isSleeping()) {
            if (sleepCounter < 100) sleepCounter++;
        } else if (sleepCounter > 0 && ++sleepCounter >= 110) {
            sleepCounter = 0;
        }
        // This tick does not tick the food data. Minecraft's Player ticks it here on the server,
        // which drives hunger, natural healing and starving.
        attackStrengthTicker++;
        inventory.tick();
        cooldowns.tick();
        if (level() instanceof ServerLevel server && !isSpectator() && isAlive()) {
            for (Entity e : server.getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0), Entity::isAlive)) {
                e.playerTouch(this);
            }
        }
        standin.Hooks.playerTickEnd(this);
    }

    /** The pickup animation of an item or orb collected; nothing is drawn in the stand-in. */
    public void take(Entity entity, int count) { }

    // --- saving ---
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        // The player's fields are nested in one compound under "Player", and each filled slot is
        // stored under its own "Slot" key. Minecraft keeps these fields at the entity's top level
        // and writes the inventory as one "Inventory" list.
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.putInt("XpLevel", experienceLevel);
        tag.putInt("XpTotal", totalExperience);
        tag.putFloat("XpP", experienceProgress);
        tag.putInt("FoodLevel", foodData.getFoodLevel());
        tag.putFloat("FoodSaturation", foodData.getSaturationLevel());
        tag.putInt("GameType", gameType.getId());
        tag.putInt("SelectedSlot", inventory.getSelectedSlot());
        output.store("Player", net.minecraft.nbt.CompoundTag.CODEC, tag);
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            ItemStack stack = inventory.getItem(i);
            if (!stack.isEmpty()) output.store("Slot" + i, ItemStack.CODEC, stack);
        }
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        input.read("Player", net.minecraft.nbt.CompoundTag.CODEC).ifPresent(tag -> {
            experienceLevel = tag.getIntOr("XpLevel", 0);
            totalExperience = tag.getIntOr("XpTotal", 0);
            experienceProgress = tag.getFloatOr("XpP", 0f);
            foodData.setFoodLevel(tag.getIntOr("FoodLevel", 20));
            foodData.setSaturation(tag.getFloatOr("FoodSaturation", 5f));
            int id = tag.getIntOr("GameType", 0);
            for (GameType type : GameType.values()) if (type.getId() == id) applyGameMode(type);
            inventory.setSelectedSlot(tag.getIntOr("SelectedSlot", 0));
        });
        inventory.clearContent();
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            int slot = i;
            input.read("Slot" + i, ItemStack.CODEC).ifPresent(stack -> inventory.setItem(slot, stack));
        }
    }

    public boolean canInteractWithBlock(BlockPos pos, double buffer) {
        double reach = getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE) + buffer;
        Vec3 eye = getEyePosition();
        double dx = Math.max(Math.max(pos.getX() - eye.x, eye.x - (pos.getX() + 1)), 0);
        double dy = Math.max(Math.max(pos.getY() - eye.y, eye.y - (pos.getY() + 1)), 0);
        double dz = Math.max(Math.max(pos.getZ() - eye.z, eye.z - (pos.getZ() + 1)), 0);
        return dx * dx + dy * dy + dz * dz < reach * reach;
    }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double buffer) { return canInteractWithBlock(pos, buffer); }
}
