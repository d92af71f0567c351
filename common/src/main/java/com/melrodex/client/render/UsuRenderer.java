package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.mochitsuki.MochiGrade;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.data.AtlasIds;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the mochi mass inside the usu: its size follows the rice count and
 * progress, its texture and tint follow progress and grade, and it squashes,
 * pulls, folds and trembles after the client-side pound, turn, completion and
 * stick events.
 */
public class UsuRenderer extends SimpleBlockEntityRenderer<UsuBlockEntity> {

    private static final Identifier RICE = MelroDex.id("block/mochi_rice");
    private static final Identifier HALF = MelroDex.id("block/mochi_half");
    private static final Identifier SMOOTH = MelroDex.id("block/mochi_smooth");

    /** Height of the usu's floor in block-local units. */
    private static final float FLOOR = 0.5625f;

    /**
     * One shape is reused for every usu this renderer draws, so every field it reads must be set
     * on each call before MochiMesh.render.
     */
    private final MochiMesh.Shape shape = new MochiMesh.Shape();

    public UsuRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public void render(UsuBlockEntity usu, float partialTick, PoseStack poses, MultiBufferSource buffers, int packedLight, int packedOverlay, Vec3 cameraPosition) {
        if (usu.getState() == UsuBlockEntity.State.EMPTY || usu.getRice() <= 0) return;
        double now = ClientClock.now();

        // Size follows the rice count and the progress.
        float progress = usu.getProgress();
        boolean done = usu.getState() == UsuBlockEntity.State.DONE;
        int rice = usu.getRice();
        float radius = (3.6f + rice * 0.36f) / 16f;
        // A finished mass always gets the full extra pixel. Otherwise progress adds up to 0.7. For
        // example, 2 rice at progress 50 gives (2.8 + 1.0 + 0.35)/16.
        float height = (2.8f + rice * 0.5f + (done ? 1.0f : progress / 100f * 0.7f)) / 16f;
        shape.radius = Math.min(radius, 0.309375f);
        shape.height = height;

        // ---- the pound: a decaying squash and dent, sized by the judgment ----
        double sincePound = now - usu.clientPoundTime;
        float impactSquash = 0, bowlDepth = 0;
        // The >= 0 check ignores event times later than the clock.
        if (sincePound >= 0 && sincePound < 14) {
            float t = (float) sincePound;
            // This switch has no default, so a new judgment constant must be given an amplitude
            // here.
            float amp = switch (usu.clientLastJudgment) {
                case PERFECT -> 0.62f;
                case GOOD, START -> 0.52f;
                case BAD -> 0.35f;
                case BONK -> 0.20f;
            };
            // A damped bounce that starts at amp when t is 0 and shrinks by a factor of e every
            // 3.2 ticks.
            impactSquash = amp * (float) Math.exp(-t / 3.2) * Mth.cos(t * 1.15f);
            bowlDepth = Math.max(0f, 1f - t / 6f);
        }

        // ---- a turn: the mass pulls sideways, squashes and folds over ----
        double sinceTurn = now - usu.clientTurnTime;
        float turnPull = 0, bowlFold = 0;
        if (sinceTurn >= 0 && sinceTurn < 10) {
            float t = (float) sinceTurn;
            turnPull = 0.35f * Mth.sin(Mth.clamp(t / 5f, 0f, 1f) * (float) Math.PI) * (float) Math.exp(-t / 8.0);
            // The turn's squash is subtracted, so it stacks with a pound that is still ringing.
            impactSquash -= 0.25f * Mth.sin(Mth.clamp(t / 4f, 0f, 1f) * (float) Math.PI);
            // The fold rises to 18 degrees at 3 ticks and is back to 0 at 6.
            bowlFold = 18f * Mth.sin(Mth.clamp(t / 6f, 0f, 1f) * (float) Math.PI);
        }

        // ---- completion: a decaying settle ----
        double sinceDone = now - usu.clientCompleteTime;
        if (done && sinceDone >= 0 && sinceDone < 20) {
            float t = (float) sinceDone;
            impactSquash += -0.35f * (float) Math.exp(-t / 5.0) * Mth.cos(t * 0.9f);
        }

        // ---- stuck: the body trembles for a short window ----
        double sinceStick = now - usu.clientStickTime;
        float stuck = (sinceStick >= 0 && sinceStick < 12) ? 0.06f * Mth.sin((float) sinceStick * 3.1f) : 0;

        shape.squash = Mth.clamp(impactSquash, -0.45f, 0.7f);
        shape.dent = bowlDepth;
        shape.pullX = turnPull;

        // ---- idle wobble: slight breathing, stronger while rough or squashed ----
        float breathing = 0.012f * Mth.sin(ClientClock.loop(now) * 0.12f);
        shape.wobble = 0.035f + (1 - progress / 100f) * 0.03f + Math.abs(impactSquash) * 0.06f + breathing;
        // Each turn shifts the phase by 1.7, so the wobble pattern changes after every turn.
        shape.wobblePhase = ClientClock.loop(now) * 0.05f + usu.clientTurnCount * 1.7f;

        Identifier texture;
        int rgb;
        if (done) {
            texture = SMOOTH;
            // Gokujo is drawn untinted; every other grade gets a faint warm tint.
            rgb = usu.getGrade() == MochiGrade.GOKUJO ? 0xFFFFFFFF : 0xFFFDFBF6;
        } else if (progress < 35f) {
            texture = RICE;
            rgb = 0xFFF6F0E2;
        } else if (progress < 80f) {
            texture = HALF;
            rgb = 0xFFFAF6EC;
        } else {
            texture = SMOOTH;
            rgb = 0xFFFEFCF7;
        }
        shape.color = rgb;

        TextureAtlasSprite sprite = Minecraft.getInstance().getAtlasManager()
                .getAtlasOrThrow(AtlasIds.BLOCKS).getSprite(texture);

        poses.pushPose();
        // Sit on the usu's floor, centred in the block.
        poses.translate(0.5, FLOOR, 0.5);
        float turnYaw = usu.clientTurnCount * 77f;
        // Extra rotation easing in over the first ticks of a turn.
        float overshoot = (float) Math.min(1, Math.max(0, sinceTurn) / 6) * 30f;
        poses.rotate(Axis.YP.rotationDegrees(turnYaw + overshoot));
        // The stuck tremble moves the mass at most 0.003 blocks.
        if (stuck != 0) poses.translate(stuck * 0.05f, 0, 0);
        if (bowlFold > 0) poses.rotate(Axis.ZP.rotationDegrees(bowlFold));
        MochiMesh.render(poses.last(), buffers.getBuffer(RenderTypes.entitySolid(TextureAtlas.LOCATION_BLOCKS)), sprite, shape, packedLight);
        poses.popPose();
    }

    public AABB getRenderBoundingBox(UsuBlockEntity blockEntity) {
        // The mass can reach past the block edge, so the box is widened by a quarter block.
        return new AABB(blockEntity.getBlockPos()).inflate(0.25);
    }
}
