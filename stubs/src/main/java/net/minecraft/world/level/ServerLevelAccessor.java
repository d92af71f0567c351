// Stand-in for Minecraft's ServerLevelAccessor: written from this mod's calls, not the real class.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor extends LevelAccessor {
    ServerLevel getLevel();
}
