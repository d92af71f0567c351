/*
 * Describes a mod's config as an ordered, read-only list of typed options, each with a dotted
 * path, comment lines, a default and, for numbers, bounds. A Builder accumulates the options: push
 * and pop keep a stack of path segments that prefixes each new option, and comment sets lines that
 * attach only to the next define call. Each option is a Supplier that returns its default until
 * bind swaps in another source, and get reads whichever source is currently bound.
 */
package com.melrodex.platform.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * A mod's config schema and defaults: a list of typed {@link ConfigValue}s,
 * built via {@link Builder}.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        // Wraps a copy made by build, so writes through getValues are rejected and later builder
        // calls do not alter this spec.
        this.values = Collections.unmodifiableList(values);
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    public static final class Builder {
        /**
         * Options in the order they were defined.
         */
        private final List<ConfigValue<?>> values = new ArrayList<>();
        /**
         * Stack of path segments added by push, joined with dots by fullPath.
         */
        private final List<String> prefix = new ArrayList<>();
        /**
         * Starts empty, so an option defined without a prior comment call gets a zero-length
         * array.
         */
        private String[] comment = new String[0];

        /** Comment lines for the next defined value. */
        public Builder comment(String... lines) {
            // The array is kept as given, without copying.
            this.comment = lines;
            return this;
        }

        public Builder push(String path) {
            prefix.add(path);
            return this;
        }

        public Builder pop() {
            // Removes the last pushed segment; with nothing pushed, remove(-1) throws
            // IndexOutOfBoundsException.
            prefix.remove(prefix.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), comment, defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), comment, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), comment, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) {
            return add(new EnumValue<>(fullPath(path), comment, defaultValue));
        }

        public ModConfigSpec build() {
            // Copies the list so the built spec stays fixed even if the builder keeps defining
            // options.
            return new ModConfigSpec(new ArrayList<>(values));
        }

        private String fullPath(String path) {
            // For example, after push("client") and push("hud"), the path "scale" becomes
            // "client.hud.scale"; with no pushes, the path is returned unchanged.
            return prefix.isEmpty() ? path : String.join(".", prefix) + "." + path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            // Clears the pending comment so it does not carry over to the next option.
            comment = new String[0];
            return value;
        }
    }

    /**
     * A declared option. Starts out holding its default value until
     * {@link #bind} replaces the backing supplier.
     */
    public abstract static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final String[] comment;
        private final T defaultValue;
        /**
         * Not final because bind replaces it; it is read on every get call.
         */
        private Supplier<T> source;

        ConfigValue(String path, String[] comment, T defaultValue) {
            this.path = path;
            this.comment = comment;
            this.defaultValue = defaultValue;
            // Until bind is called, get returns the default.
            this.source = () -> defaultValue;
        }

        public String getPath() {
            return path;
        }

        public String[] getComment() {
            return comment;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public T get() {
            return source.get();
        }

        /** Replaces the supplier the value is read from. */
        public void bind(Supplier<T> source) {
            // Later get calls read from the new supplier, while getDefault still returns the
            // original default.
            this.source = source;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, String[] comment, boolean defaultValue) {
            super(path, comment, defaultValue);
        }

        public boolean getAsBoolean() {
            // Unboxes the supplier's Boolean; a bound supplier that returns null would throw
            // NullPointerException here.
            return get();
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        /**
         * The bounds can be read through getMin and getMax; nothing in this class compares get()
         * against them.
         */
        private final int min;
        private final int max;

        IntValue(String path, String[] comment, int defaultValue, int min, int max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public int getMax() {
            return max;
        }

        public int getAsInt() {
            return get();
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, String[] comment, double defaultValue, double min, double max) {
            super(path, comment, defaultValue);
            this.min = min;
            this.max = max;
        }

        public double getMin() {
            return min;
        }

        public double getMax() {
            return max;
        }

        public double getAsDouble() {
            return get();
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, String[] comment, E defaultValue) {
            super(path, comment, defaultValue);
        }

        public Class<E> getEnumClass() {
            // Uses getDeclaringClass rather than getClass, so enum constants that have their own
            // bodies still report the enum type.
            return getDefault().getDeclaringClass();
        }
    }
}
