package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.block.JubakoBlock;
import com.melrodex.item.OsechiDishItem;
import com.melrodex.network.JubakoEventPayload;
import com.melrodex.network.Net;
import com.melrodex.osechi.Combo;
import com.melrodex.platform.extensions.ILoadAwareBlockEntity;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;
import com.melrodex.util.NbtCompat;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/**
 * The three-tier stacking box (jubako). Holds up to 9 food cells per tier (27 total) and exposes
 * them as a {@link Container}. Which cells hold food determines which {@link Combo}s are active;
 * these are applied when a player eats from the box (see {@link OsechiDishItem}).
 *
 * <p>Placing, eating and god offerings send a clientbound {@link JubakoEventPayload} (see
 * {@link #sendEvent}) to clients tracking the chunk. The door is the {@link JubakoBlock#OPEN}
 * block property. The item contents sync to clients via the block-entity update packet.
 */
public class JubakoBlockEntity extends BlockEntity implements Container, ILoadAwareBlockEntity {

    /** Number of three-box tiers. */
    public static final int TIERS = 3;
    /**
     * Cells per tier as a 3×3 grid, so SIZE is 3 × 9 = 27 slots.
     */
    public static final int CELLS = 3 * 3;
    public static final int SIZE = TIERS * CELLS;
    /** Per-cell stack cap. */
    public static final int MAX_SERVINGS = 8;

    /**
     * Always exactly SIZE entries. An empty cell holds ItemStack.EMPTY, never null, so every index
     * from 0 to 26 resolves.
     */
    private final NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);

    /**
     * Client-only: the game time when the open animation started. The door's open state itself
     * lives in the {@link JubakoBlock#OPEN} blockstate. Not persisted.
     */
    public long clientOpenTime = -1000L;
    /** Client-only: last seen door state, to detect the closed→open edge in {@link #setBlockState}. */
    private boolean clientWasOpen;

    public JubakoBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.JUBAKO.get(), pos, state);
    }

    public static boolean accepts(ItemStack stack) {
        return stack.is(ModTags.Items.JUBAKO_FOOD);
    }

    public NonNullList<ItemStack> items() {
        return items;
    }

    /** Combos derived from which cells hold food. Recomputed on demand. */
    public Set<Combo> combos() {
        return Combo.evaluate(items);
    }

    // ---- stacking interaction (server) ----

    /**
     * Places one food from {@code held} into the chosen box ({@code targetSlot}). A full stack refuses
     * to grow; a partial stack may take more. If the target is missing or doesn't fit, falls back to
     * the first box already holding the same food with room, then the first empty one. Returns
     * {@code false} (food untouched) only when {@code held} isn't Jubako food or no box has room.
     */
    public boolean placeServing(Player player, ItemStack held, int targetSlot) {
        // Non-food returns before any search, so the "full" message is never shown for it.
        if (!accepts(held)) return false;
        int slot = targetSlot;
        // A negative targetSlot means no box was chosen. Both that and a target that can't take
        // this food fall back to the searches below.
        if (slot < 0 || !fits(slot, held)) {
            // first box already holding this food with room left
            slot = -1;
            // The loop stops at the first match. Topping up a cell that already holds this food
            // comes before opening an empty one, so servings pile up instead of spreading.
            for (int i = 0; i < SIZE && slot < 0; i++) {
                if (!items.get(i).isEmpty() && fits(i, held)) slot = i;
            }
            // else the first empty box
            if (slot < 0) {
                for (int i = 0; i < SIZE && slot < 0; i++) {
                    if (items.get(i).isEmpty()) slot = i;
                }
            }
            // This is the only refusal the player is told about; held is left untouched.
            if (slot < 0) {
                player.sendOverlayMessage(Component.translatable("message.melrodex.jubako.full"));
                return false;
            }
        }
        ItemStack existing = items.get(slot);
        if (existing.isEmpty()) {
            // A one-item copy, so the stored stack is independent of held, which shrinks next.
            items.set(slot, held.copyWithCount(1));
        } else {
            existing.grow(1);
        }
        // Creative players keep the food they place.
        if (!player.getAbilities().instabuild) held.shrink(1);
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_WOOD_HIT, SoundSource.BLOCKS, 0.7f, 1.6f);
        // Sent after the count changes, so the event carries the cell's new stack.
        sendEvent((byte) 0, slot, items.get(slot), player.getId());
        markUpdated();
        return true;
    }

    /** Whether {@code held} can go into box {@code slot}: an empty cell, or a same food with room. */
    private boolean fits(int slot, ItemStack held) {
        ItemStack existing = items.get(slot);
        // Needs the same item with equal components; a stack already at 8 refuses.
        return existing.isEmpty() || (ItemStack.isSameItemSameComponents(existing, held) && existing.getCount() < MAX_SERVINGS);
    }

    /** Takes one serving out of box {@code slot} into the player's inventory. */
    public boolean takeServing(Player player, int slot) {
        if (slot < 0 || items.get(slot).isEmpty()) return false;
        // split removes one serving from the stored stack; the cell reads as empty once its last
        // serving leaves.
        ItemStack one = items.get(slot).split(1);
        // With a full inventory the serving is dropped at the player rather than lost.
        if (!player.getInventory().add(one)) {
            player.drop(one, false, Prediction.SERVER_ONLY);
        }
        level.playSound(null, worldPosition, SoundEvents.BAMBOO_WOOD_HIT, SoundSource.BLOCKS, 0.6f, 1.9f);
        markUpdated();
        return true;
    }

    /** Eats one serving from box {@code slot}, applying every active combo's feast effects. */
    public boolean eatServing(Player player, int slot) {
        if (slot < 0 || items.get(slot).isEmpty()) return false;
        ItemStack dish = items.get(slot);
        FoodProperties food = dish.get(DataComponents.FOOD);
        // Items without a FOOD component skip the hunger check. canAlwaysEat foods pass even on a
        // full stomach.
        if (food != null && !player.canEat(food.canAlwaysEat())) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.jubako.full_stomach"));
            return false;
        }
        // all combos active at once, checked before the slot is emptied
        Set<Combo> combos = combos();
        if (combos.size() == Combo.values().length) {
            ModAdvancements.grant(player, "sandanju");
        }
        // single-item copy of the eaten dish, taken before the stack shrinks
        ItemStack display = dish.copyWithCount(1);
        sendEvent((byte) 1, slot, display, player.getId());
        // Creative players eat without using up the serving.
        if (!player.getAbilities().instabuild) dish.shrink(1);
        // feast gets the combos evaluated before the cell shrank, so emptying a cell on this bite
        // still counts it.
        OsechiDishItem.feast(player, display, combos);
        markUpdated();
        return true;
    }

    /**
     * Takes one serving for a god entity. Scans for the next filled cell starting at
     * {@code fromSlot}, sends the event, shrinks that cell and returns the next scan-start slot — or
     * {@code -1} once the box is empty.
     */
    public int offerServing(Entity god, int fromSlot) {
        // A negative fromSlot starts at 0. The scan never wraps, so a start past the last filled
        // cell returns -1 even if earlier cells still hold food.
        for (int i = Math.max(0, fromSlot); i < SIZE; i++) {
            ItemStack dish = items.get(i);
            if (dish.isEmpty()) continue;
            // The one-item copy is taken before the shrink, so the event still shows the dish when
            // the cell empties.
            sendEvent((byte) 2, i, dish.copyWithCount(1), god.getId());
            dish.shrink(1);
            markUpdated();
            // Can return SIZE (27); the next call then finds nothing and returns -1.
            return i + 1;
        }
        return -1;
    }

    /**
     * Sends a {@link JubakoEventPayload} to every client tracking this box's chunk. Server-only;
     * no-op off a {@link ServerLevel}.
     *
     * <p>{@code eater} is the acting entity's id: the player for place/eat, the god for an offering.
     */
    private void sendEvent(byte kind, int slot, ItemStack stack, int eater) {
        if (level instanceof ServerLevel serverLevel) {
            ChunkPos chunk = ChunkPos.containing(worldPosition);
            Net.trackingChunk(serverLevel, chunk,
                    new JubakoEventPayload(worldPosition, kind, (byte) slot, stack, eater));
        }
    }

    // ---- item as held/placed ----

    /** A jubako item with the current contents stored in {@link DataComponents#CONTAINER}. */
    public ItemStack toItem() {
        ItemStack stack = new ItemStack(ModItems.JUBAKO.get());
        // A snapshot of the contents at this moment; later changes to the box do not reach the
        // item.
        stack.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
        return stack;
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        // Client-only: a closed→open edge starts the open animation.
        if (level != null && level.isClientSide() && state.hasProperty(JubakoBlock.OPEN)) {
            boolean open = state.getValue(JubakoBlock.OPEN);
            // Only a closed→open transition restarts the timer, so repeated updates while open
            // don't replay the animation.
            if (open && !clientWasOpen) clientOpenTime = level.getGameTime();
            clientWasOpen = open;
        }
    }

    @Override
    public void onLoad() {
        // Seed the last seen door state from the real block state once the BE is bound to its level,
        // so a jubako loaded open doesn't register as a fresh open edge.
        if (level != null && level.isClientSide()) {
            clientWasOpen = getBlockState().getValue(JubakoBlock.OPEN);
        }
    }

    // ---- Container ----

    @Override
    public int getContainerSize() { return SIZE; }

    @Override
    public boolean isEmpty() { return items.stream().allMatch(ItemStack::isEmpty); }

    @Override
    public ItemStack getItem(int slot) { return items.get(slot); }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        // Only a real removal marks the box changed and syncs clients.
        ItemStack result = ContainerHelper.removeItem(items, slot, amount);
        if (!result.isEmpty()) markUpdated();
        return result;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) { return ContainerHelper.takeItem(items, slot); }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        // The cap is applied after storing, on the same stack object, so the cell never keeps more
        // than 8 through this path.
        if (stack.getCount() > MAX_SERVINGS) stack.setCount(MAX_SERVINGS);
        markUpdated();
    }

    @Override
    public int getMaxStackSize() { return MAX_SERVINGS; }

    /**
     * Only the food tag is checked; the per-cell count is limited by getMaxStackSize and setItem.
     */
    @Override
    public boolean canPlaceItem(int slot, ItemStack stack) { return accepts(stack); }

    @Override
    public boolean stillValid(Player player) { return Container.stillValidBlockEntity(this, player); }

    @Override
    public void clearContent() { items.clear(); }

    /** World-space bottom centre of the block. */
    public Vec3 center() {
        return Vec3.atBottomCenterOf(worldPosition);
    }

    private void markUpdated() {
        setChanged();
        // send the item contents to clients
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 2);
    }

    // ---- persistence ----

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        loadLegacy(NbtCompat.read(input), input.lookup());
    }

    private void loadLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        // Cleared first, so cells absent from the saved data end up empty instead of keeping old
        // contents.
        items.clear();
        NbtCompat.loadAllItems(tag, items, registries);
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag, NbtCompat.registries(level));
        NbtCompat.write(output, tag);
    }

    private void saveLegacy(CompoundTag tag, HolderLookup.Provider registries) {
        NbtCompat.saveAllItems(tag, items, true, registries);
    }

    // ---- item transfer (data components) ----

    @Override
    protected void applyImplicitComponents(DataComponentGetter input) {
        super.applyImplicitComponents(input);
        // An item without a CONTAINER component fills the box as empty.
        input.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder builder) {
        super.collectImplicitComponents(builder);
        builder.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(items));
    }

    /**
     * The contents travel in the CONTAINER component, so the "Items" key is dropped from the tag
     * to avoid storing them twice.
     */
    @Override
    public void removeComponentsFromTag(ValueOutput tag) { tag.discard("Items"); }

    // ---- client sync ----

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) { return saveCustomOnly(registries); }

    /**
     * The packet carries getUpdateTag, which holds the full item list.
     */
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
}
