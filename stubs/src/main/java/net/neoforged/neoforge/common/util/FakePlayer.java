// Stand-in for NeoForge's FakePlayer: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common.util;

import net.minecraft.server.level.ServerPlayer;

public abstract class FakePlayer extends ServerPlayer {
}
