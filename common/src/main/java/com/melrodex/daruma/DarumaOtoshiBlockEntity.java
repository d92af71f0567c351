package com.melrodex.daruma;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.network.PopPayload;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * 達磨落とし's state. Discs are held in stacking order from the bottom; the
 * head is separate and only stands while `headOn`. Offsets are in 1/16-block
 * units from the block's centre, head included, and are saved with the block.
 */
public class DarumaOtoshiBlockEntity extends BlockEntity implements DarumaOtoshi.Stack {
	/** Block event ids: bonk on the head, and wobble (8 + struck level 0..7, param = amplitude). */
	public static final int EVENT_BONK = 1;
	public static final int EVENT_WOBBLE = 8;

	private static final int RESTACK_TICKS = 22;
	private static final int XP_CLEARS_PER_DAY = 3;

	// ---- persisted state --------------------------------------------------

	/** Discs in stacking order. */
	private final byte[] order = new byte[] { 0, 1, 2, 3, 4 };
	private int count = 5;
	private final float[] xs = new float[5];
	private final float[] zs = new float[5];
	private boolean headOn = true;
	// Head offset from the block's centre.
	private float hx, hz;
	private final List<Flight> out = new ArrayList<>();
	private long busyUntil;
	private int runHits;
	private boolean runClean = true;
	/**
	 * Halving MIN_VALUE keeps `g - lastStrike` from overflowing on the first strike, so the 3-tick
	 * check passes instead of wrapping negative. The same holds for bonkAt and wobbleAt.
	 */
	private long lastStrike = Long.MIN_VALUE / 2;
	// (gameTime, kind): 0 ton, 1 kata, 2 pon.
	private final List<long[]> scheduled = new ArrayList<>();
	// Cached resting shape; cleared on every change.
	private @Nullable VoxelShape shape;

	// ---- client-only motion (never persisted) ------------------------------

	// Per-piece animation from the previous pose to the synced offsets.
	private final Motion[] motions = new Motion[6];
	private boolean synced;
	private final Map<Long, FlightSim> sims = new HashMap<>();

	/** Client: game time of the last head bonk (far in the past when none). */
	public long bonkAt = Long.MIN_VALUE / 2;
	private long wobbleAt = Long.MIN_VALUE / 2;
	private int wobbleLevel;
	private float wobbleAmp;

	public DarumaOtoshiBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.DARUMA_OTOSHI.get(), pos, state);
	}

	// ---- Stack view (what the simulation reads) ---------------------------

	@Override
	public int count() {
		return count;
	}

	@Override
	public float x(int level) {
		return xs[level];
	}

	@Override
	public float z(int level) {
		return zs[level];
	}

	@Override
	public boolean headOn() {
		return headOn;
	}

	@Override
	public float headX() {
		return hx;
	}

	@Override
	public float headZ() {
		return hz;
	}

	/** The piece ident occupying a resting level of the current stack. */
	public int piece(int level) {
		return order[level];
	}

	public List<Flight> flights() {
		return out;
	}

	public boolean cleared() {
		return count == 0 && headOn;
	}

	public boolean toppled() {
		return !headOn;
	}

	/**
	 * Worst lean margin over every boundary of the stack. Above 1 means some
	 * boundary is off-balance.
	 */
	public float unease() {
		float worst = 0f;
		for (int i = 0; i <= count; i++) {
			float[] lean = lean(i, 3.1f);
			if (lean == null) break;
			worst = Math.max(worst, lean[0]);
		}
		return worst;
	}

	// ---- mechanics ----------------------------------------------------------

	/**
	 * Resolve one aimed strike against the resting stack. Returns false while
	 * the toy is busy or the last strike was too recent.
	 */
	public boolean strike(ServerPlayer player, float charge, Vec3 clientHit) {
		if (!(level instanceof ServerLevel server)) return false;
		long g = server.getGameTime();
		if (g < busyUntil || g - lastStrike < 3) return false;

		// Trust the client's hit point only if it is near the gaze ray, then march that ray.
		Vec3 eye = player.getEyePosition();
		Vec3 look = player.getViewVector(1f);
		Vec3 dir = clientHit.subtract(eye);
		if (dir.lengthSqr() < 1.0e-6 || dir.normalize().dot(look) < 0.82) dir = look;

		Vec3 o = eye.subtract(Vec3.atLowerCornerOf(worldPosition)).scale(16); // 1/16-block units
		DarumaOtoshi.Aim aim = DarumaOtoshi.pick(this, o.x, o.y, o.z, dir.x, dir.y, dir.z, 96);
		// lastStrike is not updated on a miss, so a miss does not start the 3-tick cooldown.
		if (aim == null) return true; // a miss still consumes the swing

		lastStrike = g;
		resolve(player, aim, charge);
		return true;
	}

	/**
	 * Apply one resolved aim: a restack hint, an edge ping, a head bonk, or a
	 * body blow (shoot out / drag).
	 *
	 * @param player  the striking player, or null
	 * @param aim     a pick() result for this stack
	 * @param charge  swing charge, 0..1
	 */
	public void resolve(@Nullable ServerPlayer player, DarumaOtoshi.Aim aim, float charge) {
		if (!(level instanceof ServerLevel server)) return;

		Vec3 at = local(aim.x(), aim.y(), aim.z());
		if (!headOn) {
			sound(ModSounds.DARUMA_KON.get(), at, 0.4f, 0.8f);
			if (player != null) player.sendOverlayMessage(Component.translatable("message.melrodex.daruma_otoshi.restack"));
			return;
		}
		if ((aim.level() < 0 && !aim.head()) || !aim.side()) { // edge ping
			sound(ModSounds.DARUMA_KON.get(), at, 0.5f, 1.25f);
			PopPayload.send(server, at.add(0, 0.2, 0),
				"message.melrodex.daruma_otoshi.pop_kotsu", 0xd8d0c0, 0.45f);
			return;
		}

		float power = DarumaOtoshi.power(charge, aim.beta());
		// Every hit that is not a ping counts, including bonks and drags. Perfect needs exactly 5,
		// so each disc has to be shot out on its first hit.
		runHits++;
		boolean shot = false;

		if (aim.head()) {
			bonk(server, aim, power, at);
		} else if (power >= 0.72f) {
			shootOut(server, aim, charge, power, at);
			shot = true;
		} else if (power >= 0.25f) {
			drag(server, aim, power, 1.3f, 0.65f, at);
		} else {
			drag(server, aim, power, 0.8f, 0.5f, at);
		}
		boolean fell = settle(server, shot);
		// A clear counts only when the last shot-out leaves the head standing. A topple in the
		// same settle forfeits it.
		if (!fell && shot && cleared()) omigoto(server, player);
		changed();
	}

	/**
	 * Shoot the struck disc out as a flight; the discs above drop one level
	 * and drift with the blow, more so for weak or off-square hits.
	 */
	private void shootOut(ServerLevel server, DarumaOtoshi.Aim aim, float charge, float power, Vec3 at) {
		int k = aim.level();
		long g = server.getGameTime();
		// Blend the swing direction with the push normal of the struck face.
		float cx = 8f + xs[k], cz = 8f + zs[k];
		float[] n = aim.push(cx, cz);
		float dx = aim.dirX() * 0.25f + n[0] * 0.75f;
		float dz = aim.dirZ() * 0.25f + n[1] * 0.75f;
		float len = net.minecraft.util.Mth.sqrt(dx * dx + dz * dz);
		dx /= len;
		dz /= len;

		// Drift of the discs above grows with low charge and an off-square hit.
		float c = Mth.clamp(charge, 0f, 1f);
		float square = Mth.sqrt(Math.max(0f, 1f - aim.beta() * aim.beta()));
		// Example: at full charge with a square hit (beta 0), drift is 5 * 0.03 = 0.15, plus or
		// minus 0.06. That stays under 0.35, so the run remains clean. At charge 0.5 it is 5 *
		// (0.03 + 0.3) = 1.65.
		float drift = Math.max(0f, 5f * (0.03f + 1.2f * (1f - c) * (1f - c)
			+ 0.25f * (1f - square)) + (server.getRandom().nextFloat() - 0.5f) * 0.12f);

		// Exit speed runs from 3 at power 0 to 8 at power 1.
		float speed = 3f + 5f * power;
		RandomSource rand = server.getRandom();
		out.add(new Flight(order[k], g, cx, DarumaOtoshi.discY(k) + 1f, cz,
			dx * speed, 0.6f + rand.nextFloat() * 0.6f, dz * speed,
			aim.beta() * 28f + (rand.nextFloat() - 0.5f) * 12f,
			(rand.nextFloat() - 0.5f) * 18f, yaw(dx, dz),
			0));

		// the discs above drop one level and drift the way the blow carried them
		for (int i = k; i < count - 1; i++) {
			order[i] = order[i + 1];
			xs[i] = xs[i + 1] + dx * drift;
			zs[i] = zs[i + 1] + dz * drift;
		}
		count--;
		// The vacated top slot is zeroed, so the pristine check and the saved arrays never see
		// stale values.
		order[count] = 0;
		xs[count] = zs[count] = 0;
		hx += dx * drift;
		hz += dz * drift;
		if (drift > 0.35f) runClean = false;

		sound(ModSounds.DARUMA_SUKON.get(),
			at, 1.0f, 0.9f + power * 0.25f);
		schedule(g + 2, 0);
		server.sendParticles(ModParticles.IMPACT_RING.get(), at.x, at.y, at.z, 1, 0, 0, 0, 0);
		PopPayload.send(server, at.add(0, 0.35, 0), "message.melrodex.daruma_otoshi.pop_sukon", 0xffffff, 0.7f + power * 0.15f);
	}

	/**
	 * A blow too weak to shoot the disc out: it slides, and the parts above
	 * follow by the coupling share. The settle sweep decides whether it falls.
	 *
	 * @param travel  slide length multiplier
	 * @param coupling  how much of the slide the parts above inherit
	 */
	private void drag(ServerLevel server, DarumaOtoshi.Aim aim, float power, float travel, float coupling, Vec3 at) {
		int k = aim.level();
		float[] n = aim.push(8f + xs[k], 8f + zs[k]);
		float dx = aim.dirX() * 0.25f + n[0] * 0.75f, dz = aim.dirZ() * 0.25f + n[1] * 0.75f;
		float len = net.minecraft.util.Mth.sqrt(dx * dx + dz * dz);
		dx /= len;
		dz /= len;

		// Example: a strong drag at power 0.5 slides 5 * 1.3 * 0.5 = 3.25. The parts above move
		// 3.25 * 0.65, about 2.1.
		float s = 5f * travel * power;
		xs[k] += dx * s;
		zs[k] += dz * s;
		for (int i = k + 1; i < count; i++) {
			xs[i] += dx * s * coupling;
			zs[i] += dz * s * coupling;
		}
		hx += dx * s * coupling;
		hz += dz * s * coupling;
		runClean = false;

		sound(ModSounds.DARUMA_KON.get(), at, 0.8f, 0.85f + power * 0.3f);
		if (s > 1f) // a real slide, not a nudge
			PopPayload.send(server, at.add(0, 0.3, 0), "message.melrodex.daruma_otoshi.pop_zuzu", 0xe0c080, 0.5f);
		else
			PopPayload.send(server, at.add(0, 0.25, 0), "message.melrodex.daruma_otoshi.pop_kotsu", 0xd8d0c0, 0.42f);
		// The low 3 bits of the id carry the struck level. The param is s * 40 clamped to 0..255,
		// and the client divides it by 40 and caps it at 3, so any s of 3 or more rocks at full
		// amplitude.
		server.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_WOBBLE + (k & 7),
			net.minecraft.util.Mth.clamp(Math.round(s * 40), 0, 255));
	}

	/** A blow on the head: push it along the struck face's normal. */
	private void bonk(ServerLevel server, DarumaOtoshi.Aim aim, float power, Vec3 at) {
		float[] n = aim.push(8f + hx, 8f + hz);
		float s = 4.5f * power;
		hx += n[0] * s;
		hz += n[1] * s;
		runClean = false;
		sound(ModSounds.DARUMA_POKA.get(), at, 0.9f, 0.9f + server.getRandom().nextFloat() * 0.2f);
		PopPayload.send(server, at.add(0, 0.35, 0), "message.melrodex.daruma_otoshi.pop_poka", 0xff9050, 0.6f);
		server.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_BONK, 0);
	}

	/**
	 * Settle sweep: check every boundary from the bottom and topple at the
	 * first one whose parts lean past their margin. After a shot-out disc the
	 * margin is tighter.
	 */
	private boolean settle(ServerLevel server, boolean shot) {
		for (int i = 0; i <= count; i++) {
			// After a shot-out the limit is 2.6 rather than 3.1. An offset of 2.8 survives a drag
			// but topples after a shot.
			float[] lean = lean(i, shot ? 2.6f : 3.1f);
			if (lean == null) break; // nothing left above
			if (lean[0] > 1f) {
				topple(server, i, lean[1], lean[2]);
				return true;
			}
		}
		return false;
	}

	/**
	 * Boundary i's lean: the centre of mass of levels [i..end] plus the head,
	 * measured against the part beneath (level i-1, or the plate with extra
	 * room) and against level i itself. Returns the larger margin and its
	 * offset direction, or null when nothing stands at or above the boundary.
	 *
	 * @param limit  offset that counts as a margin of 1
	 */
	@Nullable
	private float[] lean(int i, float limit) {
		float m = 0, mx = 0, mz = 0;
		for (int l = i; l < count; l++) {
			m += 1f;
			mx += xs[l];
			mz += zs[l];
		}
		if (headOn) {
			m += 1.6f; // the head weighs 1.6 discs
			mx += hx * 1.6f;
			mz += hz * 1.6f;
		}
		// m is zero only at the top boundary with the head off. That is the sweep's stop signal.
		if (m == 0f) return null;
		float cx = mx / m, cz = mz / m;
		// At the bottom boundary the support is the plate centre, with 2 extra units of room. With
		// limit 3.1 the divisor becomes 5.1.
		float sx = i == 0 ? 0f : xs[i - 1], sz = i == 0 ? 0f : zs[i - 1];
		// At i == count there is no disc at level i, so the head serves as its own base.
		float lx = i < count ? xs[i] : hx, lz = i < count ? zs[i] : hz;
		// the worse of the two wins
		float overSupport = net.minecraft.util.Mth.sqrt((cx - sx) * (cx - sx) + (cz - sz) * (cz - sz))
			/ (i == 0 ? 2f + limit : limit);
		float overBase = net.minecraft.util.Mth.sqrt((cx - lx) * (cx - lx) + (cz - lz) * (cz - lz)) / limit;
		// A margin above 1 means the centre of mass lies past the limit. Example: an offset of 3.5
		// with limit 3.1 gives about 1.13.
		return overSupport >= overBase
			? new float[] { overSupport, cx - sx, cz - sz }
			: new float[] { overBase, cx - lx, cz - lz };
	}

	/** Launch levels [from..end] plus the head along the lean direction. */
	private void topple(ServerLevel server, int from, float ox, float oz) {
		long g = server.getGameTime();
		// The floor on len avoids dividing by zero when the lean is exactly centred.
		float len = Math.max(1e-4f, net.minecraft.util.Mth.sqrt(ox * ox + oz * oz));
		float dx = ox / len, dz = oz / len;
		float axis = yaw(dx, dz);
		RandomSource rand = server.getRandom();

		for (int l = count - 1; l >= from; l--) {
			// Higher discs fly faster, gaining 0.3 per level above the first falling one.
			float sp = 0.7f + 0.3f * (l - from) + rand.nextFloat() * 0.3f;
			out.add(new Flight(order[l], g, 8f + xs[l], DarumaOtoshi.discY(l) + 1f, 8f + zs[l],
				dx * sp + (rand.nextFloat() - 0.5f) * 0.4f, 0.3f + rand.nextFloat() * 0.5f,
				dz * sp + (rand.nextFloat() - 0.5f) * 0.4f,
				(rand.nextFloat() - 0.5f) * 10f, 8f + rand.nextFloat() * 7f, axis, 0));
		}
		// the head sits on the top disc and tumbles over its rim
		float headY = DarumaOtoshi.discY(count) + 3f;
		float sp = 1.0f + 0.3f * (count - from + 1);
		out.add(new Flight(DarumaOtoshi.HEAD, g, 8f + hx, headY, 8f + hz,
			dx * sp, 0.5f, dz * sp,
			(rand.nextFloat() - 0.5f) * 6f, 11f, axis, 0));

		// headAt is taken before hx and hz are reset below.
		Vec3 headAt = local(8f + hx, headY, 8f + hz);
		// Levels from..count-1 are now flights. Only the levels below them keep standing.
		count = from;
		headOn = false;
		hx = hz = 0;
		sound(ModSounds.DARUMA_TOPPLE.get(), headAt, 1.0f, 1.0f);
		PopPayload.send(server, headAt.add(0, 0.4, 0), "message.melrodex.daruma_otoshi.pop_aa", 0x8fc8ff, 0.8f);
	}

	/**
	 * The last disc is out and the head still stands. Five clean hits make a
	 * perfect clear with a bigger celebration. A player gets the advancements
	 * and, a few times per day, experience.
	 */
	private void omigoto(ServerLevel server, @Nullable ServerPlayer player) {
		boolean perfect = runHits == 5 && runClean;
		Vec3 at = local(8f + hx, 9, 8f + hz);
		PopPayload.send(server, at.add(0, 0.3, 0),
			perfect ? "message.melrodex.daruma_otoshi.pop_kanpeki" : "message.melrodex.daruma_otoshi.pop_omigoto",
			0xffd54a, perfect ? 1.3f : 1.05f);
		sound(ModSounds.HAYASHI_DON.get(), at, 1.0f, 1.0f);
		sound(ModSounds.HAYASHI_CHAN.get(), at, 0.8f, perfect ? 1.2f : 1.0f);
		server.sendParticles(ModParticles.GOLD_SPARKLE.get(), at.x, at.y, at.z,
			perfect ? 30 : 16, .35, .3, .35, .04);

		if (player == null) return;
		ModAdvancements.grant(player, "daruma_otoshi");
		if (perfect) ModAdvancements.grant(player, "daruma_kanpeki");

		CompoundTag data = PlayerData.of(player);
		// The day index comes from the overworld clock at 24000 ticks per day. A new day resets
		// the counter.
		long day = server.getOverworldClockTime() / 24000L;
		int clears = data.getLong("melrodex:otoshi_day").orElse(0L) == day
			? data.getInt("melrodex:otoshi_clears").orElse(0) : 0;
		// At most 3 experience awards per day: 10 for a perfect clear, 4 otherwise. Clears past
		// the cap do not advance the counter.
		if (clears < XP_CLEARS_PER_DAY) {
			ExperienceOrb.award(server, at, perfect ? 10 : 4);
			data.putLong("melrodex:otoshi_day", day);
			data.putInt("melrodex:otoshi_clears", clears + 1);
		}
	}

	/**
	 * Rebuild the full stack. Returns false when the stack is already
	 * untouched, true when it was rebuilt or is still rebuilding.
	 */
	public boolean restack() {
		if (!(level instanceof ServerLevel server)) return false;
		long g = server.getGameTime();
		if (g < busyUntil) return true; // consume the click, but let the stack finish rebuilding

		boolean pristine = count == 5 && headOn && out.isEmpty()
			&& Math.abs(hx) + Math.abs(hz) < 0.05f;
		for (int i = 0; pristine && i < count; i++)
			pristine = order[i] == i && Math.abs(xs[i]) + Math.abs(zs[i]) < 0.05f;
		if (pristine) return false;

		for (int i = 0; i < 5; i++) {
			order[i] = (byte) i;
			// A rebuilt stack is jittered within 0.1 each way, below the 0.05 pristine sum only by
			// chance.
			xs[i] = (server.getRandom().nextFloat() - 0.5f) * 0.2f;
			zs[i] = (server.getRandom().nextFloat() - 0.5f) * 0.2f;
		}
		count = 5;
		headOn = true;
		hx = hz = 0;
		out.clear();
		// The kata sounds at +3..+15 and the pon at +19 all fall inside the 22 busy ticks.
		busyUntil = g + RESTACK_TICKS;
		runHits = 0;
		runClean = true;
		// Pending sounds from the previous run are dropped so they cannot play over the rebuild.
		scheduled.clear();
		for (int i = 0; i < 5; i++) schedule(g + 3 + 3 * i, 1); // a kata per disc…
		schedule(g + 19, 2); // …then pon
		changed();
		return true;
	}

	// ---- server tick: delayed sounds -------------------------------------------

	public static void serverTick(Level level, BlockPos pos, BlockState state, DarumaOtoshiBlockEntity toy) {
		if (toy.scheduled.isEmpty()) return;
		long g = level.getGameTime();
		Vec3 at = Vec3.atCenterOf(pos);
		toy.scheduled.removeIf(e -> {
			if (e[0] > g) return false;
			switch ((int) e[1]) {
				case 0 ->
					toy.sound(ModSounds.DARUMA_TON.get(), at, 0.7f, 0.95f + level.getRandom().nextFloat() * 0.1f);
				case 1 ->
					toy.sound(ModSounds.DARUMA_KATA.get(), at, 0.6f, 0.9f + level.getRandom().nextFloat() * 0.25f);
				default -> toy.sound(ModSounds.DARUMA_PON.get(), at.add(0, 0.4, 0), 0.7f, 1.1f);
			}
			return true;
		});
	}

	private void schedule(long at, int kind) {
		scheduled.add(new long[] { at, kind });
	}

	private void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
		if (level != null) level.playSound(null, at.x, at.y, at.z, sound, SoundSource.BLOCKS, volume, pitch);
	}

	/** 1/16-block position inside the block to world space. */
	private Vec3 local(double xPx, double yPx, double zPx) {
		return Vec3.atLowerCornerOf(worldPosition).add(xPx / 16.0, yPx / 16.0, zPx / 16.0);
	}

	private static float yaw(float dx, float dz) {
		return (float) Math.toDegrees(Math.atan2(dx, dz));
	}

	// ---- shape ----------------------------------------------------------------

	/**
	 * Shape hugging the current resting stack, cached. Flying pieces are not
	 * included.
	 */
	public VoxelShape shape() {
		if (shape == null) {
			VoxelShape s = Block.box(1, 0, 1, 15, 1, 15); // the base plate
			// Discs are 10 wide and 2 high, and the head is 9 wide and 6 high. All boxes are
			// clamped into the block.
			for (int i = 0; i < count; i++)
				s = Shapes.or(s, box(8f + xs[i], DarumaOtoshi.discY(i), 8f + zs[i],
					5f, 2f));
			if (headOn)
				s = Shapes.or(s, box(8f + hx, DarumaOtoshi.discY(count), 8f + hz,
					4.5f, 6f));
			shape = s;
		}
		return shape;
	}

	private static VoxelShape box(float cx, float y, float cz, float r, float h) {
		// Clamping keeps each box inside the 0..16 cube even at the largest offsets.
		return Block.box(net.minecraft.util.Mth.clamp(cx - r, 0, 16), net.minecraft.util.Mth.clamp(y, 0, 16),
			net.minecraft.util.Mth.clamp(cz - r, 0, 16), net.minecraft.util.Mth.clamp(cx + r, 0, 16),
			net.minecraft.util.Mth.clamp(y + h, 0, 16), net.minecraft.util.Mth.clamp(cz + r, 0, 16));
	}

	// ---- animation model (client-only)

	/**
	 * Animation of one piece from its previous pose toward its synced offsets.
	 *
	 * @param delay   stagger in ticks
	 * @param kind    1 slide, 2 gravity fall, 3 hop back into place
	 */
	private record Motion(float x, float y, float z, float tumble, float axis, long start, int delay, int kind) {
	}

	/**
	 * Current pose of a piece in 1/16-block units: {x, y, z, tumble, flying
	 * (1 while a flight drives it), yaw, axis}.
	 */
	public float[] pose(int piece, long gameTime, float partial) {
		FlightSim sim = simFor(piece, gameTime);
		if (sim != null) {
			float[] p = sim.pose(partial);
			return new float[] { p[0], p[1] + pileLift(piece, sim), p[2], p[3], 1f, sim.yaw(partial), sim.flight.axis() };
		}
		int level = levelOf(piece);
		float tx, tz, ty;
		if (piece == DarumaOtoshi.HEAD) {
			tx = 8f + hx;
			tz = 8f + hz;
			ty = DarumaOtoshi.discY(count) + 3f;
		} else if (level < 0) {
			// A piece that is neither standing nor flying is parked at the plate centre.
			return new float[] { 8f, 0, 8f, 0, 0, 0, 0 };
		} else {
			tx = 8f + xs[level];
			tz = 8f + zs[level];
			ty = DarumaOtoshi.discY(level) + 1f;
		}

		// wobble: a drag rocks the parts above the struck level
		float t = gameTime - wobbleAt + partial;
		// The wobble lasts 30 ticks and moves only the head and the levels above the struck one.
		if (t >= 0 && t < 30 && (piece == DarumaOtoshi.HEAD || level > wobbleLevel)) {
			// The decay halves roughly every 5 ticks. At t = 7 about 37% of the amplitude is left.
			float sway = wobbleAmp * (float) Math.exp(-t / 7f) * net.minecraft.util.Mth.sin(t * 1.3f);
			float lift = ty - DarumaOtoshi.discY(wobbleLevel + 1); // higher = more lever
			// Only x sways.
			tx += sway * lift * 0.08f;
		}

		Motion m = motions[piece];
		if (m == null) return new float[] { tx, ty, tz, 0, 0, 0, 0 };
		float a = gameTime - m.start() - m.delay() + partial;
		// Until its stagger delay runs out, a piece holds its pre-sync pose.
		if (a < 0) return new float[] { m.x(), m.y(), m.z(), m.tumble(), 0, 0, m.axis() };
		return switch (m.kind()) {
			case 2 -> { // fall onto the target under gravity, then a small bounce
				float fall = m.y() - ty;
				// y drops by 0.7 * a squared, so landing takes sqrt(fall / 0.7) ticks. Example: a
				// fall of 7 lands after about 3.2 ticks.
				float tLand = net.minecraft.util.Mth.sqrt(Math.max(0f, 2f * fall / 1.4f));
				float u = Mth.clamp(a / Math.max(1f, tLand + 1f), 0f, 1f);
				float ex = 1f - (1f - u) * (1f - u);
				float x = net.minecraft.util.Mth.lerp(ex, m.x(), tx);
				float z = net.minecraft.util.Mth.lerp(ex, m.z(), tz);
				if (a < tLand) yield new float[] { x, m.y() - 0.7f * a * a, z, 0, 0, 0, 0 };
				float b = a - tLand;
				// After landing comes a single bounce, 6 ticks long and at most 0.35 high.
				float bounce = b < 6 ? 0.35f * net.minecraft.util.Mth.sin(b / 6f * (float) Math.PI) : 0f;
				yield new float[] { x, ty + bounce, z, 0, 0, 0, 0 };
			}
			case 3 -> { // hop back into place, untumbling on the way
				float u = net.minecraft.util.Mth.clamp(a / 7f, 0f, 1f);
				// Smoothstep over 7 ticks. The arc peaks at u = 0.5 at exactly the hop height.
				float e = u * u * (3f - 2f * u);
				float hop = 6f + Math.abs(m.y() - ty) * 0.3f; // farther piece, bigger hop
				yield new float[] { net.minecraft.util.Mth.lerp(e, m.x(), tx),
					net.minecraft.util.Mth.lerp(e, m.y(), ty) + hop * 4f * u * (1f - u),
					net.minecraft.util.Mth.lerp(e, m.z(), tz), net.minecraft.util.Mth.lerp(e, m.tumble(), 0), 0, 0, m.axis() };
			}
			default -> { // slide: ease-out toward the settled offsets
				float u = net.minecraft.util.Mth.clamp(a / 4f, 0f, 1f);
				// Cubic ease-out over 4 ticks.
				float e = 1f - (1f - u) * (1f - u) * (1f - u);
				yield new float[] { net.minecraft.util.Mth.lerp(e, m.x(), tx),
					net.minecraft.util.Mth.lerp(e, m.y(), ty),
					net.minecraft.util.Mth.lerp(e, m.z(), tz), 0, 0, 0, 0 };
			}
		};
	}

	/**
	 * A resting flown disc is lifted by 2 for every lower-numbered resting
	 * flown disc lying close beneath it, so fallen discs pile up.
	 */
	private float pileLift(int piece, FlightSim sim) {
		if (piece == DarumaOtoshi.HEAD || !sim.resting()) return 0;
		float lift = 0;
		for (Flight f : out) {
			// Only lower-numbered discs lift a disc, so two discs never lift each other.
			if (f.piece() >= piece || f.piece() == DarumaOtoshi.HEAD) continue;
			// Flights are keyed as t0 * 6 + piece. This key must match the one in simFor and in
			// the pruning in animateFrom, or simulations are rebuilt or dropped mid-flight.
			FlightSim other = sims.get(f.t0() * 6 + f.piece());
			if (other == null || !other.resting()) continue;
			double dx = other.x(1f) - sim.x(1f), dz = other.z(1f) - sim.z(1f);
			// A disc counts when it lies within about 8 units across and 2 units in height.
			if (dx * dx + dz * dz < 65 && Math.abs(other.y(1f) - sim.y(1f)) < 2) lift += 2f;
		}
		return lift;
	}

	/** Level a piece currently occupies (head = 5), or -1 when not standing. */
	public int levelOf(int piece) {
		if (piece == DarumaOtoshi.HEAD) return headOn ? count : -1;
		for (int i = 0; i < count; i++) if (order[i] == piece) return i;
		return -1;
	}

	/** The flight simulation of a piece, advanced to gameTime; null when the piece isn't flying. */
	@Nullable private FlightSim simFor(int piece, long gameTime) {
		// Only the first flight listed for a piece drives its pose.
		for (Flight f : out) {
			if (f.piece() != piece) continue;
			long key = f.t0() * 6 + piece;
			FlightSim sim = sims.computeIfAbsent(key, k -> new FlightSim(f));
			if (level != null) sim.advanceTo(gameTime, level, worldPosition);
			return sim;
		}
		return null;
	}

	public long wobbleAt() {
		return wobbleAt;
	}

	@Override
	public boolean triggerEvent(int id, int param) {
		boolean wobble = id >= EVENT_WOBBLE && id < EVENT_WOBBLE + 8;
		if (level != null && level.isClientSide()) {
			if (id == EVENT_BONK) {
				bonkAt = level.getGameTime();
				return true;
			}
			if (wobble) {
				wobbleAt = level.getGameTime();
				wobbleLevel = id - EVENT_WOBBLE;
				// Example: a param of 130 would give 3.25, which is capped to 3.
				wobbleAmp = Math.min(3f, param / 40f);
				return true;
			}
			return super.triggerEvent(id, param);
		}
		// On the server, returning true for our own ids lets the block event go out to clients.
		// Returning false would swallow the bonk and wobble.
		return id == EVENT_BONK || wobble || super.triggerEvent(id, param);
	}

	private void changed() {
		shape = null;
		setChanged();
		// The update is sent via getUpdateTag, which carries the stack but not RunHits or
		// RunClean.
		if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
	}

	// ---- persistence ------------------------------------------------------------

	private void writeStack(CompoundTag tag) {
		// The array length is the saved count, and readStack rebuilds count from it.
		byte[] stacked = new byte[count];
		System.arraycopy(order, 0, stacked, 0, count);
		tag.putByteArray("Order", stacked);
		ListTag offsets = new ListTag();
		for (int i = 0; i < count; i++) {
			CompoundTag o = new CompoundTag();
			o.putFloat("X", xs[i]);
			o.putFloat("Z", zs[i]);
			offsets.add(o);
		}
		tag.put("Offsets", offsets);
		tag.putBoolean("HeadOn", headOn);
		tag.putFloat("HX", hx);
		tag.putFloat("HZ", hz);
		ListTag flights = new ListTag();
		for (Flight f : out) flights.add(f.save());
		tag.put("Out", flights);
		// busyUntil is an absolute game time, not a remaining duration.
		tag.putLong("Busy", busyUntil);
	}

	private void readStack(CompoundTag tag) {
		if (!tag.contains("Order")) return; // no stack data: keep the current stack
		byte[] stacked = tag.getByteArray("Order").orElse(new byte[0]);
		boolean[] seen = new boolean[5];
		count = 0;
		// Out-of-range and repeated pieces are dropped, and at most 5 are kept, so order stays a
		// set of distinct pieces.
		for (byte p : stacked)
			if (p >= 0 && p < 5 && !seen[p] && count < 5) {
				seen[p] = true;
				order[count++] = p;
			}
		// non-finite or far-off offsets must not reach rendering or the shape
		ListTag offsets = tag.getListOrEmpty("Offsets");
		for (int i = 0; i < 5; i++) {
			// Offsets past the rebuilt count are zeroed.
			CompoundTag o = i < offsets.size() && i < count ? offsets.getCompoundOrEmpty(i) : new CompoundTag();
			xs[i] = sane(o.getFloatOr("X", 0f));
			zs[i] = sane(o.getFloatOr("Z", 0f));
		}
		// A missing HeadOn reads as toppled.
		headOn = tag.getBooleanOr("HeadOn", false);
		hx = sane(tag.getFloatOr("HX", 0f));
		hz = sane(tag.getFloatOr("HZ", 0f));
		out.clear();
		ListTag flights = tag.getListOrEmpty("Out");
		// At most 6 flights are read, one per piece.
		for (int i = 0; i < flights.size() && out.size() < 6; i++) {
			out.add(Flight.load(flights.getCompoundOrEmpty(i)));
		}
		busyUntil = tag.getLongOr("Busy", 0);
	}

	private static float sane(float v) {
		// NaN and infinities become 0. Anything else is clamped to within half a block of the
		// centre.
		return Float.isFinite(v) ? net.minecraft.util.Mth.clamp(v, -8, 8) : 0;
	}

	@Override
	protected void saveAdditional(ValueOutput output) {
		super.saveAdditional(output);
		CompoundTag tag = new CompoundTag();
		saveLegacy(tag, NbtCompat.registries(level));
		NbtCompat.write(output, tag);
	}

	private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
		writeStack(tag);
		tag.putInt("RunHits", runHits);
		tag.putBoolean("RunClean", runClean);
	}

	@Override
	protected void loadAdditional(ValueInput input) {
		super.loadAdditional(input);
		loadLegacy(NbtCompat.read(input), input.lookup());
	}

	private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
		// snapshot the current animated pose, rebuild, then let Motions absorb the jump
		boolean client = level != null && level.isClientSide();
		long now = client ? level.getGameTime() : 0;
		float[][] before = new float[6][];
		// The snapshot must come before readStack, because pose reads the current state.
		if (client) for (int p = 0; p < 6; p++) before[p] = pose(p, now, 0f);

		readStack(tag);
		runHits = tag.getIntOr("RunHits", 0);
		// An absent RunClean reads as clean, which is the case for client update tags.
		runClean = !tag.contains("RunClean") || tag.getBooleanOr("RunClean", false);
		shape = null;

		if (!client) return;
		// Without a first sync, pieces would animate in from the centre-parked pose.
		if (synced) animateFrom(before, now);
		else Arrays.fill(motions, null); // first sync: place pieces on their offsets directly
		synced = true;
	}

	private void animateFrom(float[][] before, long now) {
		// drop simulations whose flight is gone
		sims.keySet().removeIf(key -> out.stream().noneMatch(f -> f.t0() * 6 + f.piece() == key));
		for (int p = 0; p < 6; p++) {
			int level = levelOf(p);
			if (level < 0) motions[p] = null; // not standing
			else {
				float ty = p == DarumaOtoshi.HEAD ? DarumaOtoshi.discY(count) + 3f : DarumaOtoshi.discY(level) + 1f;
				float tx = p == DarumaOtoshi.HEAD ? 8f + hx : 8f + xs[level];
				float tz = p == DarumaOtoshi.HEAD ? 8f + hz : 8f + zs[level];
				float[] b = before[p];
				// Each level waits 3 ticks longer than the one below. The head waits one tick past
				// the top disc.
				int stagger = p == DarumaOtoshi.HEAD ? 3 * count + 1 : 3 * level; // stack from the bottom up
				// A piece within 0.5 vertically and 0.01 across keeps whatever Motion it already
				// had.
				if (b[4] > 0f || b[1] < ty - 0.5f) // flying or below its place: hop back
					motions[p] = new Motion(b[0], b[1], b[2], b[3], b[6], now, stagger, 3);
				else if (b[1] > ty + 0.5f) // above its place: fall down
					motions[p] = new Motion(b[0], b[1], b[2], 0, 0, now, 1, 2);
				else if (Math.abs(b[0] - tx) + Math.abs(b[2] - tz) > 0.01f) // sideways shift: slide
					motions[p] = new Motion(b[0], b[1], b[2], 0, 0, now, 0, 1);
			}
		}
	}

	// ---- network -----------------------------------------------------------------

	@Override
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = super.getUpdateTag(registries);
		writeStack(tag);
		return tag;
	}

	@Override
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		return ClientboundBlockEntityDataPacket.create(this);
	}

	public String describe() {
		StringBuilder b = new StringBuilder("stack=");
		for (int i = 0; i < count; i++)
			b.append(order[i]).append(String.format("(%.2f,%.2f) ", xs[i], zs[i]));
		b.append(headOn ? String.format("head(%.2f,%.2f)", hx, hz) : "head off").append(" out=").append(out.size());
		return b.toString();
	}
}
