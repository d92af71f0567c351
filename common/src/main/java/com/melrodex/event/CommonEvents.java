/*
 * Connects platform events from the cross-loader bus to the mod's feature classes. Each static
 * handler checks side, hand, held item, slot or effect, and then either hands the work to a
 * feature or changes the event's values in place. Post-phase server and level ticks drive the
 * per-tick logic of NewYearManager, Hanetsuki, Shishimai, BladeWalk and Audience. ServerStopped
 * clears the static state of Shishimai, Koma, BladeWalk and Audience so it does not carry into the
 * next server. Interaction handlers that act cancel with a SUCCESS result on both sides, which
 * stops the target's or item's default behaviour for that click.
 */
package com.melrodex.event;

import com.melrodex.advancement.ModAdvancements;
import com.melrodex.daruma.DarumaOtoshiBlock;
import com.melrodex.daruma.Wishes;
import com.melrodex.dondo.Dondo;
import com.melrodex.dream.Hatsuyume;
import com.melrodex.entity.MochiUsagiEntity;
import com.melrodex.fukuwarai.Audience;
import com.melrodex.fukuwarai.ChabudaiSeatEntity;
import com.melrodex.fx.Fx;
import com.melrodex.hanetsuki.Hanetsuki;
import com.melrodex.koma.BladeWalk;
import com.melrodex.koma.Koma;
import com.melrodex.kotatsu.CatKotatsuGoal;
import com.melrodex.kotatsu.Kotatsu;
import com.melrodex.kotatsu.KotatsuSeatEntity;
import com.melrodex.newyear.NewYearCommand;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.newyear.Toshikoshi;
import com.melrodex.omikuji.Omikuji;
import com.melrodex.platform.bus.SubscribeEvent;
import com.melrodex.platform.event.AdvancementEvent;
import com.melrodex.platform.event.EntityJoinLevelEvent;
import com.melrodex.platform.event.LevelTickEvent;
import com.melrodex.platform.event.LivingConversionEvent;
import com.melrodex.platform.event.LivingDeathEvent;
import com.melrodex.platform.event.LivingEntityUseItemEvent;
import com.melrodex.platform.event.LivingEquipmentChangeEvent;
import com.melrodex.platform.event.LivingFallEvent;
import com.melrodex.platform.event.MobEffectEvent;
import com.melrodex.platform.event.MobSpawnEvent;
import com.melrodex.platform.event.PlayerEvent;
import com.melrodex.platform.event.PlayerInteractEvent;
import com.melrodex.platform.event.PlayerTickEvent;
import com.melrodex.platform.event.PlayerWakeUpEvent;
import com.melrodex.platform.event.RegisterCommandsEvent;
import com.melrodex.platform.event.ServerStoppedEvent;
import com.melrodex.platform.event.ServerTickEvent;
import com.melrodex.registry.ModEffects;
import com.melrodex.registry.ModItems;
import com.melrodex.shishimai.Shishimai;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.animal.feline.Cat;
import net.minecraft.world.entity.animal.rabbit.Rabbit;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Gameplay reactions on the cross-loader event bus.
 */
public final class CommonEvents {

    /**
     * Holds only static handlers and is never instantiated.
     */
    private CommonEvents() {
    }

    /** Villager, hagoita and mochi rabbit interactions. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // A player wearing the shishimai head who clicks a villager with an empty main hand gets
        // the click consumed, so the villager's own interaction does not run.
        if (event.getHand() == InteractionHand.MAIN_HAND && event.getItemStack().isEmpty()
                && event.getTarget() instanceof AbstractVillager && Shishimai.wears(event.getEntity())) {
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Hanetsuki: a hagoita invites the villager to a match
        if (event.getTarget() instanceof AbstractVillager villager
                && event.getItemStack().is(ModItems.HAGOITA.get())) {
            // Only the server starts the match. The client still cancels below, so both sides
            // agree the click was used.
            if (event.getLevel() instanceof ServerLevel level) {
                Hanetsuki.invite(level, villager, event.getEntity());
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
            return;
        }
        // Adult rabbits can be befriended with tsukitate mochi
        if (event.getTarget() instanceof Rabbit rabbit && !rabbit.isBaby()) {
            Player player = event.getEntity();
            ItemStack stack = event.getItemStack();
            // Any other item returns without cancelling, so the normal rabbit interaction still
            // happens. Baby rabbits skip this whole branch.
            if (!stack.is(ModItems.TSUKITATE_MOCHI.get())) {
                return; // 他の手持ちには触らない
            }
            // The mochi is used up only when befriending succeeds on the server and the player is
            // not in instant-build (creative) mode. A failed attempt still cancels the click.
            if (!event.getLevel().isClientSide() && MochiUsagiEntity.befriend(rabbit, player)) {
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // NewYearManager ticks only in the overworld, while Hanetsuki ticks in every server level.
        if (event.getLevel() instanceof ServerLevel level) {
            if (level.dimension() == Level.OVERWORLD) {
                NewYearManager.tick(level);
            }
            Hanetsuki.tick(level);
        }
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // Both features send their current state to a player who has just begun tracking the
        // target entity.
        if (event.getEntity() instanceof ServerPlayer viewer) {
            Hanetsuki.onStartTracking(event.getTarget(), viewer);
            Shishimai.onStartTracking(event.getTarget(), viewer);
        }
    }

    @SubscribeEvent
    public static void onConverted(LivingConversionEvent.Post event) {
        // Conversion is handled only on the server, with the original entity and the converted
        // outcome.
        if (!event.getEntity().level().isClientSide()) {
            Shishimai.onConverted(event.getEntity(), event.getOutcome());
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // Runs once per server tick after the tick has finished, in a fixed order: Shishimai, then
        // BladeWalk, then Audience.
        Shishimai.tick(event.getServer());
        BladeWalk.tick(event.getServer());
        Audience.tick(event.getServer());
    }

    /** Right-click with the main hand starts a blade walk when possible. */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // canStart is checked on both sides and off-hand clicks are ignored. The server starts the
        // walk, and the client only plays the effect. Cancelling stops the held item's normal use.
        if (event.getHand() == InteractionHand.MAIN_HAND
                && BladeWalk.canStart(event.getEntity())) {
            if (event.getEntity() instanceof ServerPlayer player) {
                BladeWalk.start(player);
            } else if (event.getLevel().isClientSide()) {
                Fx.bladeWalk.run();
            }
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onAdvancement(AdvancementEvent.AdvancementEarnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Wishes.onAdvancement(player, event.getAdvancement());
        }
    }

    /** Left-clicking a daruma otoshi with the kozuchi doesn't start breaking it. */
    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        // Cancelling the left click keeps the kozuchi from building up break progress on the
        // daruma block.
        if (event.getItemStack().is(ModItems.KOZUCHI.get())
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof DarumaOtoshiBlock) {
            event.setCanceled(true);
        }
    }

    /** Clears per-server state. */
    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        Shishimai.clear();
        Koma.clear();
        BladeWalk.clear();
        Audience.clear();
    }

    /** Putting on the shishigashira shows a message and grants the advancement. */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // The message and advancement fire only when the head slot changes to a shishigashira from
        // something else, so swapping one shishigashira for another does not trigger them again.
        if (event.getSlot() == EquipmentSlot.HEAD && event.getEntity() instanceof ServerPlayer player) {
            if (event.getTo().is(ModItems.SHISHIGASHIRA.get())
                    && !event.getFrom().is(ModItems.SHISHIGASHIRA.get())) {
                player.sendOverlayMessage(Component.translatable(
                        "message.melrodex.shishimai.worn").withStyle(ChatFormatting.GOLD));
                ModAdvancements.grant(player, "shishimai");
            }
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // The player is passed as both target and viewer, so Hanetsuki sends its state to the
            // joining player as if the player had started tracking itself.
            Hanetsuki.onStartTracking(player, player);
        }
    }

    /** Hostile mobs don't spawn naturally or on patrol inside warded areas. */
    @SubscribeEvent
    public static void onSpawnCheck(MobSpawnEvent.PositionCheck event) {
        // Only natural, chunk-generation and patrol spawns are filtered. Other reasons, such as
        // spawners or commands, pass through untouched.
        EntitySpawnReason type = event.getSpawnType();
        if (type != EntitySpawnReason.NATURAL
                && type != EntitySpawnReason.CHUNK_GENERATION
                && type != EntitySpawnReason.PATROL) {
            return;
        }
        if (!(event.getEntity() instanceof Enemy)) {
            return; // 敵対的なモブだけを止める
        }
        ServerLevel level = event.getLevel().getLevel();
        // BlockPos.containing floors the spawn coordinates, so a spawn at x = -0.3 is checked at
        // block x = -1.
        if (NewYearManager.isWarded(
                level, BlockPos.containing(event.getX(), event.getY(), event.getZ()))) {
            event.setResult(MobSpawnEvent.PositionCheck.Result.FAIL);
        }
    }

    @SubscribeEvent
    public static void onFinishEating(LivingEntityUseItemEvent.Finish event) {
        // Only finished items that carry a food component count. Each of the three features
        // receives the same eaten stack, in this order.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getItem().has(DataComponents.FOOD)) {
            Omikuji.onEaten(player, event.getItem());
            Kotatsu.onEaten(player, event.getItem());
            Toshikoshi.onEaten(player, event.getItem());
        }
    }

    /** 炬燵の眠りを保ち、起きたら幕を引く。 */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Kotatsu.holdSleeper runs on both sides while the player sleeps. afterWake runs on the
        // server on every tick the player is awake, not only on the tick of waking.
        if (event.getEntity().isSleeping()) {
            Kotatsu.holdSleeper(event.getEntity());
        } else if (event.getEntity() instanceof ServerPlayer player) {
            Kotatsu.afterWake(player);
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            Hatsuyume.tick(player);
            // every 5 seconds
            if (player.tickCount % 100 == 0) {
                // tickCount belongs to each player, so refreshes for different players fall on
                // different server ticks.
                Dondo.refresh(player);
                Koma.refreshBoon(player);
            }
        }
    }

    /**
     * 無病息災（ムビョウ）が立っている間、風邪・空腹・毒は受け付けない。
     * 他の効き目には触れない。
     */
    @SubscribeEvent
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        // Only new applications are blocked while Mubyo is active. Kaze, hunger or poison already
        // on the entity is left alone.
        if (!event.getEntity().hasEffect(ModEffects.MUBYO)) {
            return;
        }
        Holder<MobEffect> effect = event.getEffectInstance().getEffect();
        if (effect.is(ModEffects.KAZE)
                || effect.is(MobEffects.HUNGER)
                || effect.is(MobEffects.POISON)) {
            // Any effect other than these three falls through with the result unchanged.
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /** A hatsuyume may save the player from death. */
    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // The death is cancelled only when Hatsuyume reports that it saved the player from this
        // damage source.
        if (event.getEntity() instanceof ServerPlayer player
                && Hatsuyume.saveFromDeath(player, event.getSource())) {
            event.setCanceled(true);
        }
    }

    /** Taka halves fall damage. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        if (event.getEntity().hasEffect(ModEffects.TAKA)) {
            // The multiplier is scaled rather than replaced, so it combines with other changes:
            // 1.0 becomes 0.5, and 0.8 becomes 0.4.
            event.setDamageMultiplier(event.getDamageMultiplier() * 0.5f);
        }
    }

    /** Nasu speeds up mining by a quarter. */
    @SubscribeEvent
    public static void onBreakSpeed(PlayerEvent.BreakSpeed event) {
        if (event.getEntity().hasEffect(ModEffects.NASU)) {
            // Scales whatever speed earlier handlers left, for example 4.0 becomes 5.0.
            event.setNewSpeed(event.getNewSpeed() * 1.25f);
        }
    }

    /** Players leaving get off kotatsu and chabudai seats. */
    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Only the kotatsu and chabudai seats are dismounted. Any other vehicle stays.
        if (event.getEntity().getVehicle() instanceof KotatsuSeatEntity
                || event.getEntity().getVehicle() instanceof ChabudaiSeatEntity) {
            event.getEntity().stopRiding();
        }
        // BladeWalk drops its entry for this player by UUID whether or not the player was riding.
        BladeWalk.forget(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onWakeUp(PlayerWakeUpEvent event) {
        // Hatsuyume handles the wake before Kotatsu does.
        Hatsuyume.onWake(event.getEntity());
        Kotatsu.onWake(event.getEntity());
    }

    /** Cats get a goal that leads them to kotatsu. */
    @SubscribeEvent
    public static void onJoinLevel(EntityJoinLevelEvent event) {
        if (!event.getLevel().isClientSide()
                && event.getEntity() instanceof Cat cat) {
            // Added on the server only, with goal priority 3, each time a cat joins a level.
            cat.goalSelector.addGoal(3, new CatKotatsuGoal(cat));
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Passes the command dispatcher to NewYearCommand so it can register the mod's command.
        NewYearCommand.register(event.getDispatcher());
    }
}
