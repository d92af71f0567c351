package com.melrodex.daruma;

import com.melrodex.MelroDex;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.kakizome.FudeItem;
import com.melrodex.network.Net;
import com.melrodex.network.PopPayload;
import com.melrodex.network.WishListPayload;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModParticles;
import com.melrodex.registry.ModSounds;
import com.melrodex.util.PlayerData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/// The daruma wish ledger — a hand-picked list of advancements plus "Anything new", ticked off
/// per advancement as they come true.
public final class Wishes {
    /// Wish for any advancement not yet done.
    public static final Identifier ANY = MelroDex.id("anything_new");

    /// Advancements offered as wishes, in the order they are offered.
    private static final java.util.List<String> CURATED = java.util.List.of(
            "minecraft:story/mine_diamond",
            "melrodex:gokujo",
            "minecraft:story/enter_the_nether",
            "melrodex:daikichi",
            "minecraft:story/enchant_item",
            "melrodex:toshigami",
            "minecraft:story/cure_zombie_villager",
            "melrodex:ichifuji",
            "minecraft:adventure/trade",
            "melrodex:shobu",
            "minecraft:husbandry/tame_an_animal",
            "melrodex:okuri",
            "minecraft:nether/find_fortress",
            "melrodex:hawatari",
            "minecraft:nether/obtain_blaze_rod",
            "melrodex:joya",
            "minecraft:story/follow_ender_eye",
            "minecraft:story/enter_the_end",
            "minecraft:end/kill_dragon",
            "minecraft:adventure/hero_of_the_village",
            "minecraft:adventure/totem_of_undying",
            "minecraft:nether/create_beacon",
            "minecraft:end/elytra",
            "minecraft:story/shiny_gear",
            "minecraft:husbandry/breed_an_animal",
            "minecraft:adventure/sniper_duel");

    public record Choice(Identifier id, net.minecraft.world.item.ItemStack icon,
                         net.minecraft.network.chat.Component title, net.minecraft.network.chat.Component description) {}

    /**
     * The wish list holds at most this many curated entries plus "Anything new", so at most 12 in
     * all.
     */
    public static final int SHOWN = 11; // curated choices offered before "Anything new"

    /// Wishes the player may pick from: still-locked curated advancements (from the top of the
    /// list), then "Anything new".
    public static List<Choice> choices(ServerPlayer player) {
        List<Choice> list = new ArrayList<>();
        for (String s : CURATED) {
            // Done advancements are skipped without counting, so later curated entries move up as
            // earlier ones are completed.
            if (list.size() >= SHOWN) break;
            Identifier id = Identifier.tryParse(s);
            // An id that doesn't parse or names no loaded advancement gives a null holder, and
            // neither check below adds it.
            var holder = id == null ? null : player.level().getServer().getAdvancements().get(id);
            // an advancement without a display has nothing to show in the list
            if (holder != null && holder.value().display().isEmpty()) continue;
            if (holder != null && !player.getAdvancements().getOrStartProgress(holder).isDone()) {
                // Never empty here, because display-less holders were skipped above.
                var d = holder.value().display().get();
                list.add(new Choice(id, d.icon().create(), d.title(), d.description()));
            }
        }
        // "Anything new" is always on offer
        list.add(new Choice(ANY, new net.minecraft.world.item.ItemStack(ModItems.WISH_DARUMA.get()),
                net.minecraft.network.chat.Component.translatable("wish.melrodex.anything_new"),
                net.minecraft.network.chat.Component.translatable("wish.melrodex.anything_new.desc")));
        return list;
    }

    /// Count of done advancements, excluding our own ritual steps (so Anything-new can't tick itself).
    public static int doneCount(ServerPlayer player) {
        int n = 0;
        for (var holder : player.level().getServer().getAdvancements().getAllAdvancements()) {
            // The ritual's own advancements are left out, so granting gankake in pick or kaigen
            // before the payout check never moves this count.
            if (holder.value().display().isEmpty() || ownStep(holder.id())) continue;
            if (player.getAdvancements().getOrStartProgress(holder).isDone()) n++;
        }
        return n;
    }

    private static boolean ownStep(Identifier id) {
        return id.equals(MelroDex.id("gankake"))
                || id.equals(MelroDex.id("kaigen"))
                || id.equals(MelroDex.id("daruma_kuyo"));
    }

    private Wishes() {}
    public static boolean cameTrue(ServerPlayer player, DarumaWish wish) {
        // "Anything new" needs a count strictly above the baseline taken at pick. For example,
        // baseline 5 and now 6 is true, but 5 is not.
        if (wish.wish().equals(ANY)) return doneCount(player) > wish.baseline();
        var holder = player.level().getServer().getAdvancements().get(wish.wish());
        // A named wish was still locked when it was picked, so being done now means it was done
        // after the wish.
        return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
    }

    /// Right-click with the brush: a blank daruma opens the wish list, a wished one gets its
    /// second eye once the owner's wish came true.
    public static void brush(ServerPlayer player, WishDarumaBlockEntity be) {
        var state = be.getBlockState();
        int eyes = state.getValue(WishDarumaBlock.EYES);
        DarumaWish wish = be.wish();
        // only the owner may paint the second eye
        if (eyes == 0) {
            // The list is only a suggestion, and pick checks the returned id against a fresh
            // choices list.
            Net.toPlayer(player, new WishListPayload(be.getBlockPos(), choices(player)));
        } else if (eyes == 1 && wish != null && !wish.owner().equals(player.getUUID())) {
            // Anyone may wish on a blank daruma, but after that only the recorded owner gets past
            // this branch.
            player.sendOverlayMessage(Component.translatable("message.melrodex.daruma.not_yours", wish.ownerName()));
        } else if (eyes == 1 && wish != null && cameTrue(player, wish)) {
            kaigen(player, be, wish);
        } else if (eyes == 1) {
            // the wish hasn't come true yet
            player.sendOverlayMessage(Component.translatable("message.melrodex.daruma.not_yet",
                    wish == null ? Component.literal("?") : wish.title()));
        } else {
            player.sendOverlayMessage(Component.translatable("message.melrodex.daruma.done"));
        }
    }

    /// Shows whose wish this daruma holds and whether it came true, or that it is still blank.
    public static void status(ServerPlayer player, WishDarumaBlockEntity be) {
        int eyes = be.getBlockState().getValue(WishDarumaBlock.EYES);
        DarumaWish wish = be.wish();
        // A daruma with eyes but no stored wish is reported as blank.
        var line = eyes == 0 || wish == null
                ? Component.translatable("message.melrodex.daruma.blank")
                : Component.translatable(eyes == 2
                        ? "message.melrodex.daruma.status_done"
                        : "message.melrodex.daruma.status", wish.ownerName(), wish.title());
        player.sendOverlayMessage(line);
    }

    /// Whether the player holds a brush in either hand.
    private static boolean holdsBrush(ServerPlayer player) {
        return player.getMainHandItem().getItem() instanceof FudeItem
                || player.getOffhandItem().getItem() instanceof FudeItem;
    }

    /// Writes the chosen wish onto a blank daruma and paints its first eye.
    public static void pick(ServerPlayer player, BlockPos pos, Identifier id) {
        ServerLevel level = player.level();
        // The target position comes from the client, so reach (with 1.0 block of slack) and build
        // permission are checked again here.
        if (!player.isWithinBlockInteractionRange(pos, 1.0) || !level.mayInteract(player, pos)) return;
        if (!(level.getBlockEntity(pos) instanceof WishDarumaBlockEntity be)
                || !holdsBrush(player)) return;
        BlockState state = be.getBlockState();
        // Only a blank daruma takes a wish. A repeated or late packet for a painted one does
        // nothing.
        if (state.getValue(WishDarumaBlock.EYES) != 0) return;
        // trust nothing from the GUI: only a wish that is still on offer is accepted
        Choice chosen = choices(player).stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
        if (chosen == null) return;

        // Granting this before the baseline is taken is harmless, because doneCount ignores own
        // steps.
        ModAdvancements.grant(player, "gankake");

        DarumaWish wish = new DarumaWish(player.getUUID(), player.getGameProfile().name(), id,
                chosen.title(),
                id.equals(ANY) ? doneCount(player) : 0);
        // Flag 3 both notifies neighbours and sends the change to clients.
        level.setBlock(pos, state.setValue(WishDarumaBlock.EYES, 1), 3);
        be.setWish(wish);
        be.paint(1);

        level.playSound(null, pos, ModSounds.FUDE_STROKE.get(), SoundSource.BLOCKS, 1f, 1f);
        Vec3 at = Vec3.atBottomCenterOf(pos).add(0, 1.15, 0);
        PopPayload.send(level, at, "message.melrodex.daruma.pop_gan", 0xFFFFFF, 0.8f);
        player.sendSystemMessage(Component.translatable("message.melrodex.daruma.wished", chosen.title())
                .withStyle(ChatFormatting.GOLD));
        // remember the wish as open for this player
        List<String> active = active(player);
        // Each wish id is kept once, so two darumas with the same wish share one open entry.
        if (!active.contains(id.toString())) active.add(id.toString());
        saveActive(player, active);
    }

    /// Paints the second eye of a daruma whose wish came true and pays out the reward.
    private static void kaigen(ServerPlayer player, WishDarumaBlockEntity be, DarumaWish wish) {
        ServerLevel level = player.level();
        BlockPos pos = be.getBlockPos();
        // Two eyes is final, and later brushing only shows the done message.
        level.setBlock(pos, be.getBlockState().setValue(WishDarumaBlock.EYES, 2), 3);
        be.paint(2);

        Vec3 eye = Vec3.atBottomCenterOf(pos).add(0, 0.8, 0);
        level.playSound(null, pos, ModSounds.FUDE_STROKE.get(), SoundSource.BLOCKS, 1f, 0.9f);
        level.playSound(null, pos, ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.BLOCKS, 1f, 1.1f);
        level.playSound(null, pos, ModSounds.HAYASHI_DON.get(), SoundSource.BLOCKS, 0.9f, 1f);
        level.sendParticles(ModParticles.GOLD_SPARKLE.get(), eye.x, eye.y, eye.z, 40, 0.45, 0.5, 0.45, 0.05);
        PopPayload.send(level, eye.add(0, 0.6, 0), "message.melrodex.daruma.pop_kaigen", 0xFFD54A, 1.2f);
        // title and subtitle on screen
        player.connection.send(new ClientboundSetTitlesAnimationPacket(8, 50, 18));
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.translatable("title.melrodex.kaigen").withStyle(ChatFormatting.GOLD)));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.translatable("title.melrodex.kaigen.sub", wish.title())));

        // the wish is no longer open
        ModAdvancements.grant(player, "kaigen");
        List<String> active = active(player);
        active.remove(wish.wish().toString());
        saveActive(player, active);

        // This runs after the kaigen grant. Since own steps are excluded from doneCount, that
        // grant can't make "Anything new" pay.
        if (firstTimeGranted(player, wish)) {
            ExperienceOrb.award(level, eye, 60);
            // 24000 ticks is 20 minutes of Luck I, with no particles but with the icon shown.
            player.addEffect(new MobEffectInstance(MobEffects.LUCK, 24000, 0, true, false, true));
            player.sendSystemMessage(Component.translatable("message.melrodex.daruma.granted", wish.title())
                    .withStyle(ChatFormatting.GOLD));
        } else {
            // the reward for this wish was already paid once
            player.sendSystemMessage(Component.translatable("message.melrodex.daruma.granted_again"));
        }
    }

    /// Records the prize; true exactly once per wish.
    private static boolean firstTimeGranted(ServerPlayer player, DarumaWish wish) {
        CompoundTag d = data(player);
        // "Anything new" stores the done count at its last payout: it pays again only once
        // more advancements are done
        if (wish.wish().equals(ANY)) {
            int now = doneCount(player);
            // The count is per player, not per daruma. A second "Anything new" daruma pays only
            // once the count passes the last payout. For example, banked 7 and now 9 pays and
            // stores 9, while now 7 pays nothing.
            int banked = d.getIntOr("AnyCount", 0);
            if (now <= banked) return false;
            d.putInt("AnyCount", now);
            return true;
        }
        // Named wishes pay once per advancement id for this player, whichever daruma carried them.
        ListTag granted = d.getListOrEmpty("Granted");
        String id = wish.wish().toString();
        for (int i = 0; i < granted.size(); i++) {
            if (granted.getStringOr(i, "").equals(id)) return false;
        }
        granted.add(net.minecraft.nbt.StringTag.valueOf(id));
        // The list is stored back so the entry persists even when "Granted" was absent before.
        d.put("Granted", granted);
        return true;
    }

    /// Called when the player completes an advancement: ticks off matching open wishes.
    public static void onAdvancement(ServerPlayer player, AdvancementHolder holder) {
        // Display-less advancements never count as wishes coming true, which matches doneCount.
        if (holder.value().display().isEmpty()) return;
        List<String> active = active(player);
        // cannot `else if`: the same advancement may fulfil both its own wish and "Anything new"
        int hits = 0;
        String id = holder.id().toString();
        if (active.remove(id)) hits++;
        // The ritual's own advancements never tick off "Anything new", keeping this in line with
        // doneCount.
        if (!ownStep(holder.id()) && active.remove(ANY.toString())) hits++;
        // Nothing was open for this advancement, so there is nothing to save or announce.
        if (hits == 0) return;
        saveActive(player, active);
        // There is one message per wish fulfilled, so up to two.
        for (int i = 0; i < hits; i++) {
            player.sendSystemMessage(Component.translatable("message.melrodex.daruma.came_true",
                    holder.value().display().get().title()).withStyle(ChatFormatting.GOLD));
        }
        player.level().playSound(null, player.blockPosition(), ModSounds.TOSHIGAMI_CHIME.get(), SoundSource.PLAYERS, 0.8f, 1.25f);
    }

    /// A wish daruma offered for kuyō: drops the owner's open wish.
    public static void offered(@Nullable ServerPlayer player, net.minecraft.world.item.ItemStack stack) {
        // Without a player, or for any other item, nothing is granted or dropped.
        if (player == null || !stack.is(ModItems.WISH_DARUMA.get())) return;
        ModAdvancements.grant(player, "daruma_kuyo");
        DarumaWish wish = stack.get(ModDataComponents.DARUMA_WISH.get());
        // Only the offering player's own wish is dropped. Offering someone else's daruma leaves
        // their wish open.
        if (wish != null && wish.owner().equals(player.getUUID())) {
            List<String> active = active(player);
            // Player data is rewritten only when an entry was actually removed.
            if (active.remove(wish.wish().toString())) saveActive(player, active);
        }
        player.sendOverlayMessage(Component.translatable("message.melrodex.daruma.kuyo"));
    }

    private static CompoundTag data(ServerPlayer player) {
        CompoundTag d = PlayerData.of(player);
        // The mod's sub-compound is created on first use so callers have one to read and write.
        if (!d.contains("melrodex:daruma")) d.put("melrodex:daruma", new CompoundTag());
        return d.getCompoundOrEmpty("melrodex:daruma");
    }

    private static List<String> active(ServerPlayer player) {
        ListTag l = data(player).getListOrEmpty("Wishes");
        List<String> out = new ArrayList<>();
        // A non-string entry reads as an empty string.
        for (int i = 0; i < l.size(); i++) out.add(l.getStringOr(i, ""));
        return out;
    }

    private static void saveActive(ServerPlayer player, List<String> active) {
        // The whole list is replaced on every save, keeping the caller's order.
        ListTag l = new ListTag();
        for (String s : active) l.add(net.minecraft.nbt.StringTag.valueOf(s));
        data(player).put("Wishes", l);
    }
}
