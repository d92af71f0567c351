package com.melrodex.client.screen;

import com.melrodex.MelroDex;
import com.melrodex.client.GuiText;
import com.melrodex.omikuji.Fortune;
import com.melrodex.registry.ModDataComponents;
import com.melrodex.registry.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * The slip, held up to read: the paper unrolls and the fortune is revealed step by step.
 *
 * <p>The text runs vertically when the game language is Japanese and horizontally otherwise.
 */
public class OmikujiScreen extends Screen {

    // Paper backgrounds: tall for horizontal text, wide for vertical text.
    private static final Identifier TALL = MelroDex.id("textures/gui/omikuji_tall.png");
    private static final Identifier WIDE = MelroDex.id("textures/gui/omikuji_wide.png");
    private static final int INK = 0x2A1E1A;
    private static final int RED = 0xB0202A;

    private final ItemStack slip;
    private final Fortune fortune;
    private int ticks;

    public OmikujiScreen(ItemStack slip) {
        super(Component.translatable("item.melrodex.omikuji"));
        // Copied, so later changes to the held stack do not alter the open slip.
        this.slip = slip.copy();
        // May be null. Then only the dimmed background is drawn, and clicks still close the
        // screen.
        this.fortune = slip.get(ModDataComponents.FORTUNE.get());
    }

    protected void init() {
        // init runs again on every resize, and the tick check limits the paper sound to the first
        // opening.
        if (ticks == 0 && minecraft != null) {
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(ModSounds.OMIKUJI_PAPER.get(), 1.0f, 0.8f));
        }
    }

    public void tick() {
        ticks++;
    }

    public boolean isPauseScreen() {
        // The world keeps running while the slip is read.
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Clicks only close the slip once it has had a moment to open.
        if (ticks > 10) {
            onClose();
            return true;
        }
        // Early clicks are still consumed, so nothing behind the slip receives them.
        return true;
    }

    /** Which script to write in, from the game's own language setting. */
    private boolean vertical() {
        // A language code such as ja_jp selects vertical writing. It is checked every frame.
        return Minecraft.getInstance().getLanguageManager().getSelected().startsWith("ja");
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        if (fortune == null) {
            return;
        }
        float t = ticks + partialTick;

        boolean vertical = vertical();
        // The same paper turned on its side: 212 × 150 for vertical text, 150 × 212 for
        // horizontal.
        int w = vertical ? 212 : 150;
        int h = vertical ? 150 : 212;
        int x0 = (width - w) / 2;
        int y0 = (height - h) / 2;

        // Unfolding is clipped rather than stretched: the paper is drawn at its real size and more
        // of it appears, the way unrolling works in the hand.
        float unfold = smooth(Mth.clamp(t / 9f, 0f, 1f));
        // At least one row is always shown. Unfolding finishes at tick 9, eased by smooth().
        int shown = Math.max(1, Math.round(h * unfold));
        // The scissor clips the text too, so the writing is revealed along with the paper.
        g.enableScissor(x0, y0, x0 + w, y0 + shown);
        g.blit(RenderPipelines.GUI_TEXTURED, vertical ? WIDE : TALL, x0, y0, 0, 0, w, h, 256, 256);

        if (vertical) {
            renderVertical(g, x0, y0, w, h, t);
        } else {
            renderHorizontal(g, x0, y0, w, h, t);
        }
        g.disableScissor();

        // The close hint appears after tick 20, well after clicks start closing at tick 11.
        if (ticks > 20) {
            Component close = Component.translatable("gui.melrodex.omikuji.close");
            GuiText.text(g, font, close, (width - font.width(close)) / 2, y0 + h + 6, 0xA09080, false);
        }
    }

    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        extractTransparentBackground(g);
    }

    // ------------------------------------------------------------------ vertical (Japanese)

    /** Tategaki: columns run top to bottom and begin on the right. */
    private void renderVertical(GuiGraphicsExtractor g, int x0, int y0, int w, int h, float t) {
        int top = y0 + 30;
        int right = x0 + w - 14;

        Component title = Component.translatable("gui.melrodex.omikuji.title");
        GuiText.text(g, font, title, x0 + (w - font.width(title)) / 2, y0 + 8, 0xFFF4E8, false);

        // Slip number in the rightmost column.
        String number = "第" + kanjiNumber(fortune.number()) + "番";
        // Slip 18 reads 第十八番.
        drawVertical(g, number, right, top, 0xFF000000 | INK, 10, 12);

        // Rank stamp: a framed box with the rank at double size, popping in.
        String rank = Component.translatable(fortune.rankKey()).getString();
        // The stamp lands at tick 9, just as unfolding finishes.
        float pop = popScale(t - 9f);
        int boxW = 26;
        // Each character is 9 px drawn at 2×, giving 18 px per character plus 8 px of frame
        // padding.
        int boxH = rank.length() * 18 + 8;
        int bx = right - 18 - boxW;
        int by = top;
        if (pop > 0f) {
            g.pose().pushMatrix();
            // Scale about the box centre so the stamp grows in place.
            g.pose().translate(bx + boxW / 2f, by + boxH / 2f);
            g.pose().scale(pop, pop);
            g.pose().translate(-(bx + boxW / 2f), -(by + boxH / 2f));
            g.outline(bx, by, boxW, boxH, 0xFF000000 | RED);
            g.outline(bx + 2, by + 2, boxW - 4, boxH - 4, 0xFF000000 | RED);
            g.pose().pushMatrix();
            g.pose().translate(bx + boxW / 2f, by + 6);
            g.pose().scale(2f, 2f);
            for (int i = 0; i < rank.length(); i++) {
                String c = rank.substring(i, i + 1);
                GuiText.text(g, font, c, -font.width(c) / 2, i * 9, 0xFF000000 | rankColor(), false);
            }
            g.pose().popMatrix();
            g.pose().popMatrix();
        }

        // Body text fades in over ticks 16 to 26, after the stamp has settled at tick 15.
        float fade = Mth.clamp((t - 16f) / 10f, 0f, 1f);
        if (fade <= 0f) {
            return;
        }
        // Kept at 8 or more. At fade 0.01 the computed 2 is raised to 8.
        int alpha = Mth.clamp((int) (fade * 255), 8, 255) << 24;

        int x = bx - 12;
        // Each call returns its last column, and the gaps subtracted here separate the blocks.
        x = drawVertical(g, Component.translatable(fortune.rankKey() + ".desc").getString(),
                x, top, alpha | INK, 9, 11) - 18;
        for (Fortune.Reading reading : fortune.readings()) {
            drawVertical(g, Component.translatable(reading.categoryKey()).getString(),
                    x, top, alpha | RED, 9, 11);
            // The line starts one column left and 6 px lower than its category heading.
            x = drawVertical(g, Component.translatable(reading.lineKey()).getString(),
                    x - 11, y0 + 36, alpha | INK, 9, 11) - 15;
        }

        renderLucky(g, x0, w, y0 + h - 17, alpha);
    }

    /**
     * Writes text top to bottom in columns of at most {@code maxRows} characters, moving left by
     * {@code columnWidth} for each new column. A space also starts a new column.
     *
     * @return x of the last column written.
     */
    private int drawVertical(GuiGraphicsExtractor g, String text, int cx, int startY, int color,
                             int maxRows, int columnWidth) {
        int y = startY;
        int rows = 0;
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            if (c.equals(" ") || c.equals("　")) {
                // Only a column that already holds text is ended, so leading or doubled spaces
                // make no empty columns.
                if (rows > 0) {
                    cx -= columnWidth;
                    y = startY;
                    rows = 0;
                }
                continue;
            }
            // Overflow wraps to the next column to the left.
            if (rows >= maxRows) {
                cx -= columnWidth;
                y = startY;
                rows = 0;
            }
            switch (c) {
                // Full-width punctuation sits at the upper-right of its cell, as in hand-lettered
                // columns.
                case "、", "。" -> {
                    GuiText.text(g, font, c, cx + 1, y - 5, color, false);
                    // Punctuation advances 5 px instead of 10 but still counts as a row.
                    y += 5;
                }
                // The long vowel mark is drawn as a vertical stroke, since the glyph itself is
                // horizontal.
                case "ー" -> {
                    g.fill(cx, y + 1, cx + 1, y + 8, color);
                    y += 10;
                }
                default -> {
                    GuiText.text(g, font, c, cx - font.width(c) / 2, y, color, false);
                    y += 10;
                }
            }
            rows++;
        }
        return cx;
    }

    /** Numbers below 100 in kanji, e.g. 十八, 二十, 三十二; 100 and above become 百. */
    static String kanjiNumber(int n) {
        String[] ones = {"", "一", "二", "三", "四", "五", "六", "七", "八", "九"};
        if (n >= 100) {
            return "百";
        }
        // 18 gives 十八, with a lone 十 when the tens digit is 1. 20 gives 二十 and 32 gives 三十二.
        int tens = n / 10;
        int units = n % 10;
        String head = tens == 0 ? "" : (tens == 1 ? "" : ones[tens]) + "十";
        return head + ones[units];
    }

    // ------------------------------------------------------------------ horizontal (English)

    private void renderHorizontal(GuiGraphicsExtractor g, int x0, int y0, int w, int h, float t) {
        Component title = Component.translatable("gui.melrodex.omikuji.title");
        GuiText.text(g, font, title, x0 + (w - font.width(title)) / 2, y0 + 8, 0xFFF4E8, false);
        Component number = Component.translatable("omikuji.melrodex.number", fortune.number());
        GuiText.text(g, font, number, x0 + (w - font.width(number)) / 2, y0 + 26, 0x7A6A5A, false);

        // The rank is stamped large: it is the thing you came for.
        float pop = popScale(t - 9f);
        if (pop > 0f) {
            Component rank = Component.translatable(fortune.rankKey());
            // Up to double size, shrunk so long names fit in 128 px.
            float fit = Math.min(2f, 128f / Math.max(1, font.width(rank)));
            g.pose().pushMatrix();
            g.pose().translate(x0 + w / 2f, y0 + 46);
            g.pose().scale(fit * pop, fit * pop);
            // Drawn around the translated point: centred in x, and raised 4 px to roughly centre
            // the glyphs vertically.
            GuiText.text(g, font, rank, -font.width(rank) / 2, -4, 0xFF000000 | rankColor(), false);
            g.pose().popMatrix();
            Component roman = Component.translatable(fortune.rankKey() + ".roman");
            GuiText.text(g, font, roman, x0 + (w - font.width(roman)) / 2, y0 + 58, 0x9A8A7A, false);
        }

        float fade = Mth.clamp((t - 16f) / 10f, 0f, 1f);
        if (fade <= 0f) {
            return;
        }
        int alpha = Mth.clamp((int) (fade * 255), 8, 255) << 24;
        int y = y0 + 72;
        // wrapped returns the y below its last line. The extra 5 px separates the description from
        // the readings.
        y = wrapped(g, Component.translatable(fortune.rankKey() + ".desc"), x0 + 12, y, w - 24, alpha | INK) + 5;

        for (Fortune.Reading reading : fortune.readings()) {
            Component line = Component.translatable(reading.categoryKey())
                    .withStyle(s -> s.withColor(RED))
                    .append(Component.literal("  "))
                    .append(Component.translatable(reading.lineKey()).withStyle(s -> s.withColor(INK)));
            y = wrapped(g, line, x0 + 12, y, w - 24, alpha | INK) + 4;
        }

        renderLucky(g, x0, w, y0 + h - 22, alpha);
    }

    private int wrapped(GuiGraphicsExtractor g, Component text, int x, int y, int maxWidth, int color) {
        for (FormattedCharSequence line : font.split(text, maxWidth)) {
            GuiText.text(g, font, line, x, y, color, false);
            // 9 px per line, the font's line height.
            y += 9;
        }
        return y;
    }

    // ------------------------------------------------------------------ shared

    private void renderLucky(GuiGraphicsExtractor g, int x0, int w, int y, int alpha) {
        // The lucky item's icon with its label beside it, shrunk to fit the slip.
        ItemStack lucky = fortune.luckyStack();
        Component label = Component.translatable("omikuji.melrodex.lucky", lucky.getHoverName());
        // 40 px is held back for the icon (16 px plus its 4 px gap) and the margins.
        int room = w - 40;
        // The label only ever shrinks. A 200 px label in 110 px of room draws at 0.55.
        float fit = Math.min(1f, (float) room / Math.max(1, font.width(label)));
        int labelW = Math.round(font.width(label) * fit);
        // Centres the icon and label together as one block.
        int startX = x0 + (w - labelW - 20) / 2;
        g.item(lucky, startX, y - 4);
        g.pose().pushMatrix();
        // Nudged down by (1 - fit) × 4 so a shrunk label stays level with the icon's middle.
        g.pose().translate(startX + 20, y + (1f - fit) * 4f);
        g.pose().scale(fit, fit);
        GuiText.text(g, font, label, 0, 0, alpha | 0x6A4A2A, false);
        g.pose().popMatrix();
    }

    private int rankColor() {
        // Ranks above 4 all take the last colour.
        return switch (fortune.rank()) {
            case 0 -> 0xC8901A;
            case 1, 2, 3 -> RED;
            case 4 -> 0x3A7A3A;
            default -> 0x4A2A6A;
        };
    }

    /** The stamp landing: starts oversized, then settles to normal size. */
    private static float popScale(float t) {
        if (t <= 0f) {
            return 0f;
        }
        float p = Mth.clamp(t / 6f, 0f, 1f);
        // 1.6× at landing, 1.15× after 3 ticks, and 1× from 6 ticks on.
        return 1f + 0.6f * (1f - p) * (1f - p);
    }

    private static float smooth(float t) {
        // Smoothstep: 0.5 maps to 0.5, with zero slope at 0 and 1, so the unrolling eases in and
        // out.
        return t * t * (3f - 2f * t);
    }
}
