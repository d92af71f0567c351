/*
 * Draws a fukuwarai table's state each frame: the sheet, the placed parts stacked in order, the
 * unused pile, the part a player is holding with its shadow, and the seal once finished.
 * Everything is drawn inside one pose centred on the block and turned to the table's facing, so
 * part offsets are relative to the sheet. The renderer also writes clientSeen and clientDroppedAt
 * back onto the block entity, which lets it spot a newly placed part between frames and animate
 * its fall.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.client.ClientClock;
import com.melrodex.client.fukuwarai.FaceDraw;
import com.melrodex.client.fukuwarai.FukuwaraiClient;
import com.melrodex.fukuwarai.ChabudaiBlockEntity;
import com.melrodex.fukuwarai.Fukuwarai;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * The sheet on the table, the placed parts, the pile to one side, the part in
 * the hand and, once done, the seal on top.
 */
public class ChabudaiRenderer extends SimpleBlockEntityRenderer<ChabudaiBlockEntity> {
    /**
     * Length of the landing animation in ticks; render divides elapsed time by this to get a 0–1
     * progress.
     */
    private static final float DROP_TICKS = 3.0f;

    public ChabudaiRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            ChabudaiBlockEntity table,
            float partial,
            PoseStack pose,
            MultiBufferSource buffers,
            int light,
            int overlay,
            Vec3 cameraPosition
    ) {
        // NONE means nothing is on the table, and a null level gives no game time to animate with.
        if (table.stage() == ChabudaiBlockEntity.Stage.NONE || table.getLevel() == null) {
            return;
        }
        long now = table.getLevel().getGameTime();
        double clock = (double) now + partial;
        // Scale handed to every FaceDraw call so sheet, parts, pile and seal agree in size.
        float s = 0.75f;

        List<FukuwaraiFace.Part> placed = table.parts();
        // A count that only grew starts the drop animation; a reset or a shrink just resyncs, so
        // removing parts never replays a drop.
        if (table.clientSeen < 0 || placed.size() < table.clientSeen) {
            table.clientSeen = placed.size(); // first frame, or the parts were taken away
        } else if (placed.size() > table.clientSeen) {
            table.clientSeen = placed.size();
            table.clientDroppedAt = clock;
        }

        pose.pushPose();
        pose.translate(0.5, 0.378, 0.5);
        pose.rotate(Axis.YP.rotationDegrees(-table.facing().toYRot()));
        FaceDraw.sheet(pose, buffers, s, light);
        for (int i = 0; i < placed.size(); i++) {
            // Each later part sits another 0.0022 higher, so parts placed later are drawn above
            // earlier ones.
            float dy = 0.002f + i * 0.0022f;
            if (i == placed.size() - 1) {
                // Only the newest part can be mid-drop; for example 1.5 ticks after landing, into
                // is 0.5 and the lift is 0.035 × 0.75 ≈ 0.026. Its starting lift of 0.035 matches
                // the height the held part is drawn at.
                float into = (float) ((clock - table.clientDroppedAt) / DROP_TICKS);
                if (into >= 0 && into < 1) {
                    dy += 0.035f * (1 - into * into); // the part that just landed drops into place
                }
            }
            FaceDraw.part(pose, buffers, placed.get(i), s, dy, light);
        }

        Fukuwarai.Kind held = table.inHand(now);
        if (table.stage() != ChabudaiBlockEntity.Stage.DONE) {
            // In SET stage the whole pile shows; otherwise the placed parts and the one in hand
            // are skipped, so only the parts still to come remain.
            int first = table.stage() == ChabudaiBlockEntity.Stage.SET ? 0
                    : placed.size() + (held != null ? 1 : 0);
            pile(pose, buffers, table, first, s, light);
        }
        if (held != null) {
            hand(pose, buffers, table, held, partial, ClientClock.loop(now, partial), s, light);
        }
        if (table.stage() == ChabudaiBlockEntity.Stage.DONE && table.face() != null) {
            pose.pushPose();
            // Lifts the seal to the next slot above the last placed part so it lies on top of the
            // stack.
            pose.translate(0, 0.002f + placed.size() * 0.0022f, 0);
            FaceDraw.seal(pose, buffers, table.face().verdict(), s, light);
            pose.popPose();
        }
        pose.popPose();
    }

    /** The parts not yet used — spots seeded by the block position, so they do not jump around. */
    private static void pile(
            PoseStack pose, MultiBufferSource buffers, ChabudaiBlockEntity table, int from, float s, int light
    ) {
        // All three random draws happen for every part, including skipped ones, so each part keeps
        // the same spot and twist as earlier parts leave the pile.
        RandomSource where = RandomSource.create(table.getBlockPos().asLong());
        for (int k = 0; k < Fukuwarai.ORDER.length; k++) {
            float dx = where.nextFloat() * 4 - 2;
            float dz = where.nextFloat() * 4 - 2;
            float twist = where.nextFloat() * 60 - 30;
            if (k >= from) {
                // The next part to be used gets stack 0, the lowest and nearest slot; later parts
                // step up by 1.6 and 0.0022.
                int stack = k - from;
                FaceDraw.part(pose, buffers, Fukuwarai.ORDER[k], 55 + dx, 51 + stack * 1.6f + dz, twist, s,
                        0.002f + stack * 0.0022f, light, 0xFFFFFFFF, false);
            }
        }
    }

    /** The held part and its shadow; the local player's turn comes from the client, anyone else's from the table. */
    private static void hand(
            PoseStack pose,
            MultiBufferSource buffers,
            ChabudaiBlockEntity table,
            Fukuwarai.Kind kind,
            float partial,
            float time,
            float s,
            int light
    ) {
        Minecraft client = Minecraft.getInstance();
        // Both the holder's UUID and a client level are needed to find whose view aims the part;
        // without them nothing is drawn.
        if (table.player() == null || client.level == null) {
            return;
        }
        Player player = client.level.getPlayerByUUID(table.player());
        if (player == null) {
            return;
        }
        Vec3 eye = player.getEyePosition(partial);
        Vec3 ray = player.getViewVector(partial);
        // The aim comes from the holder's eye and view ray, so everyone sees the part follow that
        // player's look.
        double[] aim = Fukuwarai.aim(table.getBlockPos(), table.facing(), eye, ray);
        // The local player's turn is read from client-side state; other players' turn comes from
        // the synced turns on the table.
        float turn = player == client.player
                ? FukuwaraiClient.heldTurn(table)
                : table.handTurn(table.turns());
        float shiver = Mth.sin(time * 0.21f) * 0.004f; // the hold is never still
        float sway = Mth.sin(time * 0.13f) * 1.5f;
        // Shadow copy: shifted 0.6 on both axes and drawn at 0.0016 + n × 0.0022, just below the
        // slot the next part would take, with its own tint and the final flag set.
        FaceDraw.part(pose, buffers, kind, (float) aim[0] + 0.6f, (float) aim[1] + 0.6f, turn + sway, s,
                0.0016f + table.parts().size() * 0.0022f, light, 0x50000000, true);
        FaceDraw.part(pose, buffers, kind, (float) aim[0], (float) aim[1], turn + sway, s,
                0.035f + shiver, light, 0xFFFFFFFF, false);
    }

    /**
     * Kept false so the table is culled like any other block entity when it is off screen.
     */
    public boolean shouldRenderOffScreen() {
        return false;
    }
}
