package com.melrodex.client.koma;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.render.KomaMesh;
import com.melrodex.koma.KomaItem;
import com.melrodex.koma.KomaSpin;
import com.melrodex.network.KomaTrickPayload;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.event.InputEvent;
import com.melrodex.platform.client.event.RenderFrameEvent;
import com.melrodex.platform.client.event.RenderHandEvent;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.ItemTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side of the blade walk: a spinning koma from the offhand rides along the sword held in the
 * main hand. Pitching the view away from where the walk began tilts the blade, so the koma rolls
 * toward the tip or back to the hilt. Reaching the tip, returning, and dropping off are reported to
 * the server with {@link KomaTrickPayload}.
 */
public final class BladeWalkClient {
    /**
     * Acceleration is in blade lengths per second squared, since along runs from 0 to 1.
     */
    private static final float G = 2.6F; // gravity along the blade
    private static final float MAX_TILT = 26F; // how far the swing counts, degrees

    private static boolean active;
    /** Position along the blade: 0 at the hilt, 1 at the tip. */
    private static double along;
    /** Velocity along the blade, per second. */
    private static double speed;
    private static float basePitch;
    private static boolean reachedTip;
    /** Clock time the walk began. */
    private static double startTime;
    private static double lastTime;
    private static float startOmega; // spin rate when the walk began

    private BladeWalkClient() {
    }

    public static boolean active() {
        return active;
    }

    public static void start() {
        Minecraft mc = Minecraft.getInstance();
        if (active || mc.player == null) return;
        KomaSpin spin = KomaItem.spin(mc.player.getOffhandItem());
        if (spin == null) return;
        active = true;
        // Starting at 0.06 keeps the koma inside the -0.06 drop bound from the first step.
        along = 0.06; // start just off the hilt
        speed = 0D;
        // Tilt is measured from this pitch, so the walk starts level wherever the player is
        // looking.
        basePitch = mc.player.getXRot();
        reachedTip = false;
        startTime = lastTime = ClientClock.now();
        // This is the reference spin rate for how much the wobble grows as the spin decays.
        startOmega = spin.omegaAt(startTime);
    }

    public static double along() {
        return along;
    }

    public static boolean reachedTip() {
        return reachedTip;
    }

    public static double speed() {
        return speed;
    }

    /** Pitch change since the walk began, clamped; positive (looking down) drives the koma toward the tip. */
    private static float tilt(Minecraft mc) {
        // At the 26 degree limit, sin is about 0.438, so gravity adds at most about 1.14 per
        // second squared.
        return Mth.clamp(mc.player.getXRot() - basePitch, -MAX_TILT, MAX_TILT);
    }

    public static void onFrame(RenderFrameEvent.Pre event) {
        if (!active) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null
                || !mc.player.isAlive() || !mc.player.getMainHandItem().is(ItemTags.SWORDS)) {
            end((byte) 4); // cancelled
            return;
        }
        double now = ClientClock.now();
        // The clock is in ticks, and dividing by 20 gives seconds. The clamp caps a long stall,
        // e.g. a 5-tick gap gives 0.25 s, cut to 0.1.
        double dt = Mth.clamp((now - lastTime) / 20D, 0D, 0.1); // ticks -> seconds, clamped
        // lastTime advances even while paused, so the first step after a pause does not get a long
        // dt.
        lastTime = now;
        // Paused: keep the clock moving but don't step the walk.
        if (mc.isPaused()) return;

        KomaSpin spin = KomaItem.spin(mc.player.getOffhandItem());
        float omega = spin == null ? 0F : spin.omegaAt(now);
        // Below 30 the walk ends as a drop (3), the same kind as falling off the blade.
        if (omega < 30F) {
            end((byte) 3); // spin too weak to keep walking
            return;
        }
        // Math.max keeps the divisor at least 1 when startOmega is 31 or less. For example,
        // startOmega=90 and omega=60 give 30/60 = 0.5, so slow=0.5.
        float spinLeft = (omega - 30F) / Math.max(1F, startOmega - 30F);
        float slow = 1F - Mth.clamp(spinLeft, 0F, 1F); // 0 = full spin, 1 = about to stall

        // Swing physics along the blade.
        double theta = Math.toRadians(tilt(mc));
        // A wobble that grows as the spin dies down.
        double elapsed = (now - startTime) / 20D;
        // The two sines sum to at most 1, so the wobble amplitude runs from 0.08 at full spin to
        // 0.58 at stall.
        double wobble = (Math.sin(elapsed * 3.1) * 0.6 + Math.sin(elapsed * 7.7 + 1.3) * 0.4) * (0.08 + 0.50 * slow);
        double accel = (G * Math.sin(theta) + wobble) * dt;
        speed += accel;
        // For example, dt=0.05 gives speed *= 0.955 each step.
        speed *= 1D - 0.9 * dt; // viscous damping
        // Position uses the speed already updated this step.
        along += speed * dt;

        // The tip is reported only once per walk, and reaching it arms the return check below.
        if (!reachedTip && along >= 0.92) {
            reachedTip = true;
            send((byte) 1); // reached the tip
            mc.level.playLocalSound(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ(),
                    ModSounds.KOMA_CLASH.get(), SoundSource.PLAYERS, 0.4F, 1.8F, false);
            PopTextManager.add(
                    mc.player.getEyePosition().add(mc.player.getLookAngle().scale(1.6)).add(0D, 0.25D, 0D),
                    Component.translatable("hud.melrodex.koma.tip"),
                    0xFFE08A, 0x3A1A10, 0.6F, 16, 0.25F, 0.05F);
        }
        // Once the tip is reached, any position at or below 0.08 counts as a return, including
        // going past the hilt end. The +-0.06 margins allow slight overshoot before counting a
        // drop.
        if (reachedTip && along <= 0.08) {
            end((byte) 2); // back at the hilt
        } else if (along > 1.06 || along < -0.06) {
            end((byte) 3); // dropped off an end of the blade
        }
    }

    private static void end(byte kind) {
        // This guard ensures only one ending kind is sent per walk.
        if (!active) return;
        active = false;
        send(kind);
    }

    private static void send(byte kind) {
        // The payload position is always within 0..1, even after overshooting an end.
        PacketDistributor.sendToServer(new KomaTrickPayload(kind, (float) Mth.clamp(along, 0D, 1D)));
    }

    /** Using an item during the walk cancels it. */
    public static void onInteractionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (active && event.isUseItem()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            end((byte) 4);
        }
    }

    /** Ends the walk locally without telling the server. */
    public static void clear() {
        // Unlike end, nothing is sent.
        active = false;
    }

    /**
     * While walking, the normal hand rendering is replaced: the main hand draws the sword along a tilted
     * direction in camera space, and the koma is drawn on the blade at the current position, spinning.
     */
    public static void onRenderHand(RenderHandEvent event) {
        if (!active) return;
        // Both hands are cancelled, and only the main hand pass draws the sword and koma.
        event.setCanceled(true);
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        Minecraft mc = Minecraft.getInstance();
        ItemStack sword = mc.player.getMainHandItem();
        ItemStack wheelStack = mc.player.getOffhandItem();
        KomaSpin spin = KomaItem.spin(wheelStack);
        // With no koma in the offhand nothing is drawn; onFrame ends the walk on its next step.
        if (spin == null) return;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource buffers = event.getMultiBufferSource();
        int light = event.getPackedLight();
        float t = (float) Math.toRadians(tilt(mc));

        // Blade direction in camera space, rotated by the tilt about the horizontal axis across it.
        Vector3f grip = new Vector3f(0.44F, -0.34F, -0.78F);
        Vector3f dir = new Vector3f(-0.9F, 0.06F, -0.42F).normalize();
        Vector3f side = new Vector3f(dir).cross(0F, 1F, 0F).normalize();
        dir.rotateAxis(-t, side.x, side.y, side.z);
        Vector3f up = new Vector3f(side).cross(dir).normalize();

        // Rotation that carries the item's diagonal blade axes onto that direction.
        Vector3f b = new Vector3f(1F, 1F, 0F).normalize();               // item blade axis
        Vector3f u = new Vector3f(-1F, 1F, 0F).normalize();              // item axis across the blade
        Vector3f n = new Vector3f(0F, 0F, 1F);                           // item face normal
        // dir, up and dir x up are orthonormal, since side is perpendicular to dir and the
        // rotation is about side.
        Matrix3f view = new Matrix3f().setColumn(0, dir).setColumn(1, up).setColumn(2, new Vector3f(dir).cross(up));
        Matrix3f item = new Matrix3f().setColumn(0, b).setColumn(1, u).setColumn(2, n);
        // b, u and n are orthonormal with b x u = n, so the transpose is the inverse. The product
        // maps b onto dir, u onto up and n onto dir x up, as setFromNormalized needs.
        Quaternionf q = new Quaternionf().setFromNormalized(view.mul(item.transpose()));

        final float scale = 1.0F;
        pose.pushPose();
        pose.translate(grip.x, grip.y, grip.z);
        pose.rotate(q);
        pose.scale(scale, scale, scale);
        pose.translate(0.33F, 0.33F, 0F);
        ItemDraw.render(mc.player, sword, ItemDisplayContext.NONE, pose, buffers,
                mc.level, light, OverlayTexture.NO_OVERLAY, 0);

        // The koma: placed along the blade, just above its edge, then drawn upright and spinning.
        final float kS = 0.32F;
        // This maps along on the blade diagonal: 0 gives -0.20, 1 gives 0.42, and the clamp keeps
        // overshoot within -0.262..0.482.
        float s = (float) (-0.20 + 0.62 * Mth.clamp(along, -0.10, 1.10)); // hilt..tip
        // The offset along u lifts the contact point off the blade edge.
        Vector3f contact = new Vector3f(s, s, 0F).add(new Vector3f(u).mul(0.065F));
        pose.translate(contact.x, contact.y, contact.z);
        // Undoing q and the outer scale lets the koma stand upright in camera space at kS size.
        pose.rotate(new Quaternionf(q).invert());
        pose.scale(kS / scale, kS / scale, kS / scale);
        double now = ClientClock.now();
        float omega = spin.omegaAt(now);
        // Lean with the speed along the blade, then spin.
        pose.rotate(new Quaternionf().rotateAxis(
                (float) Mth.clamp(speed * 0.35, -0.25, 0.25), side.x, side.y, side.z));
        // Wrapping the angle to one turn keeps the float rotation small however long the koma has
        // spun.
        pose.rotate(Axis.YP.rotation((float) (spin.angleAt(now) % (float) (Math.PI * 2))));
        Identifier tex = KomaTextures.get(KomaItem.paint(wheelStack));
        KomaMesh.render(pose.last(), buffers.getBuffer(ModRenderTypes.entityCutout(tex)), KomaTextures.level(omega),
                light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    public static final class Hud implements GuiLayer {
        public static final Identifier ID = MelroDex.id("koma_blade_walk");

        @Override
        public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
            Minecraft mc = Minecraft.getInstance();
            if (!active || mc.player == null || mc.gui.hud.isHidden()) return;
            Font font = mc.font;
            int cx = g.guiWidth() / 2;
            int y = g.guiHeight() / 2 + 34;
            double since = ClientClock.now() - startTime;
            // 80 ticks is 4 seconds.
            if (since < 80D) { // hint for the first 80 ticks, then out of the way
                Component hint = Component.translatable(reachedTip
                        ? "hud.melrodex.koma.walk_back" : "hud.melrodex.koma.walk_out");
                GuiText.text(g, font, hint, cx - font.width(hint) / 2, y, 0xFFF0D8, true);
            }
            // Progress bar: the hilt on the right, the tip on the left.
            int half = 40;
            int by = y + 14;
            g.fill(cx - half, by, cx + half, by + 1, 0xA0E8E8F0);
            g.fill(cx + half, by - 3, cx + half + 1, by + 4, 0xC0C0A060); // hilt end
            g.fill(cx - half - 1, by - 2, cx - half, by + 3, reachedTip ? 0xFFFFD54A : 0xA0FFFFFF); // tip end, lit once reached
            // along 0 puts the marker at cx+40 (hilt) and along 1 at cx-40 (tip).
            int px = cx + half - (int) Math.round(Mth.clamp(along, 0D, 1D) * half * 2);
            g.fill(px - 2, by - 2, px + 2, by + 2, 0xFFE8404A);
        }
    }
}
