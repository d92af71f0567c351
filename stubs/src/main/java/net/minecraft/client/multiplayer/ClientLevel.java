// Stand-in for Minecraft's ClientLevel: written from this mod's calls, not the real class.
package net.minecraft.client.multiplayer;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** The level as the client holds it. */
public class ClientLevel extends Level {
    private static final AABB EVERYWHERE = new AABB(-3.0E7, -2048.0, -3.0E7, 3.0E7, 2048.0, 3.0E7);

    public List<Entity> entitiesForRendering() {
        return getEntitiesOfClass(Entity.class, EVERYWHERE);
    }
}
