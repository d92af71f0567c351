// Stand-in for Minecraft's ClientLevel: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.crafting.RecipeAccess;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** The level as the client holds it, its copy of the server's: its players are the client players in it. */
public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7);
    private final RecipeAccess recipes;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, long seed, RecipeAccess recipes) {
        super(dimension, true, registryAccess, seed);
        this.recipes = recipes;
    }

    /** The server's clock, as its time packet sets it. */
    public void setTimeFromServer(long gameTime, long dayTime) {
        this.gameTime = gameTime;
        this.dayTime = dayTime;
    }

    /** The client's tick of its copies: entities, then the block entities' client tickers. */
    public void tick() {
        tickEntities();
        tickBlockEntities();
    }

    /** A sound played on the client is heard when its player played it (the server sends it to everyone else). */
    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except == Minecraft.getInstance().player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        // distanceDelay is ignored and the sound plays at once, while Minecraft's client level
        // delays a far sound according to its distance.
        Minecraft.getInstance().getSoundManager().play(new SimpleSoundInstance(sound.location(), source, volume, pitch,
                SoundInstance.createUnseededRandom(), false, 0, SoundInstance.Attenuation.LINEAR, x, y, z, false));
    }

    @Override
    public RecipeAccess recipeAccess() {
        return recipes;
    }

    @Override
    public List<AbstractClientPlayer> players() {
        return new ArrayList<>(getEntitiesOfClass(AbstractClientPlayer.class, EVERYWHERE));
    }

    public List<Entity> entitiesForRendering() {
        return getEntitiesOfClass(Entity.class, EVERYWHERE);
    }
}
