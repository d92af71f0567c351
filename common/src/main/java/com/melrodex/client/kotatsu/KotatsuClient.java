/*
 * Draws a screen layer while the player rides a kotatsu seat, and replaces the first-person hand
 * while the player has the kanpi effect. The layer turns the seat's cozy and doze tick counts into
 * target levels, and eases two stored values toward them each frame. It then draws a warmth
 * texture over the whole screen and eyelid bands that close from the top and bottom, with a drowsy
 * label. The static arm handler cancels the event and draws the normal hand itself, with a flag
 * set so a nested arm event returns early. It then renders the arm again with a tinted hands
 * texture.
 */
package com.melrodex.client.kotatsu;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.kotatsu.KotatsuSeatEntity;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.ModRenderTypes;
import com.melrodex.platform.client.MultiBufferSource;
import com.melrodex.platform.client.SubmitBuffers;
import com.melrodex.platform.client.event.RenderArmEvent;
import com.melrodex.registry.ModEffects;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;

public final class KotatsuClient implements GuiLayer {
	public static final Identifier ID = MelroDex.id("kotatsu");

	private static final Identifier WARMTH = MelroDex.id("textures/gui/kotatsu/warmth.png");
	private static final Identifier HANDS = MelroDex.id("textures/entity/kanpi_hands.png");
	private static final Identifier HANDS_SLIM = MelroDex.id("textures/entity/kanpi_hands_slim.png");
	/**
	 * Tint for the overlay arm: alpha 0xB8, about 72% opaque, over colour 0xFFA436.
	 */
	private static final int ORANGE = 0xB8000000 | 0xFFA436;

	/**
	 * Eased levels kept between frames, so leaving the seat fades the effects out instead of
	 * cutting them.
	 */
	private float shownWarmth;
	private float shownDoze;

	/** Re-entrancy guard while the vanilla hand is drawn from inside the arm event. */
	private static boolean drawingArm;

	@Override
	public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null) return;

		float warmth = 0f;
		float doze = 0f;
		if (mc.player.getVehicle() instanceof KotatsuSeatEntity seat) {
			// Full warmth comes at 600 cozy ticks and never falls below 0.25 while seated; 150
			// ticks gives 0.25 and 300 gives 0.5.
			warmth = Mth.clamp(seat.cozyTicks() / 600f, 0.25f, 1f);
			// Unclamped here, so 120 doze ticks gives 0.5 and values above 1 pass through; the
			// eyelid closure clamps it later.
			doze = seat.dozeTicks() / 240f;
		}
		float dt = delta.getRealtimeDeltaTicks();
		// Steps scale with real elapsed ticks, so warmth climbing from 0 to 1 takes 50 ticks.
		shownWarmth = approach(shownWarmth, warmth, 0.02f * dt);
		// Eyelids follow three times faster while the player is actually sleeping.
		shownDoze = approach(shownDoze, doze, (mc.player.isSleeping() ? 0.15f : 0.05f) * dt);

		int w = graphics.guiWidth();
		int h = graphics.guiHeight();
		if (shownWarmth > 0.01f) {
			// Overlay alpha tops out at 0.7 when warmth is full.
			int nydTint = ARGB.white(shownWarmth * 0.7f);
			graphics.blit(RenderPipelines.GUI_TEXTURED, WARMTH, 0, 0, 0, 0, w, h, 256, 256, 256, 256, nydTint);
		}
		if (shownDoze > 0.01f) {
			drawEyelids(graphics, mc, w, h, delta.getGameTimeDeltaPartialTick(true));
		}
	}

	/** Drowsiness eyelids closing from the top and bottom edges: 0 = open, 1 = shut. */
	private void drawEyelids(GuiGraphicsExtractor graphics, Minecraft mc, int w, int h, float partial) {
		// Without a level, the partial tick alone stands in for time, so the flutter hardly moves.
		float t = mc.level == null ? partial : ClientClock.loop(mc.level.getGameTime(), partial);
		// A slow, squared sine gives a nodding blink rhythm.
		float flutter = 0.5f + 0.5f * Mth.sin(t * 0.11f);
		// Squaring keeps the value in 0 to 1 but makes it linger near 0.
		flutter *= flutter;
		float close = Mth.clamp(shownDoze * (0.75f + 0.25f * flutter), 0f, 1f);
		// Smoothstep of the closure gives each lid's height as a share of half the screen; closure
		// 0.5 gives h/4, and 1 makes the lids meet at the centre.
		int lid = (int) (h * 0.5f * close * close * (3 - 2 * close));
		int soft = Math.max(8, h / 10);
		int top = lid;
		int bottom = h - lid;
		int skin = 0xFF000000 | 0x07060A;
		// Same colour with zero alpha, so each gradient fades from the opaque lid to transparent.
		int seam = 0x00000000 | 0x07060A;
		graphics.fill(0, 0, w, top, skin);
		graphics.fillGradient(0, top, w, top + soft, skin, seam);
		graphics.fill(0, bottom, w, h, skin);
		graphics.fillGradient(0, bottom - soft, w, bottom, seam, skin);

		if (shownDoze > 0.2f) {
			Component z = Component.translatable("hud.melrodex.kotatsu.drowsy");
			// Alpha climbs from 0 at doze 0.2 to 200 at doze 0.7, then is shifted into the top
			// byte.
			int alpha = (int) (Mth.clamp((shownDoze - 0.2f) * 2f, 0f, 1f) * 200f) << 24;
			float bob = Mth.sin(t * 0.08f) * 3f;
			GuiText.centeredText(graphics, mc.font, z, w / 2, (int) (h * 0.62f + bob), alpha | 0xC8D2FF);
		}
	}

	private static float approach(float from, float to, float step) {
		// Moves by at most step without overshooting; from 0.9 toward 1 with step 0.2 it returns
		// exactly 1.
		return from < to ? Math.min(to, from + step) : Math.max(to, from - step);
	}

	public static void onRenderArm(RenderArmEvent event) {
		AbstractClientPlayer player = event.getPlayer();
		if (drawingArm || !player.hasEffect(ModEffects.KANPI)) return;
		if (!(Minecraft.getInstance().getEntityRenderDispatcher().getRenderer(player)
			instanceof AvatarRenderer renderer))
			return;

		// Cancelling stops the default hand draw, so the code below must draw both the hand and
		// the overlay.
		event.setCanceled(true);
		PoseStack pose = event.getPoseStack();
		MultiBufferSource buffers = event.getMultiBufferSource();
		int light = event.getPackedLight();
		boolean right = event.getArm() == HumanoidArm.RIGHT;

		// Draw the vanilla hand and sleeve ourselves, then the orange mask over it below.
		drawingArm = true;
		try {
			Identifier skin = player.getSkin().body().texturePath();
			SubmitNodeCollector collector = ((SubmitBuffers) buffers).collector();
			if (right) {
				renderer.renderRightHand(pose, collector, light, skin, player.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE));
			} else {
				renderer.renderLeftHand(pose, collector, light, skin, player.isModelPartShown(PlayerModelPart.LEFT_SLEEVE));
			}
		} finally {
			// Reset even if drawing throws, or every later arm event would return early.
			drawingArm = false;
		}

		PlayerModel model = (PlayerModel) renderer.getModel();
		ModelPart arm = right ? model.rightArm : model.leftArm;
		arm.xRot = 0f;
		// Slim skins use the narrower hands texture so the overlay matches the arm width.
		Identifier tex = player.getSkin().model() == PlayerModelType.SLIM ? HANDS_SLIM : HANDS;
		arm.render(pose, buffers.getBuffer(ModRenderTypes.entityTranslucent(tex)),
			light, OverlayTexture.NO_OVERLAY, ORANGE);
	}
}
