/*
 * Runs the local player's side of a Fukuwarai round at a chabudai table. Input handlers turn
 * use-key presses and scroll notches into placement and turn packets. The client tick plays aim
 * sounds, watches for a peek under the blindfold and reports it, and latches the reveal for the
 * verdict stamp. Two GUI layers draw the falling cloth and the prompts and stamp. These read the
 * table's stage and tick times through blindfold and over, and share static state that keep, the
 * tick handler and clear maintain.
 */
package com.melrodex.client.fukuwarai;

import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.client.fx.CameraShake;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.network.FukuwaraiPayload;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.event.ClientTickEvent;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.client.event.RenderHighlightEvent;
import com.melrodex.platform.client.event.ViewportEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Client side of Fukuwarai: the blindfold overlay, the HUD prompts and verdict stamp,
 * input handling while seated at a chabudai, and peek detection.
 */
public final class FukuwaraiClient {
    public static final float GAP = 0.075f;
    private static final Identifier CLOTH = MelroDex.id("textures/gui/fukuwarai/tenugui.png");
    private static final Identifier EDGE = MelroDex.id("textures/gui/fukuwarai/tenugui_edge.png");
    private static final int VERMILION = 0xD8343C;

    /** Sample points on the face, in face-texture coordinates, within a disc around its centre. */
    private static final float[][] TELLTALE = telltale();

    /**
     * Walks a 4-unit grid over the square around (32, 34) and keeps the points within 21 units of
     * that centre. Rows run over y = 13, 17, …, 53, since the next step, 57, passes 55, so the
     * result is a coarse disc of sample points.
     */
    private static float[][] telltale() {
        var points = new ArrayList<float[]>();
        float cx = 32, cy = 34, reach = 21;
        for (float y = cy - reach; y <= cy + reach; y += 4) {
            for (float x = cx - reach; x <= cx + reach; x += 4) {
                if (Math.hypot(x - cx, y - cy) <= reach) {
                    points.add(new float[]{x, y});
                }
            }
        }
        return points.toArray(new float[0][]);
    }

    /** Ticks within which a placement for the same part is not sent again. */
    private static final int RESEND = 20;
    /**
     * Minimum ticks between repeated peek reports while the table still has not recorded a peek.
     */
    private static final int PEEK_RESEND = 10;

    /** The table, game and part the local turn count belongs to. */
    private static @Nullable BlockPos turnsAt;
    private static long turnsGame;
    private static int turnsFor = -1;

    /**
     * Scroll notches applied to the part in hand, clamped to ±48 and reset by keep whenever the
     * held part changes.
     */
    private static int localTurns;

    /** The last placement sent, to suppress duplicates. */
    private static @Nullable BlockPos sentAt;
    private static long sentGame;
    private static int sentFor = -1;
    private static long sentTime;

    /**
     * Whether the aim was on the paper last tick; a change in it triggers the rustle.
     */
    private static boolean wasOnPaper;
    /**
     * Index of the placed part under the aim last tick, or -1, so the touch sound plays only on
     * reaching a new part.
     */
    private static int touching = -1;
    /**
     * Ticks left before another rustle may play.
     */
    private static int quiet;

    /**
     * Consecutive ticks the face has been seen in the gap; any miss resets it to zero.
     */
    private static int peekTicks;
    /**
     * Starts at half of Long.MIN_VALUE so that now - peekSent cannot overflow on the first check
     * and the first report is never held back.
     */
    private static long peekSent = Long.MIN_VALUE / 2;

    private static double renderedFov = -1;

    /**
     * Reveal time already handled, so each reveal starts the stamp at most once.
     */
    private static long revealSeen = Long.MIN_VALUE;
    /**
     * ClientClock time at which the current stamp sequence started.
     */
    private static double revealClock = -1e9;
    /**
     * Starts true so no camera shake fires before any reveal has been latched.
     */
    private static boolean stampLanded = true;
    private static @Nullable FukuwaraiFace revealFace;

    /** Stamp timing on the client clock: delay before it shows, time to land, and lifetime. */
    private static final double STAMP_IN = 6.0;
    private static final double STAMP_LAND = 5.0;
    private static final double STAMP_LIFE = 120.0;

    private FukuwaraiClient() {}

    /** The chabudai this player is seated at, if any. */
    public static @Nullable ChabudaiBlockEntity seatedAt(Minecraft mc) {
        // Returns null before a world and player exist, when the player rides anything other than
        // a chabudai seat, or when the seat's table position no longer holds a chabudai.
        if (mc.player == null || mc.level == null) {
            return null;
        }
        if (!(mc.player.getVehicle() instanceof ChabudaiSeatEntity seat)) {
            return null;
        }
        return mc.level.getBlockEntity(seat.table()) instanceof ChabudaiBlockEntity table ? table : null;
    }

    /**
     * True when the local player is one of the table's players according to isPlayer. This is the
     * test used for input and HUD, while blindfold and tenugui compare against table.player().
     */
    private static boolean mine(ChabudaiBlockEntity table, Minecraft mc) {
        return mc.player != null && table.isPlayer(mc.player.getUUID());
    }

    /**
     * How far the blindfold is down for the local player, from {@code 0} to {@code 1}.
     */
    public static float blindfold(Minecraft mc, float partialTick) {
        // Only the player matching table.player() sees the cloth; a spectator seated at the table
        // gets 0.
        ChabudaiBlockEntity table = seatedAt(mc);
        if (table == null || mc.player == null || !mc.player.getUUID().equals(table.player())) {
            return 0f;
        }
        return over(table, mc.level.getGameTime(), partialTick);
    }

    /** Interpolated ticks from {@code since} to {@code now}, clamped to a sane range. */
    private static float ticksSince(long since, long now, float partialTick) {
        // Clamps the whole-tick gap before adding the partial tick, so the float sum stays within
        // the range where float holds integers exactly.
        return Mth.clamp(now - since, -1_000_000L, 1_000_000L) + partialTick;
    }

    /** The blindfold of {@code table}, from raw times. */
    public static float over(ChabudaiBlockEntity table, long now, float partialTick) {
        if (table.stage() == ChabudaiBlockEntity.Stage.PLAYING) {
            // During play the cloth starts falling 80 ticks after the game start and takes 20
            // ticks to come down.
            float since = ticksSince(table.start() + 80L, now, partialTick);
            if (since < 0) {
                return 0f;
            }
            if (since >= 20f) {
                return 1f;
            }
            float t = since / 20f;
            // Cubic ease-out plus a small sine bump that gives an overshoot, capped at 1. At 10
            // ticks in, t = 0.5: eased = 1 - 0.125 = 0.875, plus sin(π/2) × 0.06 = 0.935.
            float eased = 1f - (1f - t) * (1f - t) * (1f - t);
            return Math.min(1f, eased + Mth.sin(t * Mth.PI) * 0.06f);
        }
        if (table.stage() == ChabudaiBlockEntity.Stage.DONE) {
            // Once done, the cloth stays fully down until revealedAt and then lifts over 12 ticks.
            float since = ticksSince(table.revealedAt(), now, partialTick);
            if (since < 0) {
                return 1f;
            }
            if (since >= 12f) {
                return 0f;
            }
            float t = since / 12f;
            // Quadratic lift: at 6 ticks t = 0.5, so the cover is 1 - 0.25 = 0.75.
            return 1f - t * t;
        }
        return 0f;
    }

    /** Where the cloth hangs, {@code [0, 1]} — {@code -1} where the cloth does not exist. */
    public static float tenugui(LivingEntity entity, float partialTick) {
        // Works for any living entity, not only the local player, so -1 means no cloth is drawn
        // for this entity at all.
        if (!(entity instanceof Player player) || !(player.getVehicle() instanceof ChabudaiSeatEntity seat)) {
            return -1f;
        }
        if (!(player.level().getBlockEntity(seat.table()) instanceof ChabudaiBlockEntity table)
                || !player.getUUID().equals(table.player())) {
            return -1f;
        }
        long now = player.level().getGameTime();
        if (table.stage() == ChabudaiBlockEntity.Stage.PLAYING) {
            float since = ticksSince(table.start() + 80L, now, partialTick);
            // The cloth exists from 10 ticks before the drop. It reports 0 until the drop starts,
            // then reaches 1 over 20 ticks without the overshoot that over adds.
            if (since < -10) {
                return -1f;
            }
            return Mth.clamp(since / 20f, 0f, 1f);
        }
        if (table.stage() == ChabudaiBlockEntity.Stage.DONE) {
            float since = ticksSince(table.revealedAt(), now, partialTick);
            // After the reveal the cloth rises over 12 ticks and is removed entirely 140 ticks
            // later.
            if (since > 140f) {
                return -1f;
            }
            return Mth.clamp(1f - since / 12f, 0f, 1f);
        }
        return -1f;
    }

    /** The held part's rotation for the local turn count. */
    public static float heldTurn(ChabudaiBlockEntity table) {
        // Calls keep first so a stale count from an earlier part or game never rotates the new
        // one.
        keep(table);
        return table.handTurn(localTurns);
    }

    /**
     * The turn count is tied to table position, game start and number of parts placed. A change in
     * any of them means a new part is in hand, so the count restarts at 0.
     */
    private static void keep(ChabudaiBlockEntity table) {
        if (table.getBlockPos().equals(turnsAt)
                && table.start() == turnsGame
                && table.parts().size() == turnsFor) {
            return;
        }
        turnsAt = table.getBlockPos();
        turnsGame = table.start();
        turnsFor = table.parts().size();
        localTurns = 0;
    }

    /** Hides the block outline while playing. */
    public static void onHighlight(RenderHighlightEvent.Block event) {
        Minecraft mc = Minecraft.getInstance();
        ChabudaiBlockEntity table = seatedAt(mc);
        // Only a player of this table loses the outline; other seated players keep it.
        if (table != null && mine(table, mc)) {
            event.setCanceled(true);
        }
    }

    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        ChabudaiBlockEntity table = seatedAt(mc);
        if (table == null || !mine(table, mc)) {
            return;
        }
        // Cancels every interaction, including attacks, with no hand swing. Only the use key goes
        // on to a placement.
        event.setCanceled(true);
        event.setSwingHand(false);
        if (event.isUseItem()) {
            place(mc, table);
        }
    }

    /**
     * Sends a placement for the held part where the player aims. A repeat for the same part
     * within {@link #RESEND} ticks is dropped.
     */
    public static boolean place(Minecraft mc, ChabudaiBlockEntity table) {
        long now = mc.level.getGameTime();
        // Refuses before the blindfold time and when nothing is in hand, returning false so
        // callers know nothing was sent.
        if (now < table.blindfoldFrom() || table.inHand(now) == null) {
            return false;
        }
        // The part's index is the count already placed. A successful placement raises that count
        // and so clears the duplicate check below.
        int index = table.parts().size();
        if (table.getBlockPos().equals(sentAt) && table.start() == sentGame
                && index == sentFor && now >= sentTime && now - sentTime < RESEND) {
            return false;
        }

        keep(table);
        double[] uv = aim(mc, table);
        // Action 0 carries the placement: part index, aim coordinates on the paper, and the local
        // turn count.
        PacketDistributor.sendToServer(new FukuwaraiPayload(
                table.getBlockPos(), 0, index, (float) uv[0], (float) uv[1], localTurns));
        sentAt = table.getBlockPos();
        sentGame = table.start();
        sentFor = index;
        sentTime = now;
        return true;
    }

    public static void onScroll(InputEvent.MouseScrollingEvent event) {
        Minecraft mc = Minecraft.getInstance();
        ChabudaiBlockEntity table = seatedAt(mc);
        if (table == null || !mine(table, mc)) {
            return;
        }
        event.setCanceled(true);
        // Only the sign of the scroll delta is used, so each scroll event turns by exactly one
        // notch whatever its size.
        int notches = (int) Math.signum(event.getScrollDeltaY());
        if (notches != 0) {
            turn(mc, table, notches);
        }
    }

    public static void turn(Minecraft mc, ChabudaiBlockEntity table, int notches) {
        long now = mc.level.getGameTime();
        Fukuwarai.Kind kind = table.inHand(now);
        if (kind == null || now < table.blindfoldFrom()) {
            return;
        }
        keep(table);
        // A clamp keeps endless scrolling from growing the count without bound. Past ±48 further
        // notches still play sounds and resend the same count.
        localTurns = Mth.clamp(localTurns + notches, -48, 48);

        // Builds a trial part at the origin with the current rotation and asks turnError whether
        // it is within 1.0 of upright; position plays no part in the test.
        boolean right = Fukuwarai.turnError(new FukuwaraiFace.Part(
                kind, 0, 0, table.handTurn(localTurns))) < 1.0f;
        if (right) {
            // Upright: a distinct notch.
            ui(mc, ModSounds.FUKUWARAI_NOTCH.get(), 0.85f, 0.7f);
        } else {
            // Off-upright notches get a pitch randomised between 0.92 and 1.08 so repeated clicks
            // do not sound identical.
            ui(mc, ModSounds.FUKUWARAI_TICK.get(), 0.92f + mc.level.getRandom().nextFloat() * 0.16f, 0.5f);
        }

        // Tell the server the new turn count.
        PacketDistributor.sendToServer(new FukuwaraiPayload(
                table.getBlockPos(), 1, table.parts().size(), 0, 0, localTurns));
    }

    public static double[] aim(Minecraft mc, ChabudaiBlockEntity table) {
        // Uses the eye position and view vector at partial tick 1, the player's end-of-tick pose.
        return Fukuwarai.aim(table.getBlockPos(), table.facing(),
                mc.player.getEyePosition(1f), mc.player.getViewVector(1f));
    }

    private static void ui(Minecraft mc, SoundEvent sound, float pitch, float volume) {
        mc.getSoundManager().play(SimpleSoundInstance.forUI(sound, pitch, volume));
    }

    // --- tick ----------------------------------------------------------------------------------

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Pausing freezes all timers, sound state and peek counting.
        if (mc.player == null || mc.level == null || mc.isPaused()) {
            return;
        }
        if (quiet > 0) {
            quiet--;
        }

        ChabudaiBlockEntity table = seatedAt(mc);

        // Remember the ruling, once, for the stamp that lands after the cloth.
        if (table != null && table.stage() == ChabudaiBlockEntity.Stage.DONE
                && mc.player.getUUID().equals(table.player())
                && table.face() != null && table.revealedAt() != revealSeen) {
            revealSeen = table.revealedAt();
            // Latches the face only within 40 ticks of the reveal. Sitting down at a table that
            // finished earlier marks the reveal as seen without replaying the stamp.
            if (mc.level.getGameTime() - table.revealedAt() < 40L) {
                revealFace = table.face();
                revealClock = ClientClock.now();
                stampLanded = false;
            }
        }
        // When the stamp lands, shake the camera.
        if (!stampLanded && ClientClock.now() - revealClock
                >= STAMP_IN + STAMP_LAND) {
            stampLanded = true;
            CameraShake.add(mc.player.getEyePosition(), 0.35f, 0);
        }

        if (table == null || !mine(table, mc) || mc.level.getGameTime() < table.blindfoldFrom()) {
            // Resetting here means a new round, or re-seating, starts with fresh sound and peek
            // state.
            wasOnPaper = false;
            touching = -1;
            peekTicks = 0;
            return;
        }

        double[] uv = aim(mc, table);

        // Rustle when the aim moves on or off the paper.
        boolean on = Fukuwarai.onPaper(uv[0], uv[1]);
        // After a rustle, the next three ticks stay silent, so jitter across the paper edge gives
        // at most one rustle every few ticks.
        if (on != wasOnPaper && quiet == 0) {
            ui(mc, ModSounds.FUKUWARAI_RUSTLE.get(), 0.95f + mc.level.getRandom().nextFloat() * 0.3f, 0.32f);
            quiet = 3;
        }
        wasOnPaper = on;

        // The last placed part under the aim plays a touch sound when first reached.
        int under = -1;
        // Scans every placed part and keeps the last match, so where parts overlap the most
        // recently placed one counts.
        for (int i = 0; i < table.parts().size(); i++) {
            if (Fukuwarai.within(table.parts().get(i), uv[0], uv[1], 0.8)) {
                under = i;
            }
        }
        if (under >= 0 && under != touching) {
            // Each part kind has its own pitch: brows highest, mouth lowest.
            float pitch = switch (table.parts().get(under).kind()) {
                case BROW -> 1.30f;
                case EYE -> 1.15f;
                case NOSE -> 1.00f;
                case MOUTH -> 0.88f;
            };
            ui(mc, ModSounds.FUKUWARAI_TOUCH.get(), pitch, 0.55f);
        }
        touching = under;

        // Report a peek once the face has shown in the gap for four ticks in a row.
        if (!table.peeked()) {
            // A single frame in the gap does not count; four consecutive ticks are needed, and one
            // miss starts the count again.
            peekTicks = faceInGap(mc, table) ? peekTicks + 1 : 0;
            long now = mc.level.getGameTime();
            // The now < peekSent test re-arms the report if world time has gone backwards. After
            // the first report it repeats every 10 ticks until the table shows the peek as
            // recorded.
            if (peekTicks >= 4 && (now < peekSent || now - peekSent >= PEEK_RESEND)) {
                peekSent = now;
                // Action 2 reports a peek, with only the table and part index filled in.
                PacketDistributor.sendToServer(new FukuwaraiPayload(
                        table.getBlockPos(), 2, table.parts().size(), 0, 0, 0));
            }
        }
    }

    /** Whether any telltale point of the face is on screen in the gap below the lowered blindfold. */
    private static boolean faceInGap(Minecraft mc, ChabudaiBlockEntity table) {
        Camera camera = mc.gameRenderer.mainCamera();
        Vec3 eye = camera.position();
        var look = camera.forwardVector();
        var up = camera.upVector();
        var left = camera.leftVector();
        double tanHalf = Math.tan(Math.toRadians(mc.gameRenderer.mainCamera().getFov()) / 2);
        // The window height is floored at 1 so a minimised window cannot divide by zero.
        double aspect = (double) mc.getWindow().getWidth() / Math.max(1, mc.getWindow().getHeight());

        for (float[] px : TELLTALE) {
            // Each sample point is placed on the paper in world space at height offset 0 and made
            // relative to the camera.
            Vec3 d = Fukuwarai.toWorld(table.getBlockPos(), table.facing(), px[0], px[1], 0).subtract(eye);
            double depth = d.x * look.x() + d.y * look.y() + d.z * look.z();
            // Points behind the camera or almost level with it are skipped; near zero depth the
            // projection would blow up.
            if (depth < 0.05) {
                continue;
            }
            // Projects onto the screen by dividing the up and left components by depth and the
            // half-FOV tangent, giving coordinates where ±1 are the screen edges. The x sign is
            // flipped because the basis uses a left vector.
            double y = (d.x * up.x() + d.y * up.y() + d.z * up.z()) / (depth * tanHalf);
            double x = -(d.x * left.x() + d.y * left.y() + d.z * left.z()) / (depth * tanHalf * aspect);
            // Inside the screen width, and in the strip at the bottom of the screen.
            if (Math.abs(x) < 0.95 && y > -1.0 && y < -0.88f) {
                return true;
            }
        }
        return false;
    }

    // --- FOV -----------------------------------------------------------------------------------

    /** Records the FOV computed from the configured setting. */
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // FOV values not based on the configured setting are ignored, so renderedFov keeps the
        // last configured-based value.
        if (event.usedConfiguredFov()) {
            renderedFov = event.getFOV();
        }
    }

    public static void clear() {
        // Resets the keys that guard cached state, so the turn count, the duplicate check, the
        // stamp and the peek timer all start over.
        turnsAt = null;
        sentAt = null;
        revealFace = null;
        revealSeen = Long.MIN_VALUE;
        peekSent = Long.MIN_VALUE / 2;
        renderedFov = -1;
    }

    // --- the cloth -----------------------------------------------------------------------------

    /** The tenugui drawn down over the screen while blindfolded. */
    public static final class Blindfold implements GuiLayer {
        public static final Identifier ID = MelroDex.id("fukuwarai_blindfold");

        @Override
        public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            // Nothing is drawn while the camera views another entity, because blindfold describes
            // only the local player.
            if (mc.getCameraEntity() != mc.player) {
                return;
            }
            float f = blindfold(mc, delta.getGameTimeDeltaPartialTick(true));
            if (f <= 0f) {
                return;
            }
            int w = g.guiWidth();
            int h = g.guiHeight();
            double now = ClientClock.now();
            // A slow rise and fall of the cloth edge.
            float breathe = (float) Math.sin(now * 0.045) * h * 0.004f;
            // The edge slides from 15% of the height above the screen to 92.5% of the way down.
            // The breathing offset is scaled by f so it fades in with the cloth.
            float edge = Mth.lerp(f, -h * 0.15f, h * 0.925f) + breathe * f;
            // Shade alpha runs from 0.6 × f at the edge to 0.3 × f at the bottom, in a near-black
            // colour.
            int a0 = Math.round(0.6f * f * 255f);
            int a1 = Math.round(0.3f * f * 255f);
            // Shade below the cloth edge.
            g.fillGradient(0, Math.max(0, Math.round(edge)), w, h, a0 << 24 | 0x04050A, a1 << 24 | 0x04050A);

            // The cloth, scaled to cover the width and everything above the edge.
            float scale = Math.max(w / 256f, (edge + h * 0.03f) / 144f);
            var pose = g.pose();
            pose.pushMatrix();
            // Centres the scaled texture horizontally and puts its bottom exactly on the edge.
            pose.translate((w - 256f * scale) / 2f, edge - 144f * scale);
            pose.scale(scale, scale);
            g.blit(RenderPipelines.GUI_TEXTURED, CLOTH, 0, 0, 0f, 0f, 256, 144, 256, 144);
            pose.popMatrix();

            // The woven rim along the lower edge.
            float es = w / 256f;
            pose.pushMatrix();
            pose.translate(0f, edge - 10f * es);
            pose.scale(es, es);
            g.blit(RenderPipelines.GUI_TEXTURED, EDGE, 0, 0, 0f, 0f, 256, 24, 256, 24);
            pose.popMatrix();
        }
    }

    /** Prompts for memorising and placing the parts, and the verdict stamp. */
    public static final class Hud implements GuiLayer {
        public static final Identifier ID = MelroDex.id("fukuwarai_hud");

        @Override
        public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.level == null || mc.getCameraEntity() != mc.player) {
                return;
            }

            Font font = mc.font;
            int w = g.guiWidth();
            int h = g.guiHeight();
            int cx = w / 2;
            float partial = delta.getGameTimeDeltaPartialTick(true);

            ChabudaiBlockEntity table = seatedAt(mc);
            if (table != null && mine(table, mc)) {
                // Ticks since the game start with the partial tick added, so the countdown and
                // fades move smoothly between ticks.
                double since = (double) (mc.level.getGameTime() - table.start()) + partial;

                // The first 80 ticks are the memorising phase; the title fades in over 6 ticks
                // while shrinking from scale 2.6 to 2.2.
                if (since < 80.0) {
                    float in = (float) Math.min(1.0, since / 6.0);
                    text(g, font, Component.translatable("hud.melrodex.fukuwarai.memorize"),
                            cx, h / 7, 0xFFF6E8, 2.6f - 0.4f * in, in);
                    // Whole seconds remain at 20 ticks each, and the digit appears in the last
                    // three. At since = 50, left = 1.5, so n = 2 and frac = 0.5, giving scale 2.8
                    // and alpha 0.7.
                    double left = (80.0 - since) / 20.0;
                    if (left <= 3.0) {
                        int n = (int) Math.ceil(left);
                        float frac = (float) (n - left);
                        text(g, font, Component.literal(Integer.toString(n)), cx, h / 7 + 34,
                                0xFFD54A, 3.2f - 0.8f * frac, 1f - 0.6f * frac);
                    }
                    text(g, font, Component.translatable("hud.melrodex.fukuwarai.memorize_hint"),
                            cx, h / 7 + 66, 0xE8E0D0, 1f, in);
                } else if (since >= 92.0) {
                    Fukuwarai.Kind kind = table.inHand(mc.level.getGameTime());
                    int count = table.parts().size();
                    int y = Math.round(h * 0.56f);
                    if (kind != null) {
                        Component part = Component.translatable(
                                "fukuwarai.melrodex.part." + partKey(count));
                        text(g, font, Component.translatable("hud.melrodex.fukuwarai.next", part),
                                cx, y, 0xFFFFFF, 1.8f, 1f);
                        text(g, font, Component.translatable("hud.melrodex.fukuwarai.count",
                                count + 1, Fukuwarai.ORDER.length), cx, y + 18, 0xB8C4E0, 1f, 1f);
                        text(g, font, Component.translatable("hud.melrodex.fukuwarai.hint"),
                                cx, y + 34, 0x8C98B8, 0.85f, 1f);
                    } else if (count >= Fukuwarai.ORDER.length) {
                        text(g, font, Component.translatable("hud.melrodex.fukuwarai.gently"),
                                cx, y, 0xFFF0C8, 1.8f, 1f);
                    }
                }
            }

            stamp(g, font, w, h);
        }

        private static String partKey(int index) {
            // Any index from 5 upward, including ones beyond the last part, maps to the mouth key.
            return switch (index) {
                case 0 -> "brow";
                case 1 -> "brow2";
                case 2 -> "eye";
                case 3 -> "eye2";
                case 4 -> "nose";
                default -> "mouth";
            };
        }

        /** The verdict stamp, with the remark and the laughs below it. It lands from a larger
         * scale, tilted slightly, and fades out at the end of its life. */
        private static void stamp(GuiGraphicsExtractor g, Font font, int w, int h) {
            if (revealFace == null) {
                return;
            }
            // t counts from the end of the STAMP_IN delay, so the stamp shows only during its
            // STAMP_LIFE window after that.
            double t = ClientClock.now() - revealClock - STAMP_IN;
            if (t < 0 || t > STAMP_LIFE) {
                return;
            }
            float landing = (float) Math.min(1.0, t / STAMP_LAND);
            // Shrinks onto the screen as it lands.
            float scale = 1f + (1f - landing) * (1f - landing) * 1.6f;

            // Fades out over the last 15 units of life. While landing, alpha rises from 0.35 to 1;
            // at t = 2.5 it is 0.675.
            float alpha = t > STAMP_LIFE - 15 ? (float) ((STAMP_LIFE - t) / 15.0)
                    : landing < 1f ? 0.35f + 0.65f * landing : 1f;

            Component label = Component.translatable(
                    "fukuwarai.melrodex.verdict." + revealFace.verdict().id());
            int labelW = font.width(label);
            float s = 3.0f;
            // The box fits the label at three times its size, with 14 units of padding on each
            // side.
            int boxW = Math.round(labelW * s + 28);
            int boxH = Math.round(font.lineHeight * s + 20);
            int a = Mth.clamp(Math.round(alpha * 255), 4, 255) << 24;
            int ink = a | VERMILION;

            var pose = g.pose();
            pose.pushMatrix();
            pose.translate(w / 2f, h * 0.30f);
            pose.rotate((float) Math.toRadians(-6.0));
            pose.scale(scale, scale);

            // Coordinates are centred on the origin so the rotation and scale above pivot around
            // the stamp's middle.
            int x0 = -boxW / 2, y0 = -boxH / 2, x1 = boxW / 2, y1 = boxH / 2;
            // A four-pixel frame with a thin inner line, in the stamp's ink.
            g.fill(x0, y0, x1, y0 + 4, ink);
            g.fill(x0, y1 - 4, x1, y1, ink);
            g.fill(x0, y0, x0 + 4, y1, ink);
            g.fill(x1 - 4, y0, x1, y1, ink);
            g.fill(x0 + 7, y0 + 7, x1 - 7, y0 + 8, ink);
            g.fill(x0 + 7, y1 - 8, x1 - 7, y1 - 7, ink);
            g.fill(x0 + 7, y0 + 7, x0 + 8, y1 - 7, ink);
            g.fill(x1 - 8, y0 + 7, x1 - 7, y1 - 7, ink);
            // Three paper-coloured nicks in the frame, like worn ink.
            int paper = a & 0x7F000000 | 0xF4EEDE;
            g.fill(x0 + boxW / 5, y0, x0 + boxW / 5 + 3, y0 + 2, paper);
            g.fill(x1 - 2, y0 + boxH / 3, x1, y0 + boxH / 3 + 4, paper);
            g.fill(x0 + boxW * 2 / 3, y1 - 2, x0 + boxW * 2 / 3 + 5, y1, paper);

            pose.pushMatrix();
            pose.scale(s, s);
            // The label is drawn without shadow, unlike the centred text helper.
            GuiText.text(g, font, label, -labelW / 2, -font.lineHeight / 2 + 1, ink, false);
            pose.popMatrix();
            // Both matrices are popped before the remark and laughs, so those lines are neither
            // rotated nor scaled.
            pose.popMatrix();

            // The remark on the face, on a dark backing.
            if (t > STAMP_LAND + 4 && revealFace.remark() != Fukuwarai.Remark.NONE) {
                float ra = alpha * (float) Math.min(1.0, (t - STAMP_LAND - 4) / 6.0);
                Component remark = Component.translatable(
                        "fukuwarai.melrodex.remark." + revealFace.remark().id());
                int ry = Math.round(h * 0.30f + boxH / 2f + 18);
                // Half the backing width equals the remark's half-width at scale 1.4 plus 10 units
                // of margin.
                int rw = Math.round(font.width(remark) * 1.4f / 2f) + 10;
                g.fill(w / 2 - rw, ry - 9, w / 2 + rw, ry + 9, Math.round(ra * 0x70) << 24 | 0x100808);
                text(g, font, remark, w / 2, ry, 0xFFFFFF, 1.4f, ra);
            }

            // The laugh count follows after 30 units, with different wording when the verdict is
            // BIJIN.
            if (t > 30.0 && revealFace.laughs() > 0) {
                float ra = alpha * (float) Math.min(1.0, (t - 30.0) / 6.0);
                String key = revealFace.verdict() == Fukuwarai.Verdict.BIJIN
                        ? "hud.melrodex.fukuwarai.applauded" : "hud.melrodex.fukuwarai.laughed";
                text(g, font, Component.translatable(key, revealFace.laughs()),
                        w / 2, Math.round(h * 0.30f + boxH / 2f + 38), 0xFFD54A, 1.2f, ra);
            }
        }
    }

    private static void text(GuiGraphicsExtractor g, Font font, Component text, int cx, int y,
                             int color, float scale, float alpha) {
        // Text that is almost transparent is skipped entirely.
        if (alpha <= 0.02f) {
            return;
        }
        var pose = g.pose();
        pose.pushMatrix();
        pose.translate(cx, (float) y);
        pose.scale(scale, scale);
        int a = Mth.clamp(Math.round(alpha * 255), 4, 255);
        // Centres the text on (cx, y) in unscaled space; the colour's own alpha bits are replaced
        // by the computed alpha.
        GuiText.text(g, font, text, -font.width(text) / 2, -font.lineHeight / 2, a << 24 | (color & 0xFFFFFF), true);
        pose.popMatrix();
    }

}
