// Stand-in for Minecraft's DisplayInfo: written from this mod's calls, not the real class.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;

/** How an advancement shows: icon, title, description and toast/chat flags. */
public record DisplayInfo(ItemStackTemplate icon, Component title, Component description, Optional<Identifier> background,
                          boolean showToast, boolean announceChat) {
    /**
     * Only the item id is read; the game's icon codec also reads count and components.
     */
    private static final Codec<ItemStackTemplate> ICON_CODEC = RecordCodecBuilder.<ItemStackTemplate>create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("id").forGetter(t -> t.create().getItem())
    ).apply(i, item -> ItemStackTemplate.fromNonEmptyStack(new ItemStack(item))));

    /**
     * The frame and hidden fields, which the game reads, are skipped here.
     */
    public static final Codec<DisplayInfo> CODEC = RecordCodecBuilder.create(i -> i.group(
            ICON_CODEC.fieldOf("icon").forGetter(DisplayInfo::icon),
            ComponentSerialization.CODEC.fieldOf("title").forGetter(DisplayInfo::title),
            ComponentSerialization.CODEC.fieldOf("description").forGetter(DisplayInfo::description),
            Identifier.CODEC.optionalFieldOf("background").forGetter(DisplayInfo::background),
            Codec.BOOL.optionalFieldOf("show_toast", true).forGetter(DisplayInfo::showToast),
            Codec.BOOL.optionalFieldOf("announce_to_chat", true).forGetter(DisplayInfo::announceChat)
    ).apply(i, DisplayInfo::new));
}
