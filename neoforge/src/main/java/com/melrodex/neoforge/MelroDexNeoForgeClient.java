/*
 * Connects the shared client code to NeoForge on the client side only. The constructor saves the
 * mod container, runs the shared client init and then adds one listener per NeoForge registration
 * event. Each listener wraps the NeoForge event in a loader-agnostic adapter and passes it to a
 * MelroDexClient method, so the shared code never touches NeoForge types. Standalone models work
 * in two steps: registration stores a NeoForge key on each common key, and the resolver casts that
 * key back when a model is looked up. The constructor also registers game-bus handlers and can
 * start an autotest chosen by a system property.
 */
package com.melrodex.neoforge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.melrodex.MelroDex;
import com.melrodex.MelroDexClient;
import com.melrodex.client.render.ItemRendererSpecialModel;
import com.melrodex.platform.client.GuiLayer;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.StandaloneModels;

import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;

/** NeoForge wiring for {@code :client}'s purely client-side content. */
@Mod(value = "melrodex", dist = Dist.CLIENT)
public final class MelroDexNeoForgeClient {

    public MelroDexNeoForgeClient(IEventBus modEventBus, ModContainer container) {
        // The container is stored before any other call, so it is already set when init runs and
        // when any listener added below fires.
        NeoForgePlatform.container = container;
        MelroDexClient.init();
        // The cast picks IConfigScreenFactory as the target type of the constructor reference, so
        // NeoForge's generic configuration screen is built for this mod.
        container.registerExtensionPoint(IConfigScreenFactory.class, (IConfigScreenFactory) ConfigurationScreen::new);

        // The anonymous class forwards each renderer registration to the NeoForge event unchanged,
        // keeping the event's generic bounds.
        modEventBus.addListener((EntityRenderersEvent.RegisterRenderers event) -> MelroDexClient.registerRenderers(new com.melrodex.platform.client.event.EntityRenderersEvent.RegisterRenderers() {

            @Override
            public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                                                                  EntityRendererProvider<T> provider) {
                event.registerEntityRenderer(type, provider);
            }

            @Override
            public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                    BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
                event.registerBlockEntityRenderer(type, provider);
            }
        }));
        // A method reference is enough here because the shared code only needs a callback that
        // registers layer definitions.
        modEventBus.addListener(
                (EntityRenderersEvent.RegisterLayerDefinitions event) -> MelroDexClient.registerLayerDefinitions(
                        event::registerLayerDefinition));
        // The adapter exposes player skins, entity types, renderers and the model set of
        // NeoForge's AddLayers event, so the shared code can attach layers to existing renderers.
        modEventBus.addListener((EntityRenderersEvent.AddLayers event) -> MelroDexClient.addLayers(new com.melrodex.platform.client.event.EntityRenderersEvent.AddLayers() {
            @Override
            public Set<PlayerModelType> getSkins() {
                return event.getSkins();
            }

            @Override
            public @Nullable EntityRenderer<?, ?> getSkin(PlayerModelType skin) {
                // The common name getSkin maps to NeoForge's getPlayerRenderer and may return null
                // when no renderer exists for that model type.
                return event.getPlayerRenderer(skin);
            }

            @Override
            public Set<EntityType<?>> getEntityTypes() {
                return event.getEntityTypes();
            }

            @Override
            public <T extends Entity> @Nullable EntityRenderer<T, ?> getRenderer(
                    EntityType<? extends T> type) {
                return event.getRenderer(type);
            }

            @Override
            public EntityModelSet getEntityModels() {
                return event.getEntityModels();
            }
        }));
        modEventBus.addListener(
                (ModelEvent.RegisterStandalone event) -> MelroDexClient.registerAdditionalModels(key -> {
                    // Each common key gets its own NeoForge key, built from a supplier over the
                    // common key's string form.
                    var handle = new StandaloneModelKey<BlockStateModel>(key::toString);
                    // The NeoForge key is stored on the common key because standaloneModel later
                    // casts key.handle back to this type. Lookups through the resolver depend on
                    // this assignment having run first.
                    key.handle = handle;
                    // The model is baked from its top geometry with identity rotation, its top
                    // ambient-occlusion flag and its resolved particle material, then wrapped as a
                    // single block-state variant.
                    event.register(handle, new SimpleUnbakedStandaloneModel(key.id(), (model, baker, debugName) -> {
                        var slots = model.getTopTextureSlots();
                        return new SingleVariant(new SimpleModelWrapper(
                                model.bakeTopGeometry(slots, baker, BlockModelRotation.IDENTITY),
                                model.getTopAmbientOcclusion(),
                                model.resolveParticleMaterial(slots, baker)));
                    }));
                }));
        // The resolver is set during construction, but it only returns a model once model baking
        // has run and the keys above have been registered.
        StandaloneModels.setResolver(MelroDexNeoForgeClient::standaloneModel);
        // This registers the codec for the custom special item model type, so item model
        // definitions that name it can be decoded.
        modEventBus.addListener((RegisterItemModelsEvent event) ->
                event.register(ItemRendererSpecialModel.TYPE, ItemRendererSpecialModel.Unbaked.MAP_CODEC));
        modEventBus.addListener(
                (RegisterGuiLayersEvent event) -> MelroDexClient.registerGuiLayers(new com.melrodex.platform.client.event.RegisterGuiLayersEvent() {

                    @Override
                    public void registerAbove(Identifier other, Identifier id, GuiLayer layer) {
                        // GuiLayer is adapted to NeoForge's layer type through a method reference
                        // to its render method.
                        event.registerAbove(other, id, layer::render);
                    }

                    @Override
                    public void registerAboveAll(Identifier id, GuiLayer layer) {
                        event.registerAboveAll(id, layer::render);
                    }
                }));
        modEventBus.addListener((RegisterClientExtensionsEvent event) -> {
            // The shared code first fills the common registry. Every entry collected there is then
            // wrapped and registered with NeoForge.
            MelroDexClient.registerClientExtensions(IClientItemExtensions.Registry::register);
            for (var entry : IClientItemExtensions.Registry.all().entrySet()) {
                // Each common extension is adapted by NeoForgeItemExtensions and registered for
                // the item stored as its key.
                event.registerItem(new NeoForgeItemExtensions(entry.getValue()), entry.getKey());
            }
        });
        modEventBus.addListener(
                (RegisterParticleProvidersEvent event) -> MelroDexClient.registerParticleProviders(new com.melrodex.platform.client.event.RegisterParticleProvidersEvent() {

                    @Override
                    public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type,
                                                                              Registration<T> registration) {
                        // registration::create supplies the provider factory that NeoForge calls
                        // with the sprite set.
                        event.registerSpriteSet(type, registration::create);
                    }
                }));
        modEventBus.addListener((RegisterMenuScreensEvent event) ->
                MelroDexClient.registerScreens(new com.melrodex.platform.client.event.RegisterMenuScreensEvent() {

                    @Override
                    public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
                            MenuType<? extends M> menuType,
                            MenuScreens.ScreenConstructor<M, U> screenConstructor
                    ) {
                        // The screen constructor is passed through unchanged, so the bounds on
                        // menu and screen type stay as the shared code declared them.
                        event.register(menuType, screenConstructor);
                    }
                }));
        modEventBus.addListener((RegisterKeyMappingsEvent event) -> MelroDexClient.registerKeyMappings(mapping -> {
            // A key category is registered only when its identifier namespace is melrodex.
            // Mappings in categories from other namespaces are still registered, but their
            // category is not.
            if (mapping.getCategory().id().getNamespace().equals("melrodex")) {
                event.registerCategory(mapping.getCategory());
            }
            event.register(mapping);
        }));
        modEventBus.addListener(
                (FMLClientSetupEvent event) -> event.enqueueWork(MelroDexClient::clientSetup));

        // Registering the class rather than an instance means the game-bus subscribers in
        // NeoForgeClientEventBridge are static methods.
        NeoForge.EVENT_BUS.register(NeoForgeClientEventBridge.class);

        startAutotest();
    }

    /** Resolves a loader-agnostic standalone model key through the key registered for it on NeoForge. */
    @SuppressWarnings("unchecked")
    private static BlockStateModel standaloneModel(StandaloneModels.Key key) {
        return Minecraft.getInstance().getModelManager()
                .getStandaloneModel((StandaloneModelKey<BlockStateModel>) key.handle);
    }

    /**
     * Starts the in-game autotest chain when the {@code nyd.autotest} system property is set.
     */
    private static void startAutotest() {
        // An unset property reads as the empty default, so only a non-empty value goes on to start
        // the autotest.
        if (System.getProperty("nyd.autotest", "").isEmpty()) {
            return;
        }
        try {
            // The class is found by name and init is called as a static method with no arguments,
            // so this module needs no compile-time dependency on it.
            Class.forName("com.melrodex.devtest.AutoTest").getMethod("init").invoke(null);
        } catch (ReflectiveOperationException e) {
            MelroDex.LOGGER.error("nyd.autotest is set but the autotest is missing", e);
        }
    }

    /** Adapts a loader-agnostic {@link IClientItemExtensions} to NeoForge's own interface. */
    private record NeoForgeItemExtensions(IClientItemExtensions common)
            implements net.neoforged.neoforge.client.extensions.common.IClientItemExtensions {

        @Override
        public boolean applyForgeHandTransform(PoseStack poseStack, PlayerRenderState player,
                                               HumanoidArm arm, ItemStack itemInHand,
                                               float partialTick, float equipProcess, float swingProcess) {
            // The common interface receives the client's local player from the Minecraft instance
            // instead of the render state that NeoForge supplies.
            return common.applyForgeHandTransform(poseStack, Minecraft.getInstance().player, arm, itemInHand, partialTick, equipProcess, swingProcess);
        }

        @Override
        public HumanoidModel.@Nullable ArmPose getArmPose(LivingEntity entity,
                                                          InteractionHand hand,
                                                          ItemStack stack) {
            // The arm pose is passed straight through and may be null.
            return common.getArmPose(entity, hand, stack);
        }
    }
}
