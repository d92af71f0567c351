/*
 * Turns an osechi dish into status effects. affectConsumer passes the dish's Engi to applyEngi at
 * the default three-minute duration and level zero. feast handles a whole player meal in one pass:
 * food, the stack's consume effects, an Engi effect scaled by the combo set, combo extras, sound,
 * game event and advancement trigger. applyEngi is static so feast can reuse it with its own
 * multipliers. The tooltip reads the same Engi to show the effect, the base duration and the tier.
 */
package com.melrodex.item;

import com.melrodex.compat.fd.ConsumableItem;
import com.melrodex.osechi.Combo;
import com.melrodex.osechi.Engi;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.consume_effects.ConsumeEffect;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

/**
 * おせちの一品。食べるとその料理の縁起（エンギ）の効果を受ける。
 */
public class OsechiDishItem extends ConsumableItem {

    /** 既定のエンギ効果持続（tick）。= 3 分。 */
    public static final int BASE_DURATION = 20 * 180;

    /**
     * Decides which effect applyEngi gives and which translation keys appendHoverText builds.
     */
    private final Engi engi;

    public OsechiDishItem(Item.Properties properties, Engi engi) {
        // The false flag goes to ConsumableItem; SobaItem passes true here instead.
        super(properties, false);
        this.engi = engi;
    }

    public Engi engi() {
        return engi;
    }

    /** 食べたときにエンギ効果を与える。 */
    @Override
    public void affectConsumer(ItemStack stack, Level level, LivingEntity consumer) {
        // Multiplier 1.0 and amplifier 0 give the plain BASE_DURATION effect at level I, with no
        // combo bonus.
        applyEngi(consumer, engi, 1.0F, 0);
    }

    /** エンギ効果を持続倍率・段階付きで与える。 */
    public static void applyEngi(LivingEntity consumer, Engi engi, float durationMul, int amplifier) {
        // Rounded to whole ticks: 1.0 gives 3600, the doubled-duration combo gives 7200.
        int duration = Math.round(BASE_DURATION * durationMul);
        if (engi == Engi.MEDETAI) {
            // 「めでたい」は有益な効果の持続を ×1.5＋10 秒（上限 20 分）に延ばし、幸運も与える。
            List<MobEffectInstance> active = new ArrayList<>(consumer.getActiveEffects());
            for (MobEffectInstance e : active) {
                // Harmful, neutral and infinite effects are left as they are; each other effect is
                // replaced by a longer copy that keeps its amplifier and display flags.
                if (e.getEffect().value().getCategory() == MobEffectCategory.BENEFICIAL
                        && !e.isInfiniteDuration()) {
                    // Example: 1200 ticks left becomes 1800 + 200 = 2000; from 15867 ticks upward
                    // the result is the 24000 cap, and an effect already longer than that ends at
                    // 24000.
                    int extended = Math.min(24_000, (int) (e.getDuration() * 1.5F) + 200);
                    consumer.addEffect(new MobEffectInstance(e.getEffect(), extended, e.getAmplifier(),
                            e.isAmbient(), e.isVisible(), e.showIcon()));
                }
            }
            // Luck lasts a third of the scaled duration (1200 ticks, or 2400 with the doubled
            // duration); the return means engi.effect() is never read for this Engi.
            consumer.addEffect(new MobEffectInstance(MobEffects.LUCK, duration / 3, amplifier, true, false, true));
            return;
        }
        Holder<MobEffect> mobEffect = engi.effect();
        // An Engi without an effect holder gives nothing on this path.
        if (mobEffect != null) {
            // Ambient, without particles, with the icon shown.
            consumer.addEffect(new MobEffectInstance(mobEffect, duration, amplifier, true, false, true));
        }
    }

    /** おせちを食べる。満腹度・料理の消費効果・エンギ効果・組み合わせ（Combo）の追加効果を与え、
     *  食べる音・ゲームイベント・進捗トリガーを出す。
     *  コンボ: 祝い肴=持続2倍、五色=エンギのレベル+1、寿=再生5秒、三段=満腹度回復2tick。 */
    public static void feast(Player player, ItemStack stack, Set<Combo> combos) {
        Level level = player.level();
        // 料理の満腹度
        FoodProperties food = stack.get(DataComponents.FOOD);
        // Hunger and saturation are added on both sides; stacks without a food component skip
        // this.
        if (food != null) player.getFoodData().eat(food);
        // 料理の消費効果（サーバー側のみ）
        Consumable consumable = stack.get(DataComponents.CONSUMABLE);
        // Consume effects run only on the server, so they are not applied twice.
        if (consumable != null && !level.isClientSide()) {
            for (ConsumeEffect consumeEffect : consumable.onConsumeEffects()) {
                consumeEffect.apply(level, stack, player);
            }
        }
        // コンボによる強化
        float durationMul = combos.contains(Combo.IWAI_ZAKANA) ? 2.0F : 1.0F;
        // Example: combos containing IWAI_ZAKANA and GOSHIKI give a 7200-tick effect at level II.
        int amplifier = combos.contains(Combo.GOSHIKI) ? 1 : 0;
        // エンギ効果
        if (stack.getItem() instanceof OsechiDishItem ods) {
            applyEngi(player, ods.engi(), durationMul, amplifier);
        }
        // コンボ追加効果
        if (combos.contains(Combo.KOTOHOGI)) {
            // 100 ticks of Regeneration I.
            player.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 20 * 5, 0, true, false, true));
        }
        if (combos.contains(Combo.SANDAN)) {
            // Saturation for two ticks, the two-tick fill the method comment lists for SANDAN.
            player.addEffect(new MobEffectInstance(MobEffects.SATURATION, 2, 0));
        }
        // 食べる音
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.GENERIC_EAT, SoundSource.PLAYERS,
                0.6F, 1.1F + level.getRandom().nextFloat() * 0.2F);
        // The game event and the advancement trigger follow the sound, and the trigger fires only
        // for a server player.
        player.gameEvent(GameEvent.EAT);
        if (player instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.CONSUME_ITEM.trigger(serverPlayer, stack);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, TooltipDisplay display,
            Consumer<Component> out, TooltipFlag flag) {
        // First line: the Engi name in its own colour inside a grey label.
        out.accept(Component.translatable("tooltip.melrodex.engi",
                Component.translatable(engi.key()).withStyle(engi.color)).withStyle(ChatFormatting.GRAY));
        // 意味説明（何に効くか）
        out.accept(Component.translatable(engi.key() + ".desc").withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        // 食べたときの効果。効果を持たない「めでたい」は専用の説明を出す
        Holder<MobEffect> effect = engi.effect();
        // A null effect selects the dedicated text; otherwise the effect name is followed by
        // BASE_DURATION at 20 ticks per second, so combo multipliers never show here.
        Component head = effect != null
                ? Component.translatable(effect.value().getDescriptionId())
                        .append(" (" + StringUtil.formatTickDuration(BASE_DURATION, 20F) + ")")
                : Component.translatable("tooltip.melrodex.medetai_effect");
        out.accept(Component.translatable("tooltip.melrodex.when_eaten", head).withStyle(ChatFormatting.BLUE));
        // 格
        String tierKey = switch (engi.tier) {
            case 0 -> "tooltip.melrodex.tier.0";
            case 1 -> "tooltip.melrodex.tier.1";
            default -> "tooltip.melrodex.tier.2";
        };
        out.accept(Component.translatable(tierKey).withStyle(ChatFormatting.DARK_GRAY));
    }
}
