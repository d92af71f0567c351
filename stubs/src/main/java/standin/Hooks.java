// The stand-in game's event hooks: where the real game (as each loader patches it) posts NeoForge's game events and
// invokes Fabric's callbacks, the stand-in calls one of these. Only the loader whose mod is running has listeners.
package standin;

import java.util.List;

import com.mojang.brigadier.CommandDispatcher;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerBlockEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.advancements.AdvancementHolder;
import com.mojang.blaze3d.vertex.PoseStack;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientBlockEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.state.LevelRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ExtractBlockOutlineRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RenderArmEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import org.joml.Matrix4fc;
import org.joml.Vector4f;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.EntityLeaveLevelEvent;
import net.neoforged.neoforge.event.entity.living.BabyEntitySpawnEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.entity.player.PlayerWakeUpEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class Hooks {
    private Hooks() {}

    /** The running NeoForge mods' buses, for the mod-bus events the game posts after start (e.g. during a reload). */
    public static final List<net.neoforged.bus.api.IEventBus> MOD_BUSES = new java.util.concurrent.CopyOnWriteArrayList<>();

    /** The entity renderers were made afresh: NeoForge lets mods add their layers to them. */
    public static void addLayers(java.util.Map<net.minecraft.world.entity.EntityType<?>, net.minecraft.client.renderer.entity.EntityRenderer<?, ?>> renderers,
            java.util.Map<net.minecraft.world.entity.player.PlayerModelType, ? extends net.minecraft.client.renderer.entity.EntityRenderer<?, ?>> skins,
            net.minecraft.client.model.geom.EntityModelSet models) {
        var event = new net.neoforged.neoforge.client.event.EntityRenderersEvent.AddLayers(new java.util.HashMap<>(skins), renderers, models);
        for (var bus : MOD_BUSES) bus.post(event);
    }

    private static <E extends Event> E post(E event) {
        return NeoForge.EVENT_BUS.post(event);
    }

    private static boolean canceled(Event event) {
        return event instanceof net.neoforged.bus.api.ICancellableEvent c && c.isCanceled();
    }

    /** A player uses an entity: a result stops the game's own interaction, null lets it run. */
    public static InteractionResult entityInteract(Player player, InteractionHand hand, Entity target, EntityHitResult hit) {
        // Only EntityInteract is posted, so a listener for NeoForge's EntityInteractSpecific,
        // which the game posts first with the hit position, is never called here.
        var event = post(new PlayerInteractEvent.EntityInteract(player, hand, target));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResult result = UseEntityCallback.EVENT.invoker().interact(player, player.level(), hand, target, hit);
        return result == InteractionResult.PASS ? null : result;
    }

    /** A player uses the item in a hand: a result stops the item's own use, null lets it run. */
    public static InteractionResult rightClickItem(Player player, InteractionHand hand) {
        var event = post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        InteractionResult result = UseItemCallback.EVENT.invoker().interact(player, player.level(), hand);
        return result == InteractionResult.PASS ? null : result;
    }

    /** A player starts hitting a block; true when a listener stops it. */
    public static boolean leftClickBlock(Player player, BlockPos pos, Direction face) {
        if (post(new PlayerInteractEvent.LeftClickBlock(player, pos, face, PlayerInteractEvent.LeftClickBlock.Action.START)).isCanceled()) {
            return true;
        }
        return AttackBlockCallback.EVENT.invoker().interact(player, player.level(), InteractionHand.MAIN_HAND, pos, face)
                != InteractionResult.PASS;
    }

    /** The client's player swings at nothing. */
    public static void leftClickEmpty(Player player) {
        post(new PlayerInteractEvent.LeftClickEmpty(player));
    }

    public static void levelTickEnd(Level level) {
        post(new LevelTickEvent.Post(level));
        // A client level gets no Fabric callback here, though Fabric API's ClientTickEvents has
        // end-of-level-tick events for client levels.
        if (level instanceof ServerLevel serverLevel) ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(serverLevel);
    }

    public static void serverTickEnd(MinecraftServer server) {
        post(new ServerTickEvent.Post(server));
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    public static void playerTickEnd(Player player) {
        post(new PlayerTickEvent.Post(player));
    }

    public static void startTracking(ServerPlayer player, Entity target) {
        post(new PlayerEvent.StartTracking(player, target));
        EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(target, player);
    }

    public static void loggedIn(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedInEvent(player));
        // The packet sender handed to JOIN drops every payload, where Fabric's sender delivers
        // each one to the joining player.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, payload -> {}, player.level().getServer());
    }

    public static void loggedOut(ServerPlayer player) {
        post(new PlayerEvent.PlayerLoggedOutEvent(player));
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, player.level().getServer());
    }

    /** The speed a player breaks a block at; a canceled event stops the breaking (speed -1). */
    public static float breakSpeed(Player player, BlockState state, float speed, BlockPos pos) {
        var event = post(new PlayerEvent.BreakSpeed(player, state, speed, java.util.Optional.ofNullable(pos)));
        return event.isCanceled() ? -1.0F : event.getNewSpeed();
    }

    public static void converted(LivingEntity from, LivingEntity to) {
        post(new LivingConversionEvent.Post(from, to));
        if (from instanceof Mob a && to instanceof Mob b) ServerLivingEntityEvents.MOB_CONVERSION.invoker().onConversion(a, b, true);
    }

    public static void advancementEarned(ServerPlayer player, AdvancementHolder advancement) {
        post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
    }

    /** Whether a mob may spawn where it stands: the game's own answer unless a listener decides. */
    public static boolean spawnPositionCheck(Mob mob, ServerLevelAccessor level, EntitySpawnReason reason, boolean vanilla) {
        var event = post(new MobSpawnEvent.PositionCheck(mob, level, reason));
        return switch (event.getResult()) {
            case SUCCEED -> true;
            case FAIL -> false;
            default -> vanilla;
        };
    }

    public static boolean effectApplicable(LivingEntity entity, MobEffectInstance effect, boolean vanilla) {
        var event = post(new MobEffectEvent.Applicable(entity, effect));
        return switch (event.getResult()) {
            case APPLY -> true;
            case DO_NOT_APPLY -> false;
            default -> vanilla;
        };
    }

    /** The damage that lands after listeners; a canceled hit lands none (negative). */
    public static float incomingDamage(LivingEntity entity, DamageSource source, float amount) {
        // Only NeoForge listeners decide; Fabric's ServerLivingEntityEvents.ALLOW_DAMAGE is never
        // invoked, so a Fabric listener cannot stop a hit here.
        var event = post(new LivingIncomingDamageEvent(entity, source, amount));
        return event.isCanceled() ? -1.0F : event.getAmount();
    }

    /** Distance and multiplier after listeners, or null when the fall is canceled. */
    public static float[] fall(LivingEntity entity, double distance, float multiplier) {
        var event = post(new LivingFallEvent(entity, distance, multiplier));
        return event.isCanceled() ? null : new float[] {(float) event.getDistance(), event.getDamageMultiplier()};
    }

    public static void equipmentChanged(LivingEntity entity, EquipmentSlot slot, ItemStack from, ItemStack to) {
        post(new LivingEquipmentChangeEvent(entity, slot, from, to));
        ServerEntityEvents.EQUIPMENT_CHANGE.invoker().onChange(entity, slot, from, to);
    }

    /** The use duration after listeners, or -1 when the use is canceled. */
    public static int useItemStart(LivingEntity entity, ItemStack item, int duration) {
        var event = post(new LivingEntityUseItemEvent.Start(entity, item, duration));
        return event.isCanceled() ? -1 : event.getDuration();
    }

    public static ItemStack useItemFinish(LivingEntity entity, ItemStack item, int duration, ItemStack result) {
        return post(new LivingEntityUseItemEvent.Finish(entity, item, duration, result)).getResultStack();
    }

    /** True when a listener keeps the entity from dying. */
    public static boolean death(LivingEntity entity, DamageSource source) {
        // Fabric's ServerLivingEntityEvents.ALLOW_DEATH and AFTER_DEATH are not invoked, so a
        // Fabric mod can neither keep an entity alive nor see its death here.
        return post(new LivingDeathEvent(entity, source)).isCanceled();
    }

    /** The child to spawn after listeners, or null when the birth is canceled. */
    public static AgeableMob babySpawn(Mob a, Mob b, AgeableMob child, Player cause) {
        var event = post(new BabyEntitySpawnEvent(a, b, child, cause));
        return event.isCanceled() ? null : event.getChild();
    }

    /** True when a listener cancels the drops; the list is the live list of drops. */
    public static boolean blockDrops(ServerLevel level, BlockPos pos, BlockState state, BlockEntity blockEntity,
            List<ItemEntity> drops, Entity breaker, ItemStack tool) {
        return post(new BlockDropsEvent(level, pos, state, blockEntity, drops, breaker, tool)).isCanceled();
    }

    /** The xp a player gains after listeners, or null when canceled. */
    public static Integer xpChange(Player player, int amount) {
        var event = post(new PlayerXpEvent.XpChange(player, amount));
        return event.isCanceled() ? null : event.getAmount();
    }

    /** True when a listener keeps the entity out of the level. */
    public static boolean joinLevel(Entity entity, Level level, boolean loadedFromDisk) {
        if (post(new EntityJoinLevelEvent(entity, level, loadedFromDisk)).isCanceled()) return true;
        // Client levels get no Fabric load callback here, unlike leaveLevel below and unlike
        // Fabric API, whose ClientEntityEvents.ENTITY_LOAD fires when an entity joins a client
        // level.
        if (level instanceof ServerLevel serverLevel) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, serverLevel);
        return false;
    }

    public static void leaveLevel(Entity entity, Level level) {
        post(new EntityLeaveLevelEvent(entity, level));
        if (level instanceof ServerLevel serverLevel) ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, serverLevel);
        else if (level instanceof ClientLevel clientLevel) ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, clientLevel);
    }

    public static void blockEntityLoaded(BlockEntity blockEntity, Level level) {
        if (level instanceof ServerLevel serverLevel) ServerBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(blockEntity, serverLevel);
        else if (level instanceof ClientLevel clientLevel) ClientBlockEntityEvents.BLOCK_ENTITY_LOAD.invoker().onLoad(blockEntity, clientLevel);
    }

    /** Whether the block at the sleeping position still counts as the entity's bed (Fabric's sleep callbacks). */
    public static boolean allowBed(LivingEntity entity, BlockPos pos, BlockState state, boolean vanilla) {
        var result = net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents.ALLOW_BED.invoker().allowBed(entity, pos, state, vanilla);
        return result == net.fabricmc.fabric.api.util.EventResult.PASS ? vanilla : result == net.fabricmc.fabric.api.util.EventResult.ALLOW;
    }

    /** The bed at the position becomes occupied or free. */
    public static void bedOccupied(LivingEntity entity, BlockPos pos, boolean occupied) {
        net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents.SET_BED_OCCUPATION_STATE.invoker()
                .setBedOccupationState(entity, pos, entity.level().getBlockState(pos), occupied);
    }

    /** The direction a sleeper lies in, after listeners. */
    public static Direction sleepDirection(LivingEntity entity, BlockPos pos, Direction vanilla) {
        return net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents.MODIFY_SLEEPING_DIRECTION.invoker()
                .modifySleepDirection(entity, pos, vanilla);
    }

    public static void wakeUp(Player player, boolean wakeImmediately, boolean updateLevel) {
        // Fabric's EntitySleepEvents.STOP_SLEEPING is not invoked here; only the NeoForge event is
        // posted.
        post(new PlayerWakeUpEvent(player, wakeImmediately, updateLevel));
    }

    public static void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, Commands.CommandSelection selection,
            CommandBuildContext context) {
        post(new RegisterCommandsEvent(dispatcher, selection, context));
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    public static void serverStopped(MinecraftServer server) {
        post(new ServerStoppedEvent(server));
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    public static void tooltip(ItemStack stack, Item.TooltipContext context, TooltipFlag flag, List<Component> lines, Player player) {
        post(new ItemTooltipEvent(stack, player, lines, flag, context));
        net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback.EVENT.invoker().getTooltip(stack, context, flag, lines);
    }

    public static void clientTickStart(Minecraft client) {
        post(new net.neoforged.neoforge.client.event.ClientTickEvent.Pre());
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(client);
    }

    public static void clientTickEnd(Minecraft client) {
        post(new net.neoforged.neoforge.client.event.ClientTickEvent.Post());
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** Around each frame's rendering, as NeoForge's patch of the game loop posts them. */
    public static void framePre(net.minecraft.client.DeltaTracker delta) {
        post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Pre(delta));
    }

    public static void framePost(net.minecraft.client.DeltaTracker delta) {
        post(new net.neoforged.neoforge.client.event.RenderFrameEvent.Post(delta));
    }

    /** The sky is drawn: the level-render stage after it. */
    public static void afterSky(LevelRenderer renderer, PoseStack poseStack, Matrix4fc modelView, LevelRenderState state) {
        post(new RenderLevelStageEvent.AfterSky(renderer, poseStack, modelView, state));
    }

    /** The level's geometry is submitted; mods submit theirs into the same collector. */
    public static void submitCustomGeometry(LevelRenderer renderer, SubmitNodeCollector collector, PoseStack poseStack,
            LevelRenderState state) {
        post(new SubmitCustomGeometryEvent(collector, poseStack, state));
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderEvents.Context(renderer, poseStack, collector));
    }

    /** Whether the outline of the block looked at is drawn (a listener may take it over). */
    public static boolean blockOutline(LevelRenderer renderer, Camera camera, BlockHitResult hit, PoseStack poseStack,
            SubmitNodeCollector collector) {
        if (post(new ExtractBlockOutlineRenderStateEvent(camera, hit)).isCanceled()) return false;
        return LevelRenderEvents.BEFORE_BLOCK_OUTLINE.invoker()
                .beforeBlockOutline(new LevelRenderEvents.Context(renderer, poseStack, collector), hit);
    }

    /** True when a listener takes the mouse button (the game then ignores it). */
    public static boolean mouseButtonPre(int button, int action, int modifiers) {
        return post(new InputEvent.MouseButton.Pre(button, action, modifiers)).isCanceled();
    }

    public static void key(int key, int scancode, int action, int modifiers) {
        post(new InputEvent.Key(key, scancode, action, modifiers));
    }

    /** True when a listener takes the in-game scroll (the hotbar then stays). */
    public static boolean mouseScroll(double dx, double dy, boolean left, boolean middle, boolean right, double x, double y) {
        return post(new InputEvent.MouseScrollingEvent(dx, dy, left, middle, right, x, y)).isCanceled();
    }

    /** An attack (0) or use (1) click; a canceled one does nothing but the swing its listeners leave on. */
    public static InputEvent.InteractionKeyMappingTriggered clickInput(int button, KeyMapping key, InteractionHand hand) {
        return post(new InputEvent.InteractionKeyMappingTriggered(button, key, hand));
    }

    /** The camera's yaw, pitch and roll after listeners, or null when they left them as they were. */
    public static float[] cameraAngles(Camera camera, float partialTick, float yaw, float pitch) {
        var event = post(new ViewportEvent.ComputeCameraAngles(Minecraft.getInstance().gameRenderer, camera, partialTick, yaw, pitch, 0.0F));
        if (event.getYaw() == yaw && event.getPitch() == pitch && event.getRoll() == 0.0F) return null;
        return new float[] {event.getYaw(), event.getPitch(), event.getRoll()};
    }

    public static float fov(Camera camera, float partialTick, float fov) {
        return (float) post(new ViewportEvent.ComputeFov(Minecraft.getInstance().gameRenderer, camera, partialTick, fov)).getFOV();
    }

    /** Listeners may change the fog colour's red, green and blue; they are written back into color. */
    public static void fogColor(Camera camera, float partialTick, Vector4f color) {
        var event = post(new ViewportEvent.ComputeFogColor(Minecraft.getInstance().gameRenderer, camera, partialTick,
                color.x, color.y, color.z));
        color.set(event.getRed(), event.getGreen(), event.getBlue(), color.w);
    }

    /** True when a listener takes this first-person hand (the game's is then skipped). */
    public static boolean renderHand(InteractionHand hand, PoseStack poseStack, SubmitNodeCollector collector, int light,
            float partialTick, float pitch, float swingProgress, float equipProgress, ItemStack stack) {
        return post(new RenderHandEvent(hand, poseStack, collector, light, partialTick, pitch, swingProgress, equipProgress,
                stack)).isCanceled();
    }

    /** True when a listener takes the bare first-person arm. */
    public static boolean renderArm(PoseStack poseStack, SubmitNodeCollector collector, int light, HumanoidArm arm) {
        return post(new RenderArmEvent(poseStack, collector, light, arm)).isCanceled();
    }

    /** True when a listener skips this living entity's render (and its Post). */
    public static <T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> boolean renderLivingPre(
            LivingEntityRenderer<T, S, M> renderer, S state, PoseStack poseStack) {
        return post(new RenderLivingEvent.Pre<>(renderer, state, framePartialTick(), poseStack)).isCanceled();
    }

    public static <T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>> void renderLivingPost(
            LivingEntityRenderer<T, S, M> renderer, S state, PoseStack poseStack) {
        post(new RenderLivingEvent.Post<>(renderer, state, framePartialTick(), poseStack));
    }

    private static float framePartialTick() {
        return Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false);
    }

    /** The client leaves the world (the stand-in client has no connection object to hand Fabric's callback). */
    public static void clientLoggingOut(Minecraft client, LocalPlayer player) {
        post(new ClientPlayerNetworkEvent.LoggingOut(player));
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(null, client);
    }

    /** A respawn gave the client a new local player. */
    public static void clientClone(LocalPlayer oldPlayer, LocalPlayer newPlayer) {
        post(new ClientPlayerNetworkEvent.Clone(oldPlayer, newPlayer));
    }
}
