/*
 * Renders the lion-head item according to where it is shown. In the head slot nothing is drawn. In
 * the GUI a standalone baked icon model is drawn instead of the 3D head. In every other context
 * the ShishigashiraModel is baked on first use, placed and flipped into its own frame, posed with
 * the jaw slightly open, and drawn with a resting cloth whose motion follows game time.
 */
package com.melrodex.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.platform.client.CustomItemRenderer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.StandaloneModels;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Item renderer for the lion head: a flat icon in the GUI, the {@link ShishigashiraModel} with its
 * resting cloth elsewhere, and nothing in the head slot.
 */
public class ShishigashiraItemRenderer extends CustomItemRenderer implements IClientItemExtensions {

	public static final StandaloneModels.Key ICON = StandaloneModels.of(MelroDex.id("item/shishigashira_icon"));
	/**
	 * Baked lazily on the first non-GUI, non-head render and kept for later calls.
	 */
	private ShishigashiraModel model;

	@Override
	public CustomItemRenderer getCustomRenderer() {
		// The same instance serves as both the client extension and the renderer.
		return this;
	}
	
	@Override
	public void renderByItem(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack, MultiBufferSource buffer, int packedLight, int packedOverlay) {
		// The head slot is left empty; nothing is drawn for it.
		if (displayContext == ItemDisplayContext.HEAD) return;
		Minecraft mc = Minecraft.getInstance();
		if (displayContext == ItemDisplayContext.GUI) {
			BlockStateModel icon = StandaloneModels.get(ICON);
			// The GUI icon is drawn with a white tint (1, 1, 1), so the model's own colours are
			// kept.
			StandaloneModels.renderModel(poseStack.last(), buffer.getBuffer(Sheets.cutoutItemSheet()), icon, 1, 1, 1, packedLight, packedOverlay);
			return;
		}

		if (model == null)
			model = new ShishigashiraModel(mc.getEntityModels().bakeLayer(ShishigashiraModel.LAYER));

		poseStack.pushPose();
		poseStack.translate(0.5, 0.86, 0.5);
		// flip into the model's Y-down frame
		poseStack.scale(.82f, -.82f, -.82f);
		// The jaw is set 0.1 rad past its rest angle and the ears are left at rest.
		model.pose(0.1f, 0);
		model.renderToBuffer(poseStack, buffer.getBuffer(ModRenderTypes.entityCutout(ShishigashiraModel.TEXTURE)), packedLight, packedOverlay, -1);
		// With no level loaded, t stays at 0, so the cloth does not move.
		float t = mc.level == null ? 0 : ClientClock.loop(mc.level.getGameTime(), 0);
		ShishimaiLayer.restCloth(poseStack.last(),
				buffer.getBuffer(ModRenderTypes.entityCutout(ShishimaiLayer.CLOTH)),
				6, t, packedLight, packedOverlay);
		poseStack.popPose();
	}
}
