/*
 * Simulates a thrown spinning top as an entity with three one-way states: thrown flight, standing
 * spin and fallen. The static factories set the item, velocity, spin rate and starting state.
 * After that, tick dispatches by state: flight is integrated identically on server and client,
 * while spin and fallen physics run only on the server. The server publishes omega, tilt, psi,
 * state and sleeping through synched data, which the client turns into render angles. Shared
 * fields carry the skid and wander velocities, perch height, fall tracking and snap bookkeeping.
 * Snap input from snap() is applied at once, or held in pendingSnap until land() runs. Clashes,
 * sleep, falling over and removal are reported to Koma's static hooks.
 */
package com.melrodex.koma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.network.PopPayload;
import com.melrodex.platform.extensions.ILevelLeaveAware;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.registry.ModTags;
import com.melrodex.util.NbtCompat;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.util.Prediction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoveSimulationType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PositionPath;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class KomaEntity extends Entity implements ILevelLeaveAware {

	/** {@link #state} の遷移は一方通行である。 */
	public enum State {
		/** 投擲飛行中。重力と抗力だけを受ける。 */
		FLYING,
		/** 地面に立っており回転、ぐらつき、摩擦を持つ。 */
		SPINNING,
		/** 倒れており、もう立ち上がることはない。 */
		FALLEN
	}

	/** 1 tick あたりの時間 (秒)。 */
	static final float DT = 0.05F;
	/** 回転の上限。 */
	public static final float OMEGA_MAX = 150F;
	/** これを下回ると傾きが増えていく回転数。 */
	public static final float OMEGA_CRIT = 30F;
	/** 回転摩擦の係数。 */
	static final float TIP_FRICTION = 2F;
	/** 空気抵抗。 */
	static final float AIR = .01F;
	/** 立ち直りの強さ。 */
	static final float RISE = .5F;
	static final float PRECESSION = 160F;
	/** 傾きによるふらつき移動の強さ。 */
	static final float WANDER = 4F;
	/** 滑走の減衰定数 (1/秒)。 */
	static final float SKID_DAMP = 2.5F;

	/** 倒れたときの傾き (傾きの上限)。 */
	public static final float REST_TILT = KomaShape.REST_TILT;
	/** 当たり判定半径。 */
	public static final float RADIUS = .21F;
	/** 1 tick あたりの重力加速度。 */
	static final double GRAVITY = .045;
	/** 空中での速度減衰。 */
	static final double DRAG = .99;
	/** 鉄のこまの質量比。 */
	static final float IRON_MASS = 1.6F;
	/** 着地後にスナップを受け付ける tick 数。 */
	static final int SNAP_WINDOW = 16;

	/** FX イベント。ペイロードなしで足りるもの。 */
	public static final byte EVENT_LAND = 70;
	/**
	 * Each id is sent with broadcastEntityEvent on the server and matched in handleEntityEvent on
	 * the client. An id equal to one the base entity uses would be caught by that switch instead
	 * of reaching super.
	 */
	public static final byte EVENT_CLASH = 71;
	public static final byte EVENT_CLASH_IRON = 72;
	public static final byte EVENT_TOPPLE = 73;
	public static final byte EVENT_SNAP_PERFECT = 74;
	public static final byte EVENT_SNAP_GOOD = 75;
	public static final byte EVENT_WALL = 76;

	/**
	 * The synched fields are written on the server and read on both sides. On the client they
	 * drive rendering and the flight-interpolation decisions.
	 */
	private static final EntityDataAccessor<ItemStack> DATA_ITEM =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final EntityDataAccessor<Float> DATA_OMEGA =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_TILT =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.FLOAT);
	private static final EntityDataAccessor<Float> DATA_PSI =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.FLOAT);
	/**
	 * Holds the State ordinal as a byte. state() clamps it to 0..2 when reading.
	 */
	private static final EntityDataAccessor<Byte> DATA_STATE =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.BYTE);
	/** まっすぐ立って眠っていること。 */
	private static final EntityDataAccessor<Boolean> DATA_SLEEPING =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.BOOLEAN);
	/** 投げた者の entity id。-1 はなし。 */
	private static final EntityDataAccessor<Integer> DATA_THROWER =
			SynchedEntityData.defineId(KomaEntity.class, EntityDataSerializers.INT);

	/** 投げた者。 */
	@Nullable UUID owner;
	/** 子どもが投げたこま。拾えず、保存されない。 */
	boolean childTop;
	/** 投げた子ども。 */
	@Nullable UUID child;

	@Nullable UUID rival;
	@Nullable UUID challenger;
	int challengeTicks;
	boolean won;

	/** 滑走速度。摩擦で指数減衰する。 */
	double skidX;
	double skidZ;
	/** 傾きによるふらつき速度。 */
	private double wanderX;
	private double wanderZ;
	/** 鉛直速度。 */
	private double fallSpeed;
	/** 乗っている足場の上面 y。NaN = なし。 */
	double perchY = Double.NaN;
	/** 落ち始めた高さ。NaN = 落下していない。 */
	private float fallFrom = Float.NaN;
	/** 着地した tick。 */
	int landTick = Integer.MIN_VALUE / 2;
	/** スナップ判定済み。 */
	private boolean snapped;
	/** 飛行中に受けたスナップ。着地した瞬間に適用する。 */
	@Nullable private Integer pendingSnap;
	/** 眠り続けている tick 数。 */
	int sleepTicks;
	/** 倒れて止まってからの tick 数。 */
	private int restTicks;
	/** FALLEN で残っているロール速度 (rad/tick)。 */
	private float rollSpeed;
	/** 連続衝突防止。 */
	private int clashCooldown;
	/** ぐらつき音の間隔カウンタ。 */
	private int rattleTicks;
	/** 最後に叩かれた tick (連打に最低間隔を置く)。 */
	private int lastPunch = Integer.MIN_VALUE / 2;
	@Nullable UUID matchChild;

	// === クライアント描画用フィールド ===

	/** 模様の回転角 (rad)。 */
	public double spinAngle;
	/**
	 * The prev* copies hold last tick's values so the renderer can blend between ticks. Only
	 * tickClientAngles updates them.
	 */
	public double prevSpinAngle;
	public float renderPsi;
	public float prevRenderPsi;
	public float renderTilt;
	public float prevRenderTilt;
	/** クライアントで着地した tick。-1 = 未着地。 */
	public int clientLandTick = -1;

	public KomaEntity(EntityType<? extends KomaEntity> type, Level level) {
		super(type, level);
	}

	/** 位置の補間は、飛行中でクライアントがまだ着地していないときだけ受け入れる。 */
	@Override
	protected InterpolationHandler createInterpolationHandler() {
		return new InterpolationHandler.NoOpInterpolationHandler() {
			@Override
			public boolean interpolateTo(PositionPath position, float yRot, float xRot, boolean hasRotation) {
				// clientLandTick is set only by tickFlight on the client. Once the client's own
				// trajectory has touched down, no further positions are accepted while the synced
				// state still reads FLYING.
				return state() == State.FLYING && clientLandTick < 0;
			}
		};
	}

	/** 飛行中はクライアントが自分で軌道を計算するので、サーバーの速度を受け取らない。 */
	@Override
	public void lerpMotion(Vec3 movement) {
		// Once the state is SPINNING or FALLEN, velocity updates pass through to the base
		// behaviour.
		if (state() != State.FLYING) {
			super.lerpMotion(movement);
		}
	}

	/** 飛行中に生成されたときは速度を捨てる。 */
	@Override
	public void recreateFromPacket(ClientboundAddEntityPacket packet) {
		super.recreateFromPacket(packet);
		if (state() == State.FLYING) {
			setDeltaMovement(Vec3.ZERO);
		}
	}

	// === 生成 ===

	/** プレイヤーがこまを投げる。wind = 0〜1 (チャージ度)。 */
	public static KomaEntity launch(ServerLevel level, LivingEntity thrower, ItemStack stack, float wind) {
		KomaEntity top = new KomaEntity(ModEntities.KOMA.get(), level);
		top.setItem(stack.copyWithCount(1));
		Vec3 look = thrower.getLookAngle();
		Vec3 flat = flat(thrower);
		// Horizontal speed grows with wind: 0.26 blocks/tick at wind 0 and 0.50 at wind 1.
		double h = .26 + .24 * wind;
		// Looking level (look.y = 0) gives 0.1 upward. Looking 45° up gives about 0.49, which the
		// clamp cuts to 0.30.
		double vy = Mth.clamp(look.y * .55 + .1, -.45, .30);
		Vec3 start = thrower.getEyePosition().add(flat.scale(.45)).add(0, -.4, 0);
		top.setPos(start);
		// The first spot is 0.45 ahead of and 0.4 below the eyes. When the top's box would overlap
		// blocks there, a spot 0.2 ahead at knee height is used instead.
		if (!level.noCollision(top)) {
			// 壁際で投げた → 足元寄りに置き直す
			top.setPos(thrower.position().add(flat.scale(.2)).add(0, .6, 0));
		}
		top.setDeltaMovement(flat.scale(h).add(0, vy, 0));
		// Spin starts at 45 for wind 0 and 100 for wind 1.
		top.setOmega(45F + 55F * wind);
		top.owner = thrower.getUUID();
		// The network id lets thrower() resolve the entity on the client. The UUID in owner is
		// what snap() and land() check on the server.
		top.entityData.set(DATA_THROWER, thrower.getId());
		top.setState(State.FLYING);
		level.addFreshEntity(top);
		level.playSound(null, start.x, start.y, start.z, ModSounds.KOMA_THROW.get(), SoundSource.PLAYERS,
				.8F, .9F + .2F * wind);
		return top;
	}

	/** こまを手で回して、地面に直接立たせる。 */
	public static KomaEntity twirl(ServerLevel level, Player player, ItemStack stack) {
		KomaEntity top = new KomaEntity(ModEntities.KOMA.get(), level);
		top.setItem(stack.copyWithCount(1));
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getLookAngle();
		// 視線の先 3 ブロック以内の上向きの面を探す。
		BlockHitResult hit = level.clip(new ClipContext(eye, eye.add(look.scale(3)),
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
		Vec3 at;
		// Only an upward-facing block face is accepted as a standing spot.
		if (hit.getType() == HitResult.Type.BLOCK && hit.getDirection() == Direction.UP) {
			at = hit.getLocation();
		} else {
			// 見つからなければ足元の少し前に置く (壁があれば手前まで)。
			Vec3 feet = player.position().add(0, .25, 0);
			Vec3 want = feet.add(flat(player).scale(.9));
			BlockHitResult wall = level.clip(new ClipContext(feet, want, ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, player));
			// When the ground-level probe hits a wall, the top is placed 0.25 back from the hit
			// point toward the player.
			at = wall.getType() == HitResult.Type.MISS ? want
					: wall.getLocation().subtract(flat(player).scale(.25));
		}
		top.setPos(at);
		top.owner = player.getUUID();
		// Omega starts in [26, 34) against an OMEGA_CRIT of 30. Roughly half of hand-twirled tops
		// start below critical, so their tilt grows from the first tick.
		top.setOmega(26F + level.getRandom().nextFloat() * 8F);
		top.setTilt(.10F);
		top.setPsi(level.getRandom().nextFloat() * (float) Math.PI * 2);
		top.setState(State.SPINNING);
		top.landTick = -32; // スナップ受付の外
		// Marking the top as snapped makes snap() return at once, so a twirled top gets no snap
		// bonus.
		top.snapped = true;
		level.addFreshEntity(top);
		level.playSound(null, at.x, at.y, at.z, ModSounds.KOMA_TWIRL.get(), SoundSource.PLAYERS, .7F, 1F);
		return top;
	}

	/** 足元から軽く放る。 */
	public static KomaEntity toss(ServerLevel level, LivingEntity from, ItemStack stack, float omega) {
		Vec3 start = from.getEyePosition().add(flat(from).scale(.5)).add(0, -.45, 0);
		// The top starts half a block ahead of the eyes and 0.45 below them, moving 0.16 forward
		// and 0.12 up. The thrower is passed as owner, so drop() can fall back to the thrower's
		// position.
		return drop(level, start, flat(from).scale(.16).add(0, .12, 0), stack, omega, from);
	}

	/** 指定位置から指定速度で飛ぶこまを出す。 */
	public static KomaEntity drop(ServerLevel level, Vec3 start, Vec3 velocity, ItemStack stack, float omega, @Nullable LivingEntity owner) {
		KomaEntity top = new KomaEntity(ModEntities.KOMA.get(), level);
		top.setItem(stack.copyWithCount(1));
		top.setPos(start);
		// The fallback position is used only when an owner is given. Without one, a top spawned
		// inside blocks stays where it was put.
		if (owner != null && !level.noCollision(top)) {
			top.setPos(owner.position().add(0, .5, 0));
		}
		top.setDeltaMovement(velocity);
		top.setOmega(omega);
		top.owner = owner == null ? null : owner.getUUID();
		top.snapped = true;
		top.setState(State.FLYING);
		level.addFreshEntity(top);
		return top;
	}

	/** 地面に立って回っている状態のこまを置く。 */
	public static KomaEntity spinning(ServerLevel level, Vec3 at, ItemStack stack, float omega, float tilt) {
		// The top starts directly in SPINNING without going through land(). It gets no skid, no
		// landing sound, no pending snap and no advancement.
		KomaEntity top = new KomaEntity(ModEntities.KOMA.get(), level);
		top.setItem(stack.copyWithCount(1));
		top.setPos(at);
		top.setOmega(omega);
		top.setTilt(tilt);
		top.setPsi(level.getRandom().nextFloat() * (float) Math.PI * 2);
		top.setState(State.SPINNING);
		top.landTick = -32; // スナップ受付の外
		top.snapped = true;
		level.addFreshEntity(top);
		return top;
	}

	/** 子どもが的に向かってこまを投げる。 */
	static KomaEntity childThrow(ServerLevel level, LivingEntity kid, Vec3 target, KomaPaint paint) {
		KomaEntity top = new KomaEntity(ModEntities.KOMA.get(), level);
		ItemStack stack = new ItemStack(ModItems.KOMA.get());
		stack.set(ModDataComponents.KOMA.get(), paint);
		top.setItem(stack);
		top.childTop = true;
		top.child = kid.getUUID();
		top.owner = kid.getUUID();
		Vec3 start = kid.position().add(0, kid.getBbHeight() * .8, 0);
		// 的のど真ん中ではなく、投げる側の手前に少しずらし、ばらつきを加える。
		Vec3 aim = target.add(start.subtract(target).multiply(1, 0, 1).normalize().scale(.35))
				.add((level.getRandom().nextDouble() - .5) * .4, 0, (level.getRandom().nextDouble() - .5) * .4);
		// n tick 後にちょうど狙いに届く初速を、重力込みで解く。
		int n = 10;
		Vec3 d = aim.subtract(start);
		top.setPos(start);
		// tickFlight subtracts GRAVITY from the velocity before each move. The height after n
		// ticks is therefore n*vy − G*n(n+1)/2, and solving for vy gives this. With n = 10 and G =
		// 0.045, the gravity term is 2.475, so a level throw gets vy ≈ 0.2475. DRAG is not in the
		// solve: at 0.99 per tick, the ten-tick horizontal travel is about 9.47/10 of d.
		top.setDeltaMovement(d.x / n, (d.y + GRAVITY * n * (n + 1) / 2) / n, d.z / n);
		// Child throws spin at 75–115, above most player throws at low wind.
		top.setOmega(75F + level.getRandom().nextFloat() * 40F);
		top.entityData.set(DATA_THROWER, kid.getId());
		top.setState(State.FLYING);
		level.addFreshEntity(top);
		level.playSound(null, start.x, start.y, start.z, ModSounds.KOMA_THROW.get(), SoundSource.NEUTRAL, .7F, 1.15F);
		return top;
	}

	/** 視線を水平面に投影した単位ベクトル (真上・真下を見ているときは向きから作る)。 */
	private static Vec3 flat(Entity e) {
		Vec3 v = e.getLookAngle();
		Vec3 f = new Vec3(v.x, 0, v.z);
		// When looking almost straight up or down, the horizontal part is too short to normalize.
		// The yaw then gives the forward vector (−sin, 0, cos).
		if (f.lengthSqr() < 1.0E-6) {
			float yaw = e.getYRot() * Mth.DEG_TO_RAD;
			return new Vec3(-Mth.sin(yaw), 0, Mth.cos(yaw));
		}
		return f.normalize();
	}

	// === データ同期 ===

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		// The default is a plain top item, so getItem() returns a koma even before setItem runs.
		builder.define(DATA_ITEM, new ItemStack(ModItems.KOMA.get()));
		builder.define(DATA_OMEGA, 0F);
		builder.define(DATA_TILT, 0F);
		builder.define(DATA_PSI, 0F);
		builder.define(DATA_STATE, (byte) State.FLYING.ordinal());
		builder.define(DATA_SLEEPING, false);
		builder.define(DATA_THROWER, -1);
	}

	public ItemStack getItem() {
		return entityData.get(DATA_ITEM);
	}

	public void setItem(ItemStack stack) {
		entityData.set(DATA_ITEM, stack);
	}

	public KomaPaint paint() {
		return getItem().getOrDefault(ModDataComponents.KOMA.get(), KomaPaint.DEFAULT);
	}

	public float omega() {
		return entityData.get(DATA_OMEGA);
	}

	void setOmega(float omega) {
		// Every omega write clamps to [0, 150], so friction that would drive omega negative leaves
		// it at 0.
		entityData.set(DATA_OMEGA, Mth.clamp(omega, 0, OMEGA_MAX));
	}

	public float tilt() {
		return entityData.get(DATA_TILT);
	}

	void setTilt(float tilt) {
		// 上限は REST_TILT。
		entityData.set(DATA_TILT, Mth.clamp(tilt, 0, REST_TILT));
	}

	public float psi() {
		return entityData.get(DATA_PSI);
	}

	void setPsi(float psi) {
		// Wraps the angle into about (−π, π] by going through degrees. For example, 4 rad is
		// 229.2°, which becomes −130.8°, about −2.283 rad.
		entityData.set(DATA_PSI, Mth.wrapDegrees(psi * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD);
	}

	public State state() {
		return State.values()[Mth.clamp(entityData.get(DATA_STATE), 0, 2)];
	}

	void setState(State state) {
		entityData.set(DATA_STATE, (byte) state.ordinal());
	}

	/** こまが眠っているか (同期済み)。 */
	public boolean isSleeping() {
		return entityData.get(DATA_SLEEPING);
	}

	/** サーバー側で眠り続けている tick 数。 */
	public int sleepTicks() {
		return sleepTicks;
	}

	public boolean isSpinning() {
		return state() == State.SPINNING;
	}

	@Nullable
	public Entity thrower() {
		int id = entityData.get(DATA_THROWER);
		// Works on both sides through the network id. Returns null when no thrower was recorded or
		// the entity is not loaded in this level.
		return id < 0 ? null : level().getEntity(id);
	}

	public boolean isChildTop() {
		return childTop;
	}

	@Nullable
	public UUID owner() {
		return owner;
	}

	/** 鉄のこまは重い。 */
	float mass() {
		// The mass divides clash impulses and penalties, so an iron top loses 1/1.6 as much per
		// hit.
		return paint().iron() ? IRON_MASS : 1F;
	}

	@Override
	public MoveSimulationType getMoveSimulationType() {
		return MoveSimulationType.SERVER_AND_CLIENT;
	}

	// === ティック ===

	@Override
	public void tick() {
		// The removal check runs before and after the state handlers. Those handlers can discard
		// the top (timeout, child top at rest), and nothing after that should touch it.
		super.tick();
		if (isRemoved()) {
			return;
		}
		switch (state()) {
			case FLYING -> tickFlight();
			case SPINNING -> {
				if (!level().isClientSide()) {
					tickSpin((ServerLevel) level());
				}
			}
			case FALLEN -> {
				if (!level().isClientSide()) {
					tickFallen((ServerLevel) level());
				}
			}
		}
		if (isRemoved()) {
			return;
		}
		// The client only advances its render angles. The server checks for water or lava after
		// physics, so a top that moved into fluid this tick is removed now.
		if (level().isClientSide()) {
			tickClientAngles();
		} else if ((isInWater() || isInLava()) && isAlive()) {
			washedAway();
		}
	}

	/** 飛行中。サーバーとクライアントの両方で同じ軌道を計算する。 */
	private void tickFlight() {
		if (level().isClientSide() && clientLandTick >= 0) {
			return; // 着地後はサーバーからの状態変化を待つ
		}
		// Drag is applied before gravity, in the same order predictLanding uses, so the snap
		// prediction follows the same path.
		Vec3 before = getDeltaMovement().scale(DRAG).add(0, -GRAVITY, 0);
		setDeltaMovement(before);
		move(MoverType.SELF, before);
		// On a wall hit, move() leaves the blocked axis at zero. That axis is replaced by −35% of
		// the pre-move speed, so 0.4 becomes −0.14.
		if (horizontalCollision) {
			// 壁に軽く弾かれる。
			Vec3 after = getDeltaMovement();
			setDeltaMovement(
					after.x == 0 ? -before.x * .35 : after.x,
					after.y,
					after.z == 0 ? -before.z * .35 : after.z);
		}
		// Landing counts when the top is on the ground, or when it hit something while moving
		// down. The client only records the tick and freezes, while the server switches the state
		// in land().
		if (onGround() || (verticalCollision && before.y < 0)) {
			if (level().isClientSide()) {
				clientLandTick = tickCount;
			} else {
				land((ServerLevel) level());
			}
		} else if (!level().isClientSide() && (tickCount > 200 || getY() < level().getMinY() - 16)) {
			if (childTop) {
				discard();
			} else {
				dropAsItem();
			}
		}
	}

	private void land(ServerLevel level) {
		Vec3 v = getDeltaMovement();
		setState(State.SPINNING);
		landTick = tickCount;
		// Keeps 32% of the horizontal landing speed as skid. Velocity is then zeroed, because spin
		// physics moves the top through skid, wander and fallSpeed instead of deltaMovement.
		skidX = v.x * 0.32;
		skidZ = v.z * 0.32;
		setDeltaMovement(Vec3.ZERO);
		// 速く着地するほど傾いて立つ。
		float speed = (float) Math.sqrt(v.x * v.x + v.z * v.z);
		// A landing speed of 0.5 gives 0.06 + 0.225 = 0.285, under the 0.3 cap. Random noise then
		// adds up to 0.06 more, and a standing drop lands at 0.06–0.12.
		setTilt(Mth.clamp(0.06F + speed * 0.45F, 0.06F, .3F) + random.nextFloat() * 0.06F);
		// Psi starts along the travel direction, which is also the direction (cos psi, sin psi) a
		// perched top later falls off toward.
		setPsi((float) Math.atan2(v.z, v.x));
		level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS,
				.8F, .9F + random.nextFloat() * .2F);
		level.broadcastEntityEvent(this, EVENT_LAND);
		// 飛行中に受けたスナップを適用する。
		if (pendingSnap != null) {
			int offset = pendingSnap;
			pendingSnap = null;
			applySnap(level, offset);
		}
		// Only a non-child top whose owner is an online player grants the advancement.
		if (!childTop && owner != null && (Object) level.getPlayerByUUID(owner) instanceof ServerPlayer player) {
			ModAdvancements.grant(player, "koma");
		}
	}

	private void tickSpin(ServerLevel level) {
		float omega = omega();
		float tilt = tilt();
		float psi = psi();

		// k comes from surface() and scales spin loss, righting strength and skid damping alike.
		BlockState floor = level.getBlockState(floorPos());
		float k = surface(floor);
		boolean iron = paint().iron();

		// --- 角速度 ---
		// 鉄のこまは摩擦による減速が緩い。
		omega -= DT * (TIP_FRICTION * k * (1F + 2.5F * tilt) + AIR * omega) / (iron ? 1.15F : 1F);
		// --- 傾き ---
		// OMEGA_CRIT より速ければ立ち直り、遅ければ倒れていく。
		if (omega > OMEGA_CRIT) {
			// With omega 60, k = 1 and tilt 0.2, the tilt drops by 0.05 × 0.5 × 1 × 1 × 0.215 ≈
			// 0.0054 per tick.
			tilt -= DT * RISE * Math.min(1.5F, k) * (omega - OMEGA_CRIT) / OMEGA_CRIT * (tilt + 0.015F);
		} else {
			// Below critical, tilt grows faster the more it leans. At tilt 0.2 it gains 0.0355 per
			// tick.
			tilt += DT * (.35F + 1.8F * tilt);
		}
		// Only the lower bound is applied here. The REST_TILT cap comes from setTilt at the
		// write-back.
		tilt = Math.max(0, tilt);
		// --- 移動 ---
		// 1. 傾きの向き (psi) は遅いほど速く回る。
		psi += 8F / Math.max(omega, 8F);
		// 2. 傾きに比例したふらつき。
		double lean = WANDER * tilt * Math.min(omega / 60F, 1.5F) * DT;
		// The drift direction (−sin psi, cos psi) is perpendicular to the lean direction (cos psi,
		// sin psi), so a leaning top circles instead of running straight.
		wanderX = -Mth.sin(psi) * lean;
		wanderZ = Mth.cos(psi) * lean;
		// 3. 滑走は摩擦で減衰する。
		double damp = Math.exp(-SKID_DAMP * DT * Math.max(0.35F, k));
		skidX *= damp;
		skidZ *= damp;

		// --- 足場 ---
		boolean perched = !Double.isNaN(perchY);
		// The top falls off its perch when tilt exceeds 0.15 or the block under perchY is gone. It
		// is nudged 0.36 along the lean and given a small outward skid.
		if (perched && (tilt > .15F || !postStillThere())) {
			// 傾きすぎたか足場が消えた → 傾きの向きへ落とす。
			Vec3 off = new Vec3(Mth.cos(psi), 0, Mth.sin(psi));
			perchY = Double.NaN;
			perched = false;
			move(MoverType.SELF, off.scale(0.36));
			skidX = off.x * 0.04;
			skidZ = off.z * 0.04;
		}

		// --- スライムブロックで跳ねる ---
		if (floor.is(Blocks.SLIME_BLOCK) && onGround() && tickCount % 9 == 0) {
			fallSpeed = 0.12;
		}

		// Gravity builds up only when not perched. A perched top is pinned to perchY each tick
		// instead.
		if (!perched) {
			fallSpeed -= GRAVITY;
		}
		Vec3 want = perched ? Vec3.ZERO : new Vec3(skidX + wanderX, fallSpeed, skidZ + wanderZ);

		Vec3 from = position();
		if (perched) {
			// 足場の上では動かずに固定する。
			wanderZ = 0;
			wanderX = 0;
			skidZ = 0;
			skidX = 0;
			setPos(getX(), perchY, getZ());
		} else {
			move(MoverType.SELF, want);
		}
		Vec3 moved = position().subtract(from);

		// --- 壁に当たったら跳ね返る ---
		if (horizontalCollision && !perched) {
			// An axis counts as blocked when the top moved less than half the intended distance on
			// it. The wander part is folded into the reversed skid at half strength, because
			// wander is recomputed each tick.
			boolean bx = Math.abs(moved.x) < Math.abs(want.x) * 0.5;
			boolean bz = Math.abs(moved.z) < Math.abs(want.z) * 0.5;
			if (bx) {
				skidX = -(skidX + wanderX) * 0.5;
			}
			if (bz) {
				skidZ = -(skidZ + wanderZ) * 0.5;
			}
			// The 4-tick cooldown stops a top grinding along a wall from losing spin and gaining
			// tilt every tick.
			if (clashCooldown == 0) {
				omega -= 3F;
				tilt += .06F;
				clashCooldown = 4;
				level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_CLASH.get(), SoundSource.PLAYERS, .5F, 1.3F);
				level.broadcastEntityEvent(this, EVENT_WALL);
			}
		}

		// --- 段差から落ちたら着地の衝撃を受ける ---
		if (onGround()) {
			// fallFrom holds the height of the tick the top left the ground. A drop of 1 block
			// adds 0.2 tilt and costs 4 omega, while drops of 0.2 or less are ignored.
			if (!Float.isNaN(fallFrom)) {
				float drop = (float) Math.max(0, fallFrom - getY());
				if (drop > .2F) {
					// 落ちた高さに応じて傾き、回転が落ちる。
					tilt += 0.08F + 0.12F * drop;
					omega -= 4F * drop;
					level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS, .7F, 1.1F);
					level.broadcastEntityEvent(this, EVENT_LAND);
				}
				fallFrom = Float.NaN;
			}
			// Clearing the downward speed on the ground stops gravity from accumulating while
			// resting.
			if (fallSpeed < 0) {
				fallSpeed = 0;
			}
			resetFallDistance();
		} else if (!perched && Float.isNaN(fallFrom)) {
			fallFrom = (float) from.y;
		}

		if (clashCooldown > 0) {
			clashCooldown--;
		}
		// The locals are written back once, through the clamping setters, before collide() reads
		// them through the getters.
		setOmega(omega);
		setTilt(tilt);
		setPsi(psi);

		// --- こま同士の衝突 ---
		collide(level);

		// --- 眠り (まっすぐ立って止まっている) ---
		boolean sleeping = tilt() < .02F && skidX * skidX + skidZ * skidZ < 1.0E-6 && (onGround() || perched);
		entityData.set(DATA_SLEEPING, sleeping);
		sleepTicks = sleeping ? sleepTicks + 1 : 0;
		if (sleepTicks > 0) {
			Koma.whileSleeping(level, this);
		}

		// 傾いて回転が落ちると、ぐらつく音を鳴らす。
		if (tilt() > .30F && omega() < 36F && ++rattleTicks % 5 == 0) {
			level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_RATTLE.get(),
					SoundSource.PLAYERS, .25F + tilt() * .4F, .9F + random.nextFloat() * .3F);
		}

		Koma.tick(level, this);

		// --- 倒れる ---
		if (tilt() >= REST_TILT - 0.01F || omega() < 4F) {
			topple(level);
		}
	}

	private void collide(ServerLevel level) {
		List<KomaEntity> near = level.getEntitiesOfClass(KomaEntity.class,
				getBoundingBox().inflate(0.15), e -> e != this && e.isAlive() && e.state() != State.FLYING);
		for (KomaEntity other : near) {
			boolean otherSpins = other.state() == State.SPINNING;
			// 回っているこま同士は id の小さいほうだけが処理する。
			if (otherSpins && other.getId() < getId()) {
				continue;
			}
			double dx = other.getX() - getX();
			double dz = other.getZ() - getZ();
			if (Math.abs(other.getY() - getY()) > .3) {
				continue;
			}
			double dist = Math.sqrt(dx * dx + dz * dz);
			double min = .399F;
			// 0.399 is the contact distance. Near-zero distances are skipped because the normal
			// cannot be formed from them.
			if (dist >= min || dist < 1.0E-4) {
				continue;
			}
			double nx = dx / dist;
			double nz = dz / dist;
			// Each side moves half the gap. At a distance of 0.3, each is pushed 0.0495 apart.
			double overlap = (min - dist) / 2;
			// 重なりを押し離す。
			move(MoverType.SELF, new Vec3(-nx * overlap, 0, -nz * overlap));
			// A fallen top is shoved twice the half-gap and gains 0.1 roll speed, capped at 0.4,
			// which tickFallen turns into rolling. The spinning top loses 1.4 times its speed
			// toward the other, so it bounces back at 40%.
			if (!otherSpins) {
				// 倒れたこまは押されて転がる。こちらは跳ね返る。
				other.move(MoverType.SELF, new Vec3(nx * overlap * 2, 0, nz * overlap * 2));
				other.rollSpeed = Math.min(0.4F, other.rollSpeed + 0.1F);
				double vn = (skidX + wanderX) * nx + (skidZ + wanderZ) * nz;
				if (vn > 0) {
					skidX -= nx * vn * 1.4;
					skidZ -= nz * vn * 1.4;
				}
				continue;
			}
			other.move(MoverType.SELF, new Vec3(nx * overlap, 0, nz * overlap));
			// 接近速度と回転から撃力を求め、質量で按分する。
			double vax = skidX + wanderX, vaz = skidZ + wanderZ;
			double vbx = other.skidX + other.wanderX, vbz = other.skidZ + other.wanderZ;
			double approach = (vbx - vax) * nx + (vbz - vaz) * nz; // 法線方向の相対速度 (負なら近づいている)
			float ma = mass();
			float mb = other.mass();
			// Equal masses give a reduced mass of 0.5. Iron against plain gives 1.6/2.6 ≈ 0.615.
			double reduced = ma * mb / (ma + mb);
			// A restitution of 0.7 gives the (1 + 0.7) factor, and spin adds a push even with no
			// approach. Plain tops closing at 0.1 with omega 100 each get (0.17 + 0.09) × 0.5 =
			// 0.13.
			double impulse = (Math.max(0, -approach) * (1 + .7) + 0.00045 * (omega() + other.omega())) * reduced;
			skidX -= nx * impulse / ma;
			skidZ -= nz * impulse / ma;
			other.skidX += nx * impulse / mb;
			other.skidZ += nz * impulse / mb;
			// 相手の回転で接線方向に弾かれる。
			double tx = -nz;
			double tz = nx;
			skidX += tx * 0.00025 * other.omega();
			skidZ += tz * 0.00025 * other.omega();
			other.skidX -= tx * 0.00025 * omega();
			other.skidZ -= tz * 0.00025 * omega();

			// Separation and impulse apply on every contact tick, but spin loss, tilt, sound and
			// the Koma hook wait until both cooldowns are clear.
			if (clashCooldown != 0 || other.clashCooldown != 0) {
				continue;
			}
			// --- ぶつかり合いの効果 ---
			float hit = (float) impulse;
			// Even a zero impulse costs 5 omega and 0.03 tilt. The 0.13 impulse above costs a
			// plain top 19.3 omega and 0.173 tilt.
			setOmega(omega() - (5F + 110F * hit) / ma);
			other.setOmega(other.omega() - (5F + 110F * hit) / mb);
			setTilt(tilt() + 1.1F * hit / ma + .03F);
			other.setTilt(other.tilt() + 1.1F * hit / mb + .03F);
			other.clashCooldown = 4;
			clashCooldown = 4;
			boolean iron = paint().iron() || other.paint().iron();
			level.playSound(null, getX() + nx * RADIUS, getY() + .18, getZ() + nz * RADIUS,
					iron ? ModSounds.KOMA_CLASH_IRON.get() : ModSounds.KOMA_CLASH.get(),
					SoundSource.PLAYERS, .6F + Math.min(.6F, hit * 5F), .85F + random.nextFloat() * .3F);
			level.broadcastEntityEvent(this, iron ? EVENT_CLASH_IRON : EVENT_CLASH);
			Koma.onClash(level, this, other, hit);
		}
	}

	/** 倒れる。転がってから止まり、もう立たない。 */
	private void topple(ServerLevel level) {
		// A perched top is dropped 0.36 along its lean before falling over.
		if (!Double.isNaN(perchY)) {
			// 足場から傾きの向きへ落とす
			perchY = Double.NaN;
			move(MoverType.SELF, new Vec3(Mth.cos(psi()) * 0.36, 0, Mth.sin(psi()) * 0.36));
		}
		setState(State.FALLEN);
		// Omega 50 gives a roll of 0.2 rad/tick. Omega 4 gives 0.016, which is raised to the 0.06
		// floor.
		rollSpeed = Mth.clamp(omega() * 0.004F, 0.06F, 0.35F);
		setTilt(REST_TILT);
		entityData.set(DATA_SLEEPING, false);
		level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_TOPPLE.get(), SoundSource.PLAYERS, .8F, .9F + random.nextFloat() * .2F);
		level.broadcastEntityEvent(this, EVENT_TOPPLE);
		// The hook runs after the state is already FALLEN.
		Koma.onFallen(level, this);
	}

	private void tickFallen(ServerLevel level) {
		// At ×0.93 per tick, a roll of 0.35 decays below 0.004 in about 62 ticks. restTicks only
		// starts counting after that.
		if (rollSpeed > 0.004F) {
			setPsi(psi() + rollSpeed);
			// 転がっている間は、転がる速さを回転として同期する。
			setOmega(rollSpeed * 60F);
			rollSpeed *= 0.93F;
			if (tickCount % 6 == 0 && rollSpeed > 0.05F) {
				level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_RATTLE.get(), SoundSource.PLAYERS, .2F, .7F);
			}
		} else {
			rollSpeed = 0;
			setOmega(0);
			restTicks++;
		}
		// Gravity still applies while fallen, so a top knocked off a ledge drops, and fallSpeed
		// resets on ground.
		fallSpeed -= GRAVITY;
		move(MoverType.SELF, new Vec3(0, fallSpeed, 0));
		if (onGround()) {
			fallSpeed = 0;
		}
		// 30 ticks at rest, 1.5 s, removes a child top with a puff.
		if (childTop && restTicks > 30) {
			level.sendParticles(ParticleTypes.POOF, getX(), getY() + .15, getZ(), 4, .1, .05, .1, .01);
			discard(); // 子どものこまは止まったら消える
		}
	}

	/**
	 * Runs only on the client, from the synced values.
	 */
	private void tickClientAngles() {
		prevSpinAngle = spinAngle;
		prevRenderPsi = renderPsi;
		prevRenderTilt = renderTilt;
		float omega = omega();
		if (state() == State.FALLEN) {
			// 倒れた後は psi の変化 (転がり) に合わせて模様を回す。
			spinAngle -= Mth.wrapDegrees((psi() - renderPsi) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD * 2.2;
		} else {
			// omega * DT is the turn made in one tick.
			spinAngle += omega * DT;
		}
		// psi は最短方向へ追従させる。
		float target = psi();
		// Follows psi by the shortest arc. From 3.1 to −3.1, the −6.2 rad step wraps to about
		// +0.083, so the top does not spin backwards nearly a full turn.
		renderPsi = prevRenderPsi + Mth.wrapDegrees((target - prevRenderPsi) * Mth.RAD_TO_DEG) * Mth.DEG_TO_RAD;
		// A flying top is drawn at a fixed 0.12 lean.
		renderTilt = state() == State.FLYING ? .12F : tilt();
		// 角度が大きくなりすぎないように一周ぶんずつ巻き戻す。
		if (Math.abs(spinAngle) > 1F * 4096F) {
			// The same multiple of 2π is taken from both the current and previous values, so the
			// per-tick difference used for blending is unchanged.
			double wrap = Math.floor(spinAngle / ((float) Math.PI * 2)) * ((float) Math.PI * 2);
			spinAngle -= wrap;
			prevSpinAngle -= wrap;
		}
		if (Math.abs(renderPsi) > 1F * 4096F) {
			float wrap = (float) (Math.floor(renderPsi / (float) (Math.PI * 2)) * ((float) Math.PI * 2));
			renderPsi -= wrap;
			prevRenderPsi -= wrap;
		}
	}

	// === スナップ ===

	/** 着地の瞬間に合わせた入力。offsetMs はクライアントが測った着地とのずれ。 */
	public void snap(ServerPlayer player, int offsetMs) {
		// Only the owner's first snap counts, and never on child tops.
		if (snapped || childTop || owner == null || !owner.equals(player.getUUID())) {
			return;
		}
		// Latency in ms is clamped to 0–1000 and then subtracted from the measured timing.
		int lag = Mth.clamp(player.connection.latency(), 0, 1000);
		if (state() == State.FLYING) {
			double ticks = predictLanding(level(), position(), getDeltaMovement(), 12);
			// The input is dropped when no landing is found within 12 ticks, or when the landing
			// is more than 250 ms plus lag away. With lag 100, a landing 4 ticks (200 ms) out is
			// accepted.
			if (ticks < 0 || ticks * 50 > 250 + lag) {
				// 着地が見込めないか、まだ早すぎる
				return;
			}
			// 着地時に適用する。
			pendingSnap = Math.max(offsetMs, (int) (-ticks * 50) - lag - 150);
		} else if (state() == State.SPINNING && tickCount - landTick <= SNAP_WINDOW) {
			// 着地後の入力。遅延を差し引いて判定する。
			int elapsed = (tickCount - landTick) * 50;
			// Six ticks after landing with lag 100, the floor is 300 − 100 − 150 = 50. A report of
			// −20 becomes 50, which grades as perfect.
			applySnap((ServerLevel) level(), Math.max(offsetMs, elapsed - lag - 150));
		}
	}

	private void applySnap(ServerLevel level, int offsetMs) {
		// The snapped flag makes this run at most once, whether reached through pendingSnap in
		// land() or directly from snap().
		if (snapped) {
			return;
		}
		snapped = true;
		int off = Math.abs(offsetMs);
		// Perfect means at most 70 ms off and good means 151 ms or less. Anything later only plays
		// a quiet sound. Omega 100 becomes 135 on perfect and 115 on good.
		if (off <= 70) {
			// 完璧
			setOmega(Math.min(OMEGA_MAX, omega() * 1.35F));
			setTilt(Math.min(tilt(), .04F));
			skidX *= .3;
			skidZ *= .3;
			level.broadcastEntityEvent(this, EVENT_SNAP_PERFECT);
			level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_SNAP.get(), SoundSource.PLAYERS, 1F, 1.1F);
		} else if (off <= 150) {
			setOmega(Math.min(OMEGA_MAX, omega() * 1.15F));
			setTilt(tilt() * .6F);
			skidX *= .6;
			skidZ *= .6;
			level.broadcastEntityEvent(this, EVENT_SNAP_GOOD);
			level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_SNAP.get(), SoundSource.PLAYERS, .7F, .9F);
		} else {
			level.playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_SNAP.get(), SoundSource.PLAYERS, .4F, .7F);
		}
	}

	/** スナップを受け付ける期間か。 */
	public boolean inSnapWindow() {
		// Uses the same timing test as snap() without the owner and snapped checks. SNAP_WINDOW of
		// 16 ticks is 800 ms.
		return state() == State.FLYING || (state() == State.SPINNING && tickCount - landTick <= SNAP_WINDOW);
	}

	/** 足場のブロックがまだあるか。 */
	private boolean postStillThere() {
		// Probes the block just under perchY. A half-height shape at y = 65 has its top at 65.5,
		// which still holds a perch at 65.5 because 65.5 ≥ 65.45.
		BlockPos pos = BlockPos.containing(getX(), perchY - 0.02, getZ());
		VoxelShape shape = level().getBlockState(pos).getCollisionShape(level(), pos);
		return !shape.isEmpty() && pos.getY() + shape.max(Direction.Axis.Y) >= perchY - .05;
	}

	// === 接触面 ===

	/** こまの下のブロック位置。 */
	BlockPos floorPos() {
		// The 0.06 offset makes a top standing on a block's upper face read that block, not the
		// air it stands in.
		return BlockPos.containing(getX(), getY() - .06, getZ());
	}

	/**
	 * 地面ごとの摩擦係数。大きいほど回転が早く落ち、立ち直りも強い。
	 * 通常のブロックを 1.0 とする。
	 */
	static float surface(BlockState floor) {
		// The tags win over block friction. A friction above 0.95 gives 0.12, which weakens
		// righting as much as spin loss, because the rise uses min(1.5, k).
		if (floor.is(ModTags.Blocks.KOMA_SOFT)) {
			return 2.6F;
		}
		if (floor.is(ModTags.Blocks.KOMA_GRAINY)) {
			return 1.8F;
		}
		float slip = floor.getBlock().getFriction();
		if (slip > 0.95F) {
			return .12F;
		}
		if (slip > 0.9F) {
			return 0.2F;
		}
		if (floor.is(BlockTags.ICE)) {
			return 0.2F;
		}
		return 1F;
	}

	// === 操作 ===

	@Override
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		// The client only reports the result. Every state change happens on the server.
		if (level().isClientSide()) {
			return childTop ? InteractionResult.PASS : InteractionResult.SUCCESS;
		}
		if (childTop) {
			// 子どものこまは拾えない。
			PopPayload.send((ServerLevel) level(), position().add(0, .6, 0), "message.melrodex.koma.pop_mine", 0xFFFFFF, 0.8F);
			return InteractionResult.CONSUME;
		}
		// スニーク + 素手で、回ったまま手に乗せる。
		if (player.isShiftKeyDown() && state() == State.SPINNING && player.getMainHandItem().isEmpty()) {
			// 回転の強さと時刻をアイテムに記録する。
			ItemStack stack = getItem().copy();
			stack.set(ModDataComponents.KOMA_SPIN.get(), new KomaSpin(omega(), level().getGameTime()));
			player.setItemInHand(InteractionHand.MAIN_HAND, stack);
			level().playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_TWIRL.get(), SoundSource.PLAYERS, .6F, 1.4F);
			PopPayload.send((ServerLevel) level(), position().add(0, .6, 0), "message.melrodex.koma.pop_hyoi", 0xFFFFFF, 0.8F);
			if (player instanceof ServerPlayer sp) {
				ModAdvancements.grant(sp, "tenori");
			}
			discard();
			return InteractionResult.CONSUME;
		}
		// Any other use picks the top up whatever its state, including mid-flight.
		pickUp(player);
		return InteractionResult.CONSUME;
	}

	/**
	 * 攻撃は通常のダメージにせず、回っているこまを叩いて押し出す。
	 * 倒れたこまは叩くと拾う。
	 */
	@Override
	public boolean skipAttackInteraction(Entity attacker) {
		// Every path returns true, so the base attack handling never runs for this entity.
		if (!level().isClientSide() && attacker instanceof Player player) {
			if (childTop) {
				return true;
			}
			if (state() == State.SPINNING) {
				float strength = player.getAttackStrengthScale(0.5F);
				player.resetAttackStrengthTicker();
				// Hits less than 3 ticks apart, or with a charge under 0.15, do nothing. They
				// still reset the player's attack strength above.
				if (tickCount - lastPunch < 3 || strength < .15F) {
					return true; // 連打や弱い攻撃は無視する
				}
				lastPunch = tickCount;
				// 叩いた向きに押し出す (速さに上限あり)。
				Vec3 lk = flat(player);
				skidX += lk.x * .10 * strength;
				skidZ += lk.z * .10 * strength;
				// The push is 0.1 × strength in the look direction, and total skid is then capped
				// at 0.6. A skid of 0.55 plus a full hit (0.65) is scaled back to 0.6.
				double sp = Math.sqrt(skidX * skidX + skidZ * skidZ);
				if (sp > .6) {
					skidX *= .6 / sp;
					skidZ *= .6 / sp;
				}
				setTilt(tilt() + 0.08F * strength);
				setOmega(omega() - 3F * strength);
				level().playSound(null, getX(), getY(), getZ(), ModSounds.KOMA_CLASH.get(), SoundSource.PLAYERS, .4F, 1.5F);
			} else if (state() == State.FALLEN && !childTop) {
				pickUp(player);
			}
			return true;
		}
		return true;
	}

	private void pickUp(Player player) {
		ItemStack stack = getItem().copy();
		// Whatever the inventory cannot take is dropped at the player. The top is then removed.
		if (!player.getInventory().add(stack)) {
			player.drop(stack, false, Prediction.SERVER_ONLY);
		}
		level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, .4F, 1.4F);
		discard();
	}

	/** 倒れて止まったこまには触れるだけで拾える。 */
	@Override
	public void playerTouch(Player player) {
		// Touch pickup needs a fallen top that has lain still for more than 20 ticks (1 s), and it
		// never applies to child tops.
		if (level().isClientSide() || state() != State.FALLEN || restTicks <= 20 || childTop || !isAlive()) {
			return;
		}
		pickUp(player);
	}

	@Override
	public boolean isPushable() {
		return state() == State.SPINNING;
	}

	@Override
	public void push(double x, double y, double z) {
		if (level().isClientSide() || state() != State.SPINNING) {
			return;
		}
		// 押されると滑走速度に加わる。
		skidX += x * 0.6;
		skidZ += z * 0.6;
	}

	@Override
	public boolean isPickable() {
		return isAlive();
	}

	@Override
	public float getPickRadius() {
		return .08F;
	}

	// === ダメージ ===

	/** 爆発と火でだけ壊れる (アイテムに戻る)。 */
	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (!isAlive()) {
			return false;
		}
		// Explosion and fire remove the top, while every other damage type is refused with no
		// effect.
		if (source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_FIRE)) {
			if (childTop) {
				discard();
			} else {
				dropAsItem();
			}
			return true;
		}
		return false;
	}

	// === 水没 ===

	/** 水や溶岩に入った。子どものこまは消え、それ以外はアイテムに戻る。 */
	private void washedAway() {
		if (childTop) {
			discard();
		} else {
			dropAsItem();
		}
	}

	private void dropAsItem() {
		// The guard prevents a second item drop when a removed top is reached again.
		if (!isAlive()) {
			return;
		}
		ItemEntity item = new ItemEntity(level(), getX(), getY() + .1, getZ(), getItem().copy());
		item.setDefaultPickUpDelay();
		level().addFreshEntity(item);
		discard();
	}

	// === 削除 ===

	@Override
	public void remove(RemovalReason reason) {
		// Runs on the server for every removal reason, including pickups, drops, washouts and hand
		// lifts.
		if (!level().isClientSide() && level() instanceof ServerLevel server) {
			Koma.onRemoved(server, this);
		}
		super.remove(reason);
	}

	@Override
	public void onLeftLevel() {
		if (level() instanceof ServerLevel server) {
			Koma.onGone(server, this);
		}
	}

	@Override
	protected MovementEmission getMovementEmission() {
		return MovementEmission.NONE;
	}

	@Override
	public boolean canUsePortal(boolean allowPassengers) {
		return false;
	}

	@Override
	public boolean canTeleport(Level from, Level to) {
		return false;
	}

	/** 子どものこまは保存しない。 */
	@Override
	public boolean shouldBeSaved() {
		return !childTop && super.shouldBeSaved();
	}

	@Override
	public boolean shouldRenderAtSqrDistance(double distance) {
		// Draws only within 64 blocks.
		return distance < 64 * 64;
	}

	// === クライアント FX ===

	/** 着地・倒れ・衝突・スナップのパーティクルと文字を出す。 */
	@Override
	public void handleEntityEvent(byte id) {
		Level level = level();
		switch (id) {
			case EVENT_LAND, EVENT_TOPPLE -> {
				// Uses the same 0.06-below probe as floorPos(). It spawns 6 block particles for a
				// landing and 4 for falling over, and none over air.
				BlockState floor = level.getBlockState(BlockPos.containing(getX(), getY() - .06, getZ()));
				if (!floor.isAir()) {
					for (int i = 0; i < (id == EVENT_LAND ? 6 : 4); i++) {
						level.addParticle(new BlockParticleOption(ParticleTypes.BLOCK, floor),
								getX(), getY() + .02, getZ(),
								(random.nextDouble() - .5) * .15, .05, (random.nextDouble() - .5) * .15);
					}
				}
			}
			case EVENT_CLASH, EVENT_CLASH_IRON, EVENT_WALL -> {
				boolean iron = id == EVENT_CLASH_IRON;
				Vec3 at = position().add(0, .18, 0);
				// Iron clashes spawn 26 sparks at 0.1–0.36 speed, while plain clashes and wall
				// hits spawn 6 bits at 0.1–0.18.
				for (int i = 0; i < (iron ? 26 : 6); i++) {
					double a = random.nextDouble() * ((float) Math.PI * 2);
					double s = .1 + random.nextDouble() * (iron ? .26 : .08);
					level.addParticle(iron ? ModParticles.KOMA_SPARK.get() : ModParticles.MOCHI_BIT.get(),
							at.x, at.y, at.z, Math.cos(a) * s, .05 + random.nextDouble() * .1, Math.sin(a) * s);
				}
				// Wall hits get particles only, with no impact ring or pop-up text. The screen
				// shake is for iron clashes only.
				if (id != EVENT_WALL) {
					level.addParticle(ModParticles.IMPACT_RING.get(), at.x, at.y - .12, at.z, iron ? 1.0 : .6, 0, 0);
					if (iron) {
						Fx.shake(at, .12F, 0);
					}
					Fx.popText(at.add(0, .45, 0),
							iron ? "message.melrodex.koma.pop_kin" : "message.melrodex.koma.pop_kon",
							iron ? 0xFFF2B0 : 0xF4E6C8, 0x2A1A10, .6F);
				}
			}
			case EVENT_SNAP_PERFECT -> {
				for (int i = 0; i < 12; i++) {
					level.addParticle(ModParticles.GOLD_SPARKLE.get(), getX(), getY() + .25, getZ(),
							(random.nextDouble() - .5) * .2, random.nextDouble() * .15, (random.nextDouble() - .5) * .2);
				}
				level.addParticle(ModParticles.IMPACT_RING.get(), getX(), getY() + .02, getZ(), .6, 0, 0);
				Fx.popText(position().add(0, .7, 0),
						"message.melrodex.koma.pop_bishi", 0xFFE08A, 0x5A2A00, .9F);
			}
			case EVENT_SNAP_GOOD ->
					Fx.popText(position().add(0, .6, 0),
							"message.melrodex.koma.pop_shu", 0xF4E6C8, 0x2A1A10, .7F);
			default -> super.handleEntityEvent(id);
		}
	}

	// === 保存 ===

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		CompoundTag tag = new CompoundTag();
		// The fields are written into a CompoundTag, which NbtCompat then copies into the
		// ValueOutput.
		saveLegacy(tag);
		NbtCompat.write(output, tag);
	}

	/**
	 * Only the item, the three angles, the state, skid, owner and perch are kept. Wander,
	 * fallSpeed, landTick, roll, rest, sleep and cooldown counters restart from their defaults
	 * after a reload.
	 */
	private void saveLegacy(CompoundTag tag) {
		tag.put("Item", NbtCompat.saveItem(getItem(), registryAccess()));
		tag.putFloat("Omega", omega());
		tag.putFloat("Tilt", tilt());
		tag.putFloat("Psi", psi());
		tag.putByte("State", (byte) state().ordinal());
		tag.putDouble("SkidX", skidX);
		tag.putDouble("SkidZ", skidZ);
		if (owner != null) {
			tag.store("Owner", UUIDUtil.CODEC, owner);
		}
		if (!Double.isNaN(perchY)) {
			tag.putDouble("PerchY", perchY);
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		loadLegacy(NbtCompat.read(input));
	}

	private void loadLegacy(CompoundTag tag) {
		ItemStack stack = NbtCompat.parseItem(registryAccess(), tag.getCompoundOrEmpty("Item"));
		// A missing or empty item falls back to a plain top.
		setItem(stack.isEmpty() ? new ItemStack(ModItems.KOMA.get()) : stack);
		setOmega(tag.getFloatOr("Omega", 0F));
		setTilt(tag.getFloatOr("Tilt", 0F));
		setPsi(tag.getFloatOr("Psi", 0F));
		setState(
				State.values()[Mth.clamp(tag.getByteOr("State", (byte) 0), 0, 2)]);
		skidX = tag.getDoubleOr("SkidX", 0);
		skidZ = tag.getDoubleOr("SkidZ", 0);
		// A missing Owner leaves owner null.
		owner = tag.read("Owner", UUIDUtil.CODEC).isPresent() ? tag.read("Owner", UUIDUtil.CODEC).orElse(null) : null;
		// A missing or non-finite PerchY means no perch.
		perchY = tag.contains("PerchY") && Double.isFinite(tag.getDoubleOr("PerchY", 0)) ? tag.getDoubleOr("PerchY", 0) : Double.NaN;
		snapped = true; // 読み込み後はスナップを受け付けない
	}

	// === 予測 ===

	/** 飛行中のこまが何 tick 後に着地するかを返す (maxTicks 以内に当たらなければ -1)。 */
	public static double predictLanding(Level level, Vec3 pos, Vec3 vel, int maxTicks) {
		// Steps the same drag-then-gravity update as tickFlight, treating the top as a point. Each
		// step's segment is clipped against block colliders, with fluids ignored.
		Vec3 p = pos;
		Vec3 v = vel;
		for (int i = 0; i < maxTicks; i++) {
			v = v.scale(DRAG).add(0, -GRAVITY, 0);
			Vec3 next = p.add(v);
			var hit = level.clip(new ClipContext(p, next,
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE, CollisionContext.empty()));
			if (hit.getType() == HitResult.Type.BLOCK) {
				// Adds the fraction of the last segment covered before the hit. A hit 40% along
				// the third step returns 2.4 ticks, which snap() reads as 120 ms.
				double f = hit.getLocation().distanceTo(p) / Math.max(1.0E-6, next.distanceTo(p));
				return i + f;
			}
			p = next;
		}
		return -1;
	}
}
