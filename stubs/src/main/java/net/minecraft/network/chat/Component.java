// Stand-in for Minecraft's Component: written from this mod's calls, not the real class.
package net.minecraft.network.chat;

public class Component {
}
