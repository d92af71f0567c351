// Stand-in for NeoForge's ConfigurationScreen: written from this mod's calls, not the real class.
package net.neoforged.neoforge.client.gui;

public class ConfigurationScreen {
}
