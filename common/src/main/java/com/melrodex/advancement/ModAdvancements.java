package com.melrodex.advancement;

import com.melrodex.MelroDex;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Ids of every advancement the mod ships, and a helper to grant one. */
public final class ModAdvancements {
    /**
     * Each id is an advancement path in the mod's namespace. grant looks it up through
     * MelroDex.id, so the string must match an advancement the server has loaded, or the
     * grant does nothing.
     */
    public static final String GOKUJO = "gokujo";
    public static final String PUKU = "puku";
    public static final String SANDANJU = "sandanju";
    public static final String KAGAMI_MOCHI = "kagami_mochi";
    public static final String TOSHIGAMI = "toshigami";
    public static final String JOYA = "joya";
    public static final String DAIKICHI = "daikichi";
    public static final String YAKUOTOSHI = "yakuotoshi";
    public static final String RALLY = "rally";
    public static final String KOTATSU = "kotatsu";
    public static final String NEKO = "neko";
    public static final String KAZE = "kaze";
    public static final String KANPI = "kanpi";
    public static final String HATSUYUME = "hatsuyume";
    public static final String ICHIFUJI = "ichifuji";
    public static final String TOSHIKOSHI = "toshikoshi";
    public static final String TAKOAGE = "takoage";
    public static final String FRANKLIN = "franklin";
    public static final String DONDO = "dondo";
    public static final String OKURI = "okuri";
    public static final String MUBYO = "mubyo";
    public static final String KAKIZOME = "kakizome";
    public static final String TE_GA_AGARU = "te_ga_agaru";
    public static final String SHISHIMAI = "shishimai";
    public static final String ATAMA = "atama";
    public static final String YAKUBARAI = "yakubarai";
    public static final String OHINERI = "ohineri";
    public static final String KOMA = "koma";
    public static final String SUMU = "sumu";
    public static final String SHOBU = "shobu";
    public static final String TENORI = "tenori";
    public static final String HAWATARI = "hawatari";
    public static final String DARUMA_OTOSHI = "daruma_otoshi";
    public static final String DARUMA_KANPEKI = "daruma_kanpeki";
    public static final String GANKAKE = "gankake";
    public static final String KAIGEN = "kaigen";
    public static final String DARUMA_KUYO = "daruma_kuyo";
    public static final String FUKUWARAI = "fukuwarai";
    public static final String WARAU_KADO = "warau_kado";
    public static final String OTAFUKU_BIJIN = "otafuku_bijin";
    public static final String NOZOKI = "nozoki";

    private ModAdvancements() {}

    /** Grants {@code path} to {@code player}; a no-op if it is already done. */
    public static void grant(Player player, String path) {
        // Client-side players are ignored; advancements are looked up and awarded only through the
        // server player.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }
        AdvancementHolder holder = serverPlayer.level().getServer().getAdvancements().get(MelroDex.id(path));
        // An id with no loaded advancement is skipped instead of failing.
        if (holder != null) {
            // Only the criterion named "done" is awarded, so each advancement must define a
            // criterion with exactly that name to complete.
            serverPlayer.getAdvancements().award(holder, "done");
        }
    }
}
