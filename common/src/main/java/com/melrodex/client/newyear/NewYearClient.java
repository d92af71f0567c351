package com.melrodex.client.newyear;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.network.NewYearPayload;
import com.melrodex.platform.client.event.ClientTickEvent;
import com.melrodex.platform.client.event.RenderLevelStageEvent;
import com.melrodex.platform.client.event.ViewportEvent;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.level.Level;

import org.joml.Matrix4f;

/**
 * Client state of the New Year: which phase we are in and when it started, plus the world-side
 * effects (the eve bell tolling, petals drifting past at dawn, the sky glows and the fog tint).
 * <p>
 * All timestamps are anchors on the smooth {@link ClientClock}, on which durations are additions and
 * ages subtractions. {@link #year} and {@link #eto} ride along for the title banner.
 */
public final class NewYearClient {
    /**
     * Not constructed; all state is static.
     */
    private NewYearClient() {
    }

    /** How long the dawn lasts, in ticks. */
    public static final int DAWN_TICKS = 2400;

    /** Anchors, or NEGATIVE_INFINITY when the phase has not been seen since the last clear. */
    static double dawnStart = Double.NEGATIVE_INFINITY;
    static double eveStart = Double.NEGATIVE_INFINITY;
    static double koshoStart = Double.NEGATIVE_INFINITY;

    /** The year number, carried for the title text. */
    static int year;
    /** Index of the year's eto, used for the banner and the seal. */
    static int eto;

    private static boolean eveActive;
    private static double nextBell;
    private static int bells;

    /** A phase broadcast has arrived: 0 is the eve, 2 is Koshogatsu, anything else is the dawn. */
    public static void onPayload(NewYearPayload payload) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        double now = ClientClock.now();
        year = payload.year();
        eto = payload.eto();
        if (payload.phase() == 2) {
            koshoStart = now;
            mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.TOSHIGAMI_CHIME.get().location(),
                    SoundSource.AMBIENT, 0.6F, 0.75F, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0, 0, 0, true));
        } else if (payload.phase() == 0) {
            eveStart = now;
            eveActive = true;
            bells = 0;
            // The first toll comes 60 ticks after the eve payload. Later ones are spaced by the
            // tick handler.
            nextBell = now + 60;
        } else {
            dawnStart = now;
            eveActive = false;    // the bells should not toll through sunrise
            mc.getSoundManager().play(new SimpleSoundInstance(ModSounds.NEW_YEAR_DAWN.get().location(),
                    SoundSource.AMBIENT, 1.0F, 1.0F, RandomSource.create(), false, 0,
                    SoundInstance.Attenuation.NONE, 0, 0, 0, true));
        }
    }

    /** Back to the title, so nothing of the New Year outlives the world it was in. */
    public static void clear() {
        // Only the anchors and the bell flag are reset. year and eto stay until the next payload
        // overwrites them, and the title reads them only while the dawn anchor is live.
        dawnStart = Double.NEGATIVE_INFINITY;
        eveStart = Double.NEGATIVE_INFINITY;
        koshoStart = Double.NEGATIVE_INFINITY;
        eveActive = false;
    }

    /**
     * Strength of the Koshogatsu moon glow: eased in over 200 ticks, gone after 12500, and only at
     * night, with 800-tick ramps at dusk and at dawn.
     */
    public static float koshoIntensity() {
        Minecraft mc = Minecraft.getInstance();
        // With an unset anchor the age is positive infinity, which fails the range test below, so
        // no separate check is needed.
        double age = ClientClock.now() - koshoStart;
        if (age < 0 || age > 12500 || mc.level == null) {
            return 0.0F;
        }
        // floorMod keeps the time of day in 0..23999 even when the clock value is negative.
        long tod = Math.floorMod(mc.level.getOverworldClockTime(), 24000L);
        // Night runs from 12500 to 23000 with 800-tick ramps. At 12900 or 22600 the factor is 0.5,
        // and it is full from 13300 to 22200.
        float night = (tod >= 12500 && tod < 23000)
                ? Mth.clamp((tod - 12500) / 800.0F, 0.0F, 1.0F)
                * Mth.clamp((23000 - tod) / 800.0F, 0.0F, 1.0F) : 0.0F;
        // Both factors are smoothed. At age 100 the ease-in is smooth(0.5) = 0.5.
        return smooth((float) Mth.clamp(age / 200.0, 0.0, 1.0))
                * smooth(night);
    }

    /**
     * How far the sunrise treatment goes, from 0 for the whole of ordinary play to 1 while the
     * light actually comes up. In, out and shaped together so nothing pops.
     */
    public static float dawnIntensity() {
        Minecraft mc = Minecraft.getInstance();
        double age = ClientClock.now() - dawnStart;
        // A negative age means the anchor lies ahead of the clock. Both ends give no effect.
        if (age < 0 || age > DAWN_TICKS || mc.level == null) {
            return 0.0F;
        }
        float in = (float) Mth.clamp(age / 120.0, 0.0, 1.0);             // six seconds in
        float out = (float) Mth.clamp((DAWN_TICKS - age) / 600.0, 0.0, 1.0);   // last thirty seconds
        // Gate on the world clock as well as the anchor, so the effect only shows in the morning:
        // counted from sunrise (23000), it fades out between 3000 and 5000 ticks later.
        long tod = Math.floorMod(mc.level.getOverworldClockTime() - 23000L, 24000L);
        // Example: 3000 ticks after sunrise morning is 1, at 4000 it is 0.5, and from 5000 on it
        // is 0. Before sunrise the shifted time is near 24000, so morning stays 0 until 23000.
        float morning = Mth.clamp((5000L - tod) / 2000.0F, 0.0F, 1.0F);
        return smooth(in) * smooth(out) * smooth(morning);
    }

    /**
     * Smoothstep 3t² - 2t³ maps 0, 0.5 and 1 to themselves, with zero slope at both ends. Callers
     * pass t already clamped to 0..1.
     */
    private static float smooth(float t) {
        return t * t * (3.0F - 2.0F * t);
    }

    /** Tolls the eve bell and scatters dawn petals and sparkles around the player. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing tolls or drifts while the game is paused, or before a world and player exist.
        if (mc.level == null || mc.player == null || mc.isPaused()) {
            return;
        }
        double now = ClientClock.now();
        if (eveActive) {
            long tod = Math.floorMod(mc.level.getOverworldClockTime(), 24000L);
            // This window, 12000 to 23200, is wider than the moon glow's night.
            boolean night = tod >= 12000 && tod < 23200;
            // The 200-tick grace lets an eve that starts in daylight still ring its first bell at
            // 60 ticks. The next bell falls past 300 ticks, after the eve has ended.
            if (!night && now - eveStart > 200) {
                eveActive = false;
            } else if (now >= nextBell && mc.level.dimension() == Level.OVERWORLD) {
                // The bell sounds from a fixed offset to the player, eight blocks up.
                double x = mc.player.getX() - 26.0;
                double z = mc.player.getZ() - 30.0;
                // Pitch varies between 0.97 and 1.03 so repeated tolls do not sound identical.
                mc.level.playLocalSound(x, mc.player.getY() + 8.0, z,
                        ModSounds.JOYA_NO_KANE.get(), SoundSource.AMBIENT, 3.2F,
                        0.97F + mc.level.getRandom().nextFloat() * 0.06F, false);
                bells++;
                // Bells are 300 to 419 ticks apart. Outside the overworld nextBell is not
                // advanced, so an overdue bell tolls on the first tick back.
                nextBell = now + 300 + mc.level.getRandom().nextInt(120);
            }
        }
        // Plum petals and gold sparkles drift past while the dawn is strong.
        float dawn = dawnIntensity();
        // No particles below 0.2. Above it the chance per tick is dawn × 0.6, so 60% at full
        // strength.
        if (dawn > 0.2F && mc.level.dimension() == Level.OVERWORLD
                && mc.level.getRandom().nextFloat() < dawn * 0.6F) {
            net.minecraft.util.RandomSource r = mc.level.getRandom();
            // Spawn box: ±9 blocks in x and z, and 4 to 9 blocks above the player.
            double x = mc.player.getX() + (r.nextDouble() - 0.5) * 18;
            double y = mc.player.getY() + 4 + r.nextDouble() * 5;
            double z = mc.player.getZ() + (r.nextDouble() - 0.5) * 18;
            // One particle in three is a gold sparkle. All of them drift towards -x and downward.
            mc.level.addParticle(
                    r.nextInt(3) == 0 ? ModParticles.GOLD_SPARKLE.get() : ModParticles.UME_PETAL.get(),
                    x, y, z, -0.03 - r.nextDouble() * 0.03, -0.02, (r.nextDouble() - 0.5) * 0.02);
        }
    }

    /** Draws the dawn halo and rays and the Koshogatsu moon glow after the sky. */
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_SKY) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != Level.OVERWORLD) {
            return;
        }
        // Rain dims both glows. At full rain clear is 0 and nothing is drawn.
        float clear = 1.0F - mc.level.getRainLevel(event.getPartialTick().getGameTimeDeltaPartialTick(false));
        float intensity = dawnIntensity() * clear;
        float moon = koshoIntensity() * clear;
        // When both are below 0.001 there is no draw and no render pass.
        if (intensity <= 0.001F && moon <= 0.001F) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        double age = ClientClock.now() - dawnStart;
        PoseStack pose = new PoseStack();
        pose.rotate(Axis.YP.rotationDegrees(-90.0F));
        // Follow the sky's rotation, so the glows sit with the vanilla sun and moon.
        pose.rotate(Axis.XP.rotationDegrees(event.getCamera().attributeProbe()
                .getValue(EnvironmentAttributes.SUN_ANGLE, partial)));
        Matrix4f m = pose.last().pose();
        if (moon > 0.001F) {
            // A slow breathing on the outer moon glow.
            float breath = 1.0F + 0.03F * Mth.sin(ClientClock.loop() * 0.03F);
            // A negative y puts the moon quads on the side opposite the dawn glow, 100 units out.
            skyQuad(m, HALO, 95.0F * breath, -100.0F, 0.55F, 0.68F, 1.0F, 0.32F * moon);
            skyQuad(m, HALO, 42.0F, -100.0F, 0.85F, 0.90F, 1.0F, 0.45F * moon);
        }
        if (intensity > 0.001F) {
            // About 126 ticks per breath, ±4%.
            float breath = 1.0F + 0.04F * Mth.sin((float) age * 0.05F);  // it breathes
            skyQuad(m, HALO, 150.0F * breath, 100.0F, 1.0F, 0.55F, 0.22F, 0.55F * intensity);
            skyQuad(m, HALO, 70.0F * breath, 100.0F, 1.0F, 0.80F, 0.42F, 0.75F * intensity);
            skyQuad(m, HALO, 34.0F, 100.0F, 1.0F, 0.96F, 0.80F, 0.85F * intensity);
            // pushPose works on a copy, so the ray spin leaves m, used by the halos, unrotated.
            pose.pushPose();
            // The rays turn 0.06° per tick, 144° over the whole dawn. The second layer starts
            // 22.5° off and turns the other way at 0.035° per tick.
            pose.rotate(Axis.YP.rotationDegrees((float) age * 0.06F));
            skyQuad(pose.last().pose(), RAYS, 230.0F, 100.0F, 1.0F, 0.82F, 0.46F, 0.90F * intensity);
            pose.popPose();
            pose.pushPose();
            pose.rotate(Axis.YP.rotationDegrees(22.5F - (float) age * 0.035F));
            skyQuad(pose.last().pose(), RAYS, 170.0F, 100.0F, 1.0F, 0.90F, 0.62F, 0.50F * intensity);
            pose.popPose();
        }
    }

    /**
     * The sky glow pipeline: textured quads with {@link
     * com.mojang.renderpearl.api.pipeline.BlendFunction#LIGHTNING} blending, no culling.
     */
    private static final com.mojang.renderpearl.api.pipeline.RenderPipeline SKY_GLOW_PIPELINE =
            com.mojang.renderpearl.api.pipeline.RenderPipeline
                    .builder(net.minecraft.client.renderer.RenderPipelines.GLOBALS_SNIPPET)
                    .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.PROJECTION)
                    .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.DYNAMIC_TRANSFORMS)
                    .withLocation(MelroDex.id("pipeline/sky_glow"))
                    .withVertexShader("core/position_tex")
                    .withFragmentShader("core/position_tex")
                    .withBindGroupLayout(net.minecraft.client.renderer.BindGroupLayouts.SAMPLER0)
                    .withColorTargetState(new com.mojang.renderpearl.api.pipeline.ColorTargetState(
                            com.mojang.renderpearl.api.pipeline.BlendFunction.LIGHTNING))
                    .withCull(false)
                    .withVertexBinding(0, com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX)
                    .withPrimitiveTopology(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS)
                    .build();
    private static com.mojang.renderpearl.api.buffers.GpuBuffer skyQuadVertices;

    private static com.mojang.renderpearl.api.buffers.GpuBuffer skyQuadVertices() {
        // Built on the first draw and reused by every quad after it.
        if (skyQuadVertices == null) {
            try (com.mojang.blaze3d.vertex.ByteBufferBuilder bytes = new com.mojang.blaze3d.vertex.ByteBufferBuilder(
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX.getVertexSize() * 4)) {
                com.mojang.blaze3d.vertex.BufferBuilder buffer = new com.mojang.blaze3d.vertex.BufferBuilder(
                        bytes, com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS,
                        com.mojang.blaze3d.vertex.DefaultVertexFormat.POSITION_TEX);
                // A unit quad at height 1, so that only the sign of the scale chooses the side:
                // positive for the dawn glow, negative for the moon glow.
                buffer.addVertex(-1, 1, -1).setUv(0, 0);
                buffer.addVertex(1, 1, -1).setUv(1, 0);
                buffer.addVertex(1, 1, 1).setUv(1, 1);
                buffer.addVertex(-1, 1, 1).setUv(0, 1);
                try (com.mojang.blaze3d.vertex.MeshData mesh = buffer.buildOrThrow()) {
                    skyQuadVertices = RenderSystem.getDevice().createBuffer(
                            () -> "New Year sky glow", 40, mesh.vertexBuffer());
                }
            }
        }
        return skyQuadVertices;
    }

    private static void skyQuad(Matrix4f m, net.minecraft.resources.Identifier texture,
            float half, float y, float r, float g, float b, float a) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Flipping z together with y turns the quad 180° about X instead of mirroring it, so the
        // texture keeps its handedness on the moon side.
        float z = y > 0 ? 1.0F : -1.0F;
        // The shared sequential index buffer for quads, owned by the RenderSystem and never closed by us.
        RenderSystem.AutoStorageIndexBuffer indexBuffer =
                RenderSystem.getSequentialBuffer(com.mojang.renderpearl.api.pipeline.PrimitiveTopology.QUADS);
        // Six indices draw the one quad as two triangles.
        com.mojang.renderpearl.api.buffers.GpuBuffer indices = indexBuffer.getBuffer(6);
        com.mojang.renderpearl.api.buffers.GpuBufferSlice transforms = RenderSystem.getDynamicUniforms().writeTransform(
                new org.joml.Matrix4f(RenderSystem.getModelViewStack()).mul(m).scale(half, y, half * z),
                new org.joml.Vector4f(r, g, b, a));
        com.mojang.blaze3d.pipeline.RenderTarget main = mc.gameRenderer.mainRenderTarget();
        net.minecraft.client.renderer.texture.AbstractTexture tex =
                mc.getTextureManager().getTexture(texture);
        // Every quad opens and closes its own pass. The empty clear values keep what the sky
        // already drew in the colour and depth targets.
        try (com.mojang.renderpearl.api.commands.RenderPass pass =
                     RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                             () -> "New Year sky glow",
                             main.getColorTextureView(), java.util.Optional.empty(),
                             main.getDepthTextureView(), java.util.OptionalDouble.empty())) {
            pass.setPipeline(RenderSystem.getCompiledPipeline(SKY_GLOW_PIPELINE));
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("DynamicTransforms", transforms);
            pass.setVertexBuffer(0, skyQuadVertices().slice());
            pass.setUniform("Sampler0", tex.getTextureView(), tex.getSampler());
            pass.setIndexBuffer(indices, indexBuffer.type());
            pass.drawIndexed(6, 1, 0, 0, 0);
        }
    }

    private static final net.minecraft.resources.Identifier HALO =
            MelroDex.id("textures/environment/hatsuhinode_halo.png");
    private static final net.minecraft.resources.Identifier RAYS =
            MelroDex.id("textures/environment/hatsuhinode_rays.png");

    /** Warms the fog colour towards the dawn glow while the dawn lasts. */
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.level.dimension() != Level.OVERWORLD) {
            return;
        }
        // At most a 32% pull towards (1, 0.76, 0.48). A red of 0.5 becomes 0.66 at full dawn.
        float k = dawnIntensity() * 0.32F;
        // Zero outside the dawn, leaving the vanilla fog colour untouched.
        if (k <= 0.0F) {
            return;
        }
        event.setRed(Mth.lerp(k, event.getRed(), 1.0F));
        event.setGreen(Mth.lerp(k, event.getGreen(), 0.76F));
        event.setBlue(Mth.lerp(k, event.getBlue(), 0.48F));
    }
}
