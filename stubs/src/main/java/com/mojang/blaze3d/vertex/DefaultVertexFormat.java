// Stand-in for Minecraft's DefaultVertexFormat: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

import java.util.List;

public final class DefaultVertexFormat {
    public static final VertexFormat POSITION_TEX = new VertexFormat(List.of("Position", "UV0"), 20);

    private DefaultVertexFormat() {
    }
}
