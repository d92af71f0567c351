// Stand-in for NeoForge's ModConfigSpec: written from this mod's calls, not the real class.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) { this.values = values; }

    public List<ConfigValue<?>> getValues() { return values; }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = {};

        public Builder comment(String... comment) {
            this.comment = comment;
            return this;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comment = comment;
            comment = new String[0];
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(path, defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(path, defaultValue, min, max));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String path, E defaultValue) { return add(new EnumValue<>(path, defaultValue)); }

        public ModConfigSpec build() { return new ModConfigSpec(List.copyOf(values)); }
    }

    /** A value read from the config file: its default until the file (or a test) sets it. */
    public static class ConfigValue<T> implements Supplier<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        String[] comment;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /**
         * Gives back the path string exactly as it was passed, whereas NeoForge's getPath returns
         * the path as a list split at the dots.
         */
        public String getPath() { return path; }
        public T getDefault() { return defaultValue; }
        public String[] getComment() { return comment; }

        /**
         * Returns the default or the last value set at any time, whereas NeoForge's get throws an
         * exception while the config is not loaded.
         */
        @Override
        public T get() { return value; }

        public void set(T value) { this.value = value; }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) { super(path, defaultValue); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Integer value) { super.set(Math.max(min, Math.min(max, value))); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        public void set(Double value) { super.set(Math.max(min, Math.min(max, value))); }
    }

    public static class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) { super(path, defaultValue); }
    }
}
