// Stand-in for Minecraft's ItemParticleOption: written from this mod's calls, not the real class.
package net.minecraft.core.particles;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** Item crumbs of one item. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStackTemplate item;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStackTemplate item) {
        this.type = type;
        this.item = item;
    }
    public ItemParticleOption(ParticleType<ItemParticleOption> type, Item item) {
        this(type, ItemStackTemplate.fromNonEmptyStack(new ItemStack(item)));
    }

    public ItemStackTemplate getItem() { return item; }
    @Override public ParticleType<ItemParticleOption> getType() { return type; }
}
