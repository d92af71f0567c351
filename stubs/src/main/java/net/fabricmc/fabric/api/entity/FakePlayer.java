// Stand-in for Fabric's FakePlayer: written from this mod's calls, not the real class.
package net.fabricmc.fabric.api.entity;

import net.minecraft.server.level.ServerPlayer;

public abstract class FakePlayer extends ServerPlayer {
}
