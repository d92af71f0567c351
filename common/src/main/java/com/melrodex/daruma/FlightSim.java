package com.melrodex.daruma;

import com.melrodex.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Fixed-tick integrator for one flying piece. Rendering interpolates between the
 * previous and the current step; the physics never sees a partial frame.
 */
public final class FlightSim {

    /** Downward acceleration, pixels/tick². */
    private static final double GRAVITY = 0.8;
    /** Cap on how many steps one catch-up may run. */
    private static final int MAX_STEPS = 400;

    /** The flight this sim is integrating. */
    public final Flight flight;

    /**
     * Height halved, e.g. a 6-pixel piece gives 3.
     */
    private final float half;   // half the piece's height, in pixels
    private final float radius; // the piece's radius, in pixels

    // Position in pixels, relative to the origin block.
    private double x, y, z;
    private double px, py, pz;      // previous step, for render interpolation
    private double vx, vy, vz;

    private float yaw, pyaw;        // degrees about +Y
    private float tumble, ptumble;  // tumble angle, degrees
    private float spin;             // deg/tick
    private float tumbleRate;
    /** The piece has come to rest and no longer moves. */
    private boolean resting;
    /** Contact this tick without a bounce. */
    private boolean grounded;
    /** The absolute tick the loop has reached. Equals {@code flight.t0} while unstepped. */
    private long tick;

    public FlightSim(Flight flight) {
        this.flight = flight;
        this.half = DarumaOtoshi.height(flight.piece()) / 2f;
        this.radius = DarumaOtoshi.radius(flight.piece());
        // Previous position starts at the spawn too, so the first frame
        // doesn't interpolate from (0,0,0).
        this.x = px = flight.x(); this.y = py = flight.y(); this.z = pz = flight.z();
        this.vx = flight.vx(); this.vy = flight.vy(); this.vz = flight.vz();
        this.spin = flight.spin();
        this.tumbleRate = flight.tumble();
        this.tumble = this.ptumble = flight.startTumble();
        // Because the loop starts at t0, the first advanceTo runs gameTime - t0 steps, up to the
        // MAX_STEPS cap.
        this.tick = flight.t0();
    }

    /**
     * Step the simulation up to {@code gameTime}. Calling it again for a tick
     * already reached does nothing.
     */
    public void advanceTo(long gameTime, Level level, BlockPos origin) {
        // Skip ahead instead of running more than MAX_STEPS steps.
        if (gameTime - tick > MAX_STEPS) tick = gameTime - MAX_STEPS;
        // Only the last two steps before gameTime are audible. A catch-up from tick 100 to 110
        // sounds only on its steps at ticks 108 and 109.
        while (tick < gameTime) {
            step(level, origin, gameTime - tick <= 2);
            tick++;
        }
    }

    public boolean resting() { return resting; }

    /** Interpolated position, in pixels relative to the origin block. */
    public double x(float pt) { return Mth.lerp(pt, px, x); }
    public double y(float pt) { return Mth.lerp(pt, py, y); }
    public double z(float pt) { return Mth.lerp(pt, pz, z); }
    public float yaw(float pt) { return Mth.lerp(pt, pyaw, yaw); }
    public float tumble(float pt) { return Mth.lerp(pt, ptumble, tumble); }

    /**
     * Interpolated pose in one call.
     *
     * @return {@code {x, y, z, tumble}}.
     */
    public float[] pose(float pt) {
        return new float[] { (float) x(pt), (float) y(pt), (float) z(pt), tumble(pt) };
    }

    private void step(Level level, BlockPos o, boolean audible) {
        // The previous state is copied before the resting check. A resting piece therefore has
        // previous equal to current, and interpolation holds still.
        px = x; py = y; pz = z; pyaw = yaw; ptumble = tumble;
        if (resting) return;

        // -256 pixels is 16 blocks below the origin block.
        if (y < -256) { resting = true; return; }     // the piece fell out of the world

        // Gravity is applied before drag, e.g. vy 0 becomes -0.8, then -0.784.
        vy -= GRAVITY;
        vx *= 0.98; vy *= 0.98; vz *= 0.98;          // air drag

        // Resolve each horizontal axis independently so the piece slides along a wall.
        double nx = x + vx, nz = z + vz;
        // A wall hit reverses the velocity and keeps 35% of it. The x probe uses the old z, and
        // the z probe uses the already resolved x. Only hits faster than 1.2 pixels/tick clack.
        if (solid(level, o, nx, y, z)) { if (audible && Math.abs(vx) > 1.2) clack(level, o, Math.abs(vx)); vx = -vx * 0.35; nx = x; }
        if (solid(level, o, nx, y, nz)) { if (audible && Math.abs(vz) > 1.2) clack(level, o, Math.abs(vz)); vz = -vz * 0.35; nz = z; }
        x = nx; z = nz;

        // The floor is searched from three pixels above the piece's lowest point.
        final double reach = extent(tumble);
        // The floor is searched under the current x/z, before y moves.
        final double floor = ground(level, o, x, y - reach + 3, z);

        double ny = y + vy;
        // The test compares the piece's lowest point, ny - reach, against the floor. -1e9 means no
        // floor, so it never triggers then.
        if (ny - reach <= floor) {
            ny = floor + reach;
            // A fall faster than 1.4 pixels/tick bounces at 30%, e.g. -3 becomes 0.9, and halves
            // the tumble rate. A slower contact stops vertical motion instead.
            if (vy < -1.4) {
                if (audible) clack(level, o, -vy);
                vy = -vy * 0.3; tumbleRate *= 0.5; grounded = false;
            } else {
                vy = 0; grounded = true;
            }
            // Ground friction applies on every contact tick, bouncing or not.
            vx *= 0.7; vz *= 0.7; spin *= 0.75;
        } else {
            grounded = false;
        }
        y = ny;
        yaw += spin; tumble += tumbleRate;
        if (grounded) {
            // Ease toward the nearest resting angle and settle once slow enough.
            tumbleRate *= 0.5;
            final float rest = restAngle(tumble);
            tumble += (rest - tumble) * 0.35f;
            spin *= 0.7f;
            // The piece can rest only on a grounded tick: horizontal speed under 0.1 pixels/tick,
            // spin under 0.4°/tick and within 0.8° of the rest angle.
            if (vx * vx + vz * vz < 0.01 && Math.abs(spin) < 0.4f && Math.abs(rest - tumble) < 0.8f) {
                tumble = rest; resting = true;
            }
        }
    }

    /**
     * The distance from the piece's midpoint to its lowest point, in pixels, at the
     * given tumble angle.
     */
    private double extent(float deg) {
        final double t = Math.toRadians(deg);
        // Upright (0°) this gives half the height; on its side (90°) it gives the radius.
        return half * Math.abs(Math.cos(t)) + radius * Math.abs(Math.sin(t));
    }

    /**
     * The resting angle nearest the current tumble: a multiple of 180°, or
     * 90° plus a multiple of 180° for piece 5.
     */
    private float restAngle(float deg) {
        // For example, tumble 100 gives 90 for piece 5 (round(0.06) = 0) and 180 for the others
        // (round(0.56) = 1).
        if (flight.piece() == DarumaOtoshi.HEAD) return 90 + 180 * Math.round((deg - 90) / 180);
        return 180 * Math.round(deg / 180);
    }

    private void clack(Level level, BlockPos o, double speed) {
        // Volume follows impact speed; pitch follows the piece.
        float vol = (float) Mth.clamp(speed / 6.0, 0.15, 0.8);
        // Piece 0 gets 0.88 and piece 4 gets 1.12. The final pitch is then varied by ±8%.
        float pitch = flight.piece() == DarumaOtoshi.HEAD ? 0.8f : 1f + (flight.piece() - 2) * 0.06f;
        // This is a local sound: it is heard only on the side running this sim, and nothing is
        // sent to other players.
        level.playLocalSound(
                o.getX() + x / 16, o.getY() + y / 16, o.getZ() + z / 16,
                flight.piece() == DarumaOtoshi.HEAD ? ModSounds.DARUMA_PON.get() : ModSounds.DARUMA_KARAN.get(),
                SoundSource.BLOCKS, vol, pitch * (0.92f + level.getRandom().nextFloat() * 0.16f), false);
    }

    /** Is the point (in pixels, relative to {@code o}) inside something solid? */
    private static boolean solid(Level level, BlockPos o, double px, double py, double pz) {
        // Pixels are converted to blocks, e.g. 24 pixels is 1.5 blocks.
        double wx = o.getX() + px / 16, wy = o.getY() + py / 16, wz = o.getZ() + pz / 16;
        BlockPos p = BlockPos.containing(wx, wy, wz);
        // Never collide with the origin block itself.
        if (p.equals(o)) return false;
        // Unloaded blocks count as empty.
        if (!level.isLoaded(p)) return false;
        BlockState state = level.getBlockState(p);
        // Daruma-otoshi blocks never stop sideways motion. Only ground() treats them, and only as
        // landing discs.
        if (state.getBlock() instanceof DarumaOtoshiBlock) return false;
        VoxelShape shape = state.getCollisionShape(level, p);
        if (shape.isEmpty()) return false;
        for (AABB b : shape.toAabbs()) if (b.move(p).contains(wx, wy, wz)) return true;
        return false;
    }

    /**
     * The y (pixels above {@code o}) of the highest top face at or below
     * {@code from}, searching up to four blocks down; {@code -1e9} if none.
     */
    private static double ground(Level level, BlockPos o, double px, double from, double pz) {
        double wx = o.getX() + px / 16, wz = o.getZ() + pz / 16;
        double wy = o.getY() + from / 16;
        BlockPos p = BlockPos.containing(wx, wy, wz);
        // The search covers at most four blocks, starting block included, and stops at the first
        // unloaded one.
        for (int n = 0; n < 4 && level.isLoaded(p); n++, p = p.below()) {
        BlockState state = level.getBlockState(p);
        // On another daruma-otoshi block, land only within its central disc.
        if (state.getBlock() instanceof DarumaOtoshiBlock) {
            // The disc radius is 0.4375 blocks (7 pixels). Landing is 1 pixel above that block's
            // base, e.g. -15 for the block just below the origin.
            double cx = wx - (p.getX() + 0.5), cz = wz - (p.getZ() + 0.5);
            if (cx * cx + cz * cz <= Math.pow(0.4375, 2))
                return (p.getY() - o.getY()) * 16 + 1.0f;
            continue;
        }
        VoxelShape shape = state.getCollisionShape(level, p);
        double best = Double.NaN;
        for (AABB b : shape.toAabbs()) {
            AABB m = b.move(p);
            if (wx < m.minX || wx > m.maxX || wz < m.minZ || wz > m.maxZ) continue;
            // Only boxes under the point with a top at most 0.05 blocks (0.8 pixels) above the
            // search height count.
            if (m.maxY <= wy + 0.05) best = Double.isNaN(best) ? m.maxY : Math.max(best, m.maxY);
        }
        // The first block with a qualifying face wins, and lower blocks are not examined.
        if (!Double.isNaN(best)) return (best - o.getY()) * 16;
        }
        return -1e9;
    }
}
