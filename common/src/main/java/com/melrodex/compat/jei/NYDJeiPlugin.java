/*
 * Registers three JEI recipe categories, pounding, steaming and grilling, with fixed recipes,
 * catalyst items and info pages for a set of items. One RecipeType per process links its category,
 * recipes and catalysts, and its record is what that category's layout reads. The generic Category
 * holds size, icon and arrow position and hands slot placement to a Layout lambda given in
 * registerCategories. Category titles and notes come from translation keys built from the id
 * passed in.
 */
package com.melrodex.compat.jei;

import com.melrodex.MelroDex;
import com.melrodex.client.GuiText;
import com.melrodex.compat.fd.FarmersDelight;
import com.melrodex.platform.registry.DeferredItem;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** JEI連携プラグイン。餅搗き・蒸し・焼きのカテゴリと説明文を登録する。 */
@JeiPlugin
public class NYDJeiPlugin implements IModPlugin {
    /** 餅搗き: 蒸し餅米→搗きたて餅、または半殺し。 */
    public record Pounding(ItemStack rice, List<ItemStack> mochi, ItemStack early) {
    }

    /** 蒸し: 米系→蒸し餅米。 */
    public record Steaming(List<ItemStack> rice, ItemStack steamed) {
    }

    /** 焼き: 餅→焼き餅(+焦げ)。 */
    public record Grilling(ItemStack raw, ItemStack grilled, ItemStack burnt) {
    }

    /**
     * Slot placement for one recipe record, supplied as a lambda so Category holds no per-process
     * layout.
     */
    interface Layout<R> {
        void build(IRecipeLayoutBuilder builder, R recipe);
    }

    /**
     * The same constant is used for the category, its recipes and its catalysts, so all three
     * registrations meet under one key.
     */
    static final RecipeType<Pounding> POUNDING = RecipeType.create("melrodex", "mochitsuki", Pounding.class);
    static final RecipeType<Steaming> STEAMING = RecipeType.create("melrodex", "steaming", Steaming.class);
    static final RecipeType<Grilling> GRILLING = RecipeType.create("melrodex", "grilling", Grilling.class);

    @Override
    public Identifier getPluginUid() {
        return MelroDex.id("jei");
    }

    @Override
    public void registerCategories(final IRecipeCategoryRegistration registration) {
        final IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // Arguments after the icon supplier are width, height and arrow x; slots sit at y 6 so
        // they line up with the arrow drawn at y 7.
        registration.addRecipeCategories(
                new Category<>(POUNDING, "mochitsuki", gui, ModItems.USU, 140, 56, 48, (b, r) -> {
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 6).addItemStack(r.rice()).setStandardSlotBackground();
                    // The kine is shown in a crafting-station slot rather than as an input.
                    b.addSlot(RecipeIngredientRole.CRAFTING_STATION, 24, 6)
                            .addItemStack(new ItemStack(ModItems.KINE.get())).setStandardSlotBackground();
                    // addItemStacks makes JEI cycle one slot through the list, here the 2, 3 and 4
                    // mochi stacks; the slot at 114 shows the early result.
                    b.addSlot(RecipeIngredientRole.OUTPUT, 82, 6).addItemStacks(r.mochi())
                            .setOutputSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 114, 6).addItemStack(r.early())
                            .setStandardSlotBackground();
                }),
                new Category<>(STEAMING, "steaming", gui, ModItems.SEIRO, 140, 48, 48, (b, r) -> {
                    b.addSlot(RecipeIngredientRole.INPUT, 18, 6).addItemStacks(r.rice()).setStandardSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 86, 6).addItemStack(r.steamed()).setOutputSlotBackground();
                }),
                new Category<>(GRILLING, "grilling", gui, ModItems.SHICHIRIN, 140, 48, 30, (b, r) -> {
                    b.addSlot(RecipeIngredientRole.INPUT, 4, 6).addItemStack(r.raw()).setStandardSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 64, 6).addItemStack(r.grilled()).setOutputSlotBackground();
                    b.addSlot(RecipeIngredientRole.OUTPUT, 98, 6).addItemStack(r.burnt()).setStandardSlotBackground();
                })
        );
    }

    @Override
    public void registerRecipes(final IRecipeRegistration registration) {
        // One fixed pounding recipe: steamed mochigome gives tsukitate mochi, shown as three
        // alternative stack counts, or hangoroshi.
        registration.addRecipes(POUNDING, List.of(new Pounding(
                new ItemStack(ModItems.STEAMED_MOCHIGOME.get()),
                List.of(
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 2),
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 3),
                        new ItemStack(ModItems.TSUKITATE_MOCHI.get(), 4)),
                new ItemStack(ModItems.HANGOROSHI.get()))));

        final List<ItemStack> rice = new ArrayList<>();
        // Steaming inputs are read from the steamable-rice tag at registration time; getTagOrEmpty
        // yields nothing for an unbound tag instead of failing.
        for (final Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(ModTags.Items.STEAMABLE_RICE)) {
            rice.add(new ItemStack(holder));
        }
        // Keeps the steaming input slot from being empty: Farmer's Delight rice is used, or wheat
        // seeds when that item is absent.
        if (rice.isEmpty()) {
            rice.add(new ItemStack(FarmersDelight.rice()));
        }
        registration.addRecipes(STEAMING,
                List.of(new Steaming(rice, new ItemStack(ModItems.STEAMED_MOCHIGOME.get()))));

        registration.addRecipes(GRILLING, List.of(
                new Grilling(new ItemStack(ModItems.KIRI_MOCHI.get()), new ItemStack(ModItems.YAKI_MOCHI.get()),
                        new ItemStack(ModItems.KOGE_MOCHI.get())),
                new Grilling(new ItemStack(ModItems.KAGAMI_KAKERA.get()),
                        new ItemStack(ModItems.YAKI_KAGAMI_MOCHI.get()),
                        new ItemStack(ModItems.KOGE_MOCHI.get()))));

        for (final var item : INFO) {
            // The info key comes from the registry path. For example, kine gives
            // jei.melrodex.info.kine, so every INFO entry needs that translation.
            registration.addItemStackInfo(new ItemStack(item.get()),
                    Component.translatable("jei.melrodex.info." + item.getId().getPath()));
        }
    }

    @Override
    public void registerRecipeCatalysts(final IRecipeCatalystRegistration registration) {
        // Both usu and kine are catalysts for pounding, matching the two items the pounding layout
        // shows.
        registration.addRecipeCatalysts(POUNDING, ModItems.USU.get(), ModItems.KINE.get());
        registration.addRecipeCatalysts(STEAMING, ModItems.SEIRO.get());
        registration.addRecipeCatalysts(GRILLING, ModItems.SHICHIRIN.get());
    }

    /** JEIで説明文を表示するアイテム。 */
    private static final List<DeferredItem<? extends Item>> INFO = List.of(
            ModItems.KOZUCHI, ModItems.DARUMA_OTOSHI, ModItems.WISH_DARUMA, ModItems.CHABUDAI, ModItems.FUKUWARAI,
            ModItems.FUKUWARAI_FACE, ModItems.KINE, ModItems.USU, ModItems.SEIRO, ModItems.SHICHIRIN,
            ModItems.STEAMED_MOCHIGOME, ModItems.HANGOROSHI, ModItems.JUBAKO, ModItems.IWAI_BASHI,
            ModItems.EBI, ModItems.MADAI, ModItems.FISH_ROE, ModItems.KADOMATSU, ModItems.SHIMEKAZARI,
            ModItems.SANBO, ModItems.MIKAN, ModItems.KAGAMI_KAKERA, ModItems.YAKI_KAGAMI_MOCHI,
            ModItems.HAGOITA, ModItems.HANE, ModItems.OMIKUJI_BOX, ModItems.MUSUBI_RACK,
            ModItems.TEMPLE_BELL, ModItems.KOTATSU, ModItems.TAKARABUNE,
            ModItems.BUCKWHEAT, ModItems.SOBA_DOUGH, ModItems.KAKE_SOBA, ModItems.TOSHIKOSHI_SOBA,
            ModItems.MOCHI_USAGI_SPAWN_EGG, ModItems.KITE_KOTOBUKI, ModItems.KITE_YAKKO, ModItems.DONDO_YAKI,
            ModItems.MOCHI_POLE, ModItems.DONDO_ASH,
            ModItems.FUDE, ModItems.SHISHIGASHIRA, ModItems.OHINERI, ModItems.KOMA);

    /**
     * Generic category built entirely from constructor arguments; the icon and arrow drawables are
     * created once and reused for every recipe drawn.
     */
    static final class Category<R> implements IRecipeCategory<R> {
        private final RecipeType<R> type;
        private final String id;
        private final IDrawable icon;
        private final IDrawable arrow;
        private final int width;
        private final int height;
        private final int arrowX;
        private final Layout<R> layout;

        /**
         * icon.get() runs here, so the item behind the supplier must already be registered when
         * registerCategories calls this.
         */
        Category(final RecipeType<R> type, final String id, final IGuiHelper gui,
                 final Supplier<? extends ItemLike> icon, final int width, final int height,
                 final int arrowX, final Layout<R> layout) {
            this.type = type;
            this.id = id;
            this.icon = gui.createDrawableItemLike(icon.get());
            this.arrow = gui.getRecipeArrow();
            this.width = width;
            this.height = height;
            this.arrowX = arrowX;
            this.layout = layout;
        }

        @Override
        public RecipeType<R> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            // For example, id steaming gives jei.melrodex.category.steaming.
            return Component.translatable("jei.melrodex.category." + id);
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public void setRecipe(final IRecipeLayoutBuilder builder, final R recipe, final IFocusGroup focuses) {
            // The focus group is not consulted, so every recipe of a type gets the same slots
            // whatever the user looked up.
            layout.build(builder, recipe);
        }

        @Override
        public void draw(final R recipe, final IRecipeSlotsView slots, final GuiGraphicsExtractor graphics,
                         final double mouseX, final double mouseY) {
            arrow.draw(graphics, arrowX, 7);
            // The note under key jei.melrodex.category.<id>.note is wrapped to width - 4; with a
            // 9-pixel line height, two lines in a 48-high category start at 48 - 2 - 2 * 10 = 26
            // and sit at 26 and 36.
            final Font font = Minecraft.getInstance().font;
            // 注記を下端に揃えて描く
            int y = height - 2 - font
                    .split(Component.translatable("jei.melrodex.category." + id + ".note"), width - 4).size()
                    * (font.lineHeight + 1);
            // The note is split again with the same width, so the line count used for the starting
            // y matches the lines drawn.
            for (final var line : font.split(
                    Component.translatable("jei.melrodex.category." + id + ".note"), width - 4)) {
                GuiText.text(graphics, font, line, 2, y, 0xFF5A4A3A, false);
                y += font.lineHeight + 1;
            }
        }
    }
}
