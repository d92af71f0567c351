// Stand-in for Minecraft's Gui: written from this mod's calls, not the real class.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

/** The open screen and overlay, and the HUD drawn under them each frame. */
public class Gui {
    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    private @Nullable Screen screen;
    private @Nullable Overlay overlay;
    private GuiGraphicsExtractor lastFrame;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    public @Nullable Overlay overlay() {
        return overlay;
    }

    public void setOverlay(@Nullable Overlay overlay) {
        this.overlay = overlay;
    }

    /** Closes the open screen (removed) and opens the new one (init at the GUI size). */
    public void setScreen(@Nullable Screen next) {
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            Window window = minecraft.getWindow();
            next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        if (screen != null) screen.tick();
    }

    /** Draws one GUI frame: the HUD layers (unless hidden), then the screen. */
    public GuiGraphicsExtractor render(DeltaTracker deltaTracker, int mouseX, int mouseY) {
        Window window = minecraft.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (!hud.isHidden()) {
            for (Hud.Layer layer : hud.layers) layer.render(graphics, deltaTracker);
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        lastFrame = graphics;
        return graphics;
    }

    public GuiGraphicsExtractor lastFrame() {
        return lastFrame;
    }

    /** The in-game HUD: layers drawn in order, which F1 hides. */
    public static final class Hud {
        private final List<Layer> layers = new ArrayList<>();
        private boolean hidden;

        public boolean isHidden() {
            return hidden;
        }

        public void setHidden(boolean hidden) {
            this.hidden = hidden;
        }

        public void addLayer(Layer layer) {
            layers.add(layer);
        }

        @FunctionalInterface
        public interface Layer {
            void render(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker);
        }
    }
}
