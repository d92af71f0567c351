// Stand-in for Minecraft's PlayerSkin: written from this mod's calls, not the real class.
package net.minecraft.client.resources;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelType;

/** A player's skin: the body texture and the arm model (wide or slim). */
public record PlayerSkin(Texture body, PlayerModelType model) {
    public record Texture(Identifier texturePath) {
    }
}
