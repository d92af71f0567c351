// Stand-in for Minecraft's PlayerModel: written from this mod's calls, not the real class.
package net.minecraft.client.model.player;

public class PlayerModel {
}
