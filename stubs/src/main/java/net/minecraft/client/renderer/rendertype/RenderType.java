// Stand-in for Minecraft's RenderType: written from this mod's calls, not the real class.
package net.minecraft.client.renderer.rendertype;

import java.util.Objects;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/** Names how geometry is drawn: a kind (e.g. "entity_cutout"), its texture and whether it blends. */
public final class RenderType {
    /**
     * Only name, texture and blend here; Minecraft's also carries the shader pipeline and draw
     * state.
     */
    private final String name;
    private final @Nullable Identifier texture;
    private final boolean translucent;

    private RenderType(String name, @Nullable Identifier texture, boolean translucent) {
        this.name = name;
        this.texture = texture;
        this.translucent = translucent;
    }

    public static RenderType create(String name, @Nullable Identifier texture, boolean translucent) {
        return new RenderType(name, texture, translucent);
    }

    public String name() {
        return name;
    }

    public @Nullable Identifier texture() {
        return texture;
    }

    public boolean translucent() {
        return translucent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType r && r.name.equals(name) && Objects.equals(r.texture, texture)
                && r.translucent == translucent;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture, translucent);
    }

    @Override
    public String toString() {
        return texture == null ? name : name + "[" + texture + "]";
    }
}
