// Stand-in for Minecraft's AbstractClientPlayer: written from this mod's calls, not the real class.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;

/** A player as the client sees it, with its skin. */
public abstract class AbstractClientPlayer extends Player {
    private PlayerSkin skin = new PlayerSkin(
            new PlayerSkin.Texture(Identifier.withDefaultNamespace("entity/player/wide/steve")), PlayerModelType.WIDE);

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /**
     * Returns the stored skin, wide Steve until setSkin is called; the real class looks the skin
     * up from the player's info.
     */
    public PlayerSkin getSkin() {
        return skin;
    }

    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
