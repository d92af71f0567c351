// Stand-in for NeoForge's FakePlayer: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common.util;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class FakePlayer extends ServerPlayer {
    /**
     * This acts as a plain ServerPlayer here, unlike NeoForge's FakePlayer, which overrides
     * methods such as tick.
     */
    public FakePlayer(ServerLevel level, GameProfile profile) {
        super(level.getServer(), level, profile);
    }
}
