/*
 * Converts the platform's config spec into a NeoForge ModConfigSpec. Each value is declared on one
 * NeoForge builder in the order the spec returns, with its comment. The NeoForge value that
 * results is then bound back onto the platform value, linking the two.
 */
package com.melrodex.neoforge;

import net.neoforged.neoforge.common.ModConfigSpec;

final class NeoForgeConfigs {
    private NeoForgeConfigs() {}

    static ModConfigSpec build(com.melrodex.platform.config.ModConfigSpec spec) {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
        for (com.melrodex.platform.config.ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            // The comment is set first because the builder attaches a pending comment to the next
            // value defined.
            builder.comment(value.getComment());
            if (value instanceof com.melrodex.platform.config.ModConfigSpec.BooleanValue b) {
                ModConfigSpec.BooleanValue real = builder.define(b.getPath(), b.getDefault());
                b.bind(real);
                continue;
            }
            if (value instanceof com.melrodex.platform.config.ModConfigSpec.IntValue i) {
                // Bounds carry over unchanged: an int with default 5 and range 1 to 10 becomes
                // defineInRange(path, 5, 1, 10).
                ModConfigSpec.IntValue real = builder.defineInRange(i.getPath(), i.getDefault(), i.getMin(), i.getMax());
                i.bind(real);
                continue;
            }
            if (value instanceof com.melrodex.platform.config.ModConfigSpec.DoubleValue d) {
                ModConfigSpec.DoubleValue real = builder.defineInRange(d.getPath(), d.getDefault(), d.getMin(), d.getMax());
                d.bind(real);
                continue;
            }
            if (value instanceof com.melrodex.platform.config.ModConfigSpec.EnumValue e) {
                @SuppressWarnings({"rawtypes", "unchecked"})
                ModConfigSpec.EnumValue real = builder.defineEnum(e.getPath(), (Enum) e.getDefault());
                e.bind(real);
                continue;
            }
            // Any other value kind aborts the whole build, so a spec containing one produces no
            // NeoForge spec at all.
            throw new IllegalArgumentException("Unsupported config value " + value.getPath());
        }
        return builder.build();
    }
}
