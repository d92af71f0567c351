// Stand-in for Minecraft's Abilities: written from this mod's calls, not the real class.
package net.minecraft.world.entity.player;

/** What a player's game mode lets it do. */
public class Abilities {
    /**
     * There are no fly or walk speeds.
     */
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean instabuild;
    public boolean mayBuild = true;
}
