/*
 * A painting screen that maps mouse positions on a scaled sheet of paper to canvas coordinates for
 * a BrushEngine, and redraws a DynamicTexture from the engine's ink values blended with an
 * optional reference guide. Press, drag and release drive strokes. Each render frame adds hold
 * time while the mouse is still and repaints whenever the engine reports it is dirty. init lays
 * out the paper, suzuri and buttons and creates the texture once; removed releases it. finish
 * releases any open stroke, then exports and deflates the drawing and checks its size and
 * Kakizome.canWrite before sending a KakizomePayload.
 */
package com.melrodex.client.kakizome;

import com.mojang.blaze3d.platform.NativeImage;
import com.melrodex.MelroDex;
import com.melrodex.client.GuiText;
import com.melrodex.kakizome.Calligraphy;
import com.melrodex.kakizome.FudeItem;
import com.melrodex.kakizome.Kakizome;
import com.melrodex.network.KakizomePayload;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModSounds;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;

import org.lwjgl.sdl.SDLMouse;

/**
 * The writing surface: paper on a felt table with a suzuri beside it. The player paints with the
 * {@link BrushEngine} onto a {@link DynamicTexture}; on finish the ink is sent to the server as a
 * deflated calligraphy blob.
 */
public class KakizomeScreen extends Screen {
    private static final Identifier FELT = MelroDex.id("textures/gui/kakizome/felt.png");
    private static final Identifier BUNCHIN = MelroDex.id("textures/gui/kakizome/bunchin.png");
    private static final Identifier SUZURI = MelroDex.id("textures/gui/kakizome/suzuri.png");
    private static final Identifier BRUSH = MelroDex.id("textures/gui/kakizome/brush.png");
    /**
     * The identifier under which the canvas texture is registered in init, drawn in
     * extractBackground and released in removed.
     */
    private static final Identifier CANVAS = MelroDex.id("dynamic/kakizome_canvas");
    /**
     * Used both as the on-screen size and as the texture size of the suzuri image, and as the
     * click area tested by onSuzuri.
     */
    private static final int SUZURI_W = 44;
    private static final int SUZURI_H = 84;

    private final BrushEngine engine = new BrushEngine(Util.getMillis());
    private DynamicTexture texture;
    /** Guide coverage of the selected model; null when freehand. */
    private float[] guide;
    private int model; // 0 = freehand, otherwise an Otehon model index
    private net.minecraft.client.gui.components.Button modelButton;

    /**
     * Screen pixels per canvas cell; the conversion between the two is done by cx and cy.
     */
    private float scale = 1.0F;
    private int paperX;
    private int paperY;
    private int paperW;
    private int paperH;
    private int suzuriX;
    private int suzuriY;
    /**
     * Time of the engine's last step; press, drag and the hold logic all reset it so the next dt
     * covers only new time.
     */
    private long lastNanos;
    /**
     * Set by a drag and cleared each frame, so hold time is added only on frames without pointer
     * movement.
     */
    private boolean movedThisFrame;
    /**
     * Mirrors what was last sent to SDL, so hide and show calls happen only on a change.
     */
    private boolean cursorHidden;
    private net.minecraft.network.chat.Component notice;
    private long noticeUntil;

    public KakizomeScreen() {
        super(Component.translatable("kakizome.melrodex.title"));
        this.lastNanos = Util.getNanos();
    }

    @Override
    protected void init() {
        // Fit-based scale: the whole composition scaled to the window.
        this.scale = Math.max(0.6F, Math.min((height - 28) / (float) Calligraphy.HEIGHT,
                (width - 170) / (float) Calligraphy.WIDTH));
        this.paperW = Math.round(Calligraphy.WIDTH * scale);
        this.paperH = Math.round(Calligraphy.HEIGHT * scale);
        // The paper sits left of centre to leave room for the suzuri and buttons on the right.
        this.paperX = (width - paperW) / 2 - 40;
        this.paperY = (height - paperH) / 2 + 6;
        this.suzuriX = paperX + paperW + 22;
        this.suzuriY = paperY + 14;

        // The texture is created only when none exists, so calling init again keeps the painting;
        // removed sets it back to null so the next open starts fresh.
        if (texture == null) {
            texture = new DynamicTexture(() -> "melrodex:kakizome_canvas",
                    new NativeImage(Calligraphy.WIDTH, Calligraphy.HEIGHT, false));
            Minecraft.getInstance().getTextureManager().register(CANVAS, texture);
            refresh();
        }

        // A 92-pixel column under the suzuri: the model button, then undo and clear at 44 pixels
        // each with a 4-pixel gap, then finish.
        int bx = suzuriX - 8;
        int bw = 92;
        int by = suzuriY + SUZURI_H + 12;
        modelButton = addRenderableWidget(Button.builder(modelLabel(), b -> cycleModel())
                .bounds(bx, by, bw, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("kakizome.melrodex.undo"), b -> {
            // undo reports whether anything was undone, so the texture is repainted only then.
            if (engine.undo()) {
                refresh();
            }
        }).bounds(bx, by + 24, 44, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("kakizome.melrodex.clear"), b -> {
            engine.clear();
            refresh();
        }).bounds(bx + 48, by + 24, 44, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("kakizome.melrodex.finish")
                        .withStyle(ChatFormatting.BOLD), b -> finish())
                .bounds(bx, by + 52, bw, 20).build());
    }

    private Component modelLabel() {
        return Component.translatable("kakizome.melrodex.model",
                Component.translatable("kakizome.melrodex.model." + Otehon.IDS[model]));
    }

    private void cycleModel() {
        // Wraps through every entry of Otehon.IDS; with three entries the order is 0, 1, 2, 0, and
        // landing on 0 drops the guide.
        model = (model + 1) % Otehon.IDS.length;
        if (model == 0) {
            guide = null;
        } else {
            // Cache the reference model as a guide coverage field.
            BrushEngine m = Otehon.render(model);
            guide = new float[Calligraphy.SIZE];
            for (int y = 0; y < Calligraphy.HEIGHT; y++) {
                for (int x = 0; x < Calligraphy.WIDTH; x++) {
                    // The guide uses row-major order (y × WIDTH + x), the same layout refresh
                    // reads, and samples the rendered reference engine at every cell.
                    guide[y * Calligraphy.WIDTH + x] = m.value(x, y);
                }
            }
        }
        modelButton.setMessage(modelLabel());
        refresh();
    }

    private void refresh() {
        // Repaints every pixel. If the image is missing it returns before engine.clean(), so the
        // engine stays dirty and another refresh is tried on the next frame.
        NativeImage image = texture.getPixels();
        if (image == null) {
            return;
        }
        for (int y = 0; y < Calligraphy.HEIGHT; y++) {
            for (int x = 0; x < Calligraphy.WIDTH; x++) {
                float g = guide == null ? 0 : guide[y * Calligraphy.WIDTH + x];
                image.setPixelABGR(x, y, Hanshi.abgr(Hanshi.color(x, y, engine.value(x, y), g)));
            }
        }
        texture.upload();
        // Clearing the dirty flag after the upload keeps extractRenderState from repainting until
        // the engine changes again.
        engine.clean();
    }

    private boolean onPaper(double mx, double my) {
        return mx >= paperX && mx < paperX + paperW && my >= paperY && my < paperY + paperH;
    }

    private boolean onSuzuri(double mx, double my) {
        return mx >= suzuriX && mx < suzuriX + SUZURI_W && my >= suzuriY && my < suzuriY + SUZURI_H;
    }

    private float cx(double mx) {
        // Converts screen pixels to canvas units; with paperX 100 and scale 2, mouse x 150 becomes
        // canvas x 25. Points off the paper give values outside the canvas.
        return (float) ((mx - paperX) / scale);
    }

    private float cy(double my) {
        return (float) ((my - paperY) / scale);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();
        // A press starts a stroke only inside the paper. Its pitch is 0.9 plus 0.2 times the
        // engine's pressure at that moment.
        if (button == 0 && onPaper(mx, my)) {
            engine.press(cx(mx), cy(my));
            lastNanos = Util.getNanos();
            Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(ModSounds.FUDE_STROKE.get(),
                    0.9F + engine.pressure() * 0.2F, 0.6F));
            return true;
        }
        // Clicking the suzuri refills the brush through dip; the suzuri and paper areas do not
        // overlap.
        if (button == 0 && onSuzuri(mx, my)) {
            engine.dip();
            Minecraft.getInstance().getSoundManager()
                    .play(SimpleSoundInstance.forUI(SoundEvents.BUCKET_FILL, 1.6F, 0.25F));
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        double mx = event.x();
        double my = event.y();
        int button = event.button();
        // Dragging follows engine.isDown rather than the paper bounds, so a stroke continues, with
        // out-of-range coordinates, after the pointer leaves the paper.
        if (button == 0 && engine.isDown()) {
            long now = Util.getNanos();
            // Nanoseconds to seconds: a 16 ms gap between drag events gives dt = 0.016.
            float dt = (now - lastNanos) / 1.0E9F;
            lastNanos = now;
            engine.moveTo(cx(mx), cy(my), dt);
            movedThisFrame = true;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        int button = event.button();
        if (button == 0 && engine.isDown()) {
            engine.release();
            return true;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Undo shortcut.
        if (event.key() == 29 && event.hasControlDown()) {
            if (engine.undo()) {
                refresh();
            }
            return true;
        }
        return super.keyPressed(event);
    }

    private void finish() {
        // The open stroke is released before export so the drawing includes it.
        if (engine.isDown()) {
            engine.release();
        }
        // A blank canvas closes the screen without sending anything.
        if (engine.isBlank()) {
            onClose();
            return;
        }
        byte[] data = Calligraphy.deflate(engine.export());
        // Refuse drawings too large to send.
        if (data.length > Calligraphy.MAX_DATA) {
            notice("message.melrodex.kakizome.too_much");
            return;
        }
        // Explain a refusal: no brush in hand, or another requirement unmet.
        if (minecraft != null && minecraft.player != null && !Kakizome.canWrite(minecraft.player)) {
            // Holding a FudeItem in either hand shows the "needs" message, because a brush is
            // present but some other condition failed; otherwise the "no brush" message is shown.
            boolean brush = minecraft.player.getMainHandItem().getItem() instanceof FudeItem
                    || minecraft.player.getOffhandItem().getItem() instanceof FudeItem;
            notice(brush ? "message.melrodex.kakizome.needs" : "message.melrodex.kakizome.no_brush");
            return;
        }
        PacketDistributor.sendToServer(new KakizomePayload(data));
        onClose();
    }

    private void notice(String key) {
        this.notice = Component.translatable(key);
        // The notice shows for 3500 ms and is drawn by extractBackground until then.
        this.noticeUntil = Util.getMillis() + 3500L;
    }

    @Override
    public void extractRenderState(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        long now = Util.getNanos();
        // While a held-down brush stays still, hold is given the elapsed time once it passes 0.06
        // s; at about 60 frames per second that is every fourth frame, each step covering about
        // 0.067 s.
        if (engine.isDown() && !movedThisFrame) {
            float dt = (now - lastNanos) / 1.0E9F;
            if (dt > 0.06F) {
                engine.hold(dt);
                lastNanos = now;
            }
        }
        movedThisFrame = false;
        // The repaint happens before super, so the canvas drawn this frame reflects this frame's
        // engine changes.
        if (engine.isDirty()) {
            refresh();
        }

        super.extractRenderState(g, mouseX, mouseY, partialTick);

        // The cursor stays hidden mid-stroke even off the paper, so the drawn brush keeps
        // replacing it.
        boolean overPaper = onPaper(mouseX, mouseY) || engine.isDown();
        setCursorHidden(overPaper);
        if (overPaper) {
            drawBrush(g, mouseX, mouseY);
        }
    }

    @Override
    public void extractBackground(net.minecraft.client.gui.GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Felt tiled across the screen.
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, FELT, 0, 0, 0.0F, 0.0F, width, height, 64, 64);

        // The paper with a drop shadow, and the bunchin across its top.
        g.fill(paperX + 3, paperY + 4, paperX + paperW + 3, paperY + paperH + 4, 0x66000000);
        // The full canvas texture, WIDTH × HEIGHT, is stretched to paperW × paperH.
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, CANVAS, paperX, paperY, 0.0F, 0.0F, paperW, paperH, Calligraphy.WIDTH, Calligraphy.HEIGHT, Calligraphy.WIDTH, Calligraphy.HEIGHT);
        int bw = paperW + 16;
        // The bunchin's height scales with the paper but is never less than 8 pixels. It hangs 8
        // pixels past each side of the paper and overlaps its top by a third of its height.
        int bh = Math.max(8, Math.round(10 * scale));
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BUNCHIN, paperX - 8, paperY - bh / 3, 0.0F, 0.0F, bw, bh, 128, 10, 128, 10);

        // Suzuri and its ink-load gauge; the brush for the live stroke is the cursor below.
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, SUZURI, suzuriX, suzuriY, 0.0F, 0.0F, SUZURI_W, SUZURI_H, SUZURI_W, SUZURI_H);
        // The gauge runs through the suzuri height minus a 4-pixel inset at each end; a load of
        // 0.5 fills 38 of the 76 pixels, growing up from the bottom.
        int load = Math.round(engine.load() * (SUZURI_H - 8));
        g.fill(suzuriX + SUZURI_W + 4, suzuriY + 4, suzuriX + SUZURI_W + 7, suzuriY + SUZURI_H - 4, 0x55000000);
        g.fill(suzuriX + SUZURI_W + 4, suzuriY + SUZURI_H - 4 - load, suzuriX + SUZURI_W + 7, suzuriY + SUZURI_H - 4, 0xFF1A1418);

        GuiText.centeredText(g, font, Component.translatable("kakizome.melrodex.suzuri"), suzuriX + SUZURI_W / 2, suzuriY - 11, 0xD8D0C0);

        // Title and the hint, wrapped in the left margin.
        GuiText.text(g, font, title, 8, 6, 0xF0E6D2);
        int hy = 18;
        for (net.minecraft.util.FormattedCharSequence line : font.split(
                Component.translatable("kakizome.melrodex.hint"), Math.max(80, paperX - 16))) {
            GuiText.text(g, font, line, 8, hy, 0xA8A090);
            hy += 10;
        }

        // A short-lived notice below the paper.
        if (notice != null && Util.getMillis() < noticeUntil) {
            int w = font.width(notice);
            int nx = paperX + paperW / 2;
            int ny = paperY + paperH + 6;
            g.fill(nx - w / 2 - 4, ny - 3, nx + w / 2 + 4, ny + 11, 0xC0201010);
            GuiText.centeredText(g, font, notice, nx, ny, 0xFFE070);
        }
    }

    private void drawBrush(net.minecraft.client.gui.GuiGraphicsExtractor g, int mx, int my) {
        g.pose().pushMatrix();
        // The texture holds two 32x32 frames: the plain brush, and the inked one drawn over it
        // with its alpha set by the ink load.
        g.pose().translate(0.0F, 0.0F);
        // Drawn 2 pixels left of and 30 pixels above the pointer, so the lower-left of the 32×32
        // frame lies at the cursor.
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BRUSH, mx - 2, my - 30, 0.0F, 0.0F, 32, 32, 64, 32);
        // White tint whose alpha is the ink load clamped to 0..1, so the inked frame fades out as
        // the brush runs dry.
        int nydTint = net.minecraft.util.ARGB.white(net.minecraft.util.Mth.clamp(engine.load(), 0.0F, 1.0F));
        g.blit(net.minecraft.client.renderer.RenderPipelines.GUI_TEXTURED, BRUSH, mx - 2, my - 30, 32.0F, 0.0F, 32, 32, 64, 32, nydTint);
        g.pose().popMatrix();
    }

    private void setCursorHidden(boolean hidden) {
        // Returns early when the state is unchanged or no Minecraft instance is attached, so SDL
        // is not called every frame.
        if (hidden == cursorHidden || minecraft == null) {
            return;
        }
        cursorHidden = hidden;
        if (hidden) {
            SDLMouse.SDL_HideCursor();
        } else {
            SDLMouse.SDL_ShowCursor();
        }
    }

    @Override
    public void removed() {
        // The cursor is shown again before the screen goes away; otherwise it would stay hidden
        // after the screen closes.
        setCursorHidden(false);
        Minecraft.getInstance().getTextureManager().release(CANVAS);
        texture = null;
        super.removed();
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps ticking while the player writes.
        return false;
    }

    /** DEV: write a reference model's strokes onto the paper along their pen paths. */
    public void devWriteModel(int index) {
        // Otehon.strokes can return null, in which case nothing is written but the canvas is still
        // repainted.
        float[][][] strokes = Otehon.strokes(index);
        if (strokes != null) {
            for (float[][] stroke : strokes) {
                engine.writePath(stroke);
            }
        }
        refresh();
    }

    /** DEV: show a model as the guide without writing it. */
    public void devSetModel(int index) {
        // For index 0, floorMod(-1, length) gives the last entry, and cycleModel's wrap then lands
        // on 0, which selects freehand.
        this.model = Math.floorMod(index - 1, Otehon.IDS.length); // cycleModel advances first
        cycleModel();
    }

    /** DEV: run the finish path: export, deflate, send. */
    public void devFinish() {
        finish();
    }

    /** DEV: the brush engine. */
    public BrushEngine engine() {
        return engine;
    }
}
