// Stand-in for Minecraft's DataComponents: written from this mod's calls, not the real class.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.component.BlockItemStateProperties;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.equipment.Equippable;

/** The vanilla component types the mod names, registered in BuiltInRegistries.DATA_COMPONENT_TYPE. */
public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", b -> b
            .persistent(CompoundTag.CODEC.xmap(CustomData::of, CustomData::copyTag))
            .networkSynchronized(ByteBufCodecs.COMPOUND_TAG.map(CustomData::of, CustomData::copyTag)));
    public static final DataComponentType<DyeColor> DYE = register("dye", b -> b
            .persistent(Codec.STRING.xmap(name -> DyeColor.byName(name, DyeColor.WHITE), DyeColor::getSerializedName))
            .networkSynchronized(ByteBufCodecs.VAR_INT.map(DyeColor::byId, DyeColor::getId)));
    // Values whose classes carry no codec yet are kept on stacks but not saved.
    public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b);
    public static final DataComponentType<Consumable> CONSUMABLE = register("consumable", b -> b);
    public static final DataComponentType<Equippable> EQUIPPABLE = register("equippable", b -> b);
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", b -> b);
    public static final DataComponentType<BlockItemStateProperties> BLOCK_STATE = register("block_state", b -> b);

    private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                builder.apply(DataComponentType.builder()).build());
    }
}
