package com.melrodex.client.shishimai;

import com.mojang.blaze3d.platform.InputConstants;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.network.ShishimaiFxPayload;
import com.melrodex.network.ShishimaiPayload;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.event.ClientTickEvent;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.client.event.RenderFrameEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModSounds;
import com.melrodex.shishimai.Shishimai;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3x2fStack;

/**
 * Client side of the shishimai: jaw, ear and sway animation, the local bite and its timing grade, the eating
 * effect, the hayashi accompaniment played from each dancer, and the first-person mouth and dance HUD layers.
 */
public final class ShishimaiClient {
    /** Unbound by default — the use key already bites. */
    public static final KeyMapping CLACK_KEY = new KeyMapping(
            "key.melrodex.shishimai_clack", InputConstants.Type.KEYBOARD, InputConstants.UNKNOWN.getValue(),
            KeyMapping.Category.register(MelroDex.id("main")));

    // Per-entity clack times.
    private static final Map<Integer, Double> CLACKS = new HashMap<>();
    /** Whether our last clack had a target. */
    private static boolean lastWasBite;

    /**
     * Start time of each dancer's song, in clock units; a beat is 10 units and the song is 96
     * beats.
     */
    private static final Map<Integer, Long> DANCES = new HashMap<>();
    /** Per dancer, the clock time up to which the score has been played. */
    private static final Map<Integer, Double> PLAYED = new HashMap<>();
    /**
     * The tick handler drops an entry once its lastSeen is five seconds old.
     */
    public static final Map<Integer, YutanCloth> CLOTHS = new HashMap<>();

    /** A victim being eaten by a wearer until the given game time. */
    private record Eat(int wearer, int victim, long until) {}

    /**
     * The tick handler removes an entry once past until or when either entity is unloaded.
     */
    private static final List<Eat> EATING = new ArrayList<>();

    /** Our own excitement meter. */
    static int excitement;
    /**
     * Stays -1 until our first graded clack; 0 is a miss, 1 good, 2 perfect.
     */
    static int lastGrade = -1;
    /**
     * Starting at -1000 keeps the 8-unit grade flash hidden until a first grade.
     */
    static double lastGradeTime = -1_000;
    /**
     * Set by a use-key clack and cleared once the key is up, so holding the key bites only once.
     */
    private static boolean heldSinceClack;
    /** When our dance last ended in a finale. */
    static double finaleTime = -1_000;

    private ShishimaiClient() {}

    public static boolean dancing(int entityId) {
        return DANCES.containsKey(entityId);
    }

    /** Beats elapsed since this dancer started. NaN if not dancing. */
    public static double beats(int entityId) {
        Long start = DANCES.get(entityId);
        if (start == null) return Double.NaN;
        // A beat is 10 clock units, so start + 25 gives beat 2.5. Before the start the value is
        // negative.
        return (ClientClock.now() - start) / 10.0;
    }

    /** Jaw open-amount: a gentle beat while dancing, overridden by a snap, hold and ease back after a clack. */
    public static float jawOpen(int entityId) {
        double now = ClientClock.now();
        Double clack = CLACKS.get(entityId);

        float open = 0f;
        double b = beats(entityId);
        if (!Double.isNaN(b) && b >= 0) {
            // The envelope ranges from 0 to 0.12, with one full cycle per beat.
            float envelope = 0.06f + 0.06f * Mth.sin((float) (b * Math.PI * 2)); // chomps with the beat
            open = envelope;
        }
        if (clack != null) {
            // t is in clock units since the clack. The jaw snaps from 0.55 to -0.12 over one unit,
            // holds shut until 2.5, then eases back to the dance envelope (or 0) by 9. Older
            // clacks have no effect.
            double t = now - clack;
            // Snap shut, hold, then ease back.
            if (t >= 0 && t < 1.0) open = Mth.lerp((float) t, 0.55f, -0.12f);
            else if (t >= 1.0 && t < 2.5) open = -0.12f;
            else if (t >= 2.5 && t < 9.0) open = Mth.lerp(
                    ease((float) ((t - 2.5) / 6.5)), -0.12f, open);
        }
        return open;
    }

    /** Ear flap: walking flap, a bounce with the beat while dancing, and a decaying wobble after a clack. */
    public static float earFlap(int entityId, float limbSwing, float limbSwingAmount) {
        float flap = Mth.sin(limbSwing * 0.7f) * 0.35f * limbSwingAmount;
        double b = beats(entityId);
        if (!Double.isNaN(b) && b >= 0) {
            // sin(bπ) has a two-beat period, so the ears go up on one beat and down on the next.
            flap += 0.22f * Mth.sin((float) (b * Math.PI));
        }
        Double clack = CLACKS.get(entityId);
        if (clack != null) {
            double t = ClientClock.now() - clack;
            if (t >= 0 && t < 8.0) {
                // The wobble decays with a time constant of 2.5 units; by the 8-unit cutoff it has
                // fallen to about 4% of its start.
                flap += 0.35f * (float) Math.exp(-t / 2.5) * Mth.cos((float) t * 1.6f);
            }
        }
        return flap;
    }

    /**
     * The body's sway while dancing. Returns {roll, nod}: a side-to-side roll, a sharp forward dip on each beat,
     * and a rear-up over the last quarter beat of every four-beat bar.
     */
    public static float[] sway(int entityId) {
        double b = beats(entityId);
        if (Double.isNaN(b) || b < 0) return new float[] {0f, 0f};
        float roll = 0.2f * Mth.sin((float) (b * Math.PI)); // one side to the other, every beat
        // |cos(bπ)| is 1 on each whole beat, and the sixth power makes the dip a narrow spike: a
        // quarter beat off gives 0.125 of the peak.
        float nod = 0.12f * (float) Math.pow(Math.abs(Mth.cos((float) (b * Math.PI))), 6); // forward dip, sharp
        // Position within the four-beat bar; the rear-up spans its last 0.75 beats.
        double inBar = b % 4.0;
        // The rear-up is a negative half sine over beats 3.25 to 4 of the bar, deepest (-0.32) at
        // 3.625. Since b is never negative here, inBar stays in [0, 4).
        float rear = inBar > 3.25 ? -0.32f * Mth.sin((float) ((inBar - 3.25) / 0.75 * Math.PI)) : 0f;
        return new float[] {roll, nod + rear};
    }

    private static float ease(float t) {
        t = Mth.clamp(t, 0f, 1f);
        return t * t * (3 - 2 * t); // smoothstep
    }

    /** The local player wears the lion with an empty main hand and isn't spectating. */
    private static boolean wearsLion(Minecraft mc) {
        return mc.player != null
                && Shishimai.wears(mc.player)
                && mc.player.getMainHandItem().isEmpty()
                && !mc.player.isSpectator();
    }

    // --- the bite (client side) ----------------------------------------------------------------------

    /** When the use key last went down, so the bite is judged from the press rather than the trigger. */
    private static double useDownAt = Double.NaN;

    // Hayashi kit indices for Note.sound; 5 and up are fue phrases.
    private static final int TEN = 0;
    private static final int TSUKU = 1;
    private static final int CHAN = 2;
    private static final int CHIKI = 3;
    private static final int DON = 4;
    private static final int FUE = 5;

    public static void onMouseButton(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getAction() != InputConstants.PRESS || mc.gui.screen() != null) return;
        // This only records the press time. The clack itself comes from the interaction trigger,
        // which may arrive later.
        if (mc.options.keyUse.matchesMouse(new MouseButtonEvent(0, 0, new MouseButtonInfo(event.getButton(), 0)))) {
            useDownAt = ClientClock.now();
        }
    }

    public static void onKey(InputEvent.Key event) {
        Minecraft mc = Minecraft.getInstance();
        if (event.getAction() != InputConstants.PRESS || mc.gui.screen() != null || mc.player == null || mc.level == null) return;
        // Records the keyboard press of the use key for the same reason.
        if (mc.options.keyUse.matches(new KeyEvent(event.getKey(), event.getScanCode(), 0))) {
            useDownAt = ClientClock.now();
        }
        // Optional dedicated clack key.
        if (!CLACK_KEY.isUnbound()
                && CLACK_KEY.matches(new KeyEvent(event.getKey(), event.getScanCode(), 0))
                && wearsLion(mc)) {
            // The dedicated key clacks at once at the press time and is not held back by
            // heldSinceClack.
            clack(mc, biteTarget(mc), ClientClock.now());
        }
    }

    /** The living entity under the crosshair, if it can be bitten. */
    private static LivingEntity biteTarget(Minecraft mc) {
        // Returns null unless the crosshair hits a living entity that Shishimai.biteable accepts
        // at reach 2.4.
        return !(mc.hitResult instanceof EntityHitResult e)
                || !(e.getEntity() instanceof LivingEntity living)
                || !Shishimai.biteable(mc.player, living, 2.4)
                        ? null
                        : living;
    }

    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.getInstance();
        if (!event.isUseItem() || event.getHand() != InteractionHand.MAIN_HAND || !wearsLion(mc)) return;
        HitResult hit = mc.hitResult;
        boolean dancing = DANCES.containsKey(mc.player.getId());
        boolean sneaking = mc.player.isShiftKeyDown();
        boolean offHand = !mc.player.getOffhandItem().isEmpty();
        LivingEntity target = biteTarget(mc);
        // While dancing, every main-hand use is taken as a clack, so blocks and off-hand items
        // can't interrupt the dance.
        if (!dancing) {
            // Outside a dance, leave ordinary use alone: blocks (unless sneaking), off-hand items, and
            // entities that can't be bitten.
            if (hit != null && hit.getType() == HitResult.Type.BLOCK && !sneaking) return;
            if (offHand && (sneaking || target == null)) return;
            if (!sneaking && target == null && hit instanceof EntityHitResult) return;
        }
        // From here on the use belongs to the lion: the hand doesn't swing and vanilla use is
        // suppressed even when no clack follows.
        event.setCanceled(true);
        event.setSwingHand(false);
        // Judge from the key press if it was recent.
        double at = !Double.isNaN(useDownAt) && ClientClock.now() - useDownAt < 3
                ? useDownAt
                : ClientClock.now();
        // Cleared before the hold check so a stale press time is never reused for a later clack.
        useDownAt = Double.NaN;
        // The use key keeps triggering while held, so only the first trigger after a press clacks.
        // The tick handler clears the flag once the key is up. The event is already cancelled
        // above, so holding the key never falls through to ordinary use.
        if (heldSinceClack) return;
        heldSinceClack = true;
        if (sneaking) {
            PacketDistributor.sendToServer(new ShishimaiPayload(1, -1, 0));
            return;
        }
        clack(mc, target, at);
    }

    /** Sends the bite, snaps our jaw, plays the sound locally, and shows the grade. */
    private static void clack(Minecraft mc, LivingEntity target, double at) {
        int grade = judge(mc.player.getId(), at); // -1 not dancing / out of range, 0 miss, 1 good, 2 perfect
        // Sent even without a target or grade; -1 stands for no target.
        PacketDistributor.sendToServer(
                new ShishimaiPayload(0, target == null ? -1 : target.getId(), grade));
        double now = ClientClock.now();
        // Our jaw snaps without waiting for the server's kind 0 payload.
        CLACKS.put(mc.player.getId(), now);
        lastWasBite = target != null;
        Vec3 m = Shishimai.mouth(mc.player);
        mc.level.playLocalSound(
                m.x,
                m.y,
                m.z,
                target != null ? ModSounds.SHISHIMAI_BITE.get() : ModSounds.SHISHIMAI_CLACK.get(),
                SoundSource.PLAYERS,
                1f,
                0.95f + mc.level.getRandom().nextFloat() * 0.1f,
                false);
        // -1 means no grade. A miss (0) is still recorded, which ends the flash of an earlier hit.
        if (grade >= 0) {
            lastGrade = grade;
            lastGradeTime = now;
            ShishimaiClient.kakegoe(mc, grade);
        }
    }

    private static int judge(int entityId, double at) {
        Long start = DANCES.get(entityId);
        if (start == null) return -1;
        // Distance to the nearest whole beat, in milliseconds.
        double b = (at - start) / 10.0;
        // The song runs 96 beats. Presses more than half a beat before the start or after the end
        // get no grade (-1) rather than a miss.
        if (b < -0.5 || b > 96.0) return -1;
        // The fraction of a beat off is scaled by 10 clock units per beat and 50 ms per unit, so a
        // beat lasts 500 ms. A press at beat 12.1 is 50 ms off and grades perfect (up to 70), 12.2
        // is 100 ms and good (up to 140), and 12.3 is 150 ms and a miss.
        double offMs = Math.abs(b - Math.round(b)) * 10.0 * 50;
        return offMs <= 70.0 ? 2 : offMs <= 140.0 ? 1 : 0;
    }

    // --- the viewer's side ---------------------------------------------------------------------------

    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // Without a level or player, all effect state is dropped.
            clear();
            return;
        }

        // Re-arms the clack once the use key is released.
        if (!mc.options.keyUse.isDown()) heldSinceClack = false;
        // Drain queued clicks; the key is handled in onKey.
        while (CLACK_KEY.consumeClick()) {}

        DANCES.keySet().removeIf(id -> mc.level.getEntity(id) == null);

        // Drop dances that have run past the song's end.
        long gameTime = mc.level.getGameTime();
        // Dance starts are compared with the level's game time here: 96 beats of 10 ticks make
        // 960, plus 40 ticks of grace.
        DANCES.entrySet().removeIf(e -> gameTime > e.getValue() + 960L + 40L);

        // Forget cloths not seen for five seconds.
        long nanos = Util.getNanos();
        // lastSeen is in Util.getNanos() time; 5,000,000,000 ns is five seconds.
        CLOTHS.values().removeIf(c -> nanos - c.lastSeen > 5_000_000_000L);

        Iterator<Eat> it = EATING.iterator();
        while (it.hasNext()) {
            Eat eat = it.next();
            Entity wearer = mc.level.getEntity(eat.wearer);
            Entity victim = mc.level.getEntity(eat.victim);
            // An eat ends after its game time or when either entity is gone. The wearer must be
            // living because Shishimai.mouth needs it.
            if (gameTime > eat.until || !(wearer instanceof LivingEntity lion) || victim == null) {
                it.remove();
                continue;
            }
            // Portal particles drawn from the victim into the mouth, and smoke above the victim.
            Vec3 mouth = Shishimai.mouth(lion);
            for (int i = 0; i < 4; i++) {
                Vec3 from = victim.position()
                        .add(
                                (mc.level.getRandom().nextDouble() - 0.5) * victim.getBbWidth() * 1.4,
                                mc.level.getRandom().nextDouble() * victim.getBbHeight(),
                                (mc.level.getRandom().nextDouble() - 0.5) * victim.getBbWidth() * 1.4);
                Vec3 d = from.subtract(mouth);
                // A portal particle starts at its position plus the given motion and converges on
                // its position. Spawning it at the mouth with the offset to the sampled point
                // makes it stream from the victim into the mouth.
                mc.level.addParticle(ParticleTypes.PORTAL, mouth.x, mouth.y, mouth.z, d.x, d.y, d.z);
            }
            // Smoke is added on every third tick only.
            if (gameTime % 3 == 0) {
                mc.level.addParticle(
                        ParticleTypes.SMOKE, victim.getX(), victim.getY() + victim.getBbHeight() * 0.8, victim.getZ(),
                        0, 0.03, 0);
            }
        }
    }

    public static void onPayload(ShishimaiFxPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return;
        switch (payload.kind()) {
            // Kind 0 is a clack, timed by the local clock on arrival.
            case 0 -> CLACKS.put(payload.entity(), ClientClock.now());
            case 1 -> {
                // Kind 1 is a dance start. PLAYED is cleared so the first frame of the new dance
                // only sets the baseline.
                DANCES.put(payload.entity(), payload.time());
                PLAYED.remove(payload.entity());
                if (mc.player != null && payload.entity() == mc.player.getId()) {
                    excitement = 0;
                }
            }
            case 2 -> {
                // Kind 2 ends a dance. Value 1 marks a finale, which shows the banner only for our
                // own dance.
                DANCES.remove(payload.entity());
                PLAYED.remove(payload.entity());
                if (payload.value() == 1
                        && mc.player != null
                        && payload.entity() == mc.player.getId()) {
                    finaleTime = ClientClock.now();
                }
            }
            // Kind 3 sets the local excitement meter directly, whatever the entity.
            case 3 -> excitement = payload.value();
            // Kind 4: the entity eats the entity whose id is in value, until game time time + 60.
            case 4 -> EATING.add(new Eat(
                    payload.entity(), payload.value(), payload.time() + 60));
            default -> {}
        }
    }

    public static void clear() {
        CLACKS.clear();
        DANCES.clear();
        PLAYED.clear();
        CLOTHS.clear();
        EATING.clear();
        excitement = 0;
        heldSinceClack = false;
        useDownAt = Double.NaN;
    }

    // --- the hayashi -----------------------------------------------------------------------------------

    /** One note of the score. {@code sound} is an index into the kit below. */
    private record Note(float beat, int sound, float volume) {}

    private static final List<Note> SCORE = score();

    private static List<Note> score() {
        List<Note> s = new ArrayList<>();
        // Intro bar.
        for (int b = 0; b < 4; b++) {
            // The intro bar (beats 0 to 3) has a chan on each beat and a chiki on each offbeat,
            // then a tsuku roll on beat 3 rising in volume from 0.30 to 0.60.
            s.add(new Note(b, CHAN, 0.55f));
            s.add(new Note(b + 0.5f, CHIKI, 0.30f));
        }
        for (int i = 0; i < 4; i++)
            s.add(new Note(3f + i * 0.25f, TSUKU, 0.30f + i * 0.10f));
        // Fue phrases: {bar, phrase}.
        int[][] fue = {{1, 0}, {3, 1}, {5, 0}, {7, 2}, {9, 3}, {11, 4}, {13, 3}, {15, 2}, {17, 5}, {19, 6}, {21, 5}, {23, 7}};
        // Each phrase starts on the downbeat of an odd bar, at bar × 4 beats; bar 23 starts at
        // beat 92.
        for (int[] f : fue)
            s.add(new Note(f[0] * 4, FUE + f[1], 0.62f));
        // Per-bar patterns {beat offset, sound, volume}, denser as the song goes on.
        float[][] patternA = {{0, 0, .7f}, {1.5f, 1, .4f}, {2, 0, .6f}, {3, 0, .6f}, {3.5f, 1, .4f}};
        float[][] patternB = {
            {0, 0, .75f}, {0.5f, 1, .4f}, {1, 0, .6f}, {2, 0, .7f}, {2.5f, 1, .4f}, {3, 0, .6f}, {3.5f, 1, .45f},
            {3.75f, 1, .35f}
        };
        float[][] patternC = {
            {0, 0, .8f}, {0.5f, 1, .45f}, {1, 0, .65f}, {1.5f, 1, .45f}, {2, 0, .75f}, {2.5f, 1, .45f},
            {3, 0, .65f}, {3.25f, 1, .4f}, {3.5f, 1, .45f}, {3.75f, 1, .5f}
        };
        // Bars 1 to 22 cover beats 4 to 91. The intro is bar 0, and the closing roll and finale
        // fill beats 92 to 95, inside the 96-beat song that judge and the HUD assume.
        for (int bar = 1; bar <= 22; bar++) {
            float b0 = bar * 4;
            // Density steps up at bars 9 and 17. The same thresholds switch the chan to every
            // beat, add offbeat chiki and, from bar 17, the don.
            float[][] pattern = bar <= 8 ? patternA : bar <= 16 ? patternB : patternC;
            for (float[] n : pattern) s.add(new Note(b0 + n[0], (int) n[1], n[2]));
            for (int beat = 0; beat < 4; beat++) {
                // After bar 8 every beat is strong; before that only every other one.
                boolean strong = bar > 8 || beat % 2 == 0;
                if (strong) s.add(new Note(b0 + beat, CHAN, bar > 16 ? 0.50f : 0.42f));
                else s.add(new Note(b0 + beat, CHIKI, 0.28f));
                if (bar > 8) s.add(new Note(b0 + beat + 0.5f, CHIKI, 0.24f)); // offbeat
            }
            if (bar > 16) s.add(new Note(b0, DON, 0.75f)); // the don on each downbeat
        }
        // Closing roll.
        for (int i = 0; i < 10; i++)
            s.add(new Note(92f + i * 0.25f, TSUKU, 0.35f + i * 0.05f));
        // Finale.
        s.add(new Note(94.5f, TEN, 0.9f));
        s.add(new Note(95f, DON, 1.0f));
        s.add(new Note(95f, CHAN, 0.8f));
        // Notes are added section by section, not in time order. onFrame stops at the first note
        // past the current beat, so the list must be sorted by beat.
        s.sort((x, y) -> Float.compare(x.beat, y.beat));
        return s;
    }

    private static SoundEvent sound(int id) {
        return switch (id) {
            case TEN -> ModSounds.HAYASHI_TEN.get();
            case TSUKU -> ModSounds.HAYASHI_TSUKU.get();
            case CHAN -> ModSounds.HAYASHI_CHAN.get();
            case CHIKI -> ModSounds.HAYASHI_CHIKI.get();
            case DON -> ModSounds.HAYASHI_DON.get();
            // Sounds 5 and up index the fue list from zero. The score uses phrases 0 to 7, so
            // HAYASHI_FUE must hold at least eight entries.
            default -> ModSounds.HAYASHI_FUE.get(id - FUE).get();
        };
    }

    public static void onFrame(RenderFrameEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null || mc.isPaused() || DANCES.isEmpty()) return;
        double now = ClientClock.now();
        for (Map.Entry<Integer, Long> e : DANCES.entrySet()) {
            Entity dancer = mc.level.getEntity(e.getKey());
            // Dancers beyond 48 blocks are skipped without updating PLAYED. When they come back
            // into range, the gap check below drops the backlog instead of playing it all at once.
            if (dancer == null || dancer.distanceToSqr(mc.player) > 48 * 48) continue;
            Double last = PLAYED.get(e.getKey());
            // This also keeps PLAYED from ever moving backwards.
            if (last != null && now <= last) continue; // the clock hasn't moved
            PLAYED.put(e.getKey(), now);
            // Nothing is played on the first frame or after a gap of more than 10 ticks.
            if (last == null || now - last > 10) continue;
            // Play every note between the last frame and this one.
            double fromBeat = (last - e.getValue()) / 10.0;
            // The window is (fromBeat, toBeat], so a note exactly on a frame boundary plays on one
            // frame only.
            double toBeat = (now - e.getValue()) / 10.0;
            for (Note n : SCORE) {
                if (n.beat <= fromBeat) continue;
                if (n.beat > toBeat) break;
                play(mc, dancer, n);
            }
        }
    }

    private static void play(Minecraft mc, Entity dancer, Note n) {
        SoundEvent sound = sound(n.sound);
        float volume = n.volume;
        // Fue phrases are bound to the dancer so they move with it, while drums sound 1.2 blocks
        // above its feet. Both use the RECORDS volume category.
        if (n.sound >= FUE) {
            // Fue phrases follow the dancer.
            mc.getSoundManager()
                    .play(new EntityBoundSoundInstance(
                            sound,
                            SoundSource.RECORDS,
                            volume,
                            1f,
                            dancer,
                            mc.level.getRandom().nextLong()));
        } else {
            // Drums play once at the dancer's position.
            mc.level.playLocalSound(
                    dancer.getX(), dancer.getY() + 1.2, dancer.getZ(), sound, SoundSource.RECORDS, volume, 1f, false);
        }
    }

    // --- gui layers: the mouth (first person) and the dance HUD ----------------------------------------

    /** First-person mouth: upper and lower jaw plates close over the view on a clack. */
    public static final class MouthOverlay implements GuiLayer {
        public static final Identifier ID = MelroDex.id("shishimai_mouth");

        private static final Identifier TOP = MelroDex.id("textures/gui/shishimai/mouth_top.png");
        private static final Identifier BOTTOM = MelroDex.id("textures/gui/shishimai/mouth_bottom.png");

        @Override
        public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null
                    || mc.getCameraEntity() != mc.player
                    || !mc.options.getCameraType().isFirstPerson()
                    || !Shishimai.wears(mc.player)) return;
            int w = g.guiWidth();
            int h = g.guiHeight();
            // 0 open → 1 shut.
            float shut = 0f;
            Double clack = ShishimaiClient.CLACKS.get(mc.player.getId());
            if (clack != null) {
                double t = ClientClock.now() - clack;
                // The mouth closes over 1.2 units, holds until 2.2 and reopens by 7.0. This timing
                // is separate from jawOpen's.
                if (t >= 0 && t < 1.2) shut = (float) (t / 1.2); // closing
                else if (t >= 1.2 && t < 2.2) shut = 1f; // held shut
                else if (t >= 2.2 && t < 7.0) shut = 1f - ease((float) ((t - 2.2) / 4.8)); // reopening
            }
            // Both textures are 256 px wide, so scaling by width/256 makes them span the screen.
            float scale = w / 256f;
            float topRest = h * 0.085f - 46f * scale;
            float bottomRest = h * 0.93f - 10f * scale;
            // A clack without a target only closes part of the way.
            float reach = ShishimaiClient.lastWasBite ? 1f : 0.32f;
            // At full reach the top plate, 64 px tall, extends 17 scaled px below the centre while
            // the bottom plate starts 9 above it, so the plates overlap.
            float topY = Mth.lerp(shut * reach, topRest, h * 0.5f - 47f * scale);
            float bottomY = Mth.lerp(shut * reach, bottomRest, h * 0.5f - 9f * scale);
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(0, topY);
            pose.scale(scale, scale);
            g.blit(RenderPipelines.GUI_TEXTURED, TOP, 0, 0, 0, 0, 256, 64, 256, 64);
            pose.popMatrix();
            pose.pushMatrix();
            pose.translate(0, bottomY);
            pose.scale(scale, scale);
            g.blit(RenderPipelines.GUI_TEXTURED, BOTTOM, 0, 0, 0, 0, 256, 48, 256, 48);
            pose.popMatrix();
            // Darken the gap between the plates as a bite closes.
            if (ShishimaiClient.lastWasBite && shut > 0.7f) {
                // Alpha rises from 0 at shut 0.7 to 192 when fully shut; at shut 0.85 it is 96.
                int alpha = (int) ((shut - 0.7f) / 0.3f * 192f);
                g.fill(0, Math.round(topY + 40f * scale), w, Math.round(bottomY + 14f * scale), (alpha << 24) | 0x1A0406);
            }
        }
    }

    /** Dance HUD: beat rings closing on a centre target, grade feedback, excitement meter and song progress. */
    public static final class DanceHud implements GuiLayer {
        public static final Identifier ID = MelroDex.id("shishimai_dance");

        private static final Identifier RING = MelroDex.id("textures/gui/mochitsuki/ring.png");
        private static final Identifier TARGET = MelroDex.id("textures/gui/mochitsuki/target.png");
        private static final Identifier GLOW = MelroDex.id("textures/gui/mochitsuki/glow.png");

        private static final float TARGET_RADIUS = 11f;

        @Override
        public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null || mc.gui.hud.isHidden() || mc.getCameraEntity() != mc.player) return;
            double now = ClientClock.now();
            int cx = g.guiWidth() / 2;
            int cy = g.guiHeight() / 2;
            Font font = mc.font;

            // Finale banner, fading out.
            if (now - finaleTime < 60.0) {
                // The banner fades over 60 units with alpha 1 - f², while its scale shrinks from
                // 2.8 to 2.2.
                float f = (float) ((now - finaleTime) / 60.0);
                drawCentered(
                        g,
                        font,
                        Component.translatable("hud.melrodex.shishimai.bravo"),
                        cx,
                        cy - 40,
                        0xFFD54A,
                        2.2f + (1f - f) * 0.6f,
                        1f - f * f);
            }

            double b = beats(mc.player.getId());
            if (Double.isNaN(b)) return;

            double nearest = Math.round(b);
            // The pulse is 1 exactly on a beat and 0 from a quarter beat away.
            float pulse = (float) Math.max(0, 1 - Math.abs(b - nearest) * 4); // peaks on the beat

            drawRing(g, TARGET, cx, cy, TARGET_RADIUS + 1.5f + pulse * 1.5f, 0xFFD54A, 0.7f + 0.3f * pulse);
            for (int k = (int) Math.floor(b); k <= (int) Math.floor(b) + 2; k++) {
                // Rings exist only for beats 0 to 95. During the countdown floor(b) is negative,
                // yet beat 0 still gets its ring.
                if (k < 0 || k >= 96) continue;
                double dt = k - b; // >0 approaching
                if (dt > 1.6 || dt < -0.3) continue;
                float f = (float) (dt / 1.6);
                // The ring shrinks from radius 41 at 1.6 beats out to the target radius 11 on the
                // beat. Past the beat it shrinks by at most 3 more, to 8.
                float radius = TARGET_RADIUS + Math.max(-3f, f * 30f);
                // Approaching rings fade in from 0.2 and reach full alpha from about 0.32 beats
                // out. Passed rings fade from 0.6 to 0 over 0.3 beats.
                float alpha = dt >= 0 ? Mth.clamp(1.2f - f, 0.15f, 1f) : (float) (1 + dt / 0.3) * 0.6f;
                drawRing(g, RING, cx, cy, radius, k % 4 == 0 ? 0xFFD54A : 0xE8404A, alpha);
            }

            double sinceGrade = now - lastGradeTime;
            // Only good and perfect grades flash. A miss (0) and no grade (-1) show nothing.
            if (sinceGrade >= 0 && sinceGrade < 8 && lastGrade > 0) {
                float f = (float) (1 - sinceGrade / 8.0);
                drawRing(
                        g,
                        GLOW,
                        cx,
                        cy,
                        TARGET_RADIUS * (1.6f + (1f - f) * 0.8f),
                        lastGrade == 2 ? 0xFFD54A : 0xFFFFFF,
                        f * 0.8f);
                drawCentered(
                        g,
                        font,
                        Component.translatable(
                                lastGrade == 2 ? "hud.melrodex.shishimai.perfect" : "hud.melrodex.shishimai.good"),
                        cx + 30,
                        (int) (cy - 14 - (1f - f) * 6),
                        lastGrade == 2 ? 0xFFD54A : 0xFFFFFF,
                        1.1f + f * 0.3f,
                        f);
            }

            // b is negative before the dance starts, which is the countdown.
            if (b < 0) drawCentered(g, font, Component.translatable("hud.melrodex.shishimai.ready"), cx, cy + 28, 0xFFE9A8, 1, 1);

            // Excitement meter (brighter from 70) and the song's progress, thin under it.
            int width = 80;
            int x0 = cx - width / 2;
            int y = cy + 22;
            g.fill(x0 - 2, y - 2, x0 + width + 2, y + 5, 0x90201010);
            // The meter spans excitement 0 to 100; values outside that range are clamped.
            int fill = Math.round(width * Mth.clamp(excitement / 100f, 0f, 1f));
            if (fill > 0)
                g.fill(
                        x0, y, x0 + fill, y + 3, excitement >= 70 ? 0xFFFFD54A : 0xFFE8404A);
            drawCentered(g, font, Component.translatable("hud.melrodex.shishimai.excitement"), cx, y + 12, 0xE8D8C0, 0.75f, 1f);
            // Progress is measured over the 96-beat song and clamped to 0 during the countdown.
            float song = (float) Mth.clamp(b / 96.0, 0, 1);
            g.fill(x0, y + 20, x0 + Math.round(width * song), y + 21, 0xA0FFFFFF);
        }

        private static void drawRing(
                GuiGraphicsExtractor g, Identifier texture, float cx, float cy, float radius, int color, float alpha) {
            // Rings too small or too faint to see are not drawn.
            if (radius <= 0.5f || alpha <= 0.01f) return;
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, cy);
            // The 64px ring texture is scaled to the requested radius.
            float scale = radius / 32f;
            pose.scale(scale, scale);
            g.blit(
                    RenderPipelines.GUI_TEXTURED,
                    texture,
                    -32,
                    -32,
                    0,
                    0,
                    64,
                    64,
                    64,
                    64,
                    64,
                    64,
                    ARGB.colorFromFloat(
                            Mth.clamp(alpha, 0f, 1f),
                            ((color >> 16) & 0xff) / 255f,
                            ((color >> 8) & 0xff) / 255f,
                            (color & 0xff) / 255f));
            pose.popMatrix();
        }

        private static void drawCentered(
                GuiGraphicsExtractor g, Font font, Component text, int cx, int y, int color, float scale, float alpha) {
            if (alpha <= 0.02f) return;
            Matrix3x2fStack pose = g.pose();
            pose.pushMatrix();
            pose.translate(cx, y);
            pose.scale(scale, scale);
            // Alpha never drops below 4, because Minecraft's font renderer draws colours with an
            // alpha under 4 as fully opaque.
            int a = Mth.clamp(Math.round(alpha * 255), 4, 255);
            GuiText.text(g, font, text, -font.width(text) / 2, -font.lineHeight / 2, (a << 24) | (color & 0xffffff), true);
            pose.popMatrix();
        }
    }

    // --- the call: grade text above the player in third person ------------------------------------------

    static void kakegoe(Minecraft mc, int grade) {
        // Only good and perfect grades show here; in first person the HUD shows the grade instead.
        if (grade <= 0 || mc.options.getCameraType().isFirstPerson()) return;
        Vec3 at = mc.player.getEyePosition().add(0, 0.9, 0);
        PopTextManager.add(
                at,
                Component.translatable(
                        grade == 2 ? "hud.melrodex.shishimai.perfect" : "hud.melrodex.shishimai.good"),
                grade == 2 ? 0xFFD54A : 0xFFFFFF,
                0x3A1010,
                0.7f,
                16,
                0.3f,
                0.1f);
    }
}
