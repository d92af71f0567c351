// Stand-in for Minecraft's AdvancementHolder: written from this mod's calls, not the real class.
package net.minecraft.advancements;

import net.minecraft.resources.Identifier;

/** A loaded advancement with its id. */
public record AdvancementHolder(Identifier id, Advancement value) {
    @Override public boolean equals(Object o) { return o instanceof AdvancementHolder h && id.equals(h.id); }
    @Override public int hashCode() { return id.hashCode(); }
    @Override public String toString() { return id.toString(); }
}
