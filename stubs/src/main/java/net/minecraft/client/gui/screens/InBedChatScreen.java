// Stand-in for Minecraft's InBedChatScreen: written for the player's input in bed, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shown while the player sleeps: its leave-bed button wakes the player on the server. It does not pause the game. */
public class InBedChatScreen extends Screen {
    /**
     * Here Escape only closes the screen, while Minecraft's bed screen is a chat screen that wakes
     * the player when it closes.
     */
    public InBedChatScreen() {
        super(Component.empty());
    }

    @Override
    protected void init() {
        addRenderableWidget(Button.builder(Component.translatable("multiplayer.stopSleeping"),
                button -> minecraft.connection.server().handlePlayerCommand("STOP_SLEEPING"))
                .bounds(width / 2 - 100, height - 40, 200, 20).build());
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /** The player woke (as the client sees it): the screen closes. */
    public void onPlayerWokeUp() {
        onClose();
    }
}
