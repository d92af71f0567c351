// The stand-in host's start: boots one loader (NeoForge or Fabric) with the mod found on the class path, server and
// client in one JVM, as the real loader and game start do. Written for this host, not taken from any loader.
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.serialization.JsonOps;
import com.mojang.serialization.MapCodec;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.loot.v3.LootTableEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ReloadableServerRegistries;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.tags.TagLoader;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootTable;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** A running host: the server, its overworld, the joined player and the client, after {@link #start(String)}. */
public final class Boot {
    static final Logger LOGGER = LoggerFactory.getLogger("standin");
    /** Vanilla content registers as these classes initialise; loaded before any mod code. */
    private static final String[] VANILLA = {"net.minecraft.world.level.block.Blocks", "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.world.effect.MobEffects", "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.core.component.DataComponents", "net.minecraft.world.inventory.MenuType",
            "net.minecraft.world.item.crafting.RecipeType", "net.minecraft.world.item.crafting.RecipeSerializer",
            "net.minecraft.world.entity.ai.attributes.Attributes", "net.minecraft.world.entity.ai.attributes.DefaultAttributes"};
    /** RegisterEvent order: earlier registries' entries exist when later suppliers run; the rest follow. */
    private static final List<ResourceKey<? extends Registry<?>>> ORDER = List.of(Registries.SOUND_EVENT, Registries.MOB_EFFECT,
            Registries.PARTICLE_TYPE, Registries.DATA_COMPONENT_TYPE, Registries.BLOCK, Registries.ENTITY_TYPE, Registries.ITEM,
            Registries.BLOCK_ENTITY_TYPE, Registries.MENU, Registries.RECIPE_TYPE, Registries.RECIPE_SERIALIZER);

    private static int hudLayers;
    /** The game's registries and client are one per JVM: so is the boot. */
    private static Boot started;

    public final String loader;
    public final MinecraftServer server;
    public final ServerLevel overworld;
    /** The joined player: the server player its connection serves, as of the last tick (a respawn makes a new one). */
    public ServerPlayer player;
    public final Minecraft client;
    public final Commands commands;
    /** The classes whose game tests the loader registered. */
    public final List<Class<?>> gameTestHolders;

    private Boot(String loader, MinecraftServer server, ServerPlayer player, Minecraft client, Commands commands,
            List<Class<?>> gameTestHolders) {
        this.loader = loader;
        this.server = server;
        this.overworld = server.overworld();
        this.player = player;
        this.client = client;
        this.commands = commands;
        this.gameTestHolders = gameTestHolders;
    }

    /** Boots "neoforge" or "fabric" with the mod on the class path; returns once the player has joined. */
    public static synchronized Boot start(String loader) {
        if (started != null) {
            if (started.loader.equals(loader)) return started;
            throw new IllegalStateException("This JVM already runs " + started.loader);
        }
        started = boot(loader);
        return started;
    }

    private static Boot boot(String loader) {
        ClassLoader cl = Boot.class.getClassLoader();
        for (String name : VANILLA) init(name);
        registerFarmersDelight();
        Minecraft client = new Minecraft();
        List<Class<?>> holders = switch (loader) {
            case "neoforge" -> neoforge(client);
            case "fabric" -> fabric(client);
            default -> throw new IllegalArgumentException("Unknown loader " + loader);
        };
        // The client's reload: renderers are made from the providers, then loaders add their layers.
        client.getEntityRenderDispatcher().onResourceManagerReload(null);
        BlockEntityRenderers.createEntityRenderers(new BlockEntityRendererProvider.Context(client.getEntityModels()));

        // The server's data: tags on every registry, then recipes, loot tables and advancements.
        BuiltInRegistries.REGISTRY.forEach(registry -> TagLoader.loadAndBind(registry, cl));
        RegistryAccess access = RegistryAccess.withBuiltIn(List.of());
        MinecraftServer server = new MinecraftServer(access, 0L);
        RecipeManager recipes = new RecipeManager();
        recipes.load(json(cl, "recipe"));
        server.setRecipeManager(recipes);
        Map<ResourceKey<LootTable>, LootTable> tables = new LinkedHashMap<>();
        json(cl, "loot_table").forEach((id, json) -> {
            ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, id);
            LootTable.Builder builder = LootTable.parseBuilder(json);
            // The source is chosen by namespace alone, so a mod's file that replaces a minecraft
            // table is reported as VANILLA here, where Fabric API reports it as REPLACED.
            LootTableEvents.MODIFY.invoker().modifyLootTable(key, builder, id.getNamespace().equals("minecraft")
                    ? LootTableEvents.LootTableSource.VANILLA : LootTableEvents.LootTableSource.MOD, server.registryAccess());
            LootTable table = builder.build();
            table.setLootTableId(key);
            tables.put(key, table);
        });
        server.setReloadableRegistries(new ReloadableServerRegistries.Holder(server.registryAccess(), tables));
        List<AdvancementHolder> advancements = new ArrayList<>();
        json(cl, "advancement").forEach((id, json) ->
                advancements.add(new AdvancementHolder(id, Advancement.CODEC.parse(JsonOps.INSTANCE, json).getOrThrow())));
        server.setAdvancements(new ServerAdvancementManager(advancements));
        if (loader.equals("neoforge")) applyGlobalLootModifiers(cl);
        Commands commands = new Commands();
        Hooks.registerCommands(commands.getDispatcher(), Commands.CommandSelection.INTEGRATED,
                CommandBuildContext.simple(server.registryAccess()));
        server.setCommands(commands);

        // The client joins: its level and local player, and the player on the server.
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("standin:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        client.level = new ClientLevel(Level.OVERWORLD, server.registryAccess(), 0L, recipes);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), profile);
        server.getPlayerList().op(profile); // the world's owner, cheats on
        player.connection = new ServerGamePacketListenerImpl(player);
        // The player always starts at this fixed spot, where the game puts a new player at the
        // world's spawn point.
        player.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        LocalPlayer local = new LocalPlayer(client.level, profile);
        local.setId(player.getId()); // the client's player is the server's entity
        local.snapTo(0.5, 64.0, 0.5, 0.0F, 0.0F);
        client.level.addFreshEntity(local);
        client.player = local;
        ServerGamePacketListenerImpl connection = player.connection;
        client.connection = new ClientPacketListener(client, old -> {
            LocalPlayer fresh = new LocalPlayer(client.level, profile);
            fresh.setId(old.getId());
            return fresh;
        }, connection);
        connection.client = client.connection::receive;
        // The server's copy of the client's player is whoever the connection serves now (a respawn replaces it).
        client.gameMode = new net.minecraft.client.multiplayer.MultiPlayerGameMode(() -> connection.player);
        PacketDistributor.ClientSide.PLAYER = () -> client.player;
        ClientPacketDistributor.SERVER_PLAYER = () -> connection.player;
        ClientPlayNetworking.SERVER_PLAYER = () -> connection.player;
        ServerPlayNetworking.CLIENT = ClientPlayNetworking::receive;
        server.getPlayerList().placeNewPlayer(player);
        checkMixins(cl);
        Map<String, Long> entries = new java.util.TreeMap<>();
        BuiltInRegistries.REGISTRY.forEach(r -> {
            long n = r.keySet().stream().filter(id -> id.getNamespace().equals("melrodex")).count();
            if (n > 0) entries.put(r.key().identifier().getPath(), n);
        });
        LOGGER.info("Booted {}: melrodex entries {}; commands {}; {} HUD layers; {} game test holders", loader, entries,
                commands.getDispatcher().getRoot().getChildren().stream().map(c -> c.getName()).toList(), hudLayers, holders.size());
        return new Boot(loader, server, player, client, commands, holders);
    }

    /** One game tick: the server's, then the client's, which handles what the server sent. */
    public void tick() {
        server.tickServer(() -> true);
        // Sent on every tick here, where the game's server sends its time packet only once every
        // 20 ticks, so the client's time here never lags the server's.
        client.level.setTimeFromServer(overworld.getGameTime(), overworld.getDayTime()); // the time packet
        client.tick();
        player = player.connection.player;
    }

    /** The server stops: players leave, then the stop is announced. */
    public void stop() {
        client.disconnect(); // the client leaves first; its integrated server then stops
        server.stopServer();
    }

    /** Loads every class the mod's mixins target, so that a mixin that does not apply stops the boot (as a loader does). */
    private static void checkMixins(ClassLoader cl) {
        for (org.spongepowered.asm.mixin.transformer.Config config : org.spongepowered.asm.mixin.Mixins.getConfigs()) {
            for (String target : config.getConfig().getTargets()) {
                try {
                    // Loading a target without initialising it finds a missing one at boot; a
                    // loader applies each mixin only when the game first loads its target, so here
                    // a failure in a class the game never loads still stops the boot.
                    Class.forName(target.replace('/', '.'), false, cl);
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("Mixin target " + target + " is missing", e);
                }
            }
        }
        if (!standin.mixin.MixinAgent.FAILURES.isEmpty()) {
            throw new IllegalStateException("Mixins did not apply: " + standin.mixin.MixinAgent.FAILURES);
        }
    }

    private static void init(String className) {
        try {
            MethodHandles.lookup().ensureInitialized(Class.forName(className));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot bootstrap " + className, e);
        }
    }

    /** Farmer's Delight, which the mod requires by id: marked loaded, with the two effects the mod names. */
    private static void registerFarmersDelight() {
        for (String mod : List.of("melrodex", "farmersdelight")) {
            // Both ids are marked loaded in both loaders' mod lists, whichever loader boots, where
            // each real loader lists only the mods it found.
            ModList.get().add(mod);
            FabricLoader.getInstance().add(mod);
        }
        Registry.register(BuiltInRegistries.MOB_EFFECT, Identifier.fromNamespaceAndPath("farmersdelight", "comfort"),
                new MobEffect(MobEffectCategory.BENEFICIAL, 0xB8E6FF) {});
        Registry.register(BuiltInRegistries.MOB_EFFECT, Identifier.fromNamespaceAndPath("farmersdelight", "nourishment"),
                new MobEffect(MobEffectCategory.BENEFICIAL, 0xFF9D3B) {});
    }

    // ----- NeoForge / FML -----

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Class<?>> neoforge(Minecraft client) {
        init(NeoForgeRegistries.class.getName());
        ModScan scan = ModScan.classPath();
        // One bus and container per mod id; every @Mod class of that id is built with them.
        IEventBus modBus = BusBuilder.builder().build();
        Hooks.MOD_BUSES.add(modBus);
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (ModScan.Found mod : scan.annotated("Lnet/neoforged/fml/common/Mod;")) {
            List<?> dist = (List<?>) mod.values().get("dist");
            if (dist != null && !dist.contains(Dist.CLIENT.name())) continue; // this host is a client
            String id = (String) mod.values().get("value");
            construct(mod.load(), modBus, containers.computeIfAbsent(id, m -> new ModContainer(m, modBus)));
        }
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(ORDER);
        BuiltInRegistries.REGISTRY.forEach(r -> { if (!keys.contains(r.key())) keys.add(r.key()); });
        for (ResourceKey<? extends Registry<?>> key : keys) {
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.getValue(key.identifier())));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        ServerGamePacketListenerImpl.clientChannels = PayloadRegistrar.TO_CLIENT::containsKey;
        modBus.post(new EntityAttributeCreationEvent()).getAttributes().forEach(DefaultAttributes::put);

        // The client's registration events, each handed to the table the stand-in client reads.
        var renderers = modBus.post(new EntityRenderersEvent.RegisterRenderers());
        renderers.entities.forEach((type, provider) -> EntityRenderers.register(type, (net.minecraft.client.renderer.entity.EntityRendererProvider) provider));
        renderers.blockEntities.forEach((type, provider) -> BlockEntityRenderers.register((net.minecraft.world.level.block.entity.BlockEntityType) type,
                (BlockEntityRendererProvider) provider));
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions()).layers
                .forEach((layer, definition) -> client.getEntityModels().register(layer, definition.get()));
        modBus.post(new ModelEvent.RegisterStandalone()).models
                .keySet().forEach(key -> client.getModelManager().putModel(key, SingleVariant.EMPTY)); // no art: empty models
        modBus.post(new RegisterItemModelsEvent()).models.forEach((id, codec) -> ItemModels.ID_MAPPER.put(id, (MapCodec) codec));
        RegisterGuiLayersEvent gui = modBus.post(new RegisterGuiLayersEvent());
        for (Identifier id : gui.order) {
            var layer = gui.layers.get(id);
            if (layer != null) {
                client.gui.hud.addLayer(layer::render);
                hudLayers++;
            }
        }
        modBus.post(new RegisterClientExtensionsEvent());
        modBus.post(new RegisterParticleProvidersEvent()).sprites.forEach((type, registration) ->
                client.particleEngine.register((net.minecraft.core.particles.ParticleType) type,
                        BuiltInRegistries.PARTICLE_TYPE.getKey(type), registration::create));
        modBus.post(new RegisterMenuScreensEvent()).screens.forEach((type, screen) ->
                MenuScreens.register((net.minecraft.world.inventory.MenuType) type, (MenuScreens.ScreenConstructor) screen));
        modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent()).work.forEach(Runnable::run);

        for (ModScan.Found plugin : scan.annotated("Lmezz/jei/api/JeiPlugin;")) JeiHost.run(newInstance(plugin.load()));
        List<Class<?>> holders = new ArrayList<>();
        for (ModScan.Found holder : scan.annotated("Lnet/neoforged/neoforge/gametest/GameTestHolder;")) holders.add(holder.load());
        return holders;
    }

    /** An @Mod constructor takes any of the mod bus, the container and the dist, in any order. */
    private static void construct(Class<?> modClass, IEventBus modBus, ModContainer container) {
        Constructor<?> constructor = modClass.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        Class<?>[] types = constructor.getParameterTypes();
        for (int i = 0; i < args.length; i++) {
            if (types[i] == IEventBus.class) args[i] = modBus;
            else if (types[i] == ModContainer.class) args[i] = container;
            else if (types[i] == Dist.class) args[i] = Dist.CLIENT;
            else throw new IllegalStateException("Cannot construct " + modClass + ": " + types[i]);
        }
        try {
            constructor.setAccessible(true);
            constructor.newInstance(args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modClass.getName() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** NeoForge's global loot modifiers: the listed files, decoded by their type's codec, rewrite every table's loot. */
    private static void applyGlobalLootModifiers(ClassLoader cl) {
        java.util.Set<String> entries = new java.util.LinkedHashSet<>(); // a file on the class path twice counts once
        for (URL url : resources(cl, "data/neoforge/loot_modifiers/global_loot_modifiers.json")) {
            JsonObject list = read(url);
            if (list.has("replace") && list.get("replace").getAsBoolean()) entries.clear();
            list.getAsJsonArray("entries").forEach(e -> entries.add(e.getAsString()));
        }
        for (String entry : entries) {
            Identifier id = Identifier.parse(entry);
            List<URL> files = resources(cl, "data/" + id.getNamespace() + "/loot_modifiers/" + id.getPath() + ".json");
            if (files.isEmpty()) throw new IllegalStateException("Missing loot modifier " + id);
            JsonObject json = read(files.get(files.size() - 1));
            Identifier type = Identifier.parse(json.get("type").getAsString());
            MapCodec<? extends IGlobalLootModifier> codec = NeoForgeRegistries.GLOBAL_LOOT_MODIFIER_SERIALIZERS.getValue(type);
            if (codec == null) throw new IllegalStateException("Loot modifier " + id + " names unknown type " + type);
            IGlobalLootModifier modifier = codec.codec().parse(JsonOps.INSTANCE, json).getOrThrow();
            LootTable.MODIFIER_HOOKS.add((table, loot, context) -> modifier.apply(loot, context));
        }
    }

    // ----- Fabric -----

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static List<Class<?>> fabric(Minecraft client) {
        JsonObject mod = null;
        // Only the last fabric.mod.json found is kept, so only that mod's entrypoints run, where
        // Fabric Loader reads every mod's file and runs all their entrypoints.
        for (URL url : resources(Boot.class.getClassLoader(), "fabric.mod.json")) mod = read(url);
        if (mod == null) throw new IllegalStateException("No fabric.mod.json on the class path");
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (Object main : entrypoints(entrypoints, "main")) ((net.fabricmc.api.ModInitializer) main).onInitialize();
        for (Object c : entrypoints(entrypoints, "client")) ((net.fabricmc.api.ClientModInitializer) c).onInitializeClient();
        // What Fabric API hands to the client's tables during its reload.
        ModelLayerRegistry.REGISTERED.forEach((layer, provider) -> client.getEntityModels().register(layer, provider.createModelData()));
        for (Identifier id : HudElementRegistry.ORDER) {
            var element = HudElementRegistry.ELEMENTS.get(id);
            if (element != null) {
                client.gui.hud.addLayer(element::render);
                hudLayers++;
            }
        }
        ParticleProviderRegistry.getInstance().factories.forEach((type, factory) ->
                client.particleEngine.register((net.minecraft.core.particles.ParticleType) type,
                        BuiltInRegistries.PARTICLE_TYPE.getKey(type), factory::create));
        for (ModelLoadingPlugin plugin : ModelLoadingPlugin.PLUGINS) {
            plugin.initialize(new ModelLoadingPlugin.Context() {
                @Override
                public <T> void addModel(ExtraModelKey<T> key, SimpleUnbakedExtraModel<T> model) {
                    client.getModelManager().putModel(key, SingleVariant.EMPTY); // no art: empty models
                }
            });
        }
        ServerGamePacketListenerImpl.clientChannels = ClientPlayNetworking.RECEIVERS::containsKey;
        for (Object plugin : entrypoints(entrypoints, "jei")) JeiHost.run(plugin);
        List<Class<?>> holders = new ArrayList<>();
        for (Object holder : entrypoints(entrypoints, "fabric-gametest")) holders.add(holder.getClass());
        return holders;
    }

    private static List<Object> entrypoints(JsonObject entrypoints, String name) {
        List<Object> out = new ArrayList<>();
        if (entrypoints == null || !entrypoints.has(name)) return out;
        for (var e : entrypoints.getAsJsonArray(name)) {
            // An object entry's adapter is ignored and its value must be a plain class name, so an
            // entrypoint written as Class::member, which Fabric's default adapter accepts, fails
            // here with ClassNotFoundException.
            String className = e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString();
            try {
                out.add(newInstance(Class.forName(className)));
            } catch (ClassNotFoundException ex) {
                throw new IllegalStateException("Entrypoint " + name + " names a missing class " + className, ex);
            }
        }
        return out;
    }

    static Object newInstance(Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
    }

    // ----- data on the class path -----

    /** id -> JSON of every data/<namespace>/<dir>/<path>.json on the class path (later roots win). */
    private static Map<Identifier, JsonObject> json(ClassLoader cl, String dir) {
        Map<Identifier, JsonObject> out = new LinkedHashMap<>();
        for (Map.Entry<String, URL> file : TagLoader.listJson(cl, dir)) out.put(Identifier.parse(file.getKey()), read(file.getValue()));
        return out;
    }

    private static List<URL> resources(ClassLoader cl, String path) {
        try {
            return Collections.list(cl.getResources(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject read(URL url) {
        try (InputStream in = url.openStream()) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException | RuntimeException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }
}
