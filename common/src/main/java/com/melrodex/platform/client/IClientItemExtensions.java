package com.melrodex.platform.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side item hooks. Every method defaults to vanilla behaviour: no custom renderer, no
 * hand transform, no arm pose. Items are bound to their extensions through {@link Registry}.
 */
public interface IClientItemExtensions {
    /** What an item without registered extensions falls back to. */
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };

    /** The renderer that draws this item by code; null for model rendering. */
    @Nullable
    default CustomItemRenderer getCustomRenderer() {
        return null;
    }

    /**
     * Positions the arm for {@code itemInHand}. Returns whether the transform was applied.
     */
    default boolean applyForgeHandTransform(PoseStack poseStack, LocalPlayer player, HumanoidArm arm,
                                            ItemStack itemInHand, float partialTick, float equipProcess, float swingProcess) {
        return false;
    }

    /** The pose of {@code hand} for {@code stack}; null for the vanilla pose calculation. */
    @Nullable
    default HumanoidModel.ArmPose getArmPose(LivingEntity livingEntity, InteractionHand hand, ItemStack stack) {
        return null;
    }

    /** The extensions registered for the stack's item, or {@link #DEFAULT}. */
    static IClientItemExtensions of(ItemStack stack) {
        return of(stack.getItem());
    }

    static IClientItemExtensions of(Item item) {
        // Lookup is by identity. An item never registered gets DEFAULT, whose hooks all keep
        // vanilla behaviour.
        return Registry.EXTENSIONS.getOrDefault(item, DEFAULT);
    }

    /**
     * Maps items to their extensions; an item never registered resolves to {@link #DEFAULT}.
     */
    final class Registry {
        /**
         * IdentityHashMap is unsynchronised, so registration has to finish before any thread reads
         * the map.
         */
        static final Map<Item, IClientItemExtensions> EXTENSIONS = new IdentityHashMap<>();

        private Registry() {
        }

        /**
         * A later registration for the same item replaces the earlier one. Passing no items does
         * nothing.
         */
        public static void register(IClientItemExtensions extensions, Item... items) {
            for (Item item : items) {
                EXTENSIONS.put(item, extensions);
            }
        }

        public static Map<Item, IClientItemExtensions> all() {
            // A read-only view, not a copy, so it reflects later registrations.
            return Collections.unmodifiableMap(EXTENSIONS);
        }
    }
}
