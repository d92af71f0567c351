// Stand-in for Minecraft's OptionInstance: written from this mod's calls, not the real class.
package net.minecraft.client;

/** One option value. */
public class OptionInstance<T> {
    private final String key;
    private T value;

    public OptionInstance(String key, T initial) {
        this.key = key;
        this.value = initial;
    }

    public T get() {
        return value;
    }

    /**
     * Any value is stored unchecked, unlike Minecraft, which validates it and notifies a listener
     * on change.
     */
    public void set(T value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return key + "=" + value;
    }
}
