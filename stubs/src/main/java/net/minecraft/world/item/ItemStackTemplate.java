// Stand-in for Minecraft's ItemStackTemplate: written from this mod's calls, not the real class.
package net.minecraft.world.item;

/** An immutable description of a non-empty stack (e.g. for item particles). */
public final class ItemStackTemplate {
    private final ItemStack stack;

    private ItemStackTemplate(ItemStack stack) {
        this.stack = stack;
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("empty stack");
        return new ItemStackTemplate(stack.copy());
    }

    public boolean is(Item item) {
        return stack.is(item);
    }

    public ItemStack create() {
        return stack.copy();
    }
}
