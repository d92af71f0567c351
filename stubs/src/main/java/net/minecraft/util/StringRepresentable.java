// Stand-in for Minecraft's StringRepresentable: written from this mod's calls, not the real class.
package net.minecraft.util;

/** A value (usually an enum constant) with a lower-case name used in saves and block states. */
public interface StringRepresentable {
    String getSerializedName();
}
