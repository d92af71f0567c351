/*
 * Tracks the local player's thrown top on the client, opens a timing window for a "snap" attack
 * press, and plays hum loops for nearby spinning tops. Each client tick finds a top this player
 * threw moments ago and re-predicts its landing into the shared static state (flying, landAt,
 * flightTicks). The three input handlers read that state through pending(), and the HUD layer
 * reads the same fields. A press inside the window sends the top's id and a millisecond offset
 * from the predicted landing to the server. All state is dropped when the player or level is
 * missing or when the level changes.
 */
package com.melrodex.client.koma;

import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.koma.KomaEntity;
import com.melrodex.network.KomaSnapPayload;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.event.ClientTickEvent;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModSounds;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

public final class KomaClient {
    private KomaClient() {
    }

    private static int flying = -1;

    /**
     * Predicted landing on the ClientClock timeline; NaN until the first successful prediction for
     * the current throw.
     */
    private static double landAt = Double.NaN;

    /**
     * Time from the first prediction to the landing, at least 6. It scales the HUD ring and opens
     * the snap window early; it is replaced on each new throw's first prediction.
     */
    private static double flightTicks = 8.0;

    private static boolean snapped;

    /**
     * Starts far in the past so the 3-tick click swallow and the 8-tick glow cannot fire before
     * any snap.
     */
    private static double snappedAt = -1000.0;

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        KomaTextures.newTick();
        if (mc.level == null || mc.player == null) {
            clear();
            return;
        }
        // Compared by identity, so a new level stops and forgets every hum loop from the old one.
        if (mc.level != humLevel) {
            clear();
            humLevel = mc.level;
        }
        ticks++;

        // Keeps the tracked top only while its id still resolves to a top in this level; otherwise
        // the nearby search below runs again.
        KomaEntity top = flying >= 0 && mc.level.getEntity(flying) instanceof KomaEntity k ? k : null;
        if (top == null) {
            flying = -1;
            for (KomaEntity koma : mc.level.getEntitiesOfClass(KomaEntity.class, mc.player.getBoundingBox().inflate(8.0))) {
                // Only a freshly thrown top of our own latches onto the ring.
                if (koma.state() == KomaEntity.State.FLYING
                        && koma.thrower() == mc.player
                        && koma.tickCount < 4) {
                    top = koma;
                    flying = koma.getId();
                    // A new throw gets a fresh, unsnapped window with no prediction yet.
                    snapped = false;
                    landAt = Double.NaN;
                    break;
                }
            }
        }
        // Predict the landing while we know which top is ours; let go of it a while after landing.
        if (top != null) {
            // Re-predicted every tick until the entity reports a client landing tick, so landAt
            // follows course changes.
            if (top.state() == KomaEntity.State.FLYING && top.clientLandTick < 0) {
                double t = KomaEntity.predictLanding(mc.level, top.position(), top.getDeltaMovement(), 60);
                if (t >= 0.0) {
                    double at = mc.level.getGameTime() + t + 1.0;
                    // Only the first prediction sets flightTicks. For example, landing at 30 with
                    // now at 12 gives 18, while a late prediction 3 ticks out is raised to 6.
                    if (Double.isNaN(landAt)) {
                        flightTicks = Math.max(6.0, at - ClientClock.now());
                    }
                    landAt = at;
                }
            }
            // Dropping the id 12 ticks after landing hides the HUD and closes the window.
            if (!Double.isNaN(landAt) && ClientClock.now() > landAt + 12.0) {
                flying = -1;
            }
        }

        // Spinner sounds: one loop per nearby spinning top, at most six at once.
        HUMS.values().removeIf(h -> {
            // A loop also counts as gone once the sound manager no longer plays it, for example
            // when it was culled.
            boolean gone = h.isStopped() || h.top.isRemoved() || h.top.level() != mc.level
                    || !mc.getSoundManager().isActive(h);
            if (gone && !h.isStopped()) {
                mc.getSoundManager().stop(h);
            }
            // A loop that ended while its top still spins is retried after a pause.
            if (gone && !h.top.isRemoved() && h.top.isSpinning()) {
                // The top's id is blocked from getting a new loop for 40 ticks.
                RETRY.put(h.top.getId(), ticks + 40);
            }
            return gone;
        });
        // Expired retry pauses: forget them so a still-spinning top re-acquires a fresh loop.
        RETRY.values().removeIf(retry -> retry <= ticks);
        for (KomaEntity koma : mc.level.getEntitiesOfClass(KomaEntity.class, mc.player.getBoundingBox().inflate(20.0))) {
            // The cap is checked before each new loop, so existing loops are never displaced.
            if (HUMS.size() >= 6) {
                break;
            }
            if (koma.isSpinning() && !HUMS.containsKey(koma.getId()) && !RETRY.containsKey(koma.getId())) {
                Hum hum = new Hum(koma);
                HUMS.put(koma.getId(), hum);
                mc.getSoundManager().play(hum);
            }
        }
    }

    /**
     * The window runs from flightTicks+2 before landing until 8 after. With landAt=100 and
     * flightTicks=18, it is open strictly between 80 and 108. A snap closes it.
     */
    private static boolean pending() {
        if (flying < 0 || snapped || Double.isNaN(landAt)) {
            return false;
        }
        double now = ClientClock.now();
        return now > landAt - flightTicks - 2.0 && now < landAt + 8.0;
    }

    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Only a press (action 1) with no screen open and a player present is considered.
        if (event.getAction() == 1 && mc.gui.screen() == null && mc.player != null) {
            if (mc.options.keyAttack.matchesMouse(new MouseButtonEvent(0.0, 0.0,
                    new MouseButtonInfo(event.getButton(), 0))) && pending()) {
                snap(mc, ClientClock.now());
                // Cancelling stops the same click from also attacking.
                event.setCanceled(true);
            }
        }
    }

    /**
     * A key press is not cancelled here. The interaction event that follows finds snapped set
     * within 3 ticks and is swallowed instead.
     */
    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getAction() == 1 && mc.gui.screen() == null && mc.player != null) {
            if (mc.options.keyAttack.matches(new KeyEvent(event.getKey(), event.getScanCode(), 0))
                    && pending()) {
                snap(mc, ClientClock.now());
            }
        }
    }

    /**
     * Third input path: it snaps if the window is open and also covers attack triggers that bypass
     * the raw handlers.
     */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return;
        }
        if (pending()) {
            snap(mc, ClientClock.now());
            event.setCanceled(true);
        } else if (snapped && ClientClock.now() - snappedAt < 3.0) {
            // Swallow attack clicks shortly after a snap.
            event.setCanceled(true);
        }
    }

    /**
     * Setting snapped first closes pending(), so each throw sends at most one snap from these
     * handlers. With at=98.5 and landAt=100, the offset is -75.
     */
    public static void snap(Minecraft mc, double at) {
        snapped = true;
        snappedAt = at;
        // Offset from the predicted landing, in milliseconds (50 ms per tick).
        int offset = (int) Math.round((at - landAt) * 50.0);
        PacketDistributor.sendToServer(new KomaSnapPayload(flying, offset));
    }

    /**
     * NaN whenever no top is tracked, even if a stale landAt remains.
     */
    public static double landingTime() {
        return flying >= 0 ? landAt : Double.NaN;
    }

    /**
     * Resets tracking and sounds but leaves the texture cache in KomaTextures untouched.
     */
    public static void clear() {
        flying = -1;
        landAt = Double.NaN;
        snapped = false;
        Minecraft mc = Minecraft.getInstance();
        for (Hum hum : HUMS.values()) {
            mc.getSoundManager().stop(hum);
        }
        HUMS.clear();
        RETRY.clear();
        humLevel = null;
    }

    public static final class SnapHud implements GuiLayer {
        public static final Identifier ID = MelroDex.id("koma_snap");

        private static final Identifier RING = MelroDex.id("textures/gui/mochitsuki/ring.png");

        private static final Identifier TARGET = MelroDex.id("textures/gui/mochitsuki/target.png");

        private static final Identifier GLOW = MelroDex.id("textures/gui/mochitsuki/glow.png");

        // Radius of the target ring around the crosshair.
        private static final float TARGET_RADIUS = 9f;

        @Override
        public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            // Draws only while a tracked top has a prediction.
            if (mc.player == null || mc.gui.hud.isHidden() || Double.isNaN(landAt) || flying < 0) {
                return;
            }
            double now = ClientClock.now();
            double dt = landAt - now;
            int cx = g.guiWidth() / 2;
            int cy = g.guiHeight() / 2;

            // After a snap, a glow ring expands from 1.4× the target radius and fades over 8
            // ticks. At since=4, the radius is 9×1.88≈16.9 and the alpha is 0.4.
            if (snapped) {
                double since = now - snappedAt;
                if (since < 8.0) {
                    float r = TARGET_RADIUS * (1.4f + (float) since * 0.12f);
                    ring(g, GLOW, cx, cy, r, 0xFFFFFF, (float) (1.0 - since / 8.0) * 0.8f);
                }
                return;
            }

            // Nothing is drawn 6 or more ticks after the predicted landing.
            if (dt <= -6.0) {
                return;
            }
            // The target ring swells and brightens as the landing nears.
            float near = (float) Math.max(0.0, 1.0 - Math.abs(dt) * 0.4);
            ring(g, TARGET, cx, cy, TARGET_RADIUS + near * 1.5f, 0xFFD54A, 0.55f + 0.45f * near);

            // The shrinking ring converges on the target ring over the flight and meets it at the landing.
            float f = (float) Mth.clamp(dt / flightTicks, -0.2, 1.0);
            float radius = TARGET_RADIUS + Math.max(-2.5f, f * 26f);
            float alpha = dt >= 0 ? Mth.clamp(1.2f - f, 0.2f, 1.0f) : (float) Math.max(0.0, 1.0 + dt / 6.0) * 0.6f;
            ring(g, RING, cx, cy, radius, 0xE8DCC0, alpha);
        }

        /**
         * The 64×64 texture is drawn centred and scaled by radius/32, so its half-width equals
         * radius. Rings too small or too faint are skipped.
         */
        private static void ring(GuiGraphicsExtractor g, Identifier texture, float cx, float cy,
                float radius, int color, float alpha) {
            if (radius <= 0.5f || alpha <= 0.01f) {
                return;
            }
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, cy);
            float scale = radius / 32f;
            pose.scale(scale, scale);
            g.blit(RenderPipelines.GUI_TEXTURED, texture, -32, -32, 0.0f, 0.0f, 64, 64, 64, 64, 64, 64,
                    ARGB.colorFromFloat(Mth.clamp(alpha, 0.0f, 1.0f), (color >> 16 & 0xFF) / 255f,
                            (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f));
            pose.popMatrix();
        }
    }

    /**
     * Active hum loops keyed by entity id, at most six.
     */
    private static final Map<Integer, Hum> HUMS = new HashMap<>();

    /**
     * Entity id mapped to the tick count at which a new loop may start.
     */
    private static final Map<Integer, Integer> RETRY = new HashMap<>();

    // Level the hum loops belong to; a level change clears them.
    @Nullable
    private static ClientLevel humLevel;

    /**
     * Counts ticks only while a player is in a level; used solely for retry deadlines.
     */
    private static int ticks;

    /**
     * Loop that follows its top and stops itself once the top is removed or stops spinning; the
     * tick sweep then drops it.
     */
    private static final class Hum extends AbstractTickableSoundInstance {
        private final KomaEntity top;

        Hum(KomaEntity top) {
            super(ModSounds.KOMA_HUM.get(), SoundSource.PLAYERS, SoundInstance.createUnseededRandom());
            this.top = top;
            this.looping = true;
            this.delay = 0;
            // Start barely audible; tick() sets the volume from the spin.
            this.volume = 0.01f;
            this.x = top.getX();
            this.y = top.getY() + 0.15;
            this.z = top.getZ();
        }

        @Override
        public void tick() {
            if (top.isRemoved() || !top.isSpinning()) {
                this.stop();
                return;
            }
            this.x = top.getX();
            this.y = top.getY() + 0.15;
            this.z = top.getZ();
            float w = top.omega();
            // Volume reaches full scale at omega 90, weighted 0.55 while sleeping and 0.4
            // otherwise. Pitch rises from 0.55 to 1.45 at OMEGA_MAX.
            this.volume = Mth.clamp(w / 90f, 0f, 1f) * (top.isSleeping() ? 0.55f : 0.4f);
            this.pitch = Mth.clamp(0.55f + (w / KomaEntity.OMEGA_MAX) * 0.9f, 0.5f, 2.0f);
        }

        @Override
        public boolean canStartSilent() {
            return true;
        }
    }
}
