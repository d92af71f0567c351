// Stand-in for Minecraft's CreativeModeTab: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/** A creative inventory tab: title, icon and the items its generator lists. */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;
    private List<ItemStack> displayItems = List.of();

    protected CreativeModeTab(Builder builder) {
        this.displayName = builder.displayName;
        this.iconGenerator = builder.iconGenerator;
        this.displayItemsGenerator = builder.displayItemsGenerator;
    }

    public static Builder builder() {
        return new Builder();
    }

    public Component getDisplayName() {
        return displayName;
    }

    public ItemStack getIconItem() {
        // The generator runs on every call, unlike Minecraft, which builds the icon once and
        // caches it.
        return iconGenerator.get();
    }

    /** Runs the generator and keeps what it listed. */
    public void buildContents(ItemDisplayParameters parameters) {
        List<ItemStack> out = new ArrayList<>();
        displayItemsGenerator.accept(parameters, stack -> {
            // Empty stacks are dropped, and any count or a duplicate stack is accepted, unlike
            // Minecraft, which throws for a count other than one or for the same stack added
            // twice.
            if (!stack.isEmpty()) out.add(stack);
        });
        displayItems = Collections.unmodifiableList(out);
    }

    public List<ItemStack> getDisplayItems() {
        return displayItems;
    }

    /**
     * Only hasPermissions is carried here; Minecraft's version also holds the enabled feature
     * flags and a registry lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    public interface Output {
        void accept(ItemStack stack);

        default void accept(ItemLike item) {
            accept(new ItemStack(item));
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters parameters, Output output);
    }

    public static class Builder {
        Component displayName = Component.empty();
        Supplier<ItemStack> iconGenerator = () -> ItemStack.EMPTY;
        DisplayItemsGenerator displayItemsGenerator = (parameters, output) -> { };

        public Builder title(Component title) {
            this.displayName = title;
            return this;
        }

        public Builder icon(Supplier<ItemStack> icon) {
            this.iconGenerator = icon;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab build() {
            return new CreativeModeTab(this);
        }
    }
}
