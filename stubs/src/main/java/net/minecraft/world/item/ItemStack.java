// Stand-in for Minecraft's ItemStack: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.UnaryOperator;

import org.jetbrains.annotations.Nullable;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.Decoder;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.Encoder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentGetter;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.ItemAbility;

/**
 * An item, a count and the components that differ from the item's defaults (the patch; a removed
 * default is kept as Optional.empty()).
 */
public final class ItemStack implements DataComponentGetter {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    /** Saved form: {id, count (if not 1), components: {type id: value, "!type id": {} for a removed default}}. */
    public static final Codec<ItemStack> CODEC = Codec.of(new Encoder<>() {
        @Override
        public <T> DataResult<T> encode(ItemStack stack, DynamicOps<T> ops, T prefix) {
            if (stack.isEmpty()) return DataResult.error(() -> "Empty ItemStack not allowed");
            return ops.mergeToPrimitive(prefix, stack.save(ops));
        }
    }, new Decoder<>() {
        @Override
        public <T> DataResult<Pair<ItemStack, T>> decode(DynamicOps<T> ops, T input) {
            return load(ops, input).map(stack -> Pair.of(stack, ops.empty()));
        }
    });

    /** Network form of a possibly empty stack: count, then item id, damage and the component patch. */
    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC =
            StreamCodec.of((buf, stack) -> stack.write(buf), ItemStack::read);

    public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> STREAM_CODEC = StreamCodec.of(
            (buf, stack) -> {
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                stack.write(buf);
            },
            buf -> {
                ItemStack stack = read(buf);
                if (stack.isEmpty()) throw new IllegalArgumentException("Empty ItemStack not allowed");
                return stack;
            });

    @Nullable private final Item item;
    private int count;
    /**
     * Damage is a plain field here, but the real stack holds it as the minecraft:damage component.
     * So here get, has and set for that type don't see it, and getComponentsPatch leaves it out.
     */
    private int damage;
    private final Map<DataComponentType<?>, Optional<?>> patch = new LinkedHashMap<>();

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public ItemStack(Holder<Item> item) {
        this(item.value(), 1);
    }

    public ItemStack(Holder<Item> item, int count) {
        this(item.value(), count);
    }

    // ----- item and count -----

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean isEmpty() {
        return this == EMPTY || item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Uses up {@code amount}, unless the user is a creative player. */
    public void consume(int amount, @Nullable LivingEntity user) {
        if (user instanceof Player player && player.getAbilities().instabuild) return;
        shrink(amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack out = copyWithCount(taken);
        shrink(taken);
        return out;
    }

    public int getMaxStackSize() {
        // Taken from the item's default here, so a max_stack_size component set on the stack is
        // ignored; the real method reads that component.
        return isEmpty() ? 64 : getItem().getDefaultMaxStackSize();
    }

    public boolean isStackable() {
        // Here any damageable item is unstackable; the real method only rules out a damageable
        // item that is already damaged.
        return getMaxStackSize() > 1 && !isDamageableItem();
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack out = new ItemStack(item, count);
        out.damage = damage;
        out.patch.putAll(patch);
        return out;
    }

    /** A copy of this stack; this one becomes empty. */
    public ItemStack copyAndClear() {
        ItemStack out = copy();
        setCount(0);
        return out;
    }

    // ----- item tests -----

    public boolean is(Item item) {
        return getItem() == item;
    }

    public boolean is(TagKey<Item> tag) {
        if (isEmpty()) return false;
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) {
            if (holder.value() == getItem()) return true;
        }
        return false;
    }

    public boolean is(Holder<Item> holder) {
        return is(holder.value());
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.is(b.getItem());
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        if (!a.is(b.getItem())) return false;
        if (a.isEmpty() && b.isEmpty()) return true;
        return a.damage == b.damage && a.patch.equals(b.patch);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a == b || (a.getCount() == b.getCount() && isSameItemSameComponents(a, b));
    }

    // ----- components -----

    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T get(DataComponentType<? extends T> type) {
        if (isEmpty()) return null;
        Optional<?> own = patch.get(type);
        if (own != null) return (T) own.orElse(null);
        return (T) item.defaultComponent(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value != null ? value : fallback;
    }

    public boolean has(DataComponentType<?> type) {
        return get(type) != null;
    }

    /** Sets the component, returning the value it had. */
    @Nullable
    public <T> T set(DataComponentType<T> type, @Nullable T value) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (value == null) return remove(type);
        if (Objects.equals(value, item.defaultComponent(type))) patch.remove(type);
        else patch.put(type, Optional.of(value));
        return old;
    }

    @Nullable
    public <T> T update(DataComponentType<T> type, T fallback, UnaryOperator<T> updater) {
        return set(type, updater.apply(getOrDefault(type, fallback)));
    }

    @Nullable
    public <T> T remove(DataComponentType<? extends T> type) {
        T old = get(type);
        if (this == EMPTY) return old;
        if (item.defaultComponent(type) != null) patch.put(type, Optional.empty());
        else patch.remove(type);
        return old;
    }

    /** The components set or removed on this stack relative to its item's defaults. */
    public Map<DataComponentType<?>, Optional<?>> getComponentsPatch() {
        return Collections.unmodifiableMap(new LinkedHashMap<>(patch));
    }

    // ----- damage -----

    public boolean isDamageableItem() {
        // Only the item's maximum damage decides here; the real method also gives false for a
        // stack with the unbreakable component.
        return !isEmpty() && getItem().getMaxDamage() > 0;
    }

    public int getDamageValue() {
        return damage;
    }

    public void setDamageValue(int damage) {
        // Only the lower bound is kept here; the real method also clamps to getMaxDamage().
        this.damage = Math.max(0, damage);
    }

    public int getMaxDamage() {
        return isEmpty() ? 0 : getItem().getMaxDamage();
    }

    /** A block was broken with this stack in hand: its item wears as it does. */
    public void mineBlock(Level level, BlockState state, BlockPos pos, Player player) {
        getItem().mineBlock(this, level, state, pos, player);
    }

    /** Damages the item; it breaks (the stack empties) once the damage reaches the maximum. */
    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
        // Here damage also lands on the client and skips Unbreaking, with no break callback; the
        // real method damages only on the server and runs durability enchantments first.
        if (!isDamageableItem() || amount <= 0) return;
        if (user instanceof Player player && player.getAbilities().instabuild) return;
        setDamageValue(damage + amount);
        if (damage >= getMaxDamage()) {
            shrink(1);
            damage = 0;
        }
    }

    // ----- names and tooltips -----

    public Component getHoverName() {
        return getItem().getName(this);
    }

    public List<Component> getTooltipLines(Item.TooltipContext context, @Nullable Player player, TooltipFlag flag) {
        // Only the name and the item's own hover text here; the real method also adds component
        // lines such as enchantments and attribute modifiers, plus durability and the item id on
        // advanced tooltips.
        List<Component> lines = new ArrayList<>();
        lines.add(getHoverName());
        getItem().appendHoverText(this, context, TooltipDisplay.DEFAULT, lines::add, flag);
        standin.Hooks.tooltip(this, context, flag, lines, player); // the loaders' tooltip event, last
        return lines;
    }

    // ----- the use flows, as the game calls them -----

    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return getItem().use(level, player, hand);
    }

    public InteractionResult useOn(UseOnContext context) {
        // No adventure-mode can_place_on check and no item-used stat here; the real method returns
        // PASS for a blocked adventure player and awards the stat after an item interaction.
        return getItem().useOn(context);
    }

    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        return getItem().finishUsingItem(this, level, entity);
    }

    public int getUseDuration(LivingEntity entity) {
        return getItem().getUseDuration(this, entity);
    }

    public ItemUseAnimation getUseAnimation() {
        return getItem().getUseAnimation(this);
    }

    public void onUseTick(Level level, LivingEntity entity, int remaining) {
        getItem().onUseTick(level, entity, this, remaining);
    }

    public boolean releaseUsing(Level level, LivingEntity entity, int timeLeft) {
        return getItem().releaseUsing(this, level, entity, timeLeft);
    }

    public void inventoryTick(Level level, Entity entity, @Nullable EquipmentSlot slot) {
        if (!isEmpty() && level instanceof ServerLevel server) getItem().inventoryTick(this, server, entity, slot);
    }

    public boolean canPerformAction(ItemAbility ability) {
        return !isEmpty() && getItem().canPerformAction(this, ability);
    }

    // ----- saving and sending -----

    private static final String DAMAGE_KEY = "minecraft:damage";

    private <T> T save(DynamicOps<T> ops) {
        Map<T, T> map = new LinkedHashMap<>();
        map.put(ops.createString("id"), ops.createString(String.valueOf(BuiltInRegistries.ITEM.getKey(item))));
        if (count != 1) map.put(ops.createString("count"), ops.createInt(count));
        Map<T, T> components = new LinkedHashMap<>();
        if (damage > 0) components.put(ops.createString(DAMAGE_KEY), ops.createInt(damage));
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            Identifier id = BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(e.getKey());
            if (id == null || e.getKey().codec() == null) continue;
            if (e.getValue().isEmpty()) {
                components.put(ops.createString("!" + id), ops.emptyMap());
            } else {
                components.put(ops.createString(id.toString()), encodeValue(e.getKey(), e.getValue().get(), ops));
            }
        }
        if (!components.isEmpty()) map.put(ops.createString("components"), ops.createMap(components));
        return ops.createMap(map);
    }

    @SuppressWarnings("unchecked")
    private static <V, T> T encodeValue(DataComponentType<V> type, Object value, DynamicOps<T> ops) {
        return type.codecOrThrow().encodeStart(ops, (V) value).getOrThrow();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> DataResult<ItemStack> load(DynamicOps<T> ops, T input) {
        return ops.getMap(input).flatMap(map -> {
            String id = ops.getStringValue(map.get("id")).result().orElse(null);
            Item item = id == null ? null : BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
            if (item == null || item == Items.AIR) return DataResult.error(() -> "Unknown item " + id);
            T countValue = map.get("count");
            // Any count is accepted here; the real codec only accepts counts from 1 to 99.
            int count = countValue == null ? 1 : ops.getNumberValue(countValue, 1).intValue();
            ItemStack stack = new ItemStack(item, count);
            T components = map.get("components");
            if (components != null) {
                for (Pair<T, T> e : ops.getMapValues(components).result().orElse(java.util.stream.Stream.empty()).toList()) {
                    String key = ops.getStringValue(e.getFirst()).getOrThrow();
                    if (key.equals(DAMAGE_KEY)) {
                        stack.setDamageValue(ops.getNumberValue(e.getSecond(), 0).intValue());
                        continue;
                    }
                    boolean removed = key.startsWith("!");
                    DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(removed ? key.substring(1) : key));
                    if (type == null) return DataResult.error(() -> "Unknown component " + key);
                    if (removed) stack.remove(type);
                    else stack.set(type, type.codecOrThrow().parse(ops, e.getSecond()).getOrThrow());
                }
            }
            return DataResult.success(stack);
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void write(RegistryFriendlyByteBuf buf) {
        if (isEmpty()) {
            buf.writeVarInt(0);
            return;
        }
        // Damage travels as its own varint here, and the patch goes as one list with a presence
        // flag on each entry. The real format has no damage field and writes the added and removed
        // counts first.
        buf.writeVarInt(count);
        buf.writeVarInt(BuiltInRegistries.ITEM.getId(item));
        buf.writeVarInt(damage);
        List<Map.Entry<DataComponentType<?>, Optional<?>>> sent = new ArrayList<>();
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : patch.entrySet()) {
            if (e.getValue().isEmpty() || e.getKey().streamCodec() != null) sent.add(e);
        }
        buf.writeVarInt(sent.size());
        for (Map.Entry<DataComponentType<?>, Optional<?>> e : sent) {
            buf.writeVarInt(BuiltInRegistries.DATA_COMPONENT_TYPE.getId(e.getKey()));
            buf.writeBoolean(e.getValue().isPresent());
            if (e.getValue().isPresent()) ((StreamCodec) e.getKey().streamCodec()).encode(buf, e.getValue().get());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static ItemStack read(RegistryFriendlyByteBuf buf) {
        int count = buf.readVarInt();
        if (count <= 0) return EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.byIdOrThrow(buf.readVarInt()), count);
        stack.damage = buf.readVarInt();
        int n = buf.readVarInt();
        for (int i = 0; i < n; i++) {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.byIdOrThrow(buf.readVarInt());
            if (buf.readBoolean()) stack.patch.put(type, Optional.of(type.streamCodec().decode(buf)));
            else stack.patch.put(type, Optional.empty());
        }
        return stack;
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
