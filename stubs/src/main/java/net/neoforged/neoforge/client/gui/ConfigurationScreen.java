// Stand-in for NeoForge's ConfigurationScreen: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModContainer;

public class ConfigurationScreen extends Screen {
    private final ModContainer container;
    private final Screen parent;

    /**
     * This screen shows no options and never uses parent, unlike NeoForge's screen, which lists
     * the mod's configs.
     */
    public ConfigurationScreen(ModContainer container, Screen parent) {
        super(Component.literal(container.getModId()));
        this.container = container;
        this.parent = parent;
    }
}
