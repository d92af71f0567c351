// Stand-in for Minecraft's Minecraft: written from this mod's calls, not the real class.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.InBedChatScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.language.LanguageManager;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client: a level and local player when joined, options, the GUI with its screen, and the
 * renderers, all headless. The host creates one, sets level and player, and calls {@link #tick()}
 * once a game tick and {@link #renderFrame(float)} once a frame.
 */
public class Minecraft extends BlockableEventLoop<Runnable> {
    private static Minecraft instance;
    /** The client's thread: in this one-JVM host, the one that made it (the server's too). */
    private final Thread thread = Thread.currentThread();

    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine = new ParticleEngine();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    public @Nullable ClientLevel level;
    public @Nullable LocalPlayer player;
    public @Nullable MultiPlayerGameMode gameMode;
    /** The connection to the server, while joined. */
    public @Nullable ClientPacketListener connection;
    public @Nullable HitResult hitResult;
    private @Nullable Entity cameraEntity;
    private final Window window = new Window(854, 480, 2);
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final AtlasManager atlasManager = new AtlasManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final LanguageManager languageManager = new LanguageManager();
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private boolean pause;
    /** The sneak key's state as the server was last sent it. */
    private boolean sentShift;

    public Minecraft() {
        instance = this;
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer(this);
        this.levelRenderer = new LevelRenderer(this);
        this.entityRenderDispatcher = new EntityRenderDispatcher(options, gameRenderer.mainCamera(), () -> entityModels);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** One client tick: queued tasks (the server's packets), the screen, the level, particles, sounds. A pausing screen pauses it. */
    public void tick() {
        standin.Hooks.clientTickStart(this);
        runAllTasks();
        // Any pausing screen pauses here, while the game pauses only in single player with an
        // unpublished world.
        pause = gui.screen() != null && gui.screen().isPauseScreen();
        if (player != null) tickBedScreen();
        gui.tick();
        pick();
        if (player != null && gui.screen() == null) handleKeybinds();
        else if (gameMode != null) gameMode.stopDestroyBlock(); // a screen open stops the breaking
        if (player != null) tickInput();
        if (level != null && !pause) level.tick();
        if (!pause) particleEngine.tick();
        soundManager.tick(pause);
        standin.Hooks.clientTickEnd(this);
    }

    /** One frame: camera, world and GUI, drawn into nothing. */
    public void renderFrame(float partialTick) {
        // The real ticks since the last frame are always 1 here, while the game measures them from
        // the clock.
        deltaTracker.advance(partialTick, 1.0F, pause);
        standin.Hooks.framePre(deltaTracker);
        gameRenderer.extract(deltaTracker, !pause);
        gameRenderer.render(deltaTracker, !pause);
        standin.Hooks.framePost(deltaTracker);
    }

    /**
     * What the cross-hair rests on, from the camera's eyes along its look: the nearest pickable entity (no spectator)
     * whose box the ray crosses before any block, within the player's entity reach; else the block by its shape within
     * the block reach; else a miss.
     */
    private void pick() {
        Entity camera = getCameraEntity();
        if (camera == null || level == null || player == null) {
            hitResult = null;
            return;
        }
        double blockReach = player.getAttributeValue(Attributes.BLOCK_INTERACTION_RANGE);
        double entityReach = player.getAttributeValue(Attributes.ENTITY_INTERACTION_RANGE);
        double reach = Math.max(blockReach, entityReach);
        Vec3 eye = camera.getEyePosition(1.0F), look = camera.getViewVector(1.0F), end = eye.add(look.scale(reach));
        BlockHitResult block = level.clip(new ClipContext(eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, camera));
        double nearest = block.getType() == HitResult.Type.MISS ? reach : eye.distanceTo(block.getLocation());
        EntityHitResult entity = null;
        AABB swept = camera.getBoundingBox().expandTowards(look.x * reach, look.y * reach, look.z * reach).inflate(1.0);
        for (Entity e : level.getEntities(camera, swept, e -> !e.isSpectator() && e.isPickable())) {
            AABB box = e.getBoundingBox().inflate(e.getPickRadius());
            Vec3 at = box.contains(eye) ? eye : box.clip(eye, end).orElse(null);
            if (at != null && eye.distanceTo(at) < nearest) {
                nearest = eye.distanceTo(at);
                entity = new EntityHitResult(e, at);
            }
        }
        if (entity != null && nearest <= entityReach) hitResult = entity;
        else if (block.getType() == HitResult.Type.BLOCK && eye.distanceTo(block.getLocation()) <= blockReach) hitResult = block;
        else hitResult = BlockHitResult.miss(end, Direction.getApproximateNearest(-look.x, -look.y, -look.z), BlockPos.containing(end));
    }

    /**
     * The use key let go releases the item in use; then the clicks counted since the last tick, one action per click:
     * a hotbar key selects its slot, the swap-hands and drop keys are player actions on the server, the inventory key
     * opens the player's inventory screen, then attack and use; then the attack key held goes on breaking.
     */
    private void handleKeybinds() {
        if (player.isUsingItem() && !options.keyUse.isDown() && gameMode != null) gameMode.releaseUsingItem(player);
        for (int i = 0; i < 9; i++) {
            while (options.keyHotbarSlots[i].consumeClick()) {
                player.getInventory().setSelectedSlot(i);
                if (connection != null) connection.server().handleSetCarriedItem(i);
            }
        }
        while (options.keySwapOffhand.consumeClick()) if (connection != null) connection.server().handlePlayerAction("SWAP_ITEM_WITH_OFFHAND");
        while (options.keyDrop.consumeClick()) if (connection != null) connection.server().handlePlayerAction("DROP_ITEM");
        while (options.keyInventory.consumeClick()) gui.setScreen(new InventoryScreen(player));
        while (options.keyAttack.consumeClick()) startAttack();
        while (options.keyUse.consumeClick()) startUseItem();
        continueAttack(options.keyAttack.isDown());
    }

    /**
     * While the attack key is held on a block, the game mode goes on breaking it (NeoForge posts the attack input each
     * tick; canceled, the tick does nothing but the swing its listeners leave on); else the breaking stops.
     */
    private void continueAttack(boolean leftClick) {
        if (gameMode == null) return;
        if (leftClick && !player.isUsingItem() && hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                && !level.getBlockState(hit.getBlockPos()).isAir()) {
            var click = standin.Hooks.clickInput(0, options.keyAttack, InteractionHand.MAIN_HAND);
            if (!click.isCanceled()) gameMode.continueDestroyBlock(hit.getBlockPos(), hit.getDirection());
            else if (click.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
        } else {
            gameMode.stopDestroyBlock();
        }
    }

    /** The player's shift follows the sneak key; the server is sent it when it changes. */
    private void tickInput() {
        // Only sneak is followed and sent here, while the game also sends movement, jump and
        // sprint.
        boolean shift = options.keyShift.isDown();
        player.setShiftKeyDown(shift);
        if (shift != sentShift && connection != null) {
            sentShift = shift;
            connection.server().handlePlayerInput(shift);
        }
    }

    /** While the player sleeps the bed screen shows; it closes when the player wakes. */
    private void tickBedScreen() {
        if (gui.screen() instanceof InBedChatScreen bed && !player.isSleeping()) bed.onPlayerWokeUp();
        else if (gui.screen() == null && player.isSleeping()) gui.setScreen(new InBedChatScreen());
    }

    /**
     * Through the game mode: an entity aimed at is attacked, a block starts breaking; attacking nothing restarts the
     * attack strength.
     */
    private boolean startAttack() {
        if (hitResult == null || player == null || level == null || gameMode == null) return false;
        var click = standin.Hooks.clickInput(0, options.keyAttack, InteractionHand.MAIN_HAND);
        if (!click.isCanceled()) {
            if (hitResult instanceof EntityHitResult hit) {
                gameMode.attack(player, hit.getEntity());
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK
                    && !level.getBlockState(hit.getBlockPos()).isAir()) {
                gameMode.startDestroyBlock(hit.getBlockPos(), hit.getDirection());
            } else {
                standin.Hooks.leftClickEmpty(player);
                // No miss delay is set here, while outside creative the game blocks attacking and
                // breaking for 10 ticks after a swing at nothing.
                player.resetAttackStrengthTicker();
            }
        }
        if (click.shouldSwingHand()) player.swing(InteractionHand.MAIN_HAND);
        return false;
    }

    /**
     * Hand by hand, through the game mode: the item is used on the entity or block aimed at, else in the air; a use
     * that takes (or fails on a block) ends the click.
     */
    private void startUseItem() {
        if (player == null || gameMode == null || player.isUsingItem()) return;
        for (InteractionHand hand : InteractionHand.values()) {
            var click = standin.Hooks.clickInput(1, options.keyUse, hand);
            if (click.isCanceled()) {
                if (click.shouldSwingHand()) player.swing(hand);
                return;
            }
            ItemStack stack = player.getItemInHand(hand);
            InteractionResult result = InteractionResult.PASS;
            if (hitResult instanceof EntityHitResult hit) {
                result = gameMode.interact(player, hit.getEntity(), hit, hand);
            } else if (hitResult instanceof BlockHitResult hit && hit.getType() == HitResult.Type.BLOCK) {
                result = gameMode.useItemOn(player, hand, hit);
                if (result instanceof InteractionResult.Fail) return;
            }
            if (!result.consumesAction() && !stack.isEmpty()) result = gameMode.useItem(player, hand);
            if (result.consumesAction()) {
                if (result instanceof InteractionResult.Success success && success.swing()) player.swing(hand);
                return;
            }
        }
    }

    /** Leaving the world: the loaders' logout events, then the level and player are dropped. */
    public void disconnect() {
        if (player != null) standin.Hooks.clientLoggingOut(this, player);
        // gameMode stays set here, so each later tick's no-player branch still calls its
        // stopDestroyBlock; the game clears it on leaving.
        level = null;
        player = null;
        connection = null;
        hitResult = null;
    }

    @Override
    protected Thread getRunningThread() {
        return thread;
    }

    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) return;
            task.run();
        }
    }

    public boolean isPaused() {
        return pause;
    }

    public @Nullable Entity getCameraEntity() {
        return cameraEntity != null ? cameraEntity : player;
    }

    public void setCameraEntity(@Nullable Entity entity) {
        this.cameraEntity = entity;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }
}
