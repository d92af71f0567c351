/*
 * Client initializer that connects the shared client code to Fabric's client APIs. It first
 * replaces FabricPlatform's client hooks and registers a global receiver for each queued client
 * receiver. It then runs the shared client init and passes adapters for entity and block entity
 * renderers, model layers, standalone models, GUI layers, item extensions, particles, menu screens
 * and key mappings. Standalone models need a set order: each collected key gets an ExtraModelKey
 * handle stored on it before the loading plugin adds a model under that handle, and the resolver
 * later fetches the baked model through the same handle. Event bridges and an optional autotest
 * run last.
 */
package com.melrodex.fabric;

import com.melrodex.MelroDex;
import com.melrodex.MelroDexClient;
import com.melrodex.client.render.ItemRendererSpecialModel;
import com.melrodex.fabric.client.FabricClientEventBridge;
import com.melrodex.fabric.client.FabricGuiLayers;
import com.melrodex.fabric.client.FabricLevelStages;
import com.melrodex.platform.client.IClientItemExtensions;
import com.melrodex.platform.client.StandaloneModels;
import com.melrodex.platform.client.event.EntityRenderersEvent;
import com.melrodex.platform.client.event.RegisterMenuScreensEvent;
import com.melrodex.platform.client.event.RegisterParticleProvidersEvent;
import com.melrodex.platform.network.PayloadRegistrar;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.model.loading.v1.ExtraModelKey;
import net.fabricmc.fabric.api.client.model.loading.v1.ModelLoadingPlugin;
import net.fabricmc.fabric.api.client.model.loading.v1.SimpleUnbakedExtraModel;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.renderer.block.dispatch.BlockModelRotation;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.SingleVariant;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.sprite.TextureSlots;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class MelroDexFabricClient implements ClientModInitializer {

    @Override
    public void onInitializeClient() {
        FabricPlatform.clientSender = ClientPlayNetworking::send;
        // The lambda reads the level on every call, so it follows world changes and gives null
        // while no world is loaded.
        FabricPlatform.clientLevel = () -> Minecraft.getInstance().level;

        // Only receivers already in CLIENT_RECEIVERS at this point are registered; entries added
        // later are not picked up here.
        for (FabricNetworking.ClientReceiver<?> receiver : FabricNetworking.CLIENT_RECEIVERS) {
            registerReceiver(receiver);
        }

        MelroDexClient.init();
        // Entity renderers go to Fabric's registry, while block entity renderers go straight to
        // vanilla BlockEntityRenderers.
        MelroDexClient.registerRenderers(new EntityRenderersEvent.RegisterRenderers() {
            @Override
            public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
                EntityRendererRegistry.register(type, provider);
            }

            @Override
            public <T extends BlockEntity, S extends BlockEntityRenderState> void registerBlockEntityRenderer(
                    BlockEntityType<? extends T> type, BlockEntityRendererProvider<T, S> provider) {
                BlockEntityRenderers.register(type, provider);
            }
        });
        MelroDexClient.registerLayerDefinitions(
                (layer, definition) -> ModelLayerRegistry.registerModelLayer(layer, definition::get));

        List<StandaloneModels.Key> extraModels = new ArrayList<>();
        // Keys are gathered into a list first so that the same list can feed both the handle
        // assignment and the loading plugin.
        MelroDexClient.registerAdditionalModels(extraModels::add);
        for (StandaloneModels.Key key : extraModels) {
            // The handle must be set before the plugin lambda or the resolver calls handle(key),
            // both of which read key.handle.
            key.handle = ExtraModelKey.create(key::toString);
        }
        ModelLoadingPlugin.register(context -> {
            for (StandaloneModels.Key key : extraModels) {
                // Each model is baked from its top-level texture slots and geometry with the
                // identity rotation, then wrapped as a single-variant block state model with its
                // ambient occlusion and particle material.
                context.addModel(handle(key), new SimpleUnbakedExtraModel(key.id(), (model, baker) -> {
                    TextureSlots textures = model.getTopTextureSlots();
                    return new SingleVariant(new SimpleModelWrapper(
                            model.bakeTopGeometry(textures, baker, BlockModelRotation.IDENTITY),
                            model.getTopAmbientOcclusion(), model.resolveParticleMaterial(textures, baker)));
                }));
            }
        });
        // The resolver reads the baked model from the model manager through the key's handle, so
        // it only finds it after model loading has run the plugin above.
        StandaloneModels.setResolver(key ->
                Minecraft.getInstance().getModelManager().getModel(handle(key)));

        MelroDexClient.registerGuiLayers(FabricGuiLayers.REGISTRAR);
        MelroDexClient.registerClientExtensions(IClientItemExtensions.Registry::register);

        MelroDexClient.registerParticleProviders(new RegisterParticleProvidersEvent() {
            @Override
            public <T extends ParticleOptions> void registerSpriteSet(ParticleType<T> type, Registration<T> registration) {
                ParticleProviderRegistry.getInstance().register(type, registration::create);
            }
        });
        MelroDexClient.registerScreens(new RegisterMenuScreensEvent() {
            @Override
            public <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void register(
                    MenuType<? extends M> menuType, MenuScreens.ScreenConstructor<M, U> screenConstructor) {
                MenuScreens.register(menuType, screenConstructor);
            }
        });
        MelroDexClient.registerKeyMappings(KeyMappingHelper::registerKeyMapping);
        MelroDexClient.clientSetup();
        // Maps the special item model type to its codec, so item model definitions that name this
        // type can be decoded.
        ItemModels.ID_MAPPER.put(ItemRendererSpecialModel.TYPE, ItemRendererSpecialModel.Unbaked.MAP_CODEC);

        FabricClientEventBridge.init();
        FabricLevelStages.init();

        // Optional autotest hook, enabled by the nyd.autotest system property.
        startAutotest();
    }

    private static ExtraModelKey<BlockStateModel> handle(StandaloneModels.Key key) {
        // The cast is unchecked because key.handle is stored untyped; the model added under each
        // handle is a BlockStateModel.
        @SuppressWarnings("unchecked")
        ExtraModelKey<BlockStateModel> handle = (ExtraModelKey<BlockStateModel>) key.handle;
        return handle;
    }

    /**
     * The generic method captures the receiver's payload type, so its type and handler agree
     * despite the wildcard in the loop.
     */
    private static <T extends CustomPacketPayload> void registerReceiver(FabricNetworking.ClientReceiver<T> receiver) {
        PayloadRegistrar.IPayloadHandler<T> handler = receiver.handler();
        ClientPlayNetworking.registerGlobalReceiver(receiver.type(),
                (payload, context) -> handler.handle(payload,
                        FabricNetworking.context(context.player(), context.client())));
    }

    private static void startAutotest() {
        // Any non-empty value turns the hook on; for example, -Dnyd.autotest=1 runs it, while an
        // unset or empty property returns here.
        if (System.getProperty("nyd.autotest", "").isEmpty()) {
            return;
        }
        try {
            // The class is looked up by reflection, so the client runs without it, and the static
            // init method is invoked with a null receiver.
            Class.forName("com.melrodex.devtest.AutoTest").getMethod("init").invoke(null);
        } catch (ReflectiveOperationException e) {
            // Exceptions thrown inside init arrive wrapped in InvocationTargetException, a
            // ReflectiveOperationException, so they are logged here too, under the same message.
            MelroDex.LOGGER.error("nyd.autotest is set but the autotest is missing", e);
        }
    }

}
