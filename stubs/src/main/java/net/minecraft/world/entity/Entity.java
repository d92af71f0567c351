// Stand-in for Minecraft's Entity: written from this mod's calls, not the real class.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final EntityType<?> type;
    private Level level;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid;
    protected final RandomSource random = RandomSource.create();
    protected final SynchedEntityData entityData;
    public int tickCount;
    private double x, y, z;
    public double xo, yo, zo;
    private float yRot, xRot;
    public float yRotO, xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    public boolean horizontalCollision, verticalCollision;
    /** Set when the position/motion changed in a way the client must hear about at once. */
    public boolean needsSync;
    protected boolean hurtMarked;
    public double fallDistance;
    private RemovalReason removalReason;
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private CompoundTag persistentData;
    private Component customName;
    private boolean noGravity, invulnerable, invisible, shiftKeyDown;
    public boolean noPhysics;
    private int ticksFrozen;
    private int remainingFireTicks;
    private Pose pose = Pose.STANDING;
    private final InterpolationHandler interpolation;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = UUID.randomUUID();
        this.dimensions = type.getDimensions();
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        this.defineSynchedData(builder);
        this.entityData = builder.build();
        this.bb = dimensions.makeBoundingBox(0, 0, 0);
        this.interpolation = createInterpolationHandler();
    }

    protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

    protected abstract void readAdditionalSaveData(ValueInput input);

    protected abstract void addAdditionalSaveData(ValueOutput output);

    public abstract boolean hurtServer(ServerLevel level, DamageSource source, float amount);

    // --- identity ---
    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public RegistryAccess registryAccess() { return level.registryAccess(); }
    public MinecraftServer getServer() { return level.getServer(); }
    public RandomSource getRandom() { return random; }
    public SynchedEntityData getEntityData() { return entityData; }
    public DamageSources damageSources() { return level.damageSources(); }

    /** NeoForge's per-entity persistent compound, saved under "NeoForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) { return type.is(tag); }
    /** Game events feed vibration listeners; the stand-in has none. */
    public void gameEvent(net.minecraft.core.Holder<net.minecraft.world.level.gameevent.GameEvent> event) { }

    // --- names ---
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    /**
     * Returns the bare name; Minecraft's display name also applies team formatting and adds a
     * hover event and the UUID as insertion text.
     */
    public Component getDisplayName() { return getName(); }
    public Component getCustomName() { return customName; }
    public boolean hasCustomName() { return customName != null; }
    public void setCustomName(Component name) { this.customName = name; }

    // --- position and rotation ---
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public double getEyeY() { return y + getEyeHeight(); }
    public float getEyeHeight() { return dimensions.eyeHeight(); }
    public Vec3 position() { return new Vec3(x, y, z); }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public Vec3 getEyePosition(float partialTick) {
        double px = xo + (x - xo) * partialTick, py = yo + (y - yo) * partialTick, pz = zo + (z - zo) * partialTick;
        return new Vec3(px, py + getEyeHeight(), pz);
    }
    public Vec3 getPosition(float partialTick) {
        return new Vec3(xo + (x - xo) * partialTick, yo + (y - yo) * partialTick, zo + (z - zo) * partialTick);
    }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }
    public void setPos(Vec3 pos) { setPos(pos.x, pos.y, pos.z); }
    public void setOldPosAndRot() {
        xo = x; yo = y; zo = z;
        yRotO = yRot; xRotO = xRot;
    }
    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }
    public void snapTo(double x, double y, double z) { snapTo(x, y, z, yRot, xRot); }
    public void snapTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void moveTo(double x, double y, double z, float yRot, float xRot) { snapTo(x, y, z, yRot, xRot); }
    public void moveTo(Vec3 pos) { snapTo(pos.x, pos.y, pos.z); }
    public void teleportTo(double x, double y, double z) {
        if (vehicle != null) stopRiding();
        snapTo(x, y, z);
        needsSync = true;
    }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { if (Float.isFinite(yRot)) this.yRot = yRot; }
    public void setXRot(float xRot) { if (Float.isFinite(xRot)) this.xRot = Math.max(-90f, Math.min(90f, xRot)); }
    public float getYHeadRot() { return yRot; }
    public void setYHeadRot(float yHeadRot) { }
    public void setYBodyRot(float yBodyRot) { }
    public float getViewYRot(float partialTick) { return partialTick == 1f ? yRot : yRotO + (yRot - yRotO) * partialTick; }
    public float getViewXRot(float partialTick) { return partialTick == 1f ? xRot : xRotO + (xRot - xRotO) * partialTick; }
    public Vec3 getLookAngle() { return calculateViewVector(xRot, yRot); }
    public Vec3 getViewVector(float partialTick) { return calculateViewVector(getViewXRot(partialTick), getViewYRot(partialTick)); }
    protected final Vec3 calculateViewVector(float xRot, float yRot) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double c = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * c, -Math.sin(pitch), Math.cos(yaw) * c);
    }
    public Direction getDirection() { return Direction.fromYRot(yRot); }

    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }

    // --- size ---
    public AABB getBoundingBox() { return bb; }
    public EntityDimensions getDimensions(Pose pose) { return type.getDimensions(); }
    public void refreshDimensions() {
        this.dimensions = getDimensions(pose);
        this.bb = dimensions.makeBoundingBox(x, y, z);
    }
    public float getBbWidth() { return dimensions.width(); }
    public float getBbHeight() { return dimensions.height(); }
    public void setPose(Pose pose) { this.pose = pose; refreshDimensions(); }

    // --- motion ---
    public Vec3 getDeltaMovement() { return deltaMovement; }
    /** The movement the game knows of it: its delta movement (a server player's is its client's last move). */
    public Vec3 getKnownMovement() { return deltaMovement; }
    public void setDeltaMovement(Vec3 motion) { this.deltaMovement = motion; }
    public void setDeltaMovement(double x, double y, double z) { setDeltaMovement(new Vec3(x, y, z)); }
    public void push(double dx, double dy, double dz) {
        setDeltaMovement(deltaMovement.add(new Vec3(dx, dy, dz)));
        needsSync = true;
    }
    public boolean onGround() { return onGround; }
    public void setOnGround(boolean onGround) { this.onGround = onGround; }
    public boolean isNoGravity() { return noGravity; }
    public void setNoGravity(boolean noGravity) { this.noGravity = noGravity; }
    protected double getDefaultGravity() { return 0.0; }
    public final double getGravity() { return noGravity ? 0.0 : getDefaultGravity(); }
    protected void applyGravity() {
        double g = getGravity();
        if (g != 0) setDeltaMovement(deltaMovement.add(new Vec3(0, -g, 0)));
    }
    public void resetFallDistance() { fallDistance = 0; }
    /** Landing after a fall; living entities take damage. */
    public boolean causeFallDamage(double fallDistance, float multiplier, DamageSource source) { return false; }
    public void markHurt() { hurtMarked = true; }

    /** Moves by the given amount, stopping at block collision boxes, axis by axis (Y, X, Z). */
    public void move(MoverType type, Vec3 movement) {
        if (noPhysics) {
            setPos(x + movement.x, y + movement.y, z + movement.z);
            return;
        }
        // Unlike Minecraft, there is no step-up onto low blocks and no collision with entity
        // shapes or the world border. There are no landing or stepping block effects, and fall
        // damage always uses multiplier 1.
        AABB box = bb;
        double dy = movement.y, dx = movement.x, dz = movement.z;
        List<AABB> solids = collisionBoxes(expand(box, dx, dy, dz));
        dy = clipAxis(solids, box, 1, dy);
        box = offset(box, 0, dy, 0);
        dx = clipAxis(solids, box, 0, dx);
        box = offset(box, dx, 0, 0);
        dz = clipAxis(solids, box, 2, dz);
        box = offset(box, 0, 0, dz);
        horizontalCollision = dx != movement.x || dz != movement.z;
        verticalCollision = dy != movement.y;
        onGround = verticalCollision && movement.y < 0;
        setPos((box.minX + box.maxX) / 2, box.minY, (box.minZ + box.maxZ) / 2);
        if (onGround) {
            if (fallDistance > 0) causeFallDamage(fallDistance, 1.0f, damageSources().fall());
            resetFallDistance();
        } else if (dy < 0) {
            fallDistance -= dy;
        }
        if (verticalCollision || horizontalCollision) {
            setDeltaMovement(dx != movement.x ? 0 : deltaMovement.x, dy != movement.y ? 0 : deltaMovement.y,
                    dz != movement.z ? 0 : deltaMovement.z);
        }
    }

    private List<AABB> collisionBoxes(AABB area) {
        List<AABB> out = new ArrayList<>();
        int x0 = (int) Math.floor(area.minX) - 1, x1 = (int) Math.floor(area.maxX) + 1;
        int y0 = (int) Math.floor(area.minY) - 1, y1 = (int) Math.floor(area.maxY) + 1;
        int z0 = (int) Math.floor(area.minZ) - 1, z1 = (int) Math.floor(area.maxZ) + 1;
        for (int bx = x0; bx <= x1; bx++) {
            for (int by = y0; by <= y1; by++) {
                for (int bz = z0; bz <= z1; bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(level, pos);
                    if (shape.isEmpty()) continue;
                    for (AABB b : shape.toAabbs()) out.add(b.move(pos));
                }
            }
        }
        return out;
    }

    private static AABB expand(AABB b, double dx, double dy, double dz) {
        return new AABB(Math.min(b.minX, b.minX + dx), Math.min(b.minY, b.minY + dy), Math.min(b.minZ, b.minZ + dz),
                Math.max(b.maxX, b.maxX + dx), Math.max(b.maxY, b.maxY + dy), Math.max(b.maxZ, b.maxZ + dz));
    }

    private static AABB offset(AABB b, double dx, double dy, double dz) {
        return new AABB(b.minX + dx, b.minY + dy, b.minZ + dz, b.maxX + dx, b.maxY + dy, b.maxZ + dz);
    }

    /** Limits movement d along axis (0=x,1=y,2=z) so the box does not enter any solid. */
    private static double clipAxis(List<AABB> solids, AABB box, int axis, double d) {
        if (d == 0) return 0;
        final double eps = 1.0E-7;
        for (AABB s : solids) {
            boolean overlapX = s.maxX > box.minX + eps && s.minX < box.maxX - eps;
            boolean overlapY = s.maxY > box.minY + eps && s.minY < box.maxY - eps;
            boolean overlapZ = s.maxZ > box.minZ + eps && s.minZ < box.maxZ - eps;
            if (axis == 0 && overlapY && overlapZ) {
                if (d > 0 && s.minX >= box.maxX - eps) d = Math.min(d, s.minX - box.maxX);
                else if (d < 0 && s.maxX <= box.minX + eps) d = Math.max(d, s.maxX - box.minX);
            } else if (axis == 1 && overlapX && overlapZ) {
                if (d > 0 && s.minY >= box.maxY - eps) d = Math.min(d, s.minY - box.maxY);
                else if (d < 0 && s.maxY <= box.minY + eps) d = Math.max(d, s.maxY - box.minY);
            } else if (axis == 2 && overlapX && overlapY) {
                if (d > 0 && s.minZ >= box.maxZ - eps) d = Math.min(d, s.minZ - box.maxZ);
                else if (d < 0 && s.maxZ <= box.minZ + eps) d = Math.max(d, s.maxZ - box.minZ);
            }
        }
        return d;
    }

    // --- client sync hooks ---
    protected InterpolationHandler createInterpolationHandler() { return new InterpolationHandler(this); }
    /** A position update from the server: taken when the interpolation handler accepts it. */
    public void moveOrInterpolateTo(Vec3 pos, float yRot, float xRot) {
        if (interpolation.interpolateTo(new PositionPath(position(), pos), yRot, xRot, true)) {
            setPos(pos);
            setYRot(yRot);
            setXRot(xRot);
        }
    }
    public void lerpMotion(Vec3 movement) { setDeltaMovement(movement); }
    /** Client copy made from a spawn packet; the stand-in's network copies id, uuid and position before this. */
    public void recreateFromPacket(ClientboundAddEntityPacket packet) {
        setDeltaMovement(packet.getMovement());
        setOldPosAndRot();
    }
    public MoveSimulationType getMoveSimulationType() { return MoveSimulationType.SERVER; }
    public void handleEntityEvent(byte id) { }
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) { }
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Minecraft multiplies the size by 64 and by the entity view-distance scale, and does not
        // raise sizes under 1 to 1. Here that scale is left out.
        double size = Math.max(1.0, (bb.maxX - bb.minX + bb.maxY - bb.minY + bb.maxZ - bb.minZ) / 3.0) * 64.0;
        return distance < size * size;
    }
    protected MovementEmission getMovementEmission() { return MovementEmission.ALL; }

    // --- tick ---
    public void tick() { baseTick(); }

    public void baseTick() {
        setOldPosAndRot();
        tickCount++;
        // Fire here only counts down, with no burn damage; Minecraft's base tick also updates
        // fluid contact, lava, freezing and portal handling.
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (vehicle != null && vehicle.isRemoved()) stopRiding();
        if (vehicle != null) vehicle.positionRider(this);
        for (Entity passenger : List.copyOf(passengers)) positionRider(passenger);
    }

    // --- interaction ---
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) { return InteractionResult.PASS; }
    public boolean skipAttackInteraction(Entity attacker) { return false; }
    public void playerTouch(Player player) { }
    public boolean isPushable() { return false; }
    public boolean isPickable() { return false; }
    public float getPickRadius() { return 0.0f; }
    public boolean isAttackable() { return true; }
    public boolean isIgnoringBlockTriggers() { return false; }
    public boolean canUsePortal(boolean allowPassengers) { return !isPassenger() && (allowPassengers || passengers.isEmpty()); }
    public boolean canTeleport(Level from, Level to) { return true; }
    public boolean fireImmune() { return type.fireImmune(); }
    public boolean isSpectator() { return false; }
    public boolean isInvisible() { return invisible; }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isCrouching() { return pose == Pose.CROUCHING; }
    public int getTicksFrozen() { return ticksFrozen; }
    public void setTicksFrozen(int ticks) { this.ticksFrozen = ticks; }
    public void igniteForSeconds(float seconds) {
        int ticks = Math.round(seconds * 20);
        if (!fireImmune() && remainingFireTicks < ticks) remainingFireTicks = ticks;
    }
    public boolean isInWater() {
        // Checks only the fluid in the block holding the feet position and counts any non-lava
        // fluid; Minecraft uses a flag set each tick from water heights across the whole bounding
        // box.
        var fluid = level.getFluidState(blockPosition());
        return !fluid.isEmpty() && !fluid.is(FluidTags.LAVA);
    }
    public boolean isInLava() { return level.getFluidState(blockPosition()).is(FluidTags.LAVA); }
    public boolean isInvulnerableToBase(DamageSource source) {
        // Unlike Minecraft, fire damage to fire-immune entities and fall damage to fall-immune
        // types are not refused here.
        return isRemoved() || invulnerable && !source.isCreativePlayer() && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY);
    }
    /** Damage from anywhere: handled only on the server side. */
    public final boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }
    public boolean hurt(DamageSource source, float amount) { return hurtOrSimulate(source, amount); }
    public void playSound(SoundEvent sound, float volume, float pitch) {
        // Always plays with the neutral source; Minecraft skips silent entities and uses the
        // entity's own sound source.
        level.playSound(null, x, y, z, sound, net.minecraft.sounds.SoundSource.NEUTRAL, volume, pitch);
    }
    public void playSound(SoundEvent sound) { playSound(sound, 1.0f, 1.0f); }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) { return spawnAtLocation(level, stack, 0.0f); }
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
        return item;
    }

    // --- removal ---
    public boolean isRemoved() { return removalReason != null; }
    public void remove(RemovalReason reason) { setRemoved(reason); }
    public void setRemoved(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        if (reason.shouldDestroy()) {
            ejectPassengers();
            stopRiding();
        }
    }
    public void discard() { remove(RemovalReason.DISCARDED); }
    public boolean isAlive() { return !isRemoved(); }
    public boolean shouldBeSaved() { return (removalReason == null || !removalReason.shouldSave()) && !isPassenger(); }

    // --- riding ---
    public boolean startRiding(Entity vehicle) { return startRiding(vehicle, false, true); }
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        // Unlike Minecraft, nothing refuses a vehicle that is riding this entity, directly or
        // through a chain.
        if (vehicle == this.vehicle) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (isPassenger()) stopRiding();
        setPose(Pose.STANDING);
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        vehicle.positionRider(this);
        return true;
    }
    public void stopRiding() {
        Entity old = vehicle;
        if (old != null) {
            vehicle = null;
            old.removePassenger(this);
        }
    }
    public void ejectPassengers() {
        for (int i = passengers.size() - 1; i >= 0; i--) passengers.get(i).stopRiding();
    }
    protected void addPassenger(Entity passenger) { passengers.add(passenger); }
    protected void removePassenger(Entity passenger) { passengers.remove(passenger); }
    protected boolean canAddPassenger(Entity passenger) { return passengers.isEmpty(); }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public Entity getFirstPassenger() { return passengers.isEmpty() ? null : passengers.get(0); }
    public boolean hasPassenger(Entity entity) { return passengers.contains(entity); }
    public boolean isVehicle() { return !passengers.isEmpty(); }
    public boolean isPassenger() { return vehicle != null; }
    public Entity getVehicle() { return vehicle; }
    public Entity getRootVehicle() { return vehicle == null ? this : vehicle.getRootVehicle(); }
    public void onPassengerTurned(Entity passenger) { }
    public void positionRider(Entity passenger) { positionRider(passenger, Entity::setPos); }
    protected void positionRider(Entity passenger, MoveFunction move) {
        if (!hasPassenger(passenger)) return;
        Vec3 at = getPassengerRidingPosition(passenger);
        Vec3 off = passenger.getVehicleAttachmentPoint(this);
        move.accept(passenger, at.x - off.x, at.y - off.y, at.z - off.z);
    }
    public Vec3 getPassengerRidingPosition(Entity passenger) {
        Vec3 p = getPassengerAttachmentPoint(passenger, dimensions, 1.0f);
        return new Vec3(x + p.x, y + p.y, z + p.z);
    }
    protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float partialTick) {
        return new Vec3(0, dimensions.height(), 0);
    }
    public Vec3 getVehicleAttachmentPoint(Entity vehicle) { return Vec3.ZERO; }
    public Vec3 getDismountLocationForPassenger(LivingEntity passenger) { return new Vec3(x, bb.maxY, z); }

    // --- saving ---
    public boolean save(ValueOutput output) {
        if (!shouldBeSaved()) return false;
        output.store("id", net.minecraft.resources.Identifier.CODEC, EntityType.getKey(type));
        saveWithoutId(output);
        return true;
    }

    public void saveWithoutId(ValueOutput output) {
        CompoundTag base = new CompoundTag();
        // The layout is the stub's own: Minecraft writes Pos, Motion and Rotation lists and its
        // other fields at the top level, not nested under Entity. It also saves custom name, fall
        // distance and passengers.
        base.putDouble("X", x);
        base.putDouble("Y", y);
        base.putDouble("Z", z);
        base.putDouble("MX", deltaMovement.x);
        base.putDouble("MY", deltaMovement.y);
        base.putDouble("MZ", deltaMovement.z);
        base.putFloat("YRot", yRot);
        base.putFloat("XRot", xRot);
        base.putBoolean("OnGround", onGround);
        base.putBoolean("NoGravity", noGravity);
        base.putBoolean("Invulnerable", invulnerable);
        base.putInt("Fire", remainingFireTicks);
        base.putInt("TicksFrozen", ticksFrozen);
        base.store("UUID", UUIDUtil.CODEC, uuid);
        output.store("Entity", CompoundTag.CODEC, base);
        if (persistentData != null) output.store("NeoForgeData", CompoundTag.CODEC, persistentData.copy());
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        input.read("Entity", CompoundTag.CODEC).ifPresent(base -> {
            snapTo(base.getDoubleOr("X", 0), base.getDoubleOr("Y", 0), base.getDoubleOr("Z", 0),
                    base.getFloatOr("YRot", 0), base.getFloatOr("XRot", 0));
            setDeltaMovement(base.getDoubleOr("MX", 0), base.getDoubleOr("MY", 0), base.getDoubleOr("MZ", 0));
            onGround = base.getBooleanOr("OnGround", false);
            noGravity = base.getBooleanOr("NoGravity", false);
            invulnerable = base.getBooleanOr("Invulnerable", false);
            remainingFireTicks = base.getIntOr("Fire", 0);
            ticksFrozen = base.getIntOr("TicksFrozen", 0);
            base.read("UUID", UUIDUtil.CODEC).ifPresent(u -> uuid = u);
        });
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> persistentData = tag);
        readAdditionalSaveData(input);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + " @ " + String.format("%.2f, %.2f, %.2f", x, y, z) + "]";
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() { return destroy; }
        public boolean shouldSave() { return save; }
    }

    public enum MovementEmission {
        NONE, SOUNDS, EVENTS, ALL
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }
}
