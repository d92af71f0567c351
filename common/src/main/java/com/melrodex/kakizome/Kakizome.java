/*
 * Server-side New Year calligraphy. receive takes a compressed ink bitmap from a player and checks
 * the brush, a 20-tick cooldown, non-blank ink and the size limit. Outside creative it then spends
 * one paper and one ink, and gives a sheet that records the data, author, year, zodiac index and
 * whether it was written on the kakizome day. canWrite runs the brush and material check without
 * spending anything. burn later sends a finished sheet up as a flight entity. The cooldown stamp
 * is kept in the player's persistent data under LAST_SHEET.
 */
package com.melrodex.kakizome;

import com.melrodex.Config;
import com.melrodex.advancement.ModAdvancements;
import com.melrodex.newyear.NewYearData;
import com.melrodex.newyear.NewYearManager;
import com.melrodex.platform.Platform;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModEntities;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.time.LocalDate;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Prediction;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** 書初め：筆で書いた紙を作り、焚き上げに送る。 */
public final class Kakizome {

    /** 最後に書いた時刻を残す永続データのキー。 */
    private static final String LAST_SHEET = "melrodex:kakizome_last";

    private Kakizome() {
    }

    /** 書初めの日（新年の翌日）か。 */
    public static boolean isKakizomeDay(ServerLevel level) {
        NewYearData ny = NewYearData.get(level);
        // No day can match before a new year has been recorded, whether yearCount is not positive
        // or the day is still the MIN_VALUE marker.
        if (ny.yearCount <= 0 || ny.lastNewYearDay == Long.MIN_VALUE) {
            return false;
        }
        // In real-calendar mode the system clock decides: true only on January 2 of the year
        // stored in lastRealYear.
        if (Config.NEW_YEAR_MODE.get() == Config.NewYearMode.REAL_CALENDAR) {
            LocalDate today = LocalDate.now();
            return today.getYear() == ny.lastRealYear
                    && today.getMonthValue() == 1 && today.getDayOfMonth() == 2;
        }
        // Otherwise the day is overworld clock ticks divided by 24000, floored; if the new year
        // fell on day 40, ticks 984000 to 1007999 count.
        long day = Math.floorDiv(level.getServer().overworld().getOverworldClockTime(), 24000L);
        return day == ny.lastNewYearDay + 1;
    }

    private static boolean holdsBrush(ServerPlayer player) {
        // Either hand counts.
        return player.getMainHandItem().getItem() instanceof FudeItem
                || player.getOffhandItem().getItem() instanceof FudeItem;
    }

    private static boolean isInk(ItemStack stack) {
        return stack.is(Items.INK_SAC) || stack.is(Items.DYE.black());
    }

    private static int find(Inventory inventory, Predicate<ItemStack> what) {
        // Walks every slot in container order and returns the index of the first match, or -1.
        for (int i = 0; i < inventory.getContainerSize(); i++) {
            if (what.test(inventory.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** 筆を持ち、紙と墨があるか（クリエイティブでは筆だけでよい）。 */
    public static boolean canWrite(Player player) {
        // Same brush test as holdsBrush, but it accepts any Player.
        if (!(player.getMainHandItem().getItem() instanceof FudeItem)
                && !(player.getOffhandItem().getItem() instanceof FudeItem)) {
            return false;
        }
        // Creative players need only the brush.
        if (player.getAbilities().instabuild) {
            return true;
        }
        return find(player.getInventory(), s -> s.is(Items.PAPER)) >= 0
                && find(player.getInventory(), Kakizome::isInk) >= 0;
    }

    /**
     * Each rejection returns before anything is spent, but the cooldown stamp is written before
     * decoding, so a blank or undecodable upload still starts the 20-tick wait.
     */
    public static void receive(ServerPlayer player, byte[] deflated) {
        if (!holdsBrush(player)) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.kakizome.no_brush")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        // 書き込みの間隔を 20 tick 空ける（時刻が巻き戻った場合は制限しない）
        long now = player.level().getGameTime();
        CompoundTag marks = Platform.get().getPersistentData(player);
        // Example: with a stamp of 1000, now 1015 is rejected, 1020 is accepted, and 900 is
        // accepted because now is below the stamp.
        if (marks.contains(LAST_SHEET) && now - marks.getLongOr(LAST_SHEET, 0L) < 20L
                && now >= marks.getLongOr(LAST_SHEET, 0L)) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.kakizome.too_fast")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        marks.putLong(LAST_SHEET, now);
        byte[] ink = Calligraphy.inflate(deflated);
        // A null from inflate ends the request with no message and nothing spent.
        if (ink == null) {
            return;
        }
        boolean any = false;
        // A single non-zero byte is enough to count as written.
        for (byte b : ink) {
            if (b != 0) {
                any = true;
                break;
            }
        }
        if (!any) {
            return; // 白紙は紙を傷めない
        }
        byte[] packed = Calligraphy.deflate(ink); // 再圧縮してサイズ上限を確かめる
        // Over MAX_DATA the player is told, and no paper or ink is taken.
        if (packed.length > Calligraphy.MAX_DATA) {
            player.sendOverlayMessage(Component.translatable("message.melrodex.kakizome.too_much")
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        Inventory inventory = player.getInventory();
        // Creative players spend nothing.
        if (!player.getAbilities().instabuild) {
            int paper = find(inventory, s -> s.is(Items.PAPER));
            int inkSlot = find(inventory, Kakizome::isInk);
            if (paper < 0 || inkSlot < 0) {
                player.sendOverlayMessage(Component.translatable("message.melrodex.kakizome.needs")
                        .withStyle(ChatFormatting.YELLOW));
                return;
            }
            // Both stacks shrink only after both slots are found, so a missing ingredient costs
            // nothing.
            inventory.getItem(paper).shrink(1);
            inventory.getItem(inkSlot).shrink(1);
        }
        ServerLevel level = player.level();
        NewYearData ny = NewYearData.get(level);
        // Negative year counts are stored as 0, and the zodiac index uses at least year 1.
        int year = Math.max(0, ny.yearCount);
        boolean first = isKakizomeDay(level); // 書初めの日に書いたか

        ItemStack sheet = new ItemStack(ModItems.KAKIZOME.get());
        sheet.set(ModDataComponents.CALLIGRAPHY.get(), new Calligraphy(packed,
                player.getGameProfile().name(), year, NewYearManager.etoIndex(Math.max(1, year)), first));
        // When the inventory cannot take the sheet, it is dropped at the player.
        if (!inventory.add(sheet)) {
            player.drop(sheet, false, Prediction.SERVER_ONLY);
        }
        level.playSound(null, player.blockPosition(), ModSounds.OMIKUJI_PAPER.get(),
                SoundSource.PLAYERS, 0.8F, 1.1F);
        ModAdvancements.grant(player, "kakizome");
        player.sendOverlayMessage(Component.translatable(first
                ? "message.melrodex.kakizome.first" : "message.melrodex.kakizome.done")
                .withStyle(first ? ChatFormatting.GOLD : ChatFormatting.WHITE));
    }

    /** 書初めを一枚、燃えながら昇る実体として送り出す。 */
    public static void burn(ServerLevel level, ItemStack sheet, Vec3 at, Vec3 pyreBase, float heat,
            @Nullable UUID burner) {
        Calligraphy c = sheet.get(ModDataComponents.CALLIGRAPHY.get());
        // Stacks without calligraphy data are ignored.
        if (c == null) {
            return;
        }
        KakizomeFlightEntity flight = ModEntities.KAKIZOME_FLIGHT.get().create(level, EntitySpawnReason.TRIGGERED);
        // create can return null; then nothing is spawned.
        if (flight == null) {
            return;
        }
        // The flight holds a one-item copy; pyreBase.y becomes the baseline for every height
        // check.
        flight.setup(sheet.copyWithCount(1), pyreBase.y, heat);
        flight.setBurner(burner);
        // Random yaw with no pitch.
        flight.snapTo(at.x, at.y, at.z, level.getRandom().nextFloat() * 360F, 0.0F);
        level.addFreshEntity(flight);
    }
}
