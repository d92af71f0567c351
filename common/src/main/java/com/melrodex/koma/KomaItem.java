/*
 * An item that is wound up by holding use and, on release, either twirled (held under TAP ticks)
 * or launched with a charge that reaches 1 at FULL_WIND ticks. A stack can also carry a spin
 * component: use then tosses it again and useOn sets it down on a block's top face, each handing
 * KomaEntity a single spin-free copy and shrinking the held stack by one, only on the server.
 * inventoryTick strips the spin once the stack leaves the hands or stops standing. The paint
 * component drives the recipe output and the tooltip.
 */
package com.melrodex.koma;

import com.melrodex.network.PopPayload;
import com.melrodex.platform.extensions.IReequipItem;
import com.melrodex.platform.extensions.UseAnims;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModSounds;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.SwingAnimation;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/** The Koma. Hold to wind up and release to launch it; a short tap twirls it instead. A spinning
 *  stack can be tossed again or set down on a block. */
public class KomaItem extends Item implements IReequipItem {

    /** Ticks of wind-up for a full charge. */
    public static final int FULL_WIND = 20;
    /** Releases shorter than this twirl instead of launching. */
    public static final int TAP = 5;

    public KomaItem(Properties properties) {
        super(properties);
    }

    /** The look a stack carries. */
    public static KomaPaint paint(ItemStack stack) {
        // Stacks without the paint component read as KomaPaint.DEFAULT, so callers always get a
        // paint.
        return stack.getOrDefault(ModDataComponents.KOMA.get(), KomaPaint.DEFAULT);
    }

    /** 0 → 1 charge as the player winds this stack up, else 0. */
    public static float wind(LivingEntity entity, ItemStack stack, float partialTick) {
        // Compares by identity, so only the exact stack being used charges; an equal stack in the
        // other hand reads 0. Example: 10 ticks plus 0.5 partial gives 10.5 / 20 = 0.525; anything
        // past 20 ticks clamps to 1.
        if (!entity.isUsingItem() || entity.getUseItem() != stack) return 0f;
        float used = entity.getTicksUsingItem() + partialTick;
        return Math.min(1f, used / (float) FULL_WIND);
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // A duration long enough that use never ends on its own; onUseTick and releaseUsing
        // recover elapsed ticks as this value minus remaining.
        return 72000;
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return UseAnims.CUSTOM;
    }

    /** The spin this stack carries, or null at rest. */
    @Nullable
    public static KomaSpin spin(ItemStack stack) {
        return stack.get(ModDataComponents.KOMA_SPIN.get());
    }

    /** A single copy of the stack without its spin component. */
    private static ItemStack still(ItemStack stack) {
        // The copy keeps every other component, such as paint, so the thrown or placed top looks
        // the same minus its spin.
        ItemStack top = stack.copyWithCount(1);
        top.remove(ModDataComponents.KOMA_SPIN.get());
        return top;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        KomaSpin spin = spin(stack);
        // A stack that is still spinning is tossed out again, keeping its current spin.
        if (spin != null) {
            // Only the server spawns the entity and shrinks the stack; the client still reports
            // SUCCESS without touching the stack.
            if (level instanceof ServerLevel server) {
                // The speed handed on is the spin's value at the current game time, not a fresh
                // one.
                KomaEntity.toss(server, player, still(stack), spin.omegaAt(level.getGameTime()));
                stack.shrink(1);
            }
            return InteractionResult.SUCCESS;
        }
        // A stack at rest starts the wind-up instead; the throw itself happens in releaseUsing.
        player.startUsingItem(hand);
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        ItemStack stack = context.getItemInHand();
        KomaSpin spin = spin(stack);
        // Only a spinning stack clicked on a top face is placed; every other case passes the click
        // on.
        if (spin == null || context.getClickedFace() != Direction.UP) {
            return InteractionResult.PASS;
        }
        // Set the spinning top down on the clicked top face; a collision box taller than the
        // outline makes it perch on top.
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState block = level.getBlockState(pos);
        VoxelShape collision = block.getCollisionShape(level, pos);
        VoxelShape outline = block.getShape(level, pos);
        // A block with no outline has no surface to stand on, so placement is refused.
        if (outline.isEmpty()) return InteractionResult.PASS;
        double outlineTop = outline.max(Direction.Axis.Y);
        // A post is a block whose collision reaches more than 0.01 above its outline, as with a
        // fence (outline top 1.0, collision top 1.5).
        boolean post = !collision.isEmpty() && collision.max(Direction.Axis.Y) > outlineTop + 0.01;
        Vec3 click = context.getClickLocation();
        // The spot keeps the click's x and z, clamped 0.05 inside the block's edges, and sits at
        // the outline's top height.
        Vec3 at = new Vec3(Mth.clamp(click.x, pos.getX() + 0.05, pos.getX() + 0.95),
                pos.getY() + outlineTop,
                Mth.clamp(click.z, pos.getZ() + 0.05, pos.getZ() + 0.95));
        if (level instanceof ServerLevel server) {
            // The room check is skipped on a post; elsewhere a blocked spot fails and the stack is
            // left untouched.
            boolean room = level.noCollision(ModEntities.KOMA.get().getDimensions().makeBoundingBox(at));
            if (!post && !room) {
                return InteractionResult.FAIL;
            }
            KomaEntity top = KomaEntity.spinning(server, at, still(stack),
                    spin.omegaAt(level.getGameTime()), 0.03f);
            if (context.getPlayer() != null) top.owner = context.getPlayer().getUUID();
            // perchY is set only for posts, to the spawn height on the outline top.
            if (post) top.perchY = top.getY();
            level.playSound(null, top.getX(), top.getY(), top.getZ(),
                    ModSounds.KOMA_LAND.get(), SoundSource.PLAYERS, 0.6f, 1.3f);
            // The stack shrinks only after the entity is spawned and the sound played.
            stack.shrink(1);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        KomaSpin spin = spin(stack);
        if (spin == null || level.isClientSide() || !(entity instanceof LivingEntity holder)) {
            return;
        }
        // Hands are compared by identity. A held stack whose spin still stands keeps its
        // component; otherwise the component is removed, and a held one also gets feedback below.
        boolean held = holder.getMainHandItem() == stack || holder.getOffhandItem() == stack;
        // Held and still standing: keep spinning.
        if (held && spin.standing(level.getGameTime())) return;
        // Not held, or spun out: the spin stops.
        stack.remove(ModDataComponents.KOMA_SPIN.get());
        // Only a top that spins out in hand rattles and shows the pop text 0.6 blocks ahead of the
        // eyes; a stack that simply left the hands stops silently.
        if (held) {
            level.playSound(null, holder.getX(), holder.getEyeY() - 0.4, holder.getZ(),
                    ModSounds.KOMA_RATTLE.get(), SoundSource.PLAYERS, 0.6f, 0.8f);
            PopPayload.send(level,
                    holder.getEyePosition().add(holder.getLookAngle().scale(0.6)),
                    "message.melrodex.koma.pop_poro", 0xFFFFFF, 0.7f);
        }
    }

    @Override
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        // The re-equip bob plays only on a slot change or a different item, so component changes
        // such as losing the spin don't restart it.
        return slotChanged || !newStack.is(oldStack.getItem());
    }

    @Override
    public void onUseTick(Level level, LivingEntity entity, ItemStack stack, int remaining) {
        // Wind-up clicks during the charge; the pitch climbs with the charge.
        int used = getUseDuration(stack, entity) - remaining;
        // A click sounds every 4 ticks at used = 2, 6, 10, 14 and 18, five in all, then stops. The
        // pitch is 0.8 + 0.6 × used / 20: 0.86 on the first and 1.34 on the last; 0.6f makes the
        // division float.
        if (!level.isClientSide() && used <= FULL_WIND && used % 4 == 2) {
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    ModSounds.KOMA_WIND.get(), SoundSource.PLAYERS, 0.45f,
                    0.8f + 0.6f * used / FULL_WIND);
        }
    }

    @Override
    public boolean releaseUsing(ItemStack stack, Level level, LivingEntity entity, int remaining) {
        // Clients and non-player users return false without throwing anything.
        if (!(level instanceof ServerLevel server) || !(entity instanceof Player player)) {
            return false;
        }
        int used = getUseDuration(stack, entity) - remaining;
        player.swing(player.getUsedItemHand(), SwingAnimation.DEFAULT, true);
        // Example: a release after 3 ticks twirls; after 10 ticks it launches at 10 / 20 = 0.5
        // charge; after 40 ticks the charge caps at 1.
        if (used < TAP) {
            KomaEntity.twirl(server, player, stack);
        } else {
            KomaEntity.launch(server, player, stack, Math.min(1f, used / (float) FULL_WIND));
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        // The stat is awarded and one item consumed for both twirl and launch.
        stack.consume(1, player);
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> tooltip, TooltipFlag flag) {
        KomaPaint paint = paint(stack);
        MutableComponent colours = Component.empty();
        // Lists the three paint colours in order, joined by the separator; a colour that matches
        // no dye (dyeOf gives null) is shown as a square tinted with that raw colour.
        int[] cs = {paint.c1(), paint.c2(), paint.c3()};
        for (int i = 0; i < cs.length; i++) {
            if (i > 0) {
                colours.append(Component.translatable("tooltip.melrodex.koma.separator"));
            }
            DyeColor dye = KomaPaint.dyeOf(cs[i]);
            Component name = dye == null
                    ? Component.literal("■")
                    : Component.translatable("koma.melrodex.color." + dye.getName());
            colours.append(name.copy().withColor(readable(cs[i])));
        }
        // The pattern line carries the colour names; the iron and spinning lines appear only when
        // those apply, and the three hint lines always follow.
        tooltip.accept(Component.translatable(
                "tooltip.melrodex.koma.pattern." + paint.pattern().getSerializedName())
                .withStyle(ChatFormatting.GRAY).append(colours));
        if (paint.iron()) {
            tooltip.accept(Component.translatable("tooltip.melrodex.koma.iron")
                    .withStyle(ChatFormatting.DARK_AQUA));
        }
        if (spin(stack) != null) {
            tooltip.accept(Component.translatable("tooltip.melrodex.koma.spinning")
                    .withStyle(ChatFormatting.AQUA));
        }
        tooltip.accept(Component.translatable("tooltip.melrodex.koma.throw")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.accept(Component.translatable("tooltip.melrodex.koma.snap")
                .withStyle(ChatFormatting.DARK_GRAY));
        tooltip.accept(Component.translatable("tooltip.melrodex.koma.tricks")
                .withStyle(ChatFormatting.DARK_GRAY));
    }

    /** Lightens dark colours so their names stay legible on the tooltip background. */
    private static int readable(int rgb) {
        // Brightness uses weights 0.3, 0.59 and 0.11; at 70 or above the colour is kept. Example:
        // black 0x000000 scores 0 and becomes (112, 98, 100); 0x000080 scores about 14 and becomes
        // (112, 98, 228).
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        if (r * 0.3 + g * 0.59 + b * 0.11 >= 70) return rgb;
        return Math.min(255, r + 112) << 16 | Math.min(255, g + 98) << 8 | Math.min(255, b + 100);
    }
}
