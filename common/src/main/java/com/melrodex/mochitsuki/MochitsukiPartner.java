package com.melrodex.mochitsuki;

import com.melrodex.block.entity.UsuBlockEntity;

import net.minecraft.core.BlockPos;

/** A non-player partner (the mochi rabbit) that turns the rice at a usu. */
public interface MochitsukiPartner {

    /** Whether this partner is still working the usu at {@code usuPos}. */
    boolean isPartnerOf(BlockPos usuPos);

    /** The pestle came down on the partner. */
    void onBonked(UsuBlockEntity usu);
}
