/*
 * Sets the mod up at startup: init loads every registry holder class so its entries get declared,
 * then subscribes the common and Engi event classes to the game bus and registers the config spec
 * as COMMON. Also holds the mod id, the shared logger and a helper that makes identifiers in the
 * mod's namespace.
 */
package com.melrodex;

import com.mojang.logging.LogUtils;
import com.melrodex.event.CommonEvents;
import com.melrodex.event.EngiEvents;
import com.melrodex.platform.Platform;
import com.melrodex.platform.bus.EventBus;
import com.melrodex.platform.config.ModConfig;
import com.melrodex.registry.ModBlockEntities;
import com.melrodex.registry.ModBlocks;
import com.melrodex.registry.ModCreativeTabs;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModMenus;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModRecipes;
import com.melrodex.registry.ModSounds;

import net.minecraft.resources.Identifier;

import org.slf4j.Logger;

public final class MelroDex {

    public static final String MODID = "melrodex";
    public static final Logger LOGGER = LogUtils.getLogger();

    private MelroDex() {}

    /** Forces class-loading of every registry, subscribes the event classes and registers the config. */
    public static void init() {
        // The getNamespace result is thrown away; reading each static holder field only forces
        // that class to load, which runs the static initializers that declare its entries.
        ModBlocks.BLOCKS.getNamespace();
        ModItems.ITEMS.getNamespace();
        ModDataComponents.COMPONENTS.getNamespace();
        ModBlockEntities.BLOCK_ENTITIES.getNamespace();
        ModEntities.ENTITIES.getNamespace();
        ModEffects.EFFECTS.getNamespace();
        ModMenus.MENUS.getNamespace();
        ModSounds.SOUNDS.getNamespace();
        ModRecipes.SERIALIZERS.getNamespace();
        ModParticles.PARTICLES.getNamespace();
        ModCreativeTabs.TABS.getNamespace();

        EventBus.GAME.register(CommonEvents.class);
        EventBus.GAME.register(EngiEvents.class);

        // Reading Config.SPEC here also loads Config, which runs its builder chain, so every value
        // exists before the spec is handed to the platform.
        Platform.get().registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }

    /**
     * Builds an identifier in this mod's namespace, e.g. id("seiro") gives melrodex:seiro.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MODID, path);
    }
}
