/*
 * A shapeless crafting recipe that takes exactly one Koma plus up to three dyes and at most one
 * iron ingot, and returns a single decorated copy of that Koma. Both matches and assemble run the
 * same scan, result, so a grid matches exactly when assemble would return a real stack, and a null
 * result stands for "no match". The single stateless INSTANCE is all the serializer's codecs ever
 * produce.
 */
package com.melrodex.koma;

import com.mojang.serialization.MapCodec;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModRecipes;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Decorates a single Koma with up to three dyes and/or one iron ingot.
 */
public class KomaDecorateRecipe extends CustomRecipe {
    /**
     * Every input comes from the crafting grid, so one shared instance is enough; the unit codecs
     * write nothing and read back this same object.
     */
    public static final KomaDecorateRecipe INSTANCE = new KomaDecorateRecipe();
    public static final RecipeSerializer<KomaDecorateRecipe> SERIALIZER = new RecipeSerializer<>(
            MapCodec.unit(INSTANCE), StreamCodec.unit(INSTANCE));

    @Override
    public boolean matches(CraftingInput input, Level level) {
        return result(input) != null;
    }

    @Override
    public ItemStack assemble(CraftingInput input) {
        ItemStack out = result(input);
        return out == null ? ItemStack.EMPTY : out;
    }

    /**
     * Scans every slot once and returns null on a second Koma, a fourth dye, a second ingot, any
     * other item, or a Koma alone. Example: Koma, red dye and blue dye in any slots gives one Koma
     * painted with RED then BLUE.
     */
    @Nullable
    private static ItemStack result(CraftingInput input) {
        ItemStack koma = ItemStack.EMPTY;
        List<DyeColor> dyes = new ArrayList<>();
        boolean iron = false;
        for (int i = 0; i < input.size(); i++) {
            ItemStack s = input.getItem(i);
            if (s.isEmpty()) {
                continue;
            }
            if (s.getItem() instanceof KomaItem) {
                if (!koma.isEmpty()) return null;
                koma = s;
            } else if (s.getItem() instanceof DyeItem) {
                if (dyes.size() >= 3) return null;
                // Dyes are collected in slot order, so that order is the order passed to withDyes.
                dyes.add(s.get(DataComponents.DYE));
            } else if (s.is(Items.IRON_INGOT)) {
                if (iron) return null;
                iron = true;
            } else {
                return null;
            }
        }
        if (koma.isEmpty() || (dyes.isEmpty() && !iron)) return null;
        KomaPaint paint = KomaItem.paint(koma);
        // Iron can only be added once; a Koma whose paint already has iron refuses another ingot.
        if (iron && paint.iron()) return null;
        if (!dyes.isEmpty()) paint = paint.withDyes(dyes);
        if (iron) paint = paint.withIron();
        // The copy keeps the Koma's other components but its count is forced to 1 whatever the
        // grid stack held.
        ItemStack out = koma.copyWithCount(1);
        out.set(ModDataComponents.KOMA.get(), paint);
        return out;
    }

    @Override
    public RecipeSerializer<KomaDecorateRecipe> getSerializer() {
        return ModRecipes.KOMA_DECORATE.get();
    }
}
