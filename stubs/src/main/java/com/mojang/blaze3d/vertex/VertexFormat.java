// Stand-in for Minecraft's VertexFormat: written from this mod's calls, not the real class.
package com.mojang.blaze3d.vertex;

import java.util.List;

/** A vertex layout: element names with their sizes in bytes. */
public record VertexFormat(List<String> elements, int getVertexSize) {
    public enum IndexType {
        SHORT, INT
    }
}
