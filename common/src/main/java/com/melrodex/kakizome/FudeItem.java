/*
 * Opens a blank writing screen when the brush is used on the client; on the server the use only
 * reports success.
 */
package com.melrodex.kakizome;

import com.melrodex.fx.Fx;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * 筆。使うと白い半紙の書き初め画面が開く（紙と墨が足りなければ書き終わりで断られる）。
 * 願いだるまに目を入れるのもこの筆。
 */
public class FudeItem extends Item {

    public FudeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The writing screen is opened on the client only; null asks for a blank sheet.
        if (level.isClientSide()) {
            Fx.openKakizome(null);
        }
        // Returned on both sides, so the server also counts the use as a success.
        return InteractionResult.SUCCESS;
    }
}
