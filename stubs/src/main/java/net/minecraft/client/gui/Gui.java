// Stand-in for Minecraft's Gui: written from this mod's calls, not the real class.
package net.minecraft.client.gui;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** The open screen and overlay, and the HUD (with the title, while one shows) drawn under them each frame. */
public class Gui {
    private final Minecraft minecraft;
    public final Hud hud = new Hud();
    private @Nullable Screen screen;
    private @Nullable Overlay overlay;
    private GuiGraphicsExtractor lastFrame;
    private @Nullable Component title, subtitle;
    private int titleTime, titleFadeInTime = 10, titleStayTime = 70, titleFadeOutTime = 20;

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

    /** Closes the open screen (removed) and opens the new one (init at the GUI size), which lets go of the held keys. */
    public void setScreen(@Nullable Screen next) {
        // Unlike Minecraft's setScreen, there is no added() call and no mouse grab or release. A
        // null only closes the screen rather than opening the title or death screen.
        if (screen != null) screen.removed();
        screen = next;
        if (next != null) {
            net.minecraft.client.KeyMapping.releaseAll();
            Window window = minecraft.getWindow();
            next.init(minecraft, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    public void tick() {
        if (screen != null) screen.tick();
        if (titleTime > 0 && --titleTime == 0) {
            title = null;
            subtitle = null;
        }
    }

    /** Shows the title for the fade-in, stay and fade-out times. */
    public void setTitle(Component title) {
        this.title = title;
        this.titleTime = titleFadeInTime + titleStayTime + titleFadeOutTime;
    }

    /** The line under the title, shown with it. */
    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        titleFadeInTime = fadeIn;
        titleStayTime = stay;
        titleFadeOutTime = fadeOut;
        if (titleTime > 0) titleTime = fadeIn + stay + fadeOut;
    }

    /** Draws one GUI frame: the HUD layers (unless hidden), then the screen. */
    public GuiGraphicsExtractor render(DeltaTracker deltaTracker, int mouseX, int mouseY) {
        Window window = minecraft.getWindow();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        if (!hud.isHidden()) {
            for (Hud.Layer layer : hud.layers) layer.render(graphics, deltaTracker);
            if (title != null) {
                centred(graphics, title, graphics.guiHeight() / 2 - 30);
                if (subtitle != null) centred(graphics, subtitle, graphics.guiHeight() / 2);
            }
        }
        if (screen != null) {
            screen.extractRenderState(graphics, mouseX, mouseY, deltaTracker.getGameTimeDeltaPartialTick(false));
        }
        lastFrame = graphics;
        return graphics;
    }

    private void centred(GuiGraphicsExtractor graphics, Component text, int y) {
        graphics.text(minecraft.font, text, (graphics.guiWidth() - minecraft.font.width(text)) / 2, y, 0xFFFFFFFF, true);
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
