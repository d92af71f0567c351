// Stand-in for Minecraft's ServerPlayer: written from this mod's calls, not the real class.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuProvider;
import net.minecraft.commands.CommandSourceStack;
import net.fabricmc.fabric.api.menu.v1.ExtendedMenuType;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ClientboundContainerSetSlotPacket;
import net.minecraft.network.protocol.game.ClientboundPlayerPositionPacket;
import net.minecraft.network.protocol.game.ClientboundSetCursorItemPacket;
import net.minecraft.network.protocol.game.ClientboundSetHealthPacket;
import net.minecraft.network.protocol.game.ClientboundSetHeldSlotPacket;
import net.minecraft.network.protocol.game.ClientboundSetPlayerInventoryPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/** A player on the server: its connection (and what its client is sent of it), game mode, menus and advancements. */
public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;
    private int containerCounter;
    private PlayerAdvancements advancements;
    /** What this player's client was last sent of it: each inventory slot, the held slot, health and food, where the server put it. */
    private final ItemStack[] sentSlots = new ItemStack[getInventory().getContainerSize()];
    private int sentSelected = -1, sentFood = -1;
    private float sentHealth = -1, sentSaturation = -1;
    private Vec3 sentPosition;
    /** The menu its client was last sent, with its slots and carried stack as sent. */
    private AbstractContainerMenu sentMenu;
    private final java.util.List<ItemStack> sentMenuSlots = new java.util.ArrayList<>();
    private ItemStack sentCarried = ItemStack.EMPTY;
    private float sentYRot, sentXRot;
    /** Its client's last move, from the place it stood to the place it moved to. */
    private Vec3 knownMovement = Vec3.ZERO;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public PlayerAdvancements getAdvancements() {
        if (advancements == null) advancements = server.getPlayerList().getPlayerAdvancements(this);
        return advancements;
    }

    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        applyGameMode(type);
        if (type == GameType.SPECTATOR) stopRiding();
        return true;
    }

    /** The client drives a player's movement; on the server only its tick logic runs. */
    @Override
    protected void travel(Vec3 input) {
    }

    @Override
    public void tick() {
        super.tick();
        foodData.tick(this);
        gameMode.tick();
        if (containerMenu != inventoryMenu && !containerMenu.stillValid(this)) closeContainer();
        if (connection != null) sendChanges();
    }

    /**
     * Its client is sent what changed of the player: slots (copies), the open menu's slots and carried stack, the held
     * slot, health, food and saturation, and a place the server moved it to.
     */
    private void sendChanges() {
        Inventory inventory = getInventory();
        for (int i = 0; i < sentSlots.length; i++) {
            ItemStack stack = inventory.getItem(i);
            if (sentSlots[i] == null || !ItemStack.matches(stack, sentSlots[i])) {
                sentSlots[i] = stack.copy();
                connection.send(new ClientboundSetPlayerInventoryPacket(i, stack.copy()));
            }
        }
        if (containerMenu != sentMenu) {
            sentMenu = containerMenu;
            sentMenuSlots.clear();
            sentCarried = ItemStack.EMPTY;
        }
        for (int i = 0; i < containerMenu.slots.size(); i++) {
            ItemStack stack = containerMenu.getSlot(i).getItem();
            if (i == sentMenuSlots.size()) sentMenuSlots.add(null);
            if (sentMenuSlots.get(i) == null || !ItemStack.matches(stack, sentMenuSlots.get(i))) {
                sentMenuSlots.set(i, stack.copy());
                connection.send(new ClientboundContainerSetSlotPacket(containerMenu.containerId, i, stack.copy()));
            }
        }
        if (!ItemStack.matches(containerMenu.getCarried(), sentCarried)) {
            sentCarried = containerMenu.getCarried().copy();
            connection.send(new ClientboundSetCursorItemPacket(sentCarried.copy()));
        }
        if (inventory.getSelectedSlot() != sentSelected) {
            sentSelected = inventory.getSelectedSlot();
            connection.send(new ClientboundSetHeldSlotPacket(sentSelected));
        }
        if (getHealth() != sentHealth || foodData.getFoodLevel() != sentFood || foodData.getSaturationLevel() != sentSaturation) {
            sentHealth = getHealth();
            sentFood = foodData.getFoodLevel();
            sentSaturation = foodData.getSaturationLevel();
            connection.send(new ClientboundSetHealthPacket(sentHealth, sentFood, sentSaturation));
        }
        if (!isPassenger() && (!position().equals(sentPosition) || getYRot() != sentYRot || getXRot() != sentXRot)) {
            sentPosition = position();
            sentYRot = getYRot();
            sentXRot = getXRot();
            connection.send(new ClientboundPlayerPositionPacket(sentPosition, sentYRot, sentXRot));
        }
    }

    /** The player as a command's source: at its place, with its permission level. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, level(), position(), server.getProfilePermissions(getGameProfile()), this);
    }

    /**
     * A move its client made, which the client has already: taken unless the server has put the player elsewhere since
     * its client was last sent its place (the client's move is then stale: it takes the server's place first).
     */
    public void moveFromClient(double x, double y, double z, float yRot, float xRot, boolean onGround) {
        // No speed or collision checks are made, so any place the client sends is taken; the game
        // rejects moves that are too fast or that go into blocks.
        if (!position().equals(sentPosition) || getYRot() != sentYRot || getXRot() != sentXRot) return;
        knownMovement = new Vec3(x, y, z).subtract(position());
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOnGround(onGround);
        sentPosition = position();
        sentYRot = getYRot();
        sentXRot = getXRot();
    }

    @Override
    public Vec3 getKnownMovement() {
        return knownMovement;
    }

    // --- menus ---
    public OptionalInt openMenu(MenuProvider provider) {
        return openMenu(provider, buf -> {});
    }

    /**
     * NeoForge's form: extraData is written for the client's copy of the menu, which opens its screen. Fabric's
     * extended menus write their provider's opening data, as their menu type carries it.
     */
    @SuppressWarnings("unchecked")
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        containerMenu = menu;
        if (connection != null) {
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(io.netty.buffer.Unpooled.buffer(), registryAccess());
            extraData.accept(buf);
            if (provider instanceof ExtendedMenuProvider<?> extended && menu.getType() instanceof ExtendedMenuType<?, ?> type) {
                ((ExtendedMenuType<?, Object>) type).write(buf, extended.getScreenOpeningData(this));
            }
            connection.openScreen(menu, provider.getDisplayName(), buf);
        }
        return OptionalInt.of(containerCounter);
    }

    /**
     * No close packet goes to the client here, unlike the game, which sends one before the menu is
     * removed.
     */
    public void closeContainer() {
        containerMenu.removed(this);
        containerMenu = inventoryMenu;
    }

    /** Copies what survives a respawn (everything when keepEverything, e.g. returning from the End). */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        applyGameMode(old.gameType);
        // The keepInventory rule is not consulted, and the ender chest is not carried over. In the
        // game a death respawn also keeps inventory and experience when that rule is on, and the
        // ender chest always carries over.
        if (keepEverything) {
            for (int i = 0; i < getInventory().getContainerSize(); i++) getInventory().setItem(i, old.getInventory().getItem(i).copy());
            setHealth(old.getHealth());
            foodData = old.foodData;
            experienceLevel = old.experienceLevel;
            totalExperience = old.totalExperience;
            experienceProgress = old.experienceProgress;
        }
        if (old.getPersistentData().contains("PlayerPersisted")) {
            getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompoundOrEmpty("PlayerPersisted").copy());
        }
    }
}
