// Stand-in for Minecraft's DeathScreen: written from this mod's calls, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shown while the client's player is dead: its respawn button asks the server to respawn the player. */
public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.translatable("deathScreen.title"));
    }

    @Override
    protected void init() {
        // The respawn button can be used at once, while Minecraft's death screen enables its
        // buttons only after a short delay.
        addRenderableWidget(Button.builder(Component.translatable("deathScreen.respawn"), button -> {
            button.active = false;
            minecraft.player.respawn();
        }).bounds(width / 2 - 100, height / 4 + 72, 200, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
