// Stand-in for JEI's plugin host: calls a plugin's registration methods with plain registrations that keep what the
// plugin registers. Written for this host, not taken from JEI.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Runs a plugin's category, recipe and catalyst registration, in that order, into one fresh host
 * and keeps it in PLUGINS by uid, so a later plugin with the same uid replaces the earlier one.
 * Unlike JEI, whose drawables draw, the gui helper's drawables draw nothing and only report a
 * size: an item's is 16 by 16, whatever the item.
 */
public final class JeiHost implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration, IJeiHelpers,
        IGuiHelper {
    /** Every plugin run, by its uid. */
    public static final Map<Identifier, JeiHost> PLUGINS = new LinkedHashMap<>();

    public final List<IRecipeCategory<?>> categories = new ArrayList<>();
    public final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    public final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();
    public final Map<ItemStack, List<Component>> info = new LinkedHashMap<>();

    private JeiHost() {}

    static void run(Object plugin) {
        IModPlugin modPlugin = (IModPlugin) plugin;
        JeiHost host = new JeiHost();
        modPlugin.registerCategories(host);
        modPlugin.registerRecipes(host);
        modPlugin.registerRecipeCatalysts(host);
        PLUGINS.put(modPlugin.getPluginUid(), host);
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... added) {
        categories.addAll(List.of(added));
    }

    @Override
    public <T> void addRecipes(RecipeType<T> type, List<T> added) {
        recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
    }

    @Override
    public void addItemStackInfo(ItemStack stack, Component... description) {
        info.put(stack, List.of(description));
    }

    @Override
    public void addRecipeCatalysts(RecipeType<?> type, ItemLike... added) {
        catalysts.computeIfAbsent(type, t -> new ArrayList<>()).addAll(List.of(added));
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike item) {
        return drawable(16, 16);
    }

    @Override
    public IDrawable getRecipeArrow() {
        return drawable(24, 17);
    }

    /** A drawable of that size that draws nothing. */
    private static IDrawable drawable(int width, int height) {
        return new IDrawable() {
            @Override
            public int getWidth() {
                return width;
            }

            @Override
            public int getHeight() {
                return height;
            }

            @Override
            public void draw(GuiGraphicsExtractor graphics, int xOffset, int yOffset) {
            }
        };
    }
}
