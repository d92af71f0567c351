/*
 * Registers every custom payload with the platform registrar. This single static method first
 * binds the types the client sends to the server, each with its own handle method, and then the
 * types the server sends to clients. Each client-bound handler defers its work to the client
 * thread and calls into the client code for that feature.
 */
package com.melrodex.network;

import com.melrodex.client.ClientPayloadHandler;
import com.melrodex.client.dream.DreamOverlay;
import com.melrodex.client.fukuwarai.FukuMotes;
import com.melrodex.client.hanetsuki.HanetsukiClient;
import com.melrodex.client.newyear.NewYearClient;
import com.melrodex.client.screen.WishScreen;
import com.melrodex.client.shishimai.ShishimaiClient;
import com.melrodex.fx.Fx;
import com.melrodex.platform.network.PayloadRegistrar;

import net.minecraft.network.chat.Component;

public final class ModNetwork {
  private ModNetwork() {
  }

  /**
   * Each registration pairs a type with its codec and handler, and must run before either side
   * sends that payload.
   */
  public static void register(PayloadRegistrar registrar) {
    // These server-bound handlers each do their own enqueueWork and their own checks.
    registrar.playToServer(UsuActionPayload.TYPE, UsuActionPayload.STREAM_CODEC, UsuActionPayload::handle);
    registrar.playToServer(HagoitaSwingPayload.TYPE, HagoitaSwingPayload.STREAM_CODEC, HagoitaSwingPayload::handle);
    registrar.playToServer(KakizomePayload.TYPE, KakizomePayload.STREAM_CODEC, KakizomePayload::handle);
    registrar.playToServer(ShishimaiPayload.TYPE, ShishimaiPayload.STREAM_CODEC, ShishimaiPayload::handle);
    registrar.playToServer(KomaSnapPayload.TYPE, KomaSnapPayload.STREAM_CODEC, KomaSnapPayload::handle);
    registrar.playToServer(KomaTrickPayload.TYPE, KomaTrickPayload.STREAM_CODEC, KomaTrickPayload::handle);
    registrar.playToServer(DarumaHitPayload.TYPE, DarumaHitPayload.STREAM_CODEC, DarumaHitPayload::handle);
    registrar.playToServer(WishPickPayload.TYPE, WishPickPayload.STREAM_CODEC, WishPickPayload::handle);
    registrar.playToServer(FukuwaraiPayload.TYPE, FukuwaraiPayload.STREAM_CODEC, FukuwaraiPayload::handle);

    // Client-bound handlers are lambdas, so these payload records need no handle method.
    registrar.playToClient(FukuwaraiFxPayload.TYPE, FukuwaraiFxPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> FukuMotes.onPayload(payload)));

    registrar.playToClient(WishListPayload.TYPE, WishListPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> WishScreen.open(payload)));

    registrar.playToClient(ShishimaiFxPayload.TYPE, ShishimaiFxPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> ShishimaiClient.onPayload(payload)));

    registrar.playToClient(UsuEventPayload.TYPE, UsuEventPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.onUsuEvent(payload)));

    registrar.playToClient(JubakoEventPayload.TYPE, JubakoEventPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> ClientPayloadHandler.onJubakoEvent(payload)));

    registrar.playToClient(NewYearPayload.TYPE, NewYearPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> NewYearClient.onPayload(payload)));

    registrar.playToClient(InkPayload.TYPE, InkPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> HanetsukiClient.onInk(payload)));

    // The pop is built from the payload's position, translation key, colour and scale, and always
    // passes the constant 0x1A1018 as well.
    registrar.playToClient(PopPayload.TYPE, PopPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> Fx.componentSink.pop(payload.pos(), Component.translatable(payload.key()), payload.color(), 0x1A1018, payload.scale())));

    registrar.playToClient(DreamPayload.TYPE, DreamPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> DreamOverlay.onPayload(payload)));

    // Only the slip is read from an omikuji payload.
    registrar.playToClient(OmikujiPayload.TYPE, OmikujiPayload.STREAM_CODEC,
        (payload, context) -> context.enqueueWork(() -> Fx.openOmikuji(payload.slip())));
  }
}
