// Stand-in for Minecraft's LocalPlayer: written from this mod's calls, not the real class.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/** The player this client controls. */
public class LocalPlayer extends AbstractClientPlayer {
    private static final Identifier SPYGLASS = Identifier.withDefaultNamespace("spyglass");

    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    /** Asks the server to respawn this dead player (the client command the death screen's button sends). */
    public void respawn() {
        net.minecraft.client.Minecraft.getInstance().connection.server().handleClientCommand();
    }

    /** True while looking through a spyglass (one is in use). */
    public boolean isScoping() {
        return isUsingItem() && SPYGLASS.equals(BuiltInRegistries.ITEM.getKey(getUseItem().getItem()));
    }
}
