// Stand-in for Minecraft's HolderSet: written from this mod's calls, not the real class.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.tags.TagKey;

/** An ordered set of holders; Named is a tag's contents. */
public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> contents();

    default Stream<Holder<T>> stream() { return contents().stream(); }
    default int size() { return contents().size(); }
    default Holder<T> get(int i) { return contents().get(i); }
    /**
     * For Named this searches the bound list with equals; the game's Named instead asks the holder
     * whether it carries the tag.
     */
    default boolean contains(Holder<T> holder) { return contents().contains(holder); }
    @Override default Iterator<Holder<T>> iterator() { return contents().iterator(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) { return direct(List.of(holders)); }
    static <T> HolderSet<T> direct(List<? extends Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return () -> copy;
    }

    final class Named<T> implements HolderSet<T> {
        private final TagKey<T> key;
        private List<Holder<T>> contents = List.of();

        public Named(TagKey<T> key) { this.key = key; }

        public TagKey<T> key() { return key; }
        @Override public List<Holder<T>> contents() { return contents; }
        void bind(List<Holder<T>> contents) { this.contents = List.copyOf(contents); }
        @Override public String toString() { return "NamedSet(" + key + ")" + contents; }
    }
}
