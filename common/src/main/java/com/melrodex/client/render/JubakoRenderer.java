/*
 * Draws an open jubako: while the block's OPEN state is set, the lid and three tiers move from
 * their stacked places to a laid-out arrangement, and each cell's dish is drawn on its tier.
 * render drives all of this from the ticks since clientOpenTime, passing that value to animate for
 * each part. hoveredSlot turns the crosshair hit into a slot index using the same tier * CELLS +
 * cell numbering as the drawing loop, and that cell gets an outline. Parts are drawn from
 * standalone models through renderModel, and getRenderBoundingBox widens culling to cover tiers
 * that move off the block.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.block.JubakoBlock;
import com.melrodex.block.JubakoPartBlock;
import com.melrodex.block.entity.JubakoBlockEntity;
import com.melrodex.platform.client.ItemDraw;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SimpleBlockEntityRenderer;
import com.melrodex.platform.client.StandaloneModels;
import com.melrodex.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

public class JubakoRenderer extends SimpleBlockEntityRenderer<JubakoBlockEntity> {

    /**
     * Standalone models for one tier box and the lid; every tier reuses TIER and is placed by its
     * own translation.
     */
    public static final StandaloneModels.Key TIER = StandaloneModels.of(MelroDex.id("block/jubako_tier"));
    public static final StandaloneModels.Key LID = StandaloneModels.of(MelroDex.id("block/jubako_lid"));

    /** Dish item ids that have their own model. */
    public static final List<String> DISH_MODELS = List.of("kuromame_ni", "kazunoko", "tazukuri", "datemaki",
            "kurikinton", "kohaku_kamaboko", "kobumaki", "ebi_umani", "tai_shioyaki", "nishime");

    /** Standalone model key for a dish item path. */
    public static StandaloneModels.Key dishModel(String path) {
        // Maps an item path such as kazunoko to the model id block/osechi/kazunoko; renderDish
        // only calls this for paths listed in DISH_MODELS.
        return StandaloneModels.of(MelroDex.id("block/osechi/" + path));
    }

    /** Where each tier sits when the jubako is laid out open. */
    private static Vec3 laidOut(int tier) {
        // Offsets are in block units in the facing-rotated frame: tiers 0 and 2 move a whole block
        // sideways into the neighbouring cells, while tier 1 and any other index stay over the
        // block, raised 1.5/16.
        return switch (tier) {
            case 0 -> new Vec3(1, 0, 0);  // bottom tier out to the +X side
            case 2 -> new Vec3(-1, 0, 0); // top tier to the -X side
            default -> new Vec3(0, 1.5 / 16.0, 0); // the middle one rests in between
        };
    }

    /** Where each tier sits when closed: the stack. */
    private static Vec3 stacked(int tier) {
        // Tier 0 sits at y 0.5, tier 1 at 0.25 and tier 2 at 0, each 4/16 apart.
        return new Vec3(0, (2 - tier) * 4 / 16.0, 0);
    }

    private static final int ANIM = 16;

    public JubakoRenderer(BlockEntityRendererProvider.Context context) {}

    @Override
    public void render(JubakoBlockEntity jubako, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay, Vec3 cameraPos) {
        BlockState state = jubako.getBlockState();
        // Nothing is drawn while closed; the level check also guards the game-time and light
        // lookups below.
        if (!state.getValue(JubakoBlock.OPEN) || jubako.getLevel() == null) return;

        Minecraft mc = Minecraft.getInstance();
        Direction facing = state.getValue(JubakoBlock.FACING);
        // Animate off the time since the block opened on the client.
        double since = (jubako.getLevel().getGameTime() - jubako.clientOpenTime) + partialTick;

        // The slot being aimed at gets an outline.
        int hovered = hoveredSlot(mc, jubako, facing);

        pose.pushPose();
        pose.translate(0.5, 0, 0.5);
        // Turns the local frame about the block centre to follow the facing; laidOut offsets, cell
        // positions and outlines below are all in this frame.
        pose.rotate(Axis.YP.rotationDegrees(-(facing.toYRot() + 180)));
        pose.translate(-0.5, 0, -0.5);

        // Lid rises and turns as it comes off instead of snapping to the floor.
        Vec3 lid = animate(new Vec3(0, 12 / 16.0, 0), Vec3.ZERO, since, 0, 10, 0.35);
        // The lid goes from y 12/16 down to 0 over ticks 0 to 10 and is lifted by up to 0.35
        // halfway through; its own push keeps the spin out of the tier transforms.
        pose.pushPose();
        pose.translate(lid.x, lid.y, lid.z);
        // The lid makes one full turn about Z over the first 10 ticks, pivoting at (0.5, 0.06,
        // 0.5). At since = 5 it is at 180 degrees, and from tick 10 on the rotation is skipped.
        float lidSpin = (float) Mth.clamp(since / 10.0, 0, 1);
        if (lidSpin < 1) {
            pose.translate(0.5, 0.06, 0.5);
            pose.rotate(Axis.ZP.rotationDegrees(lidSpin * 360));
            pose.translate(-0.5, -0.06, -0.5);
        }
        renderModel(mc, pose, buffers, jubako, LID, light);
        pose.popPose();

        // Middle tier rises with less arc; the outer tiers are lit from the cells they land in.
        for (int tier = 0; tier < JubakoBlockEntity.TIERS; tier++) {
            // Starts are staggered at 2, 4 and 6 ticks, so with a 10-tick duration the last tier
            // settles at tick 16. Example: tier 2 at since = 11 has t = 0.5, so it is halfway
            // along and lifted the full 0.3 arc.
            int delay = tier == 0 ? 2 : tier == 1 ? 4 : 6;
            Vec3 at = animate(stacked(tier), laidOut(tier), since, delay, 10, tier == 1 ? 0.12 : 0.3);
            // Tier 1 keeps the block's own light; tiers 0 and 2 sample the cell tierCell gives,
            // since they are drawn out there.
            int tierLight = light;
            if (tier != 1) {
                BlockPos cell = JubakoBlock.tierCell(jubako.getBlockPos(), facing, tier);
                tierLight = LightCoordsUtil.getLightCoords(jubako.getLevel(), cell);
            }
            pose.pushPose();
            pose.translate(at.x, at.y, at.z);
            renderModel(mc, pose, buffers, jubako, TIER, tierLight);
            for (int cell = 0; cell < JubakoBlockEntity.CELLS; cell++) {
                // Same slot numbering as hoveredSlot, so slot == hovered picks out the aimed-at
                // cell.
                int slot = tier * JubakoBlockEntity.CELLS + cell;
                ItemStack stack = jubako.getItem(slot);
                // Cells form a three-column grid: cell % 3 picks x and cell / 3 picks z from 4/16,
                // 8/16 or 12/16, so cell 4 lands at (0.5, 0.5).
                float cx = (4 + 4 * (cell % 3)) / 16f;
                float cz = (4 + 4 * (cell / 3)) / 16f;
                if (!stack.isEmpty()) renderDish(mc, pose, buffers, jubako, stack, cx, cz, tierLight, slot);
                if (slot == hovered) {
                    // A box 0.25 wide, centred on the cell and running from 1/16 to 0.2875 high,
                    // shrunk by 0.004 on every side; the colour is opaque with RGB (1, 0.84,
                    // 0.29).
                    AABB box = new AABB(cx - 0.125, 0.0625, cz - 0.125, cx + 0.125, 0.2875, cz + 0.125)
                            .deflate(0.004);
                    shape(pose, buffers.getBuffer(RenderTypes.lines()), Shapes.create(box), 0, 0, 0,
                            ARGB.colorFromFloat(1f, 1f, 0.84f, 0.29f), ModRenderTypes.lineWidth());
                }
            }
            pose.popPose();
        }
        pose.popPose();
    }

    /**
     * A dish in its cell. Dishes with their own model render that model; anything else renders
     * as a flat item.
     */
    private static void renderDish(Minecraft mc, PoseStack pose, MultiBufferSource buffers,
                                   JubakoBlockEntity jubako, ItemStack stack, float cx, float cz, int light, int slot) {
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Scale runs from 0.82 for a nearly empty stack to 1.0 at MAX_SERVINGS or more; a stack at
        // half MAX_SERVINGS gives 0.91.
        float fullness = 0.82f + 0.18f * Math.min(1f, stack.getCount() / (float) JubakoBlockEntity.MAX_SERVINGS);

        pose.pushPose();
        pose.translate(cx, 1 / 16.0, cz);
        if (id.getNamespace().equals("melrodex") && DISH_MODELS.contains(id.getPath())) {
            // Stable turn per slot, so a dish doesn't change its appearance.
            pose.rotate(Axis.YP.rotationDegrees(90 * ((slot * 37) % 4)));
            pose.scale(fullness, fullness, fullness);
            // Applied after scaling, so the model's centre at 0.5 maps onto the cell point
            // whatever the fullness.
            pose.translate(-0.5, 0, -0.5);
            renderModel(mc, pose, buffers, jubako, dishModel(id.getPath()), light);
        } else {
            pose.translate(0, 0.02, 0);
            // Lays the item flat on the tier, then shrinks it to 0.22 of its FIXED size, times
            // fullness.
            pose.rotate(Axis.XP.rotationDegrees(90));
            pose.scale(0.22f * fullness, 0.22f * fullness, 0.22f * fullness);
            ItemDraw.render(stack, ItemDisplayContext.FIXED, light, OverlayTexture.NO_OVERLAY,
                    pose, buffers, jubako.getLevel(), slot);
        }
        pose.popPose();
    }

    private static void renderModel(Minecraft mc, PoseStack pose, MultiBufferSource buffers,
                                    JubakoBlockEntity jubako, StandaloneModels.Key key, int light) {
        // White tint and no overlay; every part drawn here uses the cutout-cull entity type on the
        // block atlas.
        BlockStateModel model = StandaloneModels.get(key);
        StandaloneModels.renderModel(pose.last(),
                buffers.getBuffer(RenderTypes.entityCutoutCull(TextureAtlas.LOCATION_BLOCKS)), model,
                1, 1, 1, light, OverlayTexture.NO_OVERLAY);
    }

    private static Vec3 animate(Vec3 from, Vec3 to, double since, int delay, int duration, double arc) {
        // Example with delay 2 and duration 10: since = 7 gives t = 0.5, smoothstep e = 0.5 and
        // the full arc; any since up to 2 gives t = 0, so the part stays at from.
        double t = Mth.clamp((since - delay) / duration, 0, 1);
        // Past 20 ticks every part is pinned at its end position; each caller in this class
        // already finishes by tick 16.
        if (since > 20.0) t = 1; // held once finished
        // Smoothstep for the position; the arc follows linear progress.
        double e = t * t * (3 - 2 * t);
        // sin(t * PI) is 0 at both ends, so the arc lifts a part while it moves without shifting
        // its start or end.
        return from.lerp(to, e).add(0, Math.sin(t * Math.PI) * arc, 0);
    }

    /** The slot under the crosshair, or -1. */
    private static int hoveredSlot(Minecraft mc, JubakoBlockEntity jubako, Direction facing) {
        if (!(mc.hitResult instanceof BlockHitResult hit) || mc.hitResult.getType() != HitResult.Type.BLOCK
                || mc.level == null) return -1;
        BlockPos pos = hit.getBlockPos();
        BlockState there = mc.level.getBlockState(pos);
        int tier;
        // The block itself holds tier 1. A part block counts only if masterOf points back to this
        // jubako, and then its TIER property gives the tier.
        if (pos.equals(jubako.getBlockPos())) tier = 1;
        else if (there.is(ModBlocks.JUBAKO_PART.get())
                && JubakoPartBlock.masterOf(pos, there).equals(jubako.getBlockPos()))
            tier = there.getValue(JubakoPartBlock.TIER);
        else return -1;
        return tier * JubakoBlockEntity.CELLS + JubakoBlock.cellAt(facing, pos, hit.getLocation());
    }

    @Override
    public AABB getRenderBoundingBox(JubakoBlockEntity blockEntity) {
        // Tiers laid out one block to either side stay inside this box for any facing, so they are
        // not culled with the block.
        return new AABB(blockEntity.getBlockPos()).inflate(1.2, 0.6, 1.2);
    }

    private static void shape(PoseStack pose, VertexConsumer buffer, VoxelShape shape,
                              double originX, double originY, double originZ, int color, float width) {
        PoseStack.Pose last = pose.last();
        // Each edge becomes one line segment of two vertices, both offset by the origin and
        // carrying the edge direction as their normal.
        shape.forAllEdges((x0, y0, z0, x1, y1, z1) -> {
            Vector3f normal = new Vector3f((float) (x1 - x0), (float) (y1 - y0), (float) (z1 - z0)).normalize();
            buffer.addVertex(last, (float) (x0 + originX), (float) (y0 + originY), (float) (z0 + originZ))
                    .setColor(color).setNormal(last, normal).setLineWidth(width);
            buffer.addVertex(last, (float) (x1 + originX), (float) (y1 + originY), (float) (z1 + originZ))
                    .setColor(color).setNormal(last, normal).setLineWidth(width);
        });
    }
}
