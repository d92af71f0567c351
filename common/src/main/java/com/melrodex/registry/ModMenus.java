/*
 * Registers the jubako menu type in MENUS under the id jubako. Its construction is left to the
 * platform layer, which receives JubakoMenu::fromNetwork as the factory.
 */
package com.melrodex.registry;

import com.melrodex.menu.JubakoMenu;
import com.melrodex.platform.Platform;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;

/**
 * Menu types under the "melrodex" namespace.
 */
public final class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(
            Registries.MENU, "melrodex");

    public static final DeferredHolder<MenuType<?>, MenuType<JubakoMenu>> JUBAKO =
            MENUS.register("jubako", () -> Platform.get().createMenuType(JubakoMenu::fromNetwork));

    private ModMenus() {
    }
}
