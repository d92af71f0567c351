/*
 * Bundles what a tooltip build needs: the constructor stores the stack, an optional player, the
 * tooltip line list, the flags and the context, and each getter returns its field unchanged. The
 * list is kept by reference, not copied, so lines added or removed through getToolTip change the
 * very list the event's creator passed in.
 */
package com.melrodex.platform.event;

import com.melrodex.platform.bus.Event;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Event carrying the tooltip lines of an item stack, exposed through
 * {@link #getToolTip()}.
 */
public class ItemTooltipEvent extends Event {
    private final ItemStack itemStack;
    /**
     * May be null, and getEntity returns it as is, so callers must check before use.
     */
    @Nullable private final Player player;
    private final List<Component> toolTip;
    private final TooltipFlag flags;
    private final Item.TooltipContext context;

    public ItemTooltipEvent(ItemStack itemStack, @Nullable Player player, List<Component> toolTip,
                            TooltipFlag flags, Item.TooltipContext context) {
        this.itemStack = itemStack;
        this.player = player;
        this.toolTip = toolTip;
        this.flags = flags;
        this.context = context;
    }

    public ItemStack getItemStack() { return itemStack; }

    @Nullable public Player getEntity() { return player; }

    public List<Component> getToolTip() { return toolTip; }

    public TooltipFlag getFlags() { return flags; }

    public Item.TooltipContext getContext() { return context; }
}
