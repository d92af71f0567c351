package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fx.StretchEffects;
import com.melrodex.dondo.Toast;
import com.melrodex.item.MochiPoleItem;
import com.melrodex.platform.client.CustomItemRenderer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Renders the mochi pole: a bamboo rod with a toasting mochi at its tip whose color and puff follow the toast level.
 *  In the GUI, on the ground and in item frames the baked stage icon is drawn instead. */
public class MochiPoleRenderer extends CustomItemRenderer implements IClientItemExtensions {

    /** Inventory / dropped-item models, by toast stage (raw, light, golden, burnt, charred). */
    public static final StandaloneModels.Key[] ICONS = new StandaloneModels.Key[5];

    private static final Identifier BAMBOO = MelroDex.id("block/dondo_bamboo");
    /** Texture of the glow drawn around the mochi in the golden stage. */
    private static final Identifier GLOW = MelroDex.id("textures/entity/toshigami_glow.png");

    /**
     * One Shape is reused for every render and overwritten field by field before each use, so
     * renders through this instance share it.
     */
    private final MochiMesh.Shape puff = new MochiMesh.Shape();
    private boolean firstPerson;
    private float firstPersonLength = 1.9F;

    static {
        final String[] names = {"raw", "light", "golden", "burnt", "charred"};
        // Index i is the toast stage, so the names must stay in stage order; a toast.stage()
        // outside 0..4 would throw when its icon is looked up.
        for (int i = 0; i < 5; i++) ICONS[i] = StandaloneModels.of(MelroDex.id("item/mochi_pole_" + names[i]));
    }

    /** Third-person orientation of the pole, in degrees. */
    public static float thirdPersonPitch = 25f, thirdPersonYaw = 120f;

    @Override public CustomItemRenderer getCustomRenderer() {
        return this;
    }

    /** First person: place the grip near the hand and rotate the item so its -Z axis points from the grip to the tip.
     *  The grip-to-tip distance is remembered for the following {@link #renderByItem} pass. */
    @Override public boolean applyForgeHandTransform(PoseStack pose, LocalPlayer player, HumanoidArm arm, ItemStack stack, float partialTick, float equipProcess, float swingProcess) {
        // Mirrors every X offset for the left arm.
        final int side = arm == HumanoidArm.RIGHT ? 1 : -1;
        // base grip low on the view, lowered further while equipping
        final Vector3f grip = new Vector3f(side * 0.46f, -0.5f + equipProcess * -0.6f, -0.62f);
        final Vector3f tip = new Vector3f(0f, -0.02f, -2.35f);
        if (player.isUsingItem() && player.getUseItem() == stack) {
            // Subtracting the partial tick lets the remaining time fall smoothly between ticks
            // instead of in whole steps.
            final float left = player.getUseItemRemainingTicks() - partialTick + 1f;
            final float pull = 1f - Mth.clamp(left / stack.getUseDuration(player), 0f, 1f);  // 0 -> 1 over the use duration
            // Example: with a 32-tick use, 24 ticks remaining and partial tick 0, left is 25, pull
            // 0.219, lunge 0.875 and 0.957 after the smoothstep.
            float lunge = Mth.clamp(pull * 4, 0f, 1f);              // the first quarter of use pulls the pole in
            lunge = lunge * lunge * (3 - 2 * lunge);                // smoothstep
            tip.lerp(new Vector3f(side * 0.02f, -0.12f, -0.55f), lunge);
            grip.lerp(new Vector3f(side * 0.62f, -0.62f, 1.0f), lunge);   // pull the handle in
            // The absolute cosine repeats every 4 ticks of left, giving one bob per 4 ticks, and
            // starts only once the lunge is complete.
            if (pull > 0.25f) tip.y += Mth.abs(Mth.cos(left / 4f * (float) Math.PI)) * 0.04f;   // small bobbing of the tip
        } else if (swingProcess > 0f) {
            tip.z -= Mth.sin(swingProcess * (float) Math.PI) * 0.35f;   // a forward jab while swinging
            grip.z -= Mth.sin(swingProcess * (float) Math.PI) * 0.35f;
        }
        // The length is read before the rotation below normalizes seg in place; reading it
        // afterwards would always give 1.
        final Vector3f seg = new Vector3f(tip).sub(grip);
        final float dist = seg.length();
        pose.translate(grip.x, grip.y, grip.z);
        pose.rotate(new Quaternionf().rotationTo(new Vector3f(0, 0, -1), seg.normalize()));
        // Set together with the length; renderByItem reads and clears it once.
        this.firstPerson = true;
        this.firstPersonLength = dist;
        return true;   // we fully own first-person placement; skip vanilla's swing/equip transform
    }

    /** Held like an item, except while in use. */
    @Override @Nullable public HumanoidModel.ArmPose getArmPose(LivingEntity entity, InteractionHand hand, ItemStack stack) {
        return entity.isUsingItem() ? null : HumanoidModel.ArmPose.ITEM;
    }

    @Override public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light, int overlay) {
        final Toast toast = MochiPoleItem.toast(stack);
        final boolean fp = this.firstPerson && context.firstPerson();   // consume: only the one pass right after the forge hook uses it
        this.firstPerson = false;
        if (context == ItemDisplayContext.GUI || context == ItemDisplayContext.GROUND || context == ItemDisplayContext.FIXED) {    // inventory / dropped: the baked stage icon
            // The toast stage doubles as the ICONS index.
            final BlockStateModel icon = StandaloneModels.get(ICONS[toast.stage()]);
            StandaloneModels.renderModel(pose.last(), buffers.getBuffer(Sheets.cutoutItemSheet()), icon, 1f, 1f, 1f, light, overlay);
            return;
        }
        final Minecraft mc = Minecraft.getInstance();
        final TextureAtlasSprite bamboo = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(BAMBOO);
        final TextureAtlasSprite mochi = mc.getAtlasManager().getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(StretchEffects.MOCHI_SPRITE);
        pose.pushPose();
        pose.translate(0.5, 0.5, 0.5);
        // First person: the length measured in applyForgeHandTransform. Otherwise a fixed 2-block pole, turned by the tunable angles.
        final float L;
        if (fp) {
            L = this.firstPersonLength;
        } else {
            L = 2.0f;
            pose.rotate(Axis.YP.rotationDegrees(thirdPersonYaw));
            pose.rotate(Axis.XP.rotationDegrees(thirdPersonPitch));
            // Applied after the rotations, so the 0.25 shift runs along the pole's own axis.
            pose.translate(0, 0, 0.25);
        }
        final VertexConsumer vc = buffers.getBuffer(ModRenderTypes.entityCutout(TextureAtlas.LOCATION_BLOCKS));
        // the bamboo rod
        box(pose.last(), vc, bamboo, -0.03f, -0.03f, -L - 0.02f, 0.03f, 0.03f, 0.18f, 0xFFFFFFFF, 0xFFE8F0D8, light, true);
        // With k = 1 the mochi box spans -L to -L + 0.12 around this point, so the rod end shows
        // 0.02 past its far cap.
        pose.translate(0, 0, -L + 0.06f);  // to the mochi's attach point on the tip
        // the mochi at the tip, colored by the toast level
        final float level = toast.level();
        final int crust = toastColor(level);                          // the side color, ramped by level
        // From level 2400 on the caps move only 10% toward the pale color, so a burnt mochi stays
        // dark all over.
        final int ends = ShichirinRenderer.mix(crust, 0xFFFDF8F0, level >= 2400f ? 0.1f : 0.3f);   // the end caps, paler than the sides
        final float k = fp ? 1.7f : 1.0f;                             // larger in first person
        final float hw = 0.085f * k, hh = 0.07f * k, hd = 0.06f * k;
        // the mochi is lit at least at block light 13 so it stays visible in the dark; the bamboo keeps the world light
        final int bright = LightCoordsUtil.pack(Math.max(LightCoordsUtil.block(light), 13), LightCoordsUtil.sky(light));
        box(pose.last(), vc, mochi, -hw, -hh, -hd, hw, hh, hd, ends, crust, bright, false);
        // the puff on top of the mochi, sized by the toast level
        final float amount = puffAmount(level);                       // 0 -> 1 -> falls back toward 0.5
        if (amount > 0.01f) {
            final double now = ClientClock.now();
            final boolean peak = toast.stage() == 2;
            // Example: at full size (amount 1) with k = 1 the radius is 0.07; while the puff shows
            // it stays above 60% of 0.07 times k.
            puff.radius = 0.07f * k * (0.6f + 0.4f * Math.min(1.2f, amount));
            puff.height = 0.085f * k * amount;
            puff.squash = 0f; puff.pullX = 0f;
            // 1800 is where puffAmount starts to shrink, so the dent appears together with the
            // shrinking.
            puff.dent = level >= 1800f ? 0.5f : 0f;                   // dented once past full size
            // Both wobble terms use the same clock sample, keeping them in step within one frame.
            puff.wobble = peak ? 0.05f + 0.03f * Mth.sin(ClientClock.loop(now) * 2.2f) : 0.03f;   // livelier in the golden stage
            puff.wobblePhase = ClientClock.loop(now) * (peak ? 0.9f : 0.2f);
            // the puff is lighter than the crust, less so once burnt
            puff.color = ShichirinRenderer.mix(0xFFFFFFFF, crust, level >= 2400f ? 0.85f : 0.55f);
            pose.pushPose();
            pose.translate(0.0f, hh - 0.005f, 0.0f);   // sits on the top face of the box
            MochiMesh.render(pose.last(), vc, mochi, puff, bright);
            pose.popPose();
        }
        // the golden stage: a pulsing glow around the mochi
        if (toast.stage() == 2) {
            final float pulse = 0.5f + 0.22f * Mth.sin(ClientClock.loop() * 0.3f);
            final VertexConsumer glow = buffers.getBuffer(ModRenderTypes.glow(GLOW));
            // pulse swings between 0.28 and 0.72, so red runs from about 71 to 183, with green and
            // blue scaled alike.
            final int r = (int) (0xff * pulse), g = (int) (0xa5 * pulse), b = (int) (0x3c * pulse);   // warm orange tint
            final float s = 0.34f * k;
            for (int plane = 0; plane < 3; plane++) {                 // 3 crossed planes
                pose.pushPose();
                // The planes lie in XY, YZ and XZ; each rotation is pushed and popped so they
                // don't stack.
                if (plane == 1) pose.rotate(Axis.YP.rotationDegrees(90));
                if (plane == 2) pose.rotate(Axis.XP.rotationDegrees(90));
                glowQuad(pose.last(), glow, s, r, g, b);
                pose.popPose();
            }
        }
        pose.popPose();
    }

    /** One glow quad in the local XY plane, full bright. */
    private static void glowQuad(PoseStack.Pose p, VertexConsumer vc, float s, int r, int g, int b) {
        // 0xF0 in both halves is the maximum block and sky light, so the glow ignores world
        // lighting.
        final int bright = LightCoordsUtil.FULL_BRIGHT;
        vc.addVertex(p, -s, -s, 0).setColor(r, g, b, 255).setUv(0f, 1f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(p, 0f, 0f, 1f);
        vc.addVertex(p, s, -s, 0).setColor(r, g, b, 255).setUv(1f, 1f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(p, 0f, 0f, 1f);
        vc.addVertex(p, s, s, 0).setColor(r, g, b, 255).setUv(1f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(p, 0f, 0f, 1f);
        vc.addVertex(p, -s, s, 0).setColor(r, g, b, 255).setUv(0f, 0f).setOverlay(OverlayTexture.NO_OVERLAY).setLight(bright).setNormal(p, 0f, 0f, 1f);
    }

    /** The toast's surface color: white, then golden, then brown, then charred as the level rises. */
    static int toastColor(float level) {
        final int white = 0xFFFDFAF2;
        final int golden = 0xFFF2BE66;
        final int brown = 0xFF8A5228;
        final int charred = 0xFF2E2420;
        // The ramp is continuous: 1200 gives golden from both branches, 1800 the 35% golden-brown
        // mix from both, 2400 brown. Example: level 750 is halfway from white to golden; level
        // 1500 is 17.5% of the way from golden to brown.
        if (level < 300f) return white;
        if (level < 1200f) return ShichirinRenderer.mix(white, golden, (level - 300f) / 900f);
        if (level < 1800f) return ShichirinRenderer.mix(golden, brown, (level - 1200f) / 600f * 0.35f);
        if (level < 2400f) return ShichirinRenderer.mix(ShichirinRenderer.mix(golden, brown, 0.35f), brown, (level - 1800f) / 600f);
        // Fully charred from 2600 on.
        return ShichirinRenderer.mix(brown, charred, Math.min(1f, (level - 2400f) / 200f));
    }

    /** The puff's size across the levels: none below 900, growing to full size at 1300, held until 1800, then shrinking toward half. */
    static float puffAmount(float level) {
        // Example: level 1100 gives 0.5 and level 1950 gives 0.5 + 0.5 * e^-1, about 0.68; the
        // pieces meet at 1 at both 1300 and 1800.
        if (level < 900) return 0f;
        if (level < 1300) return (level - 900) / 400f;                     // grows
        if (level < 1800) return 1f;                                       // full size
        return 0.5f + 0.5f * (float) Math.exp(-(level - 1800f) / 150f);    // decays toward half size
    }

    /** An axis-aligned box with six faces; the ends use {@code end}, the other faces {@code side}. With {@code tileZ} the side
     *  faces sample a quarter of the sprite's width and a part of its height that follows the box's length along Z. */
    private static void box(PoseStack.Pose p, VertexConsumer vc, TextureAtlasSprite s, float x0, float y0, float z0, float x1, float y1, float z1, int end, int side, int light, boolean tileZ) {
        final float u0 = s.getU0(), u1 = s.getU1(), v0 = s.getV0(), v1 = s.getV1();
        // Without tileZ each side face takes the whole sprite. With it, a box 2 or more long takes
        // the full height and one 1.5 long takes 75%.
        final float vz = tileZ ? Mth.lerp(Math.min(1f, (z1 - z0) / 2f), v0, v1) : v1;
        final float uq = tileZ ? Mth.lerp(0.25f, u0, u1) : u1;
        quad(p, vc, end, light, 0, 0, -1, x1, y1, z0, u1, v0, x1, y0, z0, u1, v1, x0, y0, z0, u0, v1, x0, y1, z0, u0, v0);   // -Z end cap
        quad(p, vc, end, light, 0, 0, 1, x0, y1, z1, u0, v0, x0, y0, z1, u0, v1, x1, y0, z1, u1, v1, x1, y1, z1, u1, v0);   // +Z end cap
        quad(p, vc, side, light, 0, 1, 0, x0, y1, z0, u0, v0, x0, y1, z1, u0, vz, x1, y1, z1, uq, vz, x1, y1, z0, uq, v0);   // top
        quad(p, vc, side, light, 0, -1, 0, x0, y0, z1, u0, vz, x0, y0, z0, u0, v0, x1, y0, z0, uq, v0, x1, y0, z1, uq, vz);  // bottom
        quad(p, vc, side, light, -1, 0, 0, x0, y1, z0, u0, v0, x0, y0, z0, uq, v0, x0, y0, z1, uq, vz, x0, y1, z1, u0, vz);  // -X
        quad(p, vc, side, light, 1, 0, 0, x1, y1, z1, u0, vz, x1, y0, z1, uq, vz, x1, y0, z0, uq, v0, x1, y1, z0, u0, v0);   // +X
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer vc, int color, int light, float nx, float ny, float nz,
                             float x0, float y0, float z0, float u0, float v0,
                             float x1, float y1, float z1, float u1, float v1,
                             float x2, float y2, float z2, float u2, float v2,
                             float x3, float y3, float z3, float u3, float v3) {
        // The color's alpha byte is dropped; every face is opaque.
        final int r = (color >> 16) & 0xff, g = (color >> 8) & 0xff, b = color & 0xff;
        vc.addVertex(pose, x0, y0, z0).setColor(r, g, b, 255).setUv(u0, v0).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x1, y1, z1).setColor(r, g, b, 255).setUv(u1, v1).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x2, y2, z2).setColor(r, g, b, 255).setUv(u2, v2).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
        vc.addVertex(pose, x3, y3, z3).setColor(r, g, b, 255).setUv(u3, v3).setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(pose, nx, ny, nz);
    }
}
