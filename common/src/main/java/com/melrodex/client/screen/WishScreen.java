/*
 * Shows a sheet of wish choices received in a WishListPayload and sends the clicked one back to
 * the server as a WishPickPayload with the same block position. tick counts ticks, which drive
 * both a short slide-in of the sheet and a guard against clicks right after opening. The
 * two-column grid math appears in both hovered and extractRenderState, so changing one without the
 * other puts hit areas out of step with what is drawn. After one accepted pick the picked flag
 * blocks further sends and the screen closes.
 */
package com.melrodex.client.screen;

import com.melrodex.MelroDex;
import com.melrodex.client.GuiText;
import com.melrodex.daruma.Wishes;
import com.melrodex.network.WishListPayload;
import com.melrodex.network.WishPickPayload;
import com.melrodex.platform.network.PacketDistributor;
import com.melrodex.registry.ModItems;
import com.melrodex.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/** 願い事の選択UI。選択肢はサーバーから受け取る(WishListPayload)。 */
public class WishScreen extends Screen {
    /**
     * The panel is read from the top-left corner of this texture, treated as a 320 by 256 image.
     */
    private static final Identifier SHEET = MelroDex.id("textures/gui/wish_sheet.png");
    private static final int INK = 0x2A1E1A;
    private static final int SOFT_INK = 0x6A5A50;
    /**
     * Title colour of the hovered choice; other titles use INK.
     */
    private static final int RED = 0xB0202A;

    /**
     * Panel width in pixels; x0 centres a panel of this width on the screen.
     */
    private static final int W = 300;
    /**
     * Vertical pitch of one grid row. The hit area and the highlight are two pixels shorter, which
     * leaves a gap between rows.
     */
    private static final int ROW = 22;
    /**
     * Width of one choice cell; the column pitch is 144, so 8 pixels separate the two columns.
     */
    private static final int COL = 136;

    private final BlockPos pos;
    private final List<Wishes.Choice> choices;

    /** 開いてからのtick数。出現アニメーションと、開いた直後のクリック抑止に使う。 */
    private int ticks;
    /**
     * Set on the first accepted click so only one WishPickPayload is sent even if more clicks
     * arrive before the screen closes.
     */
    private boolean picked;

    public WishScreen(final WishListPayload payload) {
        super(Component.translatable("screen.melrodex.wish.title"));
        pos = payload.pos();
        choices = payload.choices();
    }

    public List<Wishes.Choice> choices() {
        return choices;
    }

    public static void open(final WishListPayload payload) {
        Minecraft.getInstance().gui.setScreen(new WishScreen(payload));
    }

    @Override
    protected void init() {
        // init runs again whenever the screen is rebuilt, for example on a window resize; checking
        // ticks == 0 limits the paper sound to the opening, before any tick has passed.
        if (this.ticks == 0 && this.minecraft != null) {
            this.minecraft.getSoundManager()
                    .play(SimpleSoundInstance.forUI(ModSounds.OMIKUJI_PAPER.get(), 1.0F, 0.9F));
        }
    }

    @Override
    public void tick() {
        this.ticks++;
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a single-player world running while the sheet is open.
        return false;
    }

    private int rows() {
        // Rounds up because choices fill two columns: 5 choices give (5 + 1) / 2 = 3 rows, 4 give
        // 2 and none give 0.
        return (choices.size() + 1) / 2;
    }

    private int height0() {
        // Panel height is 58 pixels of header, one ROW per row and 22 pixels of footer; with 3
        // rows that is 58 + 66 + 22 = 146.
        return 58 + rows() * (ROW + 0) + 22;
    }

    private int x0() {
        return (width - W) / 2;
    }

    private int y0() {
        return (height - height0()) / 2;
    }

    /** @return ヒットした選択肢index、なければ-1 */
    private int hovered(final double mx, final double my) {
        // Must match the grid origin used when drawing: 14 pixels in from the left edge and 58
        // down, just below the header rule at 52.
        final int gx = x0() + 14;
        final int gy = y0() + 58;
        for (int i = 0; i < choices.size(); i++) {
            // Even indices go in the left column and odd ones 144 pixels to the right, so index 3
            // lands in column 1, row 1, at gx + 144, gy + 22.
            final int x = gx + (i % 2) * 144;
            final int y = gy + (i / 2) * ROW;
            // Bounds are half-open, so a point exactly on a cell's right or bottom edge belongs to
            // no cell.
            if (mx >= x && mx < x + COL && my >= y && my < y + ROW - 2) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(final MouseButtonEvent event, final boolean doubleClick) {
        final int i = hovered(event.x(), event.y());
        // ticks > 3 ignores clicks during ticks 0 to 3, and picked stops a second send.
        if (i >= 0 && !picked && this.ticks > 3) {
            picked = true;
            // Only the choice id goes back, paired with the block position that came with the
            // list.
            PacketDistributor.sendToServer(new WishPickPayload(pos, choices.get(i).id()));
            if (this.minecraft != null) {
                this.minecraft.getSoundManager()
                        .play(SimpleSoundInstance.forUI(ModSounds.FUDE_STROKE.get(), 1.0F, 1.0F));
            }
            onClose();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void extractRenderState(final GuiGraphicsExtractor g, final int mouseX, final int mouseY,
            final float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        // t runs from 0 to 1 over the first six ticks; adding partialTick keeps the slide smooth
        // between ticks.
        final float t = Mth.clamp((this.ticks + partialTick) / 6.0F, 0.0F, 1.0F);
        // Ease-out curve: at t = 0.5, ease = 1 - 0.25 = 0.75, so three quarters of the slide is
        // already done.
        final float ease = 1.0F - (1.0F - t) * (1.0F - t);

        final int x0 = x0();
        // The sheet starts 12 pixels low and rises into place; at ease 0.75 the offset is
        // round(0.25 * 12) = 3.
        final int y0 = y0() + Math.round((1.0F - ease) * 12.0F);
        final int h = height0();

        g.pose().pushMatrix();
        g.blit(RenderPipelines.GUI_TEXTURED, SHEET, x0, y0, 0.0F, 0.0F, W, h, 320, 256);
        // 上下の朱罫
        g.fill(x0, y0, x0 + W, y0 + 4, 0xFFC8323C);
        g.fill(x0, y0 + h - 3, x0 + W, y0 + h, 0xFFC8323C);

        g.pose().pushMatrix();
        g.pose().translate(x0 + 12, y0 + 9);
        // The daruma icon is drawn at 2.6 times the 16-pixel item size, about 42 pixels, inside
        // its own pushed matrix so the scale does not reach the text.
        g.pose().scale(2.6F, 2.6F);
        g.item(new ItemStack(ModItems.WISH_DARUMA.get()), 0, 0);
        g.pose().popMatrix();
        GuiText.text(g, font, this.title, x0 + 62, y0 + 14, INK, false);
        GuiText.text(g, font, Component.translatable("screen.melrodex.wish.subtitle"), x0 + 62, y0 + 28,
                SOFT_INK, false);
        // 見出し下の罫線
        g.fill(x0 + 12, y0 + 52, x0 + W - 12, y0 + 53, 0x40B0202A);

        final int hover = hovered(mouseX, mouseY);
        final int gx = x0 + 14;
        final int gy = y0 + 58;
        for (int i = 0; i < choices.size(); i++) {
            final Wishes.Choice c = choices.get(i);
            final int x = gx + (i % 2) * 144;
            final int y = gy + (i / 2) * ROW;
            final boolean over = i == hover;
            if (over) {
                // 選択中の強調表示
                g.fill(x - 2, y - 1, x + COL, y + ROW - 3, 0x30C8323C);
                g.outline(x - 2, y - 1, COL + 2, ROW - 2, 0xC0C8323C);
            }
            g.item(c.icon(), x, y + 1);
            // Titles are wrapped to COL - 24 = 112 pixels and only the first line is drawn; the
            // tooltip shows the title unwrapped.
            final List<FormattedCharSequence> lines = font.split(c.title(), COL - 24);
            if (!lines.isEmpty()) {
                GuiText.text(g, font, lines.get(0), x + 20, y + 5, over ? RED : INK, false);
            }
        }

        GuiText.centeredText(g, font, Component.translatable("screen.melrodex.wish.footer"), x0 + W / 2,
                y0 + h - 15, 0xFF8A7A70);
        g.pose().popMatrix();

        // The tooltip is queued after the last popMatrix, with the title in gold above the
        // description wrapped at 180 pixels.
        if (hover >= 0) {
            final Wishes.Choice c = choices.get(hover);
            final List<FormattedCharSequence> tip = new ArrayList<>();
            tip.add(c.title().copy().withStyle(ChatFormatting.GOLD).getVisualOrderText());
            tip.addAll(font.split(c.description(), 180));
            g.setTooltipForNextFrame(font, tip, mouseX, mouseY);
        }
    }

    @Override
    public void extractBackground(final GuiGraphicsExtractor g, final int mouseX, final int mouseY,
            final float partialTick) {
        // 背景を半透明に暗くする
        g.fill(0, 0, width, height, 0x80100808);
    }
}
