// Stand-in for Minecraft's TextRenderable: written from this mod's calls, not the real class.
package net.minecraft.client.gui.font;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4f;

/** One piece of prepared text that can write itself into a buffer of its render type. */
public interface TextRenderable {
    RenderType renderType(Font.DisplayMode mode);

    void render(Matrix4f pose, VertexConsumer consumer, int light, boolean flat);
}
