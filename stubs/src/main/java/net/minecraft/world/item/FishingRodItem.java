// Stand-in for Minecraft's FishingRodItem: written from this mod's calls, not the real class.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.level.Level;

/** Casts a hook; used again, reels it in (a catch costs the rod a durability point). */
public class FishingRodItem extends Item {
    public FishingRodItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack rod = player.getItemInHand(hand);
        if (player.fishing != null) {
            if (!level.isClientSide()) rod.hurtAndBreak(player.fishing.retrieve(rod), player,
                    hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
        } else if (level instanceof ServerLevel server) {
            // Luck and lure are always 0, unlike Minecraft, which reads them from the rod's
            // enchantments. No sounds or game events are emitted on casting or reeling in.
            server.addFreshEntity(new FishingHook(player, server, 0, 0));
        }
        return InteractionResult.SUCCESS;
    }
}
