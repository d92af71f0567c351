// Stand-in for Minecraft's MinecraftServer: written from this mod's calls, not the real class.
// Holds the levels (overworld, nether, end), the players, the world clocks and the data the
// host loads (recipes, loot tables, advancements), and ticks it all.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import com.mojang.authlib.GameProfile;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.level.Level;

public class MinecraftServer extends BlockableEventLoop<Runnable> {
    /** The thread the server runs on: in this one-JVM host, the one that made it (the client's too). */
    private final Thread thread = Thread.currentThread();
    private final RegistryAccess registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ServerClockManager clockManager = new ServerClockManager();
    private final WorldClock overworldClock;
    private final PlayerList playerList;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private RecipeManager recipeManager;
    private Commands commands;
    private ReloadableServerRegistries.Holder reloadableRegistries;
    private ServerAdvancementManager advancements;
    private int tickCount;

    public MinecraftServer(RegistryAccess registryAccess, long seed) {
        this.registryAccess = withClocks(registryAccess);
        this.overworldClock = this.registryAccess.get(WorldClocks.OVERWORLD).<WorldClock>map(Holder::value).orElseThrow();
        this.playerList = new PlayerList(this);
        // Only these three levels are made, all from the same seed, while the game creates one
        // level per dimension in its registries, data-pack dimensions included.
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key, seed));
        }
    }

    /** The server's registries always hold the world clocks; the overworld's is added when missing. */
    private static RegistryAccess withClocks(RegistryAccess given) {
        if (given.get(WorldClocks.OVERWORLD).isPresent()) return given;
        MappedRegistry<WorldClock> clocks = new MappedRegistry<>(WorldClocks.REGISTRY);
        clocks.register(WorldClocks.OVERWORLD, new WorldClock("overworld"));
        List<Registry<?>> all = new ArrayList<>();
        given.registries().filter(r -> !r.key().equals(WorldClocks.REGISTRY)).forEach(all::add);
        all.add(clocks);
        return RegistryAccess.of(all);
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public ServerClockManager clockManager() {
        return clockManager;
    }

    /** The clock the overworld's day runs on. */
    public WorldClock overworldClock() {
        return overworldClock;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public void setRecipeManager(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    /** The server's commands, which players' typed commands run through. */
    public Commands getCommands() {
        return commands;
    }

    public void setCommands(Commands commands) {
        this.commands = commands;
    }

    /** A player's permission level: an operator's is 4, anyone else's 0. */
    public int getProfilePermissions(GameProfile profile) {
        return playerList.isOp(profile) ? 4 : 0;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public void setReloadableRegistries(ReloadableServerRegistries.Holder holder) {
        this.reloadableRegistries = holder;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public void setAdvancements(ServerAdvancementManager advancements) {
        this.advancements = advancements;
    }

    public int getTickCount() {
        return tickCount;
    }

    @Override
    protected Thread getRunningThread() {
        return thread;
    }

    /** Queues work for the server thread; it runs at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // Even a task sent from the server thread waits for the next tickServer call here, where
        // the game's event loop runs such a task at once.
        tasks.add(task);
    }

    public void tickServer(BooleanSupplier haveTime) {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
        tickCount++;
        for (ServerLevel level : levels.values()) level.tick(haveTime);
        standin.Hooks.serverTickEnd(this);
    }

    /** The server stops: its players leave, then the stop is announced. */
    public void stopServer() {
        // Nothing is saved or closed here, while the game's stopServer also saves the players and
        // levels and then closes the levels.
        for (ServerPlayer player : playerList.getPlayers()) playerList.remove(player);
        standin.Hooks.serverStopped(this);
    }
}
