package com.melrodex.client.mochitsuki;

import com.melrodex.MelroDex;
import com.melrodex.block.entity.UsuBlockEntity;
import com.melrodex.client.ClientClock;
import com.melrodex.client.GuiText;
import com.melrodex.mochitsuki.Judgment;
import com.melrodex.mochitsuki.Rhythm;
import com.melrodex.platform.client.GuiLayer;

import java.util.UUID;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2fStack;

/**
 * In-world rhythm feedback for the focused usu. Everything here reads the usu's own {@link Rhythm.Timeline}
 * through one clock ({@link ClientClock#now()}), so the hit target and the approach rings agree.
 */
public final class MochitsukiHud implements GuiLayer {
	public static final Identifier ID = MelroDex.id("mochitsuki");

	private static final Identifier RING = MelroDex.id("textures/gui/mochitsuki/ring.png");
	private static final Identifier RING_DASHED = MelroDex.id("textures/gui/mochitsuki/ring_dashed.png");
	private static final Identifier TARGET = MelroDex.id("textures/gui/mochitsuki/target.png");
	private static final Identifier GLOW = MelroDex.id("textures/gui/mochitsuki/glow.png");
	private static final Identifier BAR = MelroDex.id("textures/gui/mochitsuki/bar.png");
	private static final Identifier FOCUS_LINES = MelroDex.id("textures/gui/mochitsuki/focus_lines.png");

	/** Radius, in GUI pixels, at which the approach rings meet the target. */
	private static final float TARGET_RADIUS = 11f;
	/** How far (px) a ring starts out from the target, shrinking to 0 at the beat. */
	private static final float APPROACH_DISTANCE = 34f;

	private int shownCombo;
	private double comboBumpTime = -1000;

	@Override
	public void render(GuiGraphicsExtractor g, DeltaTracker delta) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || mc.gui.hud.isHidden()) return;

		UsuBlockEntity usu = findUsu(mc);
		if (usu == null) return;

		int cx = g.guiWidth() / 2;
		int cy = g.guiHeight() / 2;
		Font font = mc.font;
		double now = ClientClock.now();
		UUID me = mc.player.getUUID();

		// DONE mochi has its own prompt; nothing rhythmic to draw.
		if (usu.getState() == UsuBlockEntity.State.DONE) {
			drawCentered(g, font, Component.translatable("hud.melrodex.mochitsuki.collect"),
				cx, cy + 22, 0xFFE9A8, 1f);
			return;
		}

		boolean active = usu.isActive();
		// Pound rings are hidden only from a player who is the turner and not also the pounder.
		boolean iPound = usu.getPounder() == null || me.equals(usu.getPounder()) || !me.equals(usu.getTurner());
		boolean iTurn = active && usu.playerTurns(me);
		float intensity = usu.currentIntensity();

		// 1. Ambient focus-lines vignette.
		if (active && intensity > 0.5f) drawFocusLines(g, usu, intensity, now);

		// 2. The fixed target. It pulses on the nearest beat while active, and the glow flashes the
		// last judgement's colour when fresh.
		float targetPulse = 0f;
		if (active) {
			Rhythm.Timeline tt = usu.timeline();
			int c = tt.nearestPoundCycle(now);
			double dt = Math.abs(now - tt.beatTime(c, 0.0));
			// The pulse is 1 on the beat and falls to 0 at 2.5 clock units from it.
			targetPulse = (float) Math.max(0, 1.0 - dt / 2.5);
		}
		drawTexture(g, TARGET, cx, cy, 12.5f + targetPulse * 1.5f,
			0xFFD54A, 0.75f + 0.25f * targetPulse);

		double sinceHit = now - usu.clientPoundTime;
		// The glow lasts 6 units, growing from 1.6 to 2.4 target radii (17.6 to 26.4 px) as it
		// fades.
		if (sinceHit >= 0 && sinceHit < 6) {
			float f = (float) (1.0 - sinceHit / 6.0);
			Judgment j = usu.clientLastJudgment;
			drawTexture(g, GLOW, cx, cy, TARGET_RADIUS * (1.6f + (1f - f) * 0.8f), j.color, f * 0.8f);
		}

		// 3. Approach rings. Only while active, from one cycle before the nearest to three after it,
		// so several are approaching at once.
		if (active) {
			Rhythm.Timeline tt = usu.timeline();
			// Four cycles are shown: from one before the nearest through two after it.
			int first = tt.nearestPoundCycle(now) - 1;
			for (int c = first; c <= first + 3; c++) {
				double span = tt.lengthOf(c);
				// lead = time a ring takes to reach the target, at least 12.
				double lead = Math.max(12, span);
				if (iPound) drawApproach(g, cx, cy, tt.beatTime(c, 0.0) - now, lead, RING, 0xE8404A);
				// Turn rings sit half a cycle after each pound beat.
				if (iTurn) drawApproach(g, cx, cy, tt.beatTime(c, 0.5) - now, lead, RING_DASHED, 0xBFE8FF);
			}
		}

		// 4. Progress bar.
		drawProgress(g, font, usu, cx, cy + 20);

		// 5. Combo: shown from 2 up, with a bump whenever it grows.
		int combo = usu.getCombo();
		// A negative predicted combo means there is no prediction; one only overrides the server
		// value for 10 units.
		if (now - usu.clientPredictionTime < 10 && usu.clientPredictedCombo >= 0)
			combo = usu.clientPredictedCombo; // show the recent client-side prediction
		if (combo != shownCombo) {
			// Only growth bumps the label; a drop, such as a reset, updates it quietly.
			if (combo > shownCombo) comboBumpTime = now;
			shownCombo = combo;
		}
		if (active && combo >= 2) {
			float bump = (float) Math.max(0, 1.0 - (now - comboBumpTime) / 5.0);
			int color = combo >= 20 ? 0xFFD54A : 0xFFFFFF;
			Component text = Component.translatable("hud.melrodex.mochitsuki.combo", combo);
			drawLeft(g, font, text, cx + 22, cy - 4, color, 1f + bump * 0.35f);
		}

		// 6. High-speed label.
		if (active && intensity > 0.55f) {
			Rhythm.Timeline tt = usu.timeline();
			double dt = Math.abs(now - tt.beatTime(tt.nearestPoundCycle(now), 0.0));
			float beat = (float) Math.max(0, 1.0 - dt / 3.0);
			int color = intensity > 0.9f ? 0xFFD54A : 0xFF8A5A;
			drawCentered(g, font, Component.translatable("hud.melrodex.mochitsuki.high_speed"),
				cx, cy - 46, color, 1.6f + intensity * 0.4f + beat * 0.35f);
		}

		// 7. Startup guidance.
		if (!active) {
			boolean partnerRabbit = usu.getPartner() == UsuBlockEntity.Partner.RABBIT;
			Component tip = Component.translatable(partnerRabbit
				? "hud.melrodex.mochitsuki.tip_rabbit" : "hud.melrodex.mochitsuki.tip");
			drawCentered(g, font, tip, cx, cy + 32, 0xD8D0C0, 0.85f);
			if (usu.getProgress() >= 35)
				drawCentered(g, font, Component.translatable("hud.melrodex.mochitsuki.tip_hangoroshi"),
					cx, cy + 42, 0xB8C8A0, 0.75f);
		}
	}

	private static void drawFocusLines(GuiGraphicsExtractor g, UsuBlockEntity usu, float intensity, double now) {
		Rhythm.Timeline tt = usu.timeline();
		int cycle = tt.nearestPoundCycle(now);
		double dt = Math.abs(now - tt.beatTime(cycle, 0.0));
		float beat = (float) Math.max(0, 1.0 - dt / 4.0);
		// Intensity 0.5 gives alpha 0, and the 0.75 cap is reached near 0.97; the beat then scales
		// it by 0.55 to 1. Intensity 0.8 off the beat gives 0.48 × 0.55, about 0.26.
		float alpha = Mth.clamp((intensity - 0.5f) * 1.6f, 0f, 0.75f) * (0.55f + 0.45f * beat);

		int w = g.guiWidth();
		int h = g.guiHeight();
		// The lines are drawn rotated about the screen centre by an angle that steps once per cycle.
		Matrix3x2fStack ps = g.pose();
		ps.pushMatrix();
		ps.translate(w / 2f, h / 2f);
		// The angle steps 37° per cycle, so cycle 3 gives 111°; a negative cycle gives a negative
		// remainder, which is still a valid angle.
		ps.rotate((float) Math.toRadians(((cycle * 37) % 360)));
		// The screen diagonal keeps the rotated square covering every corner at any angle.
		float size = (float) Math.hypot(w, h) * (1.06f - beat * 0.04f);
		g.blit(RenderPipelines.GUI_TEXTURED, FOCUS_LINES, (int) (-size / 2), (int) (-size / 2),
			0, 0, (int) size, (int) size, 256, 256, 256, 256,
			ARGB.colorFromFloat(alpha, 1f, 1f, 1f));
		ps.popMatrix();
	}

	/** One approach ring shrinking onto the target. `dt` is the time until its beat (negative = passed). */
	private static void drawApproach(GuiGraphicsExtractor g, int cx, int cy, double dt, double lead,
									 Identifier texture, int color) {
		// A ring appears `lead` before its beat and fades out 3 units after it.
		if (dt > lead || dt < -3) return;
		float f = (float) (dt / lead); // 1 far, 0 at the beat, slightly negative just after
		// The radius runs from 45 px down to 11 at the beat; since lead is at least 12, f never
		// goes below -0.25, and the floor keeps the radius at 8 or more.
		float radius = TARGET_RADIUS + Math.max(-3, f * APPROACH_DISTANCE);
		// Before the beat the ring is fully opaque once f reaches 0.2 or less; after it, the alpha
		// falls linearly from 0.6 to 0.
		float alpha = dt >= 0 ? Mth.clamp(1.2f - f, 0.15f, 1f) : (float) (1 + dt / 3.0) * 0.6f;
		drawTexture(g, texture, cx, cy, radius, color, alpha);
	}

	private static void drawProgress(GuiGraphicsExtractor g, Font font, UsuBlockEntity usu, int cx, int y) {
		int width = 64;
		int x0 = cx - width / 2;
		float progress = usu.getProgress() / 100f;
		// bar.png: frame at the top, fill strip starting at v = 10.
		g.blit(RenderPipelines.GUI_TEXTURED, BAR, x0 - 2, y - 2, 0, 0, width + 4, 8, 128, 32);
		int fill = Math.round(width * Mth.clamp(progress, 0f, 1f));
		if (fill > 0) g.blit(RenderPipelines.GUI_TEXTURED, BAR, x0, y, 2, 10, fill, 4, 128, 32);
		// Tick at 35% — the hangoroshi threshold.
		int mark = x0 + Math.round(width * 35f / 100f);
		g.fill(mark, y - 1, mark + 1, y + 5, 0xC0E8404A);
	}

	/** Draws a GUI texture centred on (cx,cy) at `radius` px with a colour tint and alpha. */
	private static void drawTexture(GuiGraphicsExtractor g, Identifier texture, float cx, float cy,
									float radius, int color, float alpha) {
		if (radius <= 0.5f || alpha <= 0.01f) return;
		Matrix3x2fStack ps = g.pose();
		ps.pushMatrix();
		ps.translate(cx, cy);
		// The texture is drawn 64 px wide around the origin, so a scale of radius/32 makes its
		// half-width equal radius; radius 11 gives 0.34375.
		float scale = radius / 32f;
		ps.scale(scale, scale);
		int tint = ARGB.colorFromFloat(Mth.clamp(alpha, 0f, 1f),
			((color >> 16) & 0xFF) / 255f, ((color >> 8) & 0xFF) / 255f, (color & 0xFF) / 255f);
		g.blit(RenderPipelines.GUI_TEXTURED, texture, -32, -32, 0, 0, 64, 64, 64, 64, 64, 64, tint);
		ps.popMatrix();
	}

	private static void drawCentered(GuiGraphicsExtractor g, Font font, Component text,
									 int cx, int y, int color, float scale) {
		Matrix3x2fStack ps = g.pose();
		ps.pushMatrix();
		ps.translate(cx, y);
		ps.scale(scale, scale);
		// The text is offset by half its size so that scaling grows it around (cx, y).
		GuiText.text(g, font, text, -font.width(text) / 2, -font.lineHeight / 2, color, true);
		ps.popMatrix();
	}

	private static void drawLeft(GuiGraphicsExtractor g, Font font, Component text,
								 int x, int y, int color, float scale) {
		Matrix3x2fStack ps = g.pose();
		ps.pushMatrix();
		ps.translate(x, y);
		ps.scale(scale, scale);
		GuiText.text(g, font, text, 0, -font.lineHeight / 2, color, true);
		ps.popMatrix();
	}

	/** The non-empty usu under the crosshair, or else the usu last focused by input while it is near and recent. */
	@Nullable
	private static UsuBlockEntity findUsu(Minecraft mc) {
		HitResult hit = mc.hitResult;
		if (hit != null && hit.getType() == HitResult.Type.BLOCK) {
			BlockPos pos = ((BlockHitResult) hit).getBlockPos();
			// An empty usu under the crosshair is ignored, so the remembered usu can still show.
			if (mc.level.getBlockEntity(pos) instanceof UsuBlockEntity usu && usu.getState() != UsuBlockEntity.State.EMPTY)
				return usu;
		}
		// Fall back to the usu remembered by the input handler: rice in it, within 8 blocks, and
		// either mid-session or focused recently.
		BlockPos focus = MochitsukiInput.focusedUsu;
		// A squared distance under 64 means within 8 blocks.
		if (focus != null && mc.level.getBlockEntity(focus) instanceof UsuBlockEntity usu
			&& usu.getState() == UsuBlockEntity.State.RICE && mc.player.distanceToSqr(Vec3.atCenterOf(focus)) < 64
			&& (usu.isActive() || ClientClock.now() - MochitsukiInput.focusTime < 60))
			return usu;
		return null;
	}
}
