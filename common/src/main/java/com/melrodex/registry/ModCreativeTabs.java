/*
 * Registers one creative tab, main, under melrodex, built by the Platform backend. Its title is
 * the translatable key itemGroup.melrodex, its icon supplier makes a fresh TSUKITATE_MOCHI stack
 * when asked, and displayItems feeds output each entry of ModItems.TAB_ORDER through get(), so tab
 * order follows that list.
 */
package com.melrodex.registry;

import com.melrodex.platform.Platform;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;

public final class ModCreativeTabs {
    /**
     * Must precede MAIN, whose initializer calls TABS.register.
     */
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "melrodex");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            TABS.register("main", () -> Platform.get().creativeTabBuilder()
                    .title(Component.translatable("itemGroup.melrodex"))
                    .icon(() -> new ItemStack(ModItems.TSUKITATE_MOCHI.get()))
                    .displayItems((params, output) -> ModItems.TAB_ORDER.forEach(item -> output.accept(item.get())))
                    .build());

    private ModCreativeTabs() {
    }
}
