// Stand-in for NeoForge's FakePlayer: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common.util;

public class FakePlayer {
}
