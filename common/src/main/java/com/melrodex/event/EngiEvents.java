/*
 * Applies four blessing effects by adjusting platform events: twin offspring when breeding, extra
 * crop drops, multiplied experience gains and reduced damage from hostile mobs. Each handler reads
 * the effect's amplifier, which starts at 0 for level I, and grows a chance or factor linearly
 * from it. Each handler returns early and leaves the event unchanged when its effect is absent.
 */
package com.melrodex.event;

import com.melrodex.platform.bus.SubscribeEvent;
import com.melrodex.platform.event.BabyEntitySpawnEvent;
import com.melrodex.platform.event.BlockDropsEvent;
import com.melrodex.platform.event.LivingIncomingDamageEvent;
import com.melrodex.platform.event.PlayerXpEvent;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModParticles;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Effects of the engi (good luck) blessings.
 */
public final class EngiEvents {

    private EngiEvents() {
    }

    /** Prosperity: bred animals sometimes get a twin. */
    @SubscribeEvent
    public static void onBabySpawn(BabyEntitySpawnEvent event) {
        Player player = event.getCausedByPlayer();
        AgeableMob child = event.getChild();
        // The handler needs a causing player, a child, an Animal as parent A and an AgeableMob as
        // parent B.
        if (player == null || child == null
                || !(event.getParentA() instanceof Animal father)
                || !(event.getParentB() instanceof AgeableMob mother)) {
            return;
        }
        MobEffectInstance spell = player.getEffect(ModEffects.PROSPERITY);
        if (spell == null || !(father.level() instanceof ServerLevel level)) {
            return;
        }
        float chance = 0.35f + 0.15f * spell.getAmplifier(); // I=35% / II=50% / III=65%
        // nextFloat is in [0, 1). At amplifier 5 or higher the chance reaches 1.1, so a twin is
        // always attempted.
        if (level.getRandom().nextFloat() >= chance) {
            return;
        }
        AgeableMob twin = father.getBreedOffspring(level, mother); // 親 A の型どおり
        if (twin == null) {
            return;
        }
        // Forces the twin to start as a baby, whatever getBreedOffspring produced.
        twin.setBaby(true);
        // The twin appears at parent A's position, turned 40 degrees in yaw from it.
        twin.snapTo(father.getX(), father.getY(), father.getZ(), father.getYRot() + 40.0f, 0.0f);
        level.addFreshEntityWithPassengers(twin);
        level.sendParticles(ParticleTypes.HEART, father.getX(), father.getY() + 0.6,
                father.getZ(), 6, 0.4, 0.3, 0.4, 0.02);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), father.getX(), father.getY() + 0.5,
                father.getZ(), 10, 0.4, 0.3, 0.4, 0.04);
    }

    /** Harvest: fully grown crops broken by a player may drop extra items. */
    @SubscribeEvent
    public static void onBlockDrops(BlockDropsEvent event) {
        if (!(event.getBreaker() instanceof Player player)) {
            return; // 人が掘った時だけ
        }
        MobEffectInstance spell = player.getEffect(ModEffects.HARVEST);
        if (spell == null) {
            return;
        }
        BlockState state = event.getState();
        if (!(state.getBlock() instanceof CropBlock crop)) {
            return;
        }
        if (crop.getAge(state) < crop.getMaxAge()) {
            return; // 熟れた実だけ増やす
        }
        // Each drop stack rolls on its own and grows by one item rather than doubling. At III
        // (amplifier 2) the chance is 1.0, so every stack gains one.
        float chance = 0.5f + 0.25f * spell.getAmplifier(); // I=50% / II=75% / III=100%
        boolean any = false;
        for (ItemEntity drop : event.getDrops()) {
            if (event.getLevel().getRandom().nextFloat() < chance) {
                drop.getItem().grow(1);
                any = true;
            }
        }
        // Sparkles are shown only when at least one stack grew.
        if (!any) {
            return;
        }
        BlockPos pos = event.getPos();
        event.getLevel().sendParticles(ModParticles.GOLD_SPARKLE.get(),
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 5, 0.25, 0.2, 0.25, 0.02);
    }

    /** Wisdom: gained experience is multiplied. */
    @SubscribeEvent
    public static void onXpChange(PlayerXpEvent.XpChange event) {
        // Zero gains and losses pass through unchanged.
        if (event.getAmount() <= 0) {
            return;
        }
        MobEffectInstance spell = event.getEntity().getEffect(ModEffects.WISDOM);
        if (spell == null) {
            return;
        }
        float mul = 1.5f + 0.25f * spell.getAmplifier(); // I=1.5× / II=1.75× / III=2×
        // Adding 0.49 before rounding makes nearly every fractional result round up. For example,
        // 1 × 1.5 = 1.5 becomes round(1.99) = 2, and 3 × 1.5 = 4.5 becomes 5, while 2 × 1.5 = 3.0
        // stays round(3.49) = 3.
        event.setAmount(Math.round(event.getAmount() * mul + 0.49f)); // 1 の経験を切り捨てない
    }

    /** Warding: damage from hostile mobs is reduced, at most by 60%. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity target = event.getEntity();
        MobEffectInstance spell = target.getEffect(ModEffects.WARDING);
        // Damage whose source has no causing entity, or whose causer is not an Enemy, is
        // untouched.
        if (spell == null || !(event.getSource().getEntity() instanceof Enemy)) {
            return; // 敵対的なモブの攻撃だけ
        }
        // The cap only matters from amplifier 4 on, where 0.65 is cut to 0.6. At II, 10 damage
        // becomes 10 × 0.65 = 6.5.
        float reduction = Math.min(0.6f, 0.25f + 0.1f * spell.getAmplifier()); // I=25% / II=35% / III=45%
        event.setAmount(event.getAmount() * (1.0f - reduction));
    }

}
