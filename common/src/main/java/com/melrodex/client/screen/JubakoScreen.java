/*
 * Draws the three-tier box screen from a 214 by 214 background, then labels each tier and lists
 * combos found in the box. The combo list is rebuilt every frame: the first 27 stacks of the
 * menu's container are passed to Combo.evaluate. If nothing matches, one italic note is shown;
 * otherwise every Combo value is listed and the matched ones get a star and a brighter colour.
 * Hovering a strip of the combo panel with an empty cursor shows each combo's name and
 * description.
 */
package com.melrodex.client.screen;

import com.melrodex.MelroDex;
import com.melrodex.client.GuiText;
import com.melrodex.menu.JubakoMenu;
import com.melrodex.osechi.Combo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * A three-tier box, with the {@linkplain com.melrodex.osechi.Combo combos} shown live as
 * labels in the gap between the tiers and the player inventory.
 */
public class JubakoScreen extends AbstractContainerScreen<JubakoMenu> {

    private static final Identifier BACKGROUND = MelroDex.id("textures/gui/jubako.png");

    public JubakoScreen(JubakoMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 214, 214);
        inventoryLabelX = 26;
        inventoryLabelY = 121;
        titleLabelX = 8;
        titleLabelY = 7;
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        // The texture sheet is 256 by 256, so only its top-left 214 by 214 region is drawn.
        g.blit(RenderPipelines.GUI_TEXTURED, BACKGROUND, leftPos, topPos, 0, 0,
                imageWidth, imageHeight, 256, 256);
    }

    private static final String[] TIER_KEYS = {
            "gui.melrodex.jubako.tier0",
            "gui.melrodex.jubako.tier1",
            "gui.melrodex.jubako.tier2",
    };

    protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        GuiText.text(g, font, title, titleLabelX, titleLabelY, 0xF4E4C0, false);
        GuiText.text(g, font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0x5A3A2A, false);

        // Tier names, centred under each tier.
        for (int t = 0; t < 3; t++) {
            Component name = Component.translatable(TIER_KEYS[t]);
            // Each tier's centre is 31 px past its left edge; e.g. tier 1 with a 20 px wide name
            // starts at TIER_X0 + TIER_STEP + 21.
            int x = JubakoMenu.TIER_X0 + t * JubakoMenu.TIER_STEP + 31 - font.width(name) / 2;
            GuiText.text(g, font, name, x, 86, 0xE8C878, false);
        }

        List<ItemStack> stored = new ArrayList<>();
        // Only container indices 0 to 26 are evaluated; the player inventory is not part of the
        // combo check.
        for (int i = 0; i < 27; i++) {
            stored.add(menu.container().getItem(i));
        }
        Set<Combo> present = Combo.evaluate(stored);

        // Once any combo is made, every combo is listed and the made ones are highlighted.
        int y = 98;
        if (present.isEmpty()) {
            GuiText.text(g, font,
                    Component.translatable("gui.melrodex.jubako.no_combo").withStyle(ChatFormatting.ITALIC),
                    10, y + 5, 0xB89A8A, false);
            return;
        }
        int i = 0;
        for (Combo combo : Combo.values()) {
            boolean made = present.contains(combo);
            Component label = Component.literal(made ? "✦ " : "· ")
                    .append(Component.translatable(combo.key()));
            // Combos fill two columns 102 px apart, 10 px per row, so the fifth combo (i = 4)
            // lands at x 10, y 118.
            int cx = 10 + (i % 2) * 102;
            int cy = y + (i / 2) * 10;
            GuiText.text(g, font, label, cx, cy, made ? 0xFFD54A : 0x7A5A50, false);
            i++;
        }
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        super.extractTooltip(g, mouseX, mouseY);
        // Hovering the combo panel lists every combo with its description.
        int top = topPos + 22 + 74;
        // The strip starts 96 px below topPos, is 22 px tall and stays 6 px inside each side; it
        // is skipped while the cursor carries an item.
        if (mouseY >= top && mouseY < top + 22
                && mouseX >= leftPos + 6 && mouseX < leftPos + imageWidth - 6
                && menu.getCarried().isEmpty()) {
            List<Component> lines = new ArrayList<>();
            for (Combo combo : Combo.values()) {
                lines.add(Component.translatable(combo.key()).withStyle(ChatFormatting.GOLD));
                // The description key is the combo key with ".desc" appended.
                lines.add(Component.translatable(combo.key() + ".desc").withStyle(ChatFormatting.GRAY));
            }
            g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
        }
    }
}
