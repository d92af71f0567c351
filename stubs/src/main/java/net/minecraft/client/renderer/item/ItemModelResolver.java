// Stand-in for Minecraft's ItemModelResolver: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Lays out an item through its item model. Items bound to a model here use it; any other item
 * gets one plain layer.
 */
public class ItemModelResolver {
    private static final ItemModel PLAIN = (output, stack, resolver, context, level, owner, seed) -> {
        output.appendModelIdentityElement(stack.getItem());
        output.newLayer();
    };
    private final Map<Item, ItemModel> models = new HashMap<>();

    public void bind(Item item, ItemModel model) {
        models.put(item, model);
    }

    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable LivingEntity owner, int seed) {
        output.clear();
        if (stack.isEmpty()) return;
        output.displayContext = displayContext;
        output.leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        // Models come only from bind here; Minecraft reads the model id from the stack's item
        // model component.
        models.getOrDefault(stack.getItem(), PLAIN).update(output, stack, this, displayContext,
                level instanceof ClientLevel client ? client : null, owner, seed);
    }
}
