/*
 * Models a four-slot grill that cooks one item per slot while its block state is LIT. Mochi items
 * follow a fixed timeline of tick thresholds, and other items use the campfire cooking recipe at
 * half its time. place and take use the clicked quadrant, or else the first free or occupied slot.
 * serverTick advances each slot's cook count and syncs immediately at stage changes or else every
 * 40 ticks. The client smooths progress by adding the ticks elapsed since the last sync, recorded
 * in loadLegacy, to the synced cook value. Block events play the burst and perfect effects, and
 * slots persist as a list of Slot, Item, Cook and Total entries.
 */
package com.melrodex.block.entity;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.fx.Fx;
import com.melrodex.osechi.Engi;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.NbtCompat;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CampfireCookingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipePropertySet;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

public class ShichirinBlockEntity extends BlockEntity {
    public static final int SLOTS = 4;

    // 餅の焼きタイムライン(tick)。120で膨らみ始め→270で破裂→480で焦げ→540で焼き終了。
    public static final int BROWN_START = 70;
    public static final int PUFF_START = 120;
    public static final int PUFF_PEAK = 200;
    public static final int BURST = 270;
    public static final int CHAR = 480;
    /**
     * Mochi stop cooking here, so one left on the grill stays charred at 540.
     */
    public static final int CHAR_END = 540;

    /** Level.blockEvent イベント種別。クライアントで演出を再生する。 */
    public static final int EVENT_BURST = 1;   // param=スロット ポコッ破裂
    public static final int EVENT_PERFECT = 2; // param=スロット 絶妙な焼き上がり

    private final ItemStack[] items = new ItemStack[SLOTS];
    private final int[] cook = new int[SLOTS];  // 焼け進捗(tick)
    /**
     * Zero means no recipe was found; such an item never counts as cooking.
     */
    private final int[] total = new int[SLOTS];  // 焼き上がり閾値(tick)
    /** クライアント演出用：各スロットの破裂tick（無=-1000）。 */
    public final long[] clientBurstTime = new long[SLOTS];
    /**
     * Game time of the last sync received; cookProgress measures elapsed ticks from it.
     */
    private long clientSyncTime; // クライアントが進捗を再構築する基準

    public ShichirinBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHICHIRIN.get(), pos, state);
        // Arrays must hold EMPTY rather than null, because every method calls isEmpty on the
        // slots.
        for (int i = 0; i < SLOTS; i++) { items[i] = ItemStack.EMPTY; clientBurstTime[i] = -1000L; }
    }

    public ItemStack getItem(int slot) { return items[slot]; }
    public boolean isLit() { return getBlockState().getValue(BlockStateProperties.LIT); }

    /** 焼くと膨れる餅(切り餅と鏡餅のかけら)。 */
    public static boolean isMochi(ItemStack stack) {
        return stack.is(ModItems.KIRI_MOCHI.get()) || stack.is(ModItems.KAGAMI_KAKERA.get());
    }

    /** 補間付き焼け進捗（ticks）。 */
    public float cookProgress(int slot, float partial) {
        float p = cook[slot];
        // Extrapolates only on the client, and only while the synced state says the slot is still
        // cooking. Example: cook 100 synced at time 1000, now 1005 with partial 0.5, gives 105.5.
        // The value is not capped by total.
        if (level != null && level.isClientSide() && isLit() && !items[slot].isEmpty() && isCooking(slot)) {
            p += (level.getGameTime() - clientSyncTime) + partial;
        }
        return p;
    }

    private boolean isCooking(int slot) {
        if (items[slot].isEmpty()) return false;
        // Mochi ignore total and cook until CHAR_END.
        if (isMochi(items[slot])) return cook[slot] < CHAR_END;
        return total[slot] > 0 && cook[slot] < total[slot];
    }

    /** 右クリック座標→4分割スロット。 */
    public static int slotAt(double hitX, double hitZ) {
        int xi = hitX < 0.5 ? 0 : 1;
        int zi = hitZ < 0.5 ? 0 : 1;
        // Slots 0 and 1 have hitZ below 0.5, and odd slots have hitX of 0.5 or more; hit (0.7,
        // 0.2) gives 0 * 2 + 1 = 1.
        return zi * 2 + xi;
    }

    /** スロット→ブロック中心基準のオフセット（x/z）。 */
    public static Vec3 slotOffset(int slot) {
        // Mirrors slotAt: even slots sit 0.165 toward negative x and slots 0 and 1 toward negative
        // z.
        double ox = (slot % 2 == 0 ? -0.165 : 0.165);
        double oz = (slot / 2 == 0 ? -0.165 : 0.165);
        return new Vec3(ox, 0, oz);
    }

    /** サーバ側のcampfireレシピ照合。クライアントでは空。 */
    public Optional<RecipeHolder<CampfireCookingRecipe>> recipeFor(ItemStack stack) {
        if (level instanceof ServerLevel sl) {
            return sl.recipeAccess().getRecipeFor(RecipeType.CAMPFIRE_COOKING,
                    new SingleRecipeInput(stack), sl);
        }
        return Optional.empty();
    }

    /** 餅、またはキャンプファイアで焼ける食材なら置ける。クライアントではレシピのプロパティセットで判定。 */
    public boolean canGrill(ItemStack stack) {
        if (isMochi(stack)) return true;
        if (level == null) return false;
        // The server checks for an actual campfire recipe. The client has no recipe lookup, since
        // recipeFor returns empty there, so it tests the synced campfire input property set
        // instead.
        if (level instanceof ServerLevel) return recipeFor(stack).isPresent();
        return level.recipeAccess().propertySet(RecipePropertySet.CAMPFIRE_INPUT).test(stack);
    }

    /** 1個置く。指定スロットが埋まっていれば空きスロットへ。 */
    public boolean place(Player player, ItemStack stack, int slot) {
        int target = items[slot].isEmpty() ? slot : -1;
        // Scans for the first empty slot only when the chosen one is occupied; all four full means
        // nothing is placed.
        for (int i = 0; target < 0 && i < SLOTS; i++) if (items[i].isEmpty()) target = i;
        if (target < 0) return false;
        items[target] = stack.copyWithCount(1);
        cook[target] = 0;
        // place does not call canGrill itself. A recipe of 600 ticks gives 300, and one of 30
        // gives the floor of 20. No recipe gives 0, so the item sits without cooking.
        total[target] = isMochi(stack) ? CHAR_END
                : recipeFor(stack).map(r -> Math.max(20, r.value().cookingTime() / 2)).orElse(0);
        if (!player.getAbilities().instabuild) stack.shrink(1);
        level.playSound(null, worldPosition, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.6f, 1.4f);
        markUpdated();
        return true;
    }

    /** 取り出し。餅は焼け具合で結果が変わり、他は焼き上がっていればレシピ結果、そうでなければそのまま。 */
    public boolean take(Player player, int slot) {
        int target = !items[slot].isEmpty() ? slot : -1;
        // Same fallback as place, but it picks the first occupied slot.
        for (int i = 0; target < 0 && i < SLOTS; i++) if (!items[i].isEmpty()) target = i;
        if (target < 0) return false;
        ItemStack stack = items[target];
        ItemStack out;
        boolean perfect = false;
        if (isMochi(stack)) {
            int c = cook[target];
            boolean kaga = stack.is(ModItems.KAGAMI_KAKERA.get());
            if (c < 100) out = stack.copyWithCount(1); // 未膨れ=生のまま
            else if (c >= CHAR) out = new ItemStack(ModItems.KOGE_MOCHI.get());         // 焦げ
            else {
                // 鏡餅のかけらは加護を引き継ぐ
                if (kaga) {
                    out = new ItemStack(ModItems.YAKI_KAGAMI_MOCHI.get());
                    List<Engi> blessing = stack.get(ModDataComponents.BLESSING.get());
                    if (blessing != null) out.set(ModDataComponents.BLESSING.get(), blessing);
                } else {
                    out = new ItemStack(ModItems.YAKI_MOCHI.get());
                }
                // The perfect window is cook 188 through 269, just before the burst.
                perfect = c >= 188 && c < BURST;
            }
        } else if (total[target] > 0 && cook[target] >= total[target]) {
            // A finished item yields the recipe's assembled result. If no recipe matches now, the
            // original item comes back unchanged.
            out = recipeFor(stack)
                    .map(r -> r.value().assemble(new SingleRecipeInput(stack)))
                    .orElse(stack.copy());
        } else {
            out = stack.copy();
        }
        if (perfect) {
            ModAdvancements.grant(player, "puku");
            // 絶妙な焼き加減なら35%で1個おまけ。
            if (level.getRandom().nextFloat() < 0.35f) out.grow(1);
            if (level instanceof ServerLevel serverLevel)
                ExperienceOrb.award(serverLevel,
                        Vec3.atCenterOf(worldPosition).add(0, 0.6, 0), 3);
            // The slot index rides in the event parameter so the client places the effect over
            // that slot.
            level.blockEvent(worldPosition, getBlockState().getBlock(), EVENT_PERFECT, target);
        }
        if (!player.getInventory().add(out)) player.drop(out, false, Prediction.SERVER_ONLY);
        items[target] = ItemStack.EMPTY;
        cook[target] = 0; total[target] = 0;
        level.playSound(null, worldPosition, perfect ? ModSounds.MOCHI_STRETCH.get() : SoundEvents.ITEM_PICKUP,
                SoundSource.BLOCKS, 0.6f, perfect ? 1.25f : 1f);
        markUpdated();
        return true;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ShichirinBlockEntity grill) {
        // When unlit, nothing advances and nothing is synced.
        if (!state.getValue(BlockStateProperties.LIT)) return;
        boolean changed = false;
        for (int i = 0; i < SLOTS; i++) {
            ItemStack stack = grill.items[i];
            if (stack.isEmpty() || !grill.isCooking(i)) continue;
            grill.cook[i]++;
            if (isMochi(stack)) {
                // Equality tests fire exactly once per stage, because cook rises by one per tick
                // and stops at CHAR_END.
                if (grill.cook[i] == BURST) {
                    // ポコッ！ 破裂。すぐ同期する。
                    level.blockEvent(pos, state.getBlock(), EVENT_BURST, i);
                    level.playSound(null, pos, ModSounds.MOCHI_POP.get(), SoundSource.BLOCKS, 0.9f, 0.9f + level.getRandom().nextFloat() * 0.2f);
                    changed = true;
                } else if (grill.cook[i] == PUFF_START) {
                    level.playSound(null, pos, ModSounds.MOCHI_PUFF.get(), SoundSource.BLOCKS, 0.7f, 1f);
                } else if (grill.cook[i] == CHAR) {
                    changed = true;
                }
            } else if (grill.cook[i] >= grill.total[i]) {
                changed = true;
                level.playSound(null, pos, SoundEvents.CAMPFIRE_CRACKLE, SoundSource.BLOCKS, 0.8f, 1.2f);
            }
        }
        // 変化点では即、それ以外は40tickごとに同期。
        if (changed || level.getGameTime() % 40 == 0) grill.markUpdated();
    }

    @Override
    public boolean triggerEvent(int id, int param) {
        // Server side: known ids return true so the event reaches clients.
        if (level == null || !level.isClientSide()) return id == EVENT_BURST || id == EVENT_PERFECT;
        // An out-of-range slot plays nothing but still reports the id as handled.
        if (param < 0 || param >= SLOTS) return id == EVENT_BURST || id == EVENT_PERFECT;
        // The effects start 0.72 above the bottom centre of the slot's quarter.
        Vec3 base = Vec3.atBottomCenterOf(worldPosition).add(slotOffset(param)).add(0, 0.72, 0);
        if (id == EVENT_BURST) {
            clientBurstTime[param] = level.getGameTime();
            for (int i = 0; i < 8; i++)
                level.addParticle(ModParticles.MOCHI_BIT.get(), base.x, base.y + 0.1, base.z,
                        (level.getRandom().nextDouble() - 0.5) * 0.15,
                        0.12 + level.getRandom().nextDouble() * 0.1,
                        (level.getRandom().nextDouble() - 0.5) * 0.15);
            level.addParticle(ModParticles.STEAM_PUFF.get(), base.x, base.y + 0.1, base.z, 0, 0.06, 0);
            Fx.popText(base.add(0, 0.35, 0), "mochitsuki.melrodex.sfx.pan", 0xFFF2E0, 0x7A3A10, 0.7f);
        } else if (id == EVENT_PERFECT) {
            for (int i = 0; i < 12; i++) {
                // Twelve sparkles spaced 30 degrees apart, fanning outward at 0.06.
                double ang = i / 12.0 * Math.PI * 2;
                level.addParticle(ModParticles.GOLD_SPARKLE.get(), base.x, base.y + 0.1, base.z,
                        Math.cos(ang) * 0.06, 0.06, Math.sin(ang) * 0.06);
            }
            Fx.popText(base.add(0, 0.35, 0), "mochitsuki.melrodex.sfx.pukkura", 0xFFD54A, 0x5A3A00, 0.75f);
        }
        return true;
    }

    /** 変更を保存してクライアントへ同期。 */
    private void markUpdated() {
        setChanged();
        if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(),
                net.minecraft.world.level.block.Block.UPDATE_CLIENTS);
    }

    /** 破壊時にアイテムを落とす。 */
    public void dropContents() {
        // Drops each item as placed, not its cooked result, and empties the slot so a second call
        // drops nothing. cook and total are left as they were.
        if (level == null) return;
        for (int i = 0; i < SLOTS; i++) {
            if (items[i].isEmpty()) continue;
            Containers.dropItemStack(level, worldPosition.getX() + 0.5, worldPosition.getY() + 0.7,
                    worldPosition.getZ() + 0.5, items[i]);
            items[i] = ItemStack.EMPTY;
        }
    }

    @Override
    protected void loadAdditional(ValueInput in) {
        super.loadAdditional(in);
        loadLegacy(NbtCompat.read(in), in.lookup());
    }
    private void loadLegacy(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = tag.getListOrEmpty("Grill");
        // Clearing first makes any slot absent from the list load as empty.
        for (int i = 0; i < SLOTS; i++) { items[i] = ItemStack.EMPTY; cook[i] = 0; total[i] = 0; }
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.getCompoundOrEmpty(i);
            // A missing Slot byte defaults to slot 0, and out-of-range indices are skipped.
            int slot = entry.getByteOr("Slot", (byte) 0);
            if (slot < 0 || slot >= SLOTS) continue;
            items[slot] = NbtCompat.parseItem(provider, entry.getCompoundOrEmpty("Item"));
            cook[slot] = entry.getIntOr("Cook", 0);
            total[slot] = entry.getIntOr("Total", 0);
        }
        // クライアント補間の基準時刻を更新。
        if (level != null && level.isClientSide()) clientSyncTime = level.getGameTime();
    }
    @Override
    protected void saveAdditional(ValueOutput out) {
        super.saveAdditional(out);
        CompoundTag tag = new CompoundTag();
        saveLegacy(tag, NbtCompat.registries(level));
        NbtCompat.write(out, tag);
    }
    private void saveLegacy(CompoundTag tag, HolderLookup.Provider provider) {
        ListTag list = new ListTag();
        for (int i = 0; i < SLOTS; i++) {
            // Empty slots are not written, which matches the clearing in loadLegacy.
            if (items[i].isEmpty()) continue;
            CompoundTag entry = new CompoundTag();
            entry.putByte("Slot", (byte) i);
            entry.put("Item", NbtCompat.saveItem(items[i], provider));
            entry.putInt("Cook", cook[i]);
            entry.putInt("Total", total[i]);
            list.add(entry);
        }
        tag.put("Grill", list);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveCustomOnly(provider); }
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Drops the items before the block entity is removed, so the contents are not lost.
        dropContents();
    }
}
