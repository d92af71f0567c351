/*
 * Draws an item stack that may carry a fukuwarai face component, and serves as its own custom
 * renderer. Stacks without a face, and any stack shown in the GUI or on the ground, get the icon
 * model. Any other stack gets the face sheet, then each part in list order, then the verdict seal,
 * all drawn through FaceDraw.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.melrodex.MelroDex;
import com.melrodex.client.fukuwarai.FaceDraw;
import com.melrodex.fukuwarai.FukuwaraiFace;
import com.melrodex.platform.client.CustomItemRenderer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.StandaloneModels;
import com.melrodex.registry.ModDataComponents;

import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class FukuwaraiFaceItemRenderer extends CustomItemRenderer implements IClientItemExtensions {
    // Plain icon model, used in the GUI, on the ground and for stacks without a face.
    public static final StandaloneModels.Key ICON = StandaloneModels.of(
            MelroDex.id("item/fukuwarai_face_icon"));

    @Override
    public CustomItemRenderer getCustomRenderer() {
        // The item-extensions lookup for this item gets this same instance back as the renderer.
        return this;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        FukuwaraiFace face = stack.get(ModDataComponents.FUKUWARAI.get());
        if (face == null || displayContext == ItemDisplayContext.GUI || displayContext == ItemDisplayContext.GROUND) {
            BlockStateModel icon = StandaloneModels.get(ICON);
            // Colour multipliers of 1.0 leave the icon untinted, and it is drawn on the caller's
            // pose unchanged, so no push or pop is needed.
            StandaloneModels.renderModel(poseStack.last(), bufferSource.getBuffer(Sheets.cutoutItemSheet()), icon, 1.0F, 1.0F, 1.0F, packedLight, packedOverlay);
            return;
        }

        // Lay the face flat, centred on the item; framed faces are drawn larger. Each part sits
        // slightly above the previous one, the seal on top.
        float size = displayContext == ItemDisplayContext.FIXED ? 1.3F : 0.75F;
        poseStack.pushPose();
        poseStack.translate(0.5, 0.5, displayContext == ItemDisplayContext.FIXED ? 0.47 : 0.5);
        // Rotating 90 degrees about X maps local Y onto the item's +Z, so the Y offsets below act
        // as layer heights above the face.
        poseStack.rotate(Axis.XP.rotationDegrees(90.0F));
        FaceDraw.sheet(poseStack, bufferSource, size, packedLight);
        for (int index = 0; index < face.parts().size(); index++) {
            // Each part gets its own height: index 0 sits at 0.002 and index 2 at 0.002 + 2 ×
            // 0.0015 = 0.005.
            FaceDraw.part(poseStack, bufferSource, face.parts().get(index), size, 0.002F + index * 0.0015F, packedLight);
        }
        // The seal sits one step past the last part: with 3 parts it is raised 0.002 + 3 × 0.0015
        // = 0.0065, above part 2 at 0.005.
        poseStack.translate(0.0F, 0.002F + face.parts().size() * 0.0015F, 0.0F);
        FaceDraw.seal(poseStack, bufferSource, face.verdict(), size, packedLight);
        poseStack.popPose();
    }
}
