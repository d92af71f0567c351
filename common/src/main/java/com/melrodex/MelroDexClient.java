/*
 * Wires up the client side: it registers the client config, points the static sinks in Fx at
 * client code, and subscribes feature handlers to the game event bus. init() runs the config, sink
 * and bus steps itself. The other public static methods each take one loader registration event
 * and register renderers, layers, models, screens, GUI layers, item extensions, particles or the
 * key mapping. The private handlers at the end draw the shared world-space effects each render
 * stage, pop a slurp text when noodles are eaten, and reset every client feature's static state on
 * logout so nothing carries over into the next world.
 */
package com.melrodex;

import com.melrodex.client.ClientConfig;
import com.melrodex.client.TooltipHints;
import com.melrodex.client.daruma.DarumaClient;
import com.melrodex.client.fukuwarai.FukuwaraiClient;
import com.melrodex.client.fx.CameraShake;
import com.melrodex.client.fx.PopTextManager;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.client.koma.KomaClient;
import com.melrodex.client.kotatsu.KotatsuClient;
import com.melrodex.client.mochitsuki.MochitsukiHud;
import com.melrodex.client.mochitsuki.TaikoAccompaniment;
import com.melrodex.client.newyear.NewYearClient;
import com.melrodex.client.particle.ModParticleProviders;
import com.melrodex.client.render.ChabudaiRenderer;
import com.melrodex.client.render.DarumaOtoshiRenderer;
import com.melrodex.client.render.DondoRenderer;
import com.melrodex.client.render.FirstPersonMochiStretch;
import com.melrodex.client.render.FukuwaraiFaceItemRenderer;
import com.melrodex.client.render.JubakoRenderer;
import com.melrodex.client.render.KakizomeItemRenderer;
import com.melrodex.client.render.KineClientExtensions;
import com.melrodex.client.render.KomaItemRenderer;
import com.melrodex.client.render.KotatsuRenderer;
import com.melrodex.client.render.MochiPoleRenderer;
import com.melrodex.client.render.OmikujiBoxRenderer;
import com.melrodex.client.render.SeiroRenderer;
import com.melrodex.client.render.ShichirinRenderer;
import com.melrodex.client.render.ShishigashiraItemRenderer;
import com.melrodex.client.render.ShishigashiraModel;
import com.melrodex.client.render.TempleBellRenderer;
import com.melrodex.client.render.TenuguiLayer;
import com.melrodex.client.render.UsuRenderer;
import com.melrodex.client.render.WishDarumaRenderer;
import com.melrodex.client.render.entity.HaneRenderer;
import com.melrodex.client.render.entity.KakizomeFlightRenderer;
import com.melrodex.client.render.entity.KiteRenderer;
import com.melrodex.client.render.entity.KomaRenderer;
import com.melrodex.client.render.entity.MochiUsagiModel;
import com.melrodex.client.render.entity.MochiUsagiRenderer;
import com.melrodex.client.render.entity.ToshigamiRenderer;
import com.melrodex.client.screen.JubakoScreen;
import com.melrodex.client.screen.OmikujiScreen;
import com.melrodex.fx.Fx;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.platform.Platform;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.client.event.ClientPlayerNetworkEvent;
import com.melrodex.platform.client.event.EntityRenderersEvent;
import com.melrodex.platform.client.event.ModelEvent;
import com.melrodex.platform.client.event.RenderArmEvent;
import com.melrodex.platform.client.event.RenderHandEvent;
import com.melrodex.platform.client.event.RenderLevelStageEvent;
import com.melrodex.platform.client.event.ViewportEvent;
import com.melrodex.platform.config.ModConfig;
import com.melrodex.platform.event.ItemTooltipEvent;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModMenus;
import com.melrodex.registry.ModTags;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.VillagerRenderer;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.network.chat.Component;

/**
 * Client-side wiring: config, FX sinks, game-bus listeners, key mappings,
 * block-entity and entity renderers, render layers, additional models,
 * screens, GUI layers, client item extensions and particle providers.
 */
public final class MelroDexClient {
    /**
     * All members are static, so the private constructor keeps the class from being instantiated.
     */
    private MelroDexClient() {}

    /**
     * Registers the client config, installs the {@link Fx} sinks and subscribes
     * the client handlers to the game bus.
     */
    public static void init() {
        // The client config spec is registered before any listener is subscribed, so handlers that
        // read ClientConfig find it already registered with the platform.
        Platform.get().registerConfig(ModConfig.Type.CLIENT, ClientConfig.SPEC);
        // Code that only sees Fx can raise floating text through this sink without touching client
        // classes. This sink takes a translation key and wraps it in Component.translatable. The
        // componentSink below takes a ready Component instead, and the two pass different trailing
        // constants to PopTextManager.add.
        Fx.sink = (pos, key, color, outline, scale) ->
                PopTextManager.add(pos, Component.translatable(key), color, outline, scale, 16, 0.3f, 0.0f);
        // Shakes pushed through Fx are queued in CameraShake. They are applied in
        // CameraShake.onCameraAngles, which is subscribed further down for ComputeCameraAngles.
        Fx.shakeSink = CameraShake::add;
        Fx.componentSink = (pos, text, color, outline, scale) ->
                PopTextManager.add(pos, text, color, outline, scale, 14, 0.25f, 0.0f);
        // Replaces whatever screen is open with an OmikujiScreen built from the given stack.
        Fx.omikujiScreen = stack -> Minecraft.getInstance().gui.setScreen(new OmikujiScreen(stack));
        // A written stack opens the viewer, anything else opens a blank writing screen.
        Fx.kakizomeScreen = stack -> {
            net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
            // A null stack is handled like a stack without the calligraphy component, so both
            // reach the blank writing screen.
            com.melrodex.kakizome.Calligraphy saved = stack == null ? null
                    : stack.get(com.melrodex.registry.ModDataComponents.CALLIGRAPHY.get());
            mc.gui.setScreen(saved == null
                    ? new com.melrodex.client.kakizome.KakizomeScreen()
                    : new com.melrodex.client.kakizome.KakizomeViewScreen(saved));
        };

        // Game-bus subscriptions.
        EventBus bus = EventBus.GAME;
        // Whole classes are registered here, unlike the single method references that follow, so
        // their handlers are found on the class itself.
        bus.register(com.melrodex.client.mochitsuki.MochitsukiInput.class);
        bus.register(TaikoAccompaniment.class);
        // RenderLevelStageEvent has two listeners: this one for the shared effects and
        // NewYearClient's below. Both run for the same event.
        bus.addListener(RenderLevelStageEvent.class, MelroDexClient::onRenderLevelStage);
        bus.addListener(ClientPlayerNetworkEvent.LoggingOut.class, MelroDexClient::onLogout);
        // ClientTickEvent.Post is also handled by ShishimaiClient, KomaClient, DarumaClient and
        // FukuwaraiClient. Each feature ticks its own state independently.
        bus.addListener(com.melrodex.platform.client.event.ClientTickEvent.Post.class, NewYearClient::onClientTick);
        bus.addListener(RenderLevelStageEvent.class, NewYearClient::onRenderLevelStage);
        bus.addListener(ViewportEvent.ComputeFogColor.class, NewYearClient::onFogColor);
        bus.addListener(ItemTooltipEvent.class, TooltipHints::onTooltip);
        bus.addListener(ViewportEvent.ComputeCameraAngles.class, CameraShake::onCameraAngles);
        bus.addListener(RenderArmEvent.class, KotatsuClient::onRenderArm);
        // Listens for item use starting, on both logical sides. onStartEating drops the
        // server-side calls itself.
        bus.addListener(com.melrodex.platform.event.LivingEntityUseItemEvent.Start.class, MelroDexClient::onStartEating);
        bus.addListener(RenderHandEvent.class, FirstPersonMochiStretch::onRenderHand);
        bus.addListener(com.melrodex.platform.event.PlayerInteractEvent.LeftClickEmpty.class, HanetsukiClient::onLeftClickEmpty);
        bus.addListener(com.melrodex.platform.event.PlayerInteractEvent.LeftClickBlock.class, HanetsukiClient::onLeftClickBlock);
        // Hanetsuki state is dropped both here, when the client player is cloned, and again in
        // onLogout.
        bus.addListener(ClientPlayerNetworkEvent.Clone.class,
                e -> HanetsukiClient.clear());
        // Several features listen to InteractionKeyMappingTriggered, MouseButton.Pre and Key:
        // shishimai, blade walk, koma, daruma and fukuwarai. Each handler decides on its own
        // whether the input is meant for it.
        bus.addListener(com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered.class, com.melrodex.client.shishimai.ShishimaiClient::onInteractionKey);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.MouseButton.Pre.class, com.melrodex.client.shishimai.ShishimaiClient::onMouseButton);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.Key.class, com.melrodex.client.shishimai.ShishimaiClient::onKey);
        bus.addListener(com.melrodex.platform.client.event.ClientTickEvent.Post.class, com.melrodex.client.shishimai.ShishimaiClient::onClientTick);
        bus.addListener(com.melrodex.platform.client.event.RenderFrameEvent.Post.class, com.melrodex.client.shishimai.ShishimaiClient::onFrame);
        bus.addListener(com.melrodex.platform.client.event.ClientTickEvent.Post.class, KomaClient::onClientTick);
        // Fx.bladeWalk is set among the bus subscriptions. BladeWalkClient.start is what gets
        // invoked when shared code triggers a blade walk, and the three listeners after it drive
        // that walk per frame, per input and per hand render.
        Fx.bladeWalk = com.melrodex.client.koma.BladeWalkClient::start;
        bus.addListener(com.melrodex.platform.client.event.RenderFrameEvent.Pre.class, com.melrodex.client.koma.BladeWalkClient::onFrame);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered.class, com.melrodex.client.koma.BladeWalkClient::onInteractionKey);
        bus.addListener(com.melrodex.platform.client.event.RenderHandEvent.class, com.melrodex.client.koma.BladeWalkClient::onRenderHand);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.MouseButton.Pre.class, KomaClient::onMouseButton);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.Key.class, KomaClient::onKey);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered.class, KomaClient::onInteractionKey);
        // Pre and Post are paired so KomaItemRenderer can act just before a living entity renders
        // and again right after it has rendered.
        bus.addListener(com.melrodex.platform.client.event.RenderLivingEvent.Pre.class, KomaItemRenderer::onRenderLiving);
        bus.addListener(com.melrodex.platform.client.event.RenderLivingEvent.Post.class, KomaItemRenderer::afterRenderLiving);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered.class, DarumaClient::onInteractionKey);
        bus.addListener(com.melrodex.platform.client.event.ClientTickEvent.Post.class, DarumaClient::onClientTick);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.InteractionKeyMappingTriggered.class, FukuwaraiClient::onInteractionKey);
        bus.addListener(com.melrodex.platform.client.event.InputEvent.MouseScrollingEvent.class, FukuwaraiClient::onScroll);
        bus.addListener(com.melrodex.platform.client.event.ClientTickEvent.Post.class, FukuwaraiClient::onClientTick);
        bus.addListener(com.melrodex.platform.client.event.RenderHighlightEvent.Block.class, FukuwaraiClient::onHighlight);
        // Registered at LOWEST priority, so FukuwaraiClient adjusts the field of view after
        // listeners at higher priorities have run.
        bus.addListener(com.melrodex.platform.bus.EventPriority.LOWEST,
                ViewportEvent.ComputeFov.class, FukuwaraiClient::onComputeFov);
    }

    public static void clientSetup() {
    }

    public static void registerKeyMappings(Consumer<KeyMapping> r) {
        // The loader supplies the consumer. The only mapping this mod adds is the shishimai clack
        // key.
        r.accept(com.melrodex.client.shishimai.ShishimaiClient.CLACK_KEY);
    }

    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each block-entity type gets its renderer factory, which the loader calls with its own
        // context when it builds the renderer.
        event.registerBlockEntityRenderer(ModBlockEntities.USU.get(), UsuRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SEIRO.get(), SeiroRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.SHICHIRIN.get(), ShichirinRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.JUBAKO.get(), JubakoRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.OMIKUJI_BOX.get(), OmikujiBoxRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.TEMPLE_BELL.get(), TempleBellRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.KOTATSU.get(), KotatsuRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DONDO.get(), DondoRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.DARUMA_OTOSHI.get(), DarumaOtoshiRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.WISH_DARUMA.get(), WishDarumaRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.CHABUDAI.get(), ChabudaiRenderer::new);
        // Both seat entities use NoopRenderer, so they exist in the world but draw nothing.
        event.registerEntityRenderer(ModEntities.KOTATSU_SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.CHABUDAI_SEAT.get(), NoopRenderer::new);
        event.registerEntityRenderer(ModEntities.KITE.get(), KiteRenderer::new);
        event.registerEntityRenderer(ModEntities.KAKIZOME_FLIGHT.get(), KakizomeFlightRenderer::new);
        event.registerEntityRenderer(ModEntities.MOCHI_USAGI.get(), MochiUsagiRenderer::new);
        event.registerEntityRenderer(ModEntities.HANE.get(), HaneRenderer::new);
        event.registerEntityRenderer(ModEntities.TOSHIGAMI.get(), ToshigamiRenderer::new);
        event.registerEntityRenderer(ModEntities.KOMA.get(), KomaRenderer::new);
    }

    public static void registerLayerDefinitions(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // The layer definitions registered here are keyed by each model's LAYER. Renderers and
        // layers created later look their parts up under these keys, such as ShishimaiLayer and
        // TenuguiLayer, which receive getEntityModels() in addLayers.
        event.registerLayerDefinition(MochiUsagiModel.LAYER, MochiUsagiModel::createLayer);
        event.registerLayerDefinition(ShishigashiraModel.LAYER, ShishigashiraModel::createLayer);
        event.registerLayerDefinition(TenuguiLayer.LAYER, TenuguiLayer::createLayer);
    }

    /**
     * Adds the mod's layers to every player skin renderer, the lion-dance layer to
     * other humanoid renderers, and the ink layer to villagers and wandering traders.
     */
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
        // Every player skin model type has its own renderer, so the layers are added once per
        // skin. A skin whose renderer is not an AvatarRenderer is skipped.
        for (net.minecraft.world.entity.player.PlayerModelType skin : event.getSkins()) {
            if (event.getSkin(skin) instanceof AvatarRenderer avatar) {
                // The five layers are appended to the renderer's layer list in this order.
                avatar.addLayer(new com.melrodex.client.render.MochiStretchLayer(avatar));
                avatar.addLayer(new com.melrodex.client.render.NoodleSlurpLayer(avatar));
                avatar.addLayer(new com.melrodex.client.render.InkLayer<>(avatar));
                avatar.addLayer(new com.melrodex.client.render.ShishimaiLayer<>(avatar, event.getEntityModels()));
                avatar.addLayer(new com.melrodex.client.render.TenuguiLayer<>(avatar, event.getEntityModels()));
            }
        }
        // Non-player humanoids are handled after the player loop. addLionLayers skips PLAYER, so
        // players do not get a second ShishimaiLayer.
        addLionLayers(event);
        // The villager and wandering trader get only the ink layer. The raw RenderLayerParent cast
        // lets the generic InkLayer be constructed for these renderer types.
        if (event.getRenderer(net.minecraft.world.entity.EntityTypes.VILLAGER) instanceof VillagerRenderer villager) {
            villager.addLayer(new com.melrodex.client.render.InkLayer<>((RenderLayerParent) villager));
        }
        if (event.getRenderer(net.minecraft.world.entity.EntityTypes.WANDERING_TRADER) instanceof WanderingTraderRenderer wandering) {
            wandering.addLayer(new com.melrodex.client.render.InkLayer<>((RenderLayerParent) wandering));
        }
    }

    /**
     * Adds the lion-dance layer to every non-player renderer whose model is a
     * {@link HumanoidModel}; players already got it in {@link #addLayers}.
     */
    @SuppressWarnings("unchecked")
    private static void addLionLayers(EntityRenderersEvent.AddLayers event) {
        // Walks every entity type known to the event and adds ShishimaiLayer only to those that
        // pass the three filters.
        for (net.minecraft.world.entity.EntityType<?> type : event.getEntityTypes()) {
            if (type == net.minecraft.world.entity.EntityTypes.PLAYER) continue;
            // Types whose renderer is missing or not a LivingEntityRenderer are skipped, because
            // only those renderers accept layers.
            if (!(event.getRenderer(type) instanceof LivingEntityRenderer renderer)) continue;
            // Here the model must be humanoid. For example, a zombie's renderer with a
            // HumanoidModel gets the layer, while a renderer using a quadruped model stops at this
            // check.
            if (!(renderer.getModel() instanceof HumanoidModel<?>)) continue;
            renderer.addLayer(new com.melrodex.client.render.ShishimaiLayer<>(renderer, event.getEntityModels()));
        }
    }

    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // These extra models are not tied to a block state or item. Registering them lets the
        // renderers fetch them by these keys.
        event.register(SeiroRenderer.LID);
        event.register(OmikujiBoxRenderer.BOX);
        event.register(OmikujiBoxRenderer.STICK);
        event.register(TempleBellRenderer.BELL);
        event.register(TempleBellRenderer.LOG);
        event.register(TempleBellRenderer.ROPES);
        event.register(KotatsuRenderer.BASKET);
        event.register(KotatsuRenderer.MIKAN);
        event.register(KotatsuRenderer.PEELED);
        event.register(JubakoRenderer.TIER);
        event.register(JubakoRenderer.LID);
        // Array-held models are registered one entry at a time, so adding an element to ICONS,
        // DISCS or HEADS is enough to have it loaded.
        for (var icon : MochiPoleRenderer.ICONS) event.register(icon);
        event.register(KakizomeItemRenderer.ICON);
        event.register(ShishigashiraItemRenderer.ICON);
        event.register(FukuwaraiFaceItemRenderer.ICON);
        for (var disc : DarumaOtoshiRenderer.DISCS) event.register(disc);
        for (var head : DarumaOtoshiRenderer.HEADS) event.register(head);
        // Dish names are turned into model keys through JubakoRenderer.dishModel, the same mapping
        // the renderer uses when it looks them up.
        for (String dish : JubakoRenderer.DISH_MODELS) event.register(JubakoRenderer.dishModel(dish));
    }

    public static void registerScreens(com.melrodex.platform.client.event.RegisterMenuScreensEvent event) {
        // Binds the Jubako menu type to a factory, so the client opens a JubakoScreen whenever the
        // server opens that menu.
        event.<JubakoMenu, JubakoScreen>register(ModMenus.JUBAKO.get(),
                (menu, inventory, title) -> new JubakoScreen(menu, inventory, title));
    }

    public static void registerGuiLayers(com.melrodex.platform.client.event.RegisterGuiLayersEvent event) {
        // Most HUD layers are anchored above the vanilla crosshair. The mouth overlay, blindfold
        // and kotatsu layers sit above the camera overlays instead.
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CROSSHAIR,
                com.melrodex.client.mochitsuki.MochitsukiHud.ID, new MochitsukiHud());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CROSSHAIR,
                com.melrodex.client.koma.KomaClient.SnapHud.ID, new com.melrodex.client.koma.KomaClient.SnapHud());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CROSSHAIR,
                com.melrodex.client.koma.BladeWalkClient.Hud.ID, new com.melrodex.client.koma.BladeWalkClient.Hud());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CAMERA_OVERLAYS,
                com.melrodex.client.shishimai.ShishimaiClient.MouthOverlay.ID,
                new com.melrodex.client.shishimai.ShishimaiClient.MouthOverlay());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CROSSHAIR,
                com.melrodex.client.shishimai.ShishimaiClient.DanceHud.ID,
                new com.melrodex.client.shishimai.ShishimaiClient.DanceHud());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CAMERA_OVERLAYS,
                com.melrodex.client.fukuwarai.FukuwaraiClient.Blindfold.ID,
                new com.melrodex.client.fukuwarai.FukuwaraiClient.Blindfold());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CROSSHAIR,
                com.melrodex.client.fukuwarai.FukuwaraiClient.Hud.ID,
                new com.melrodex.client.fukuwarai.FukuwaraiClient.Hud());
        event.registerAbove(com.melrodex.platform.client.event.VanillaGuiLayers.CAMERA_OVERLAYS,
                com.melrodex.client.kotatsu.KotatsuClient.ID,
                new com.melrodex.client.kotatsu.KotatsuClient());
        // NewYearTitle and DreamOverlay are registered above all layers, so they draw over every
        // other GUI layer.
        event.registerAboveAll(com.melrodex.client.newyear.NewYearTitle.ID,
                new com.melrodex.client.newyear.NewYearTitle());
        event.registerAboveAll(com.melrodex.client.dream.DreamOverlay.ID,
                new com.melrodex.client.dream.DreamOverlay());
    }

    public static void registerClientExtensions(
            com.melrodex.platform.client.event.RegisterClientExtensionsEvent r) {
        // Each client extension is bound to exactly one item and supplies that item's custom
        // client behaviour or rendering.
        r.registerItem(new KineClientExtensions(), ModItems.KINE.get());
        r.registerItem(new MochiPoleRenderer(), ModItems.MOCHI_POLE.get());
        r.registerItem(new KakizomeItemRenderer(), ModItems.KAKIZOME.get());
        r.registerItem(new ShishigashiraItemRenderer(), ModItems.SHISHIGASHIRA.get());
        r.registerItem(new com.melrodex.client.render.KomaItemRenderer(), ModItems.KOMA.get());
        r.registerItem(new FukuwaraiFaceItemRenderer(), ModItems.FUKUWARAI_FACE.get());
    }

    public static void registerParticleProviders(
            com.melrodex.platform.client.event.RegisterParticleProvidersEvent event) {
        // Particle registration is delegated entirely to ModParticleProviders.
        ModParticleProviders.register(event);
    }

    private static void onRenderLevelStage(RenderLevelStageEvent event) {
        // All four effect systems are called for every RenderLevelStageEvent with no stage check
        // here, so each must pick the stage it draws in. They are drawn in this order: stretch,
        // morsels, pop text, then fukuwarai motes.
        com.melrodex.client.fx.StretchEffects.render(event);
        com.melrodex.client.fx.MorselEffects.render(event);
        PopTextManager.render(event);
        com.melrodex.client.fukuwarai.FukuMotes.render(event);
    }

    /** Pops a slurp text in front of the eater when they start eating slurpy noodles. */
    private static void onStartEating(com.melrodex.platform.event.LivingEntityUseItemEvent.Start event) {
        // The use-start event also fires on the logical server. Returning there keeps the text
        // from being queued by server-side calls.
        if (!event.getEntity().level().isClientSide()) return;
        // Only items in the SLURPY_NOODLES tag pop the text. Any other food returns here.
        if (!event.getItem().is(ModTags.Items.SLURPY_NOODLES)) return;
        // The text starts 0.6 blocks along the look vector from the eyes and 0.25 blocks higher.
        // For example, eyes at (10, 65.6, 4) looking along +X put it at (10.6, 65.85, 4).
        net.minecraft.world.phys.Vec3 pos = event.getEntity().getEyePosition()
                .add(event.getEntity().getLookAngle().scale(0.6)).add(0, 0.25, 0);
        // Calls PopTextManager.add directly instead of going through Fx, with its own fill and
        // outline colours, a scale of 0.8 and trailing constants that differ from both Fx sinks.
        PopTextManager.add(pos, Component.translatable("message.melrodex.soba.pop_slurp"),
                0xF4E6C8, 0x3A2A1A, 0.8f, 26, 0.35f, 0.1f);
    }

    /** Clears all client-side state held for the world being left. */
    private static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        // Every feature's static client state is reset so nothing from the world being left
        // survives into the next one. Any new feature holding static state needs a matching call
        // here.
        PopTextManager.clear();
        com.melrodex.client.shishimai.ShishimaiClient.clear();
        com.melrodex.client.fx.StretchEffects.clear();
        com.melrodex.client.fx.MorselEffects.clear();
        // MochitsukiInput has no clear call here; its focused usu is reset by assigning null
        // directly, so no stale reference outlives the world.
        com.melrodex.client.mochitsuki.MochitsukiInput.focusedUsu = null;
        com.melrodex.client.newyear.NewYearClient.clear();
        com.melrodex.client.hanetsuki.HanetsukiClient.clear();
        com.melrodex.client.dream.DreamOverlay.clear();
        // KakizomeTextures and KomaTextures are cleared together with their feature state, so
        // cached textures from this world are not reused in the next.
        com.melrodex.client.kakizome.KakizomeTextures.clear();
        com.melrodex.client.koma.KomaClient.clear();
        com.melrodex.client.koma.BladeWalkClient.clear();
        com.melrodex.client.koma.KomaTextures.clear();
        com.melrodex.client.fukuwarai.FukuwaraiClient.clear();
        com.melrodex.client.fukuwarai.FukuMotes.clear();
    }
}
