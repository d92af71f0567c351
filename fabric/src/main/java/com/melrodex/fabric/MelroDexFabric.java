package com.melrodex.fabric;

import com.melrodex.MelroDex;
import com.melrodex.platform.event.EntityAttributeCreationEvent;
import com.melrodex.registry.ModEntities;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;

/** Fabric mod entrypoint for New Year's Delight. */
public final class MelroDexFabric implements ModInitializer {

    @Override
    public void onInitialize() {
        // registerAll drains only the DeferredRegister entries that exist when it runs, so mod
        // init must come first.
        MelroDex.init();
        // Fills registries before attributes, networking and content setup, which may look up the
        // registered objects.
        FabricRegistration.registerAll();
        // Default entity attributes go to Fabric's attribute registry through the internal event.
        ModEntities.registerAttributes(new EntityAttributeCreationEvent(FabricDefaultAttributeRegistry::register));
        FabricNetworking.init();
        FabricEventBridge.init();
        FabricContent.init();
    }
}
