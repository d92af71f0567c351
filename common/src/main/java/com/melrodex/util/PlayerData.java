/*
 * Returns the "PlayerPersisted" compound inside the player's platform persistent data, creating it
 * if absent. On every call, the listed keys that still sit at the root are moved into it, and data
 * already present takes precedence.
 */
package com.melrodex.util;

import com.melrodex.platform.Platform;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/**
 * プレイヤーの永続データ（"PlayerPersisted"タグ）を取得するヘルパー。
 */
public final class PlayerData {
    private PlayerData() {
    }

    /** プレイヤーの永続NBTコンテナを返す（無ければ作る）。 */
    public static CompoundTag of(Player player) {
        CompoundTag root = Platform.get().getPersistentData(player);
        // getCompound yields an empty result when the key is missing or does not hold a compound.
        // In either case a fresh compound is put in its place.
        if (root.getCompound("PlayerPersisted").isEmpty()) {
            root.put("PlayerPersisted", new CompoundTag());
        }
        CompoundTag data = root.getCompoundOrEmpty("PlayerPersisted");

        // ルート直下に残っている各キーを PlayerPersisted へ引き上げる
        // （すでに値があるキーは上書きせず、ルート側を消す）。
        for (String key : MOVED) {
            // If both places hold a key, the PlayerPersisted value is kept and the root copy is
            // still removed. After the first call, the loop finds nothing left at the root.
            if (root.contains(key)) {
                if (!data.contains(key)) {
                    data.put(key, root.get(key));
                }
                root.remove(key);
            }
        }
        return data;
    }

    /** 過去の版でルート直下に保存され、以降 PlayerPersisted に置く永続データキー。 */
    private static final String[] MOVED = {
            "melrodex_mubyo",
            "melrodex_hatsuyume",
            "melrodex_kite_wish_day",
            "melrodex:omikuji_day",
            "melrodex:omikuji_lucky",
            "melrodex:omikuji_lucky_eaten",
    };
}
