// Stand-in for Minecraft's CommandSourceStack: written from this mod's calls, not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.Nullable;

/** Who runs a command: server, level, position, permission level and entity (if any). */
public class CommandSourceStack implements SharedSuggestionProvider {
    private final MinecraftServer server;
    private final ServerLevel level;
    private final Vec3 position;
    private final int permissionLevel;
    private final @Nullable Entity entity;
    /** Every message sent to this source, in order (a player also gets them as system messages). */
    private final List<Component> messages = new ArrayList<>();

    public CommandSourceStack(MinecraftServer server, ServerLevel level, Vec3 position, int permissionLevel, @Nullable Entity entity) {
        this.server = server;
        this.level = level;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.entity = entity;
    }

    public MinecraftServer getServer() { return server; }
    public ServerLevel getLevel() { return level; }
    public Vec3 getPosition() { return position; }
    public @Nullable Entity getEntity() { return entity; }
    public @Nullable ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }
    public boolean hasPermission(int level) { return permissionLevel >= level; }
    public List<Component> getMessages() { return messages; }

    /**
     * broadcastToAdmins is ignored here, while the game also relays the message to operators when
     * it is true.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { send(message.get()); }
    public void sendFailure(Component message) { send(Component.empty().append(message).withStyle(net.minecraft.ChatFormatting.RED)); }

    private void send(Component message) {
        messages.add(message);
        if (entity instanceof ServerPlayer p) p.sendSystemMessage(message);
    }
}
