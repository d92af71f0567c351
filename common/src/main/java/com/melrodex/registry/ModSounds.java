/*
 * Registers the mod's sound events. One deferred register for sound events is created under the
 * mod id. Every public holder comes from the private register helper, which queues a
 * variable-range event named by its string. Because the holders are static finals, all of them are
 * registered in declaration order the first time the class initializes. That order runs through
 * the named events and ends with the eight fue phrases. Callers keep the holders and read the
 * event from them, rather than building SoundEvent instances themselves.
 */
package com.melrodex.registry;

import com.melrodex.MelroDex;
import com.melrodex.platform.registry.DeferredHolder;
import com.melrodex.platform.registry.DeferredRegister;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;

/**
 * 効果音の登録。Each id is the lower-case field name, which is also its name in sounds.json. All
 * events have a variable range, so a louder play carries further.
 */
public final class ModSounds {

    /**
     * Java runs static initializers in textual order, so SOUNDS must stay declared above every
     * holder. If it moved below them, register would read a null SOUNDS while the first holder
     * initializes, and class loading would fail.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, MelroDex.MODID);

    // ===== だるま落とし =====
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KARAN = register("daruma_karan");
    /**
     * Only the string literal becomes the id. The code never reads the field name, so renaming a
     * field leaves its sound unchanged. To keep the lower-case-field-name rule, the field and the
     * string have to be edited together, along with the matching sounds.json entry.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KATA = register("daruma_kata");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KON = register("daruma_kon");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_KORON = register("daruma_koron");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_POKA = register("daruma_poka");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_PON = register("daruma_pon");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_SUKON = register("daruma_sukon");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_TON = register("daruma_ton");
    public static final DeferredHolder<SoundEvent, SoundEvent> DARUMA_TOPPLE = register("daruma_topple");

    // ===== どんど焼き =====
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_COLLAPSE = register("dondo_collapse");
    /**
     * The dondo sounds are plain holders like the rest. Nothing here ties them to a fire phase;
     * picking which one plays is left to the code that reads these fields.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_CRACKLE = register("dondo_crackle");
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_IGNITE = register("dondo_ignite");
    public static final DeferredHolder<SoundEvent, SoundEvent> DONDO_POP = register("dondo_pop");

    // ===== 書き初め =====
    public static final DeferredHolder<SoundEvent, SoundEvent> FUDE_STROKE = register("fude_stroke");

    // ===== 福笑い =====
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_BIJIN = register("fukuwarai_bijin");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_DRUMROLL = register("fukuwarai_drumroll");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_FUKU = register("fukuwarai_fuku");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_NOTCH = register("fukuwarai_notch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_PAT = register("fukuwarai_pat");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_REVEAL = register("fukuwarai_reveal");
    /**
     * Within each group the holders are sorted by id. That order only fixes when each one is
     * registered, because nothing here looks a holder up by its position.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_RUSTLE = register("fukuwarai_rustle");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_TICK = register("fukuwarai_tick");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_TIE = register("fukuwarai_tie");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_TOUCH = register("fukuwarai_touch");
    public static final DeferredHolder<SoundEvent, SoundEvent> FUKUWARAI_UNTIE = register("fukuwarai_untie");

    // ===== 羽根つき =====
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_HIT = register("hanetsuki_hit");
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_INK = register("hanetsuki_ink");
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_LAND = register("hanetsuki_land");
    public static final DeferredHolder<SoundEvent, SoundEvent> HANETSUKI_PERFECT = register("hanetsuki_perfect");

    // ===== 祭囃子（獅子舞） =====
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_CHAN = register("hayashi_chan");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_CHIKI = register("hayashi_chiki");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_DON = register("hayashi_don");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_TEN = register("hayashi_ten");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAYASHI_TSUKU = register("hayashi_tsuku");

    // ===== 除夜の鐘 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> JOYA_NO_KANE = register("joya_no_kane");
    /**
     * TEMPLE_BELL_STRIKE sits under the temple-bell heading even though its id lacks the joya
     * prefix. The section headings are only comments, so moving a field between them changes
     * nothing but the registration order.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> TEMPLE_BELL_STRIKE = register("temple_bell_strike");

    // ===== 鏡開き・杵・凧 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> KAGAMI_CRACK = register("kagami_crack");
    public static final DeferredHolder<SoundEvent, SoundEvent> KINE_SWING = register("kine_swing");
    public static final DeferredHolder<SoundEvent, SoundEvent> KITE_FLUTTER = register("kite_flutter");

    // ===== 独楽 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_CLASH = register("koma_clash");
    /**
     * koma_clash and koma_clash_iron are two independent ids. register takes the whole string as
     * the name, so a shared prefix links nothing and each needs its own sounds.json entry.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_CLASH_IRON = register("koma_clash_iron");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_HUM = register("koma_hum");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_LAND = register("koma_land");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_RATTLE = register("koma_rattle");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_SNAP = register("koma_snap");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_THROW = register("koma_throw");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_TOPPLE = register("koma_topple");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_TWIRL = register("koma_twirl");
    public static final DeferredHolder<SoundEvent, SoundEvent> KOMA_WIND = register("koma_wind");

    // ===== 餅 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> MOCHI_POP = register("mochi_pop");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOCHI_PUFF = register("mochi_puff");
    public static final DeferredHolder<SoundEvent, SoundEvent> MOCHI_STRETCH = register("mochi_stretch");

    // ===== 初夢の音楽 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DREAM = register("music_dream");
    /**
     * The three dream-music ids are separate events registered one after another, in this order.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DREAM_FALL = register("music_dream_fall");
    public static final DeferredHolder<SoundEvent, SoundEvent> MUSIC_DREAM_TRIPLE = register("music_dream_triple");

    // ===== 年明け・年神様 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> NEW_YEAR_DAWN = register("new_year_dawn");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOSHIGAMI_CHIME = register("toshigami_chime");
    public static final DeferredHolder<SoundEvent, SoundEvent> TOSHIGAMI_DEPART = register("toshigami_depart");

    // ===== 獅子舞 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> OHINERI_TOSS = register("ohineri_toss");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHISHIMAI_BITE = register("shishimai_bite");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHISHIMAI_CLACK = register("shishimai_clack");
    public static final DeferredHolder<SoundEvent, SoundEvent> SHISHIMAI_EXORCISE = register("shishimai_exorcise");

    // ===== おみくじ =====
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_DAIKICHI = register("omikuji_daikichi");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_DRAW = register("omikuji_draw");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_KYO = register("omikuji_kyo");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_PAPER = register("omikuji_paper");
    public static final DeferredHolder<SoundEvent, SoundEvent> OMIKUJI_SHAKE = register("omikuji_shake");

    // ===== 蒸籠 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> SEIRO_OPEN = register("seiro_open");
    public static final DeferredHolder<SoundEvent, SoundEvent> SEIRO_STEAM = register("seiro_steam");

    // ===== 太鼓 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> TAIKO_DON = register("taiko_don");
    public static final DeferredHolder<SoundEvent, SoundEvent> TAIKO_KA = register("taiko_ka");

    // ===== 臼 =====
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_BONK = register("usu_bonk");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_COMPLETE = register("usu_complete");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_INSERT = register("usu_insert");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_POUND = register("usu_pound");
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_POUND_PERFECT = register("usu_pound_perfect");
    /**
     * USU_TURN is the last named holder. HAYASHI_FUE, declared after it, registers hayashi_fue_0
     * through hayashi_fue_7 later still. The list's index equals the phrase number: index 3, for
     * example, holds hayashi_fue_3.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> USU_TURN = register("usu_turn");

    /** Count of the fue (flute) phrases of the shishimai score; phrase n is hayashi_fue_n. */
    private static final int FUE_PHRASES = 8;
    /** The fue phrases in order, indexed by phrase number. */
    public static final List<DeferredHolder<SoundEvent, SoundEvent>> HAYASHI_FUE = IntStream.range(0, FUE_PHRASES)
            .mapToObj(i -> register("hayashi_fue_" + i))
            .toList();

    /**
     * Every holder, the fue list included, goes through this helper. That keeps one kind of event
     * and one naming scheme for all sounds: the name passed in is used both as the register key
     * and as the argument to MelroDex.id.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // SOUNDS.register receives a supplier rather than a finished event, so
        // SoundEvent.createVariableRangeEvent runs only when SOUNDS invokes that supplier, not
        // while this class initializes. The lambda captures name, so each supplier builds its own
        // event.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(MelroDex.id(name)));
    }

    /**
     * The private constructor means the class is never instantiated. It exists only for its static
     * holders and the SOUNDS register, which are set up once during class initialization.
     */
    private ModSounds() {
    }
}
