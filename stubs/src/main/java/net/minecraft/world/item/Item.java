// Stand-in for Minecraft's Item: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.providers.number.ints.ContextIntProvider;
import net.neoforged.neoforge.common.ItemAbility;

public class Item implements ItemLike {
    /** Block -> its item; filled as BlockItems are registered. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();
    /** Ids of the attack modifiers a weapon adds on top of the bare hand. */
    protected static final Identifier BASE_ATTACK_DAMAGE_ID = Identifier.withDefaultNamespace("base_attack_damage");
    protected static final Identifier BASE_ATTACK_SPEED_ID = Identifier.withDefaultNamespace("base_attack_speed");

    private final ResourceKey<Item> id;
    private final Map<DataComponentType<?>, Object> components;
    private final int maxStackSize;
    private final int maxDamage;
    @Nullable private final Item craftingRemainder;
    @Nullable private final Item useRemainder;
    private final String descriptionId;
    @Nullable private final ContextIntProvider compostable;
    @Nullable private final ItemAttributeModifiers attributes;
    @Nullable private final EntityType<?> spawnEggType;

    public Item(Properties properties) {
        this.id = properties.id;
        this.components = new LinkedHashMap<>(properties.components);
        this.maxDamage = properties.maxDamage;
        this.maxStackSize = properties.maxDamage > 0 ? 1 : properties.maxStackSize;
        this.craftingRemainder = properties.craftingRemainder;
        this.useRemainder = properties.useRemainder;
        String prefix = properties.blockDescriptionPrefix ? "block" : "item";
        // A null id gives the unnamed key here, unlike Minecraft, which throws when the item id is
        // not set.
        this.descriptionId = id == null ? prefix + ".unnamed"
                : prefix + "." + id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
        this.compostable = properties.compostable;
        this.attributes = properties.attributes;
        this.spawnEggType = properties.spawnEggType;
    }

    public Item asItem() {
        return this;
    }

    /** The component this item gives every new stack, or null. */
    @SuppressWarnings("unchecked")
    @Nullable
    public <T> T defaultComponent(DataComponentType<T> type) {
        // Stack size, durability and attribute modifiers are kept in fields, not in this map, so
        // MAX_STACK_SIZE, MAX_DAMAGE or ATTRIBUTE_MODIFIERS give null here, unlike Minecraft,
        // whose properties store them as components.
        return (T) components.get(type);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public Component getName(ItemStack stack) {
        // The stack's ITEM_NAME component is ignored here, unlike Minecraft, which reads the name
        // from it.
        return Component.translatable(descriptionId);
    }

    /** What is left behind when this is used up in crafting (a bowl), or null. */
    @Nullable
    public ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : ItemStackTemplate.fromNonEmptyStack(new ItemStack(craftingRemainder));
    }

    @Nullable
    public ContextIntProvider compostChance() {
        return compostable;
    }

    @Nullable
    public ItemAttributeModifiers attributeModifiers() {
        return attributes;
    }

    @Nullable
    public EntityType<?> spawnEggType() {
        return spawnEggType;
    }

    // ----- the flows the game calls -----

    /** Right-click in the air: eat/drink a consumable, otherwise pass. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable != null) {
            return consumable.startConsuming(player, stack, hand);
        }
        // The equippable's swappable flag is not checked, and BLOCKS_ATTACKS is not handled,
        // unlike Minecraft.
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        if (equippable != null) {
            return equippable.swapWithEquipmentSlot(stack, player, hand);
        }
        return InteractionResult.PASS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Called when the use duration runs out; a consumable is eaten here, a used-up one turning into its use remainder. */
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        if (consumable == null) return stack;
        ItemStack result = consumable.onConsume(level, entity, stack);
        // A remainder is given only when the stack runs out. Minecraft also hands one over, to the
        // inventory or dropped, when items remain.
        return result.isEmpty() && useRemainder != null ? new ItemStack(useRemainder) : result;
    }

    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.consumeTicks() : 0;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        return consumable != null ? consumable.animation() : ItemUseAnimation.NONE;
    }

    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    /** Released before the duration ran out; true when the item did something. */
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        return false;
    }

    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
    }

    /** A block broken with this item: a damageable one (the stand-in's tools) wears by one, unless the block broke at once. */
    public boolean mineBlock(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity miner) {
        // Any damageable item wears by a fixed 1, even on the client. Minecraft instead reads the
        // amount from the TOOL component and returns false when the item has none.
        if (!stack.isDamageableItem() || state.getDestroySpeed(level, pos) == 0.0F) return false;
        stack.hurtAndBreak(1, miner, EquipmentSlot.MAINHAND);
        return true;
    }

    public boolean canDestroyBlock(ItemStack stack, BlockState state, Level level, BlockPos pos, LivingEntity miner) {
        // Always true here, whereas Minecraft's TOOL component can refuse breaking blocks in
        // creative mode.
        return true;
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** NeoForge's item-ability query; a plain item performs none. */
    public boolean canPerformAction(ItemStack stack, ItemAbility ability) {
        return false;
    }

    @Override
    public String toString() {
        return id == null ? "unregistered item" : id.identifier().toString();
    }

    /** What a tooltip may look up. */
    public interface TooltipContext {
        TooltipContext EMPTY = () -> null;

        @Nullable
        Level level();

        static TooltipContext of(@Nullable Level level) {
            return level == null ? EMPTY : () -> level;
        }
    }

    /** Everything an item is built from; each setter records its value. */
    public static class Properties {
        @Nullable ResourceKey<Item> id;
        final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();
        int maxStackSize = 64;
        int maxDamage;
        @Nullable Item craftingRemainder;
        @Nullable Item useRemainder;
        boolean blockDescriptionPrefix;
        @Nullable ContextIntProvider compostable;
        @Nullable ItemAttributeModifiers attributes;
        @Nullable EntityType<?> spawnEggType;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int max) {
            this.maxStackSize = max;
            return this;
        }

        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties food(FoodProperties food, Consumable consumable) {
            component(DataComponents.FOOD, food);
            return component(DataComponents.CONSUMABLE, consumable);
        }

        public <T> Properties component(DataComponentType<T> type, T value) {
            if (value == null) components.remove(type);
            else components.put(type, value);
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        /** What a consumable leaves in the hand once used up (milk's bucket). */
        public Properties usingConvertsTo(Item item) {
            this.useRemainder = item;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties compostable(ContextIntProvider chance) {
            this.compostable = chance;
            return this;
        }

        public Properties attributes(ItemAttributeModifiers attributes) {
            this.attributes = attributes;
            return this;
        }

        public Properties spawnEgg(EntityType<?> type) {
            this.spawnEggType = type;
            return this;
        }
    }
}
