/*
 * Loads one TOML file per config type from the Fabric config directory and binds each value
 * declared by the spec to the text found there. register drives the flow: read flattens the file
 * into a map keyed by dotted path, bind checks each entry and attaches a constant supplier, and
 * write regroups the spec's values by section and emits comments, ranges and current values. If
 * any entry is missing or invalid, or the file does not exist, the whole file is regenerated from
 * the spec, so the rewritten file shows whatever value.get() returns for entries that failed to
 * bind.
 */
package com.melrodex.fabric;

import com.melrodex.MelroDex;
import com.melrodex.platform.config.ModConfig;
import com.melrodex.platform.config.ModConfigSpec;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Minimal TOML config backing for Fabric. Owns no schema of its own: the
 * platform-neutral {@link ModConfigSpec} defines path, default and range for
 * each value, and this class persists the user's edits in a commented layout.
 */
final class FabricConfig {
    private FabricConfig() {}

    static void register(ModConfig.Type type, ModConfigSpec spec) {
        // The file name comes from the lower-cased type name, so a type named SERVER maps to
        // melrodex-server.toml.
        Path file = FabricLoader.getInstance().getConfigDir()
                .resolve("melrodex-" + type.name().toLowerCase(Locale.ROOT) + ".toml");
        Map<String, String> raw = read(file);
        boolean rewrite = false;
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            String text = raw.get(value.getPath());
            // bind runs for every value even after an earlier failure, so each valid entry is
            // still bound while the file is queued for repair.
            if (!bind(value, text)) {
                rewrite = true; // missing or invalid entry; repair the file
            }
        }
        // When the file is absent the map is empty and every bind fails anyway; the explicit
        // existence check also creates the file for a spec with no values.
        if (rewrite || !Files.exists(file)) {
            write(file, spec);
        }
    }

    /**
     * Returns true only after parsing, validating and binding the value. Null text, an unsupported
     * value type, a bad format or an out-of-range number return false and leave the value unbound.
     */
    private static boolean bind(ModConfigSpec.ConfigValue<?> value, String text) {
        if (text == null) {
            return false;
        }
        try {
            if (value instanceof ModConfigSpec.BooleanValue b) {
                // Boolean.parseBoolean treats any other text as false, so only exact lowercase
                // true or false is accepted here.
                if (!text.equals("true") && !text.equals("false")) {
                    return false;
                }
                boolean parsed = Boolean.parseBoolean(text);
                b.bind(() -> parsed);
            } else if (value instanceof ModConfigSpec.IntValue i) {
                int parsed = Integer.parseInt(text);
                // Bounds are inclusive: with min 1 and max 10, "10" binds, while "0" and "11" are
                // rejected.
                if (parsed < i.getMin() || parsed > i.getMax()) {
                    return false;
                }
                i.bind(() -> parsed);
            } else if (value instanceof ModConfigSpec.DoubleValue d) {
                double parsed = Double.parseDouble(text);
                if (parsed < d.getMin() || parsed > d.getMax()) {
                    return false;
                }
                d.bind(() -> parsed);
            } else if (value instanceof ModConfigSpec.EnumValue e) {
                // unquote strips the quotes that write puts around enum names, and the lookup is
                // case-sensitive, so "fast" does not match a constant FAST.
                Enum parsed = Enum.valueOf(e.getEnumClass(), unquote(text));
                e.bind(() -> parsed);
            } else {
                return false;
            }
        } catch (IllegalArgumentException notValid) {
            return false;
        }
        return true;
    }

    /** Reads {@code section.key = value} entries into a map keyed by config path. */
    private static Map<String, String> read(Path file) {
        Map<String, String> values = new HashMap<>();
        if (!Files.exists(file)) {
            return values;
        }
        try {
            // Entries that appear before any [section] header are keyed by their bare name.
            String section = "";
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String s = line.strip();
                if (s.isEmpty() || s.startsWith("#")) {
                    continue;
                }
                // A header such as [client.render] sets the prefix "client.render", so a following
                // fov line becomes "client.render.fov".
                if (s.startsWith("[") && s.endsWith("]")) {
                    section = s.substring(1, s.length() - 1).strip();
                    continue;
                }
                int eq = s.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = s.substring(0, eq).strip();
                String val = s.substring(eq + 1).strip();
                // An inline comment needs a space before '#'. In a quoted value it is looked for after
                // the closing quote, so a '#' inside a string survives; the quotes are left for unquote.
                int hash = val.indexOf(" #", val.startsWith("\"") ? val.indexOf('"', 1) : 0);
                if (hash >= 0) {
                    val = val.substring(0, hash).strip();
                }
                // If a path appears twice, the later line overwrites the earlier one.
                values.put(section.isEmpty() ? key : section + "." + key, val);
            }
        } catch (IOException e) {
            // readAllLines fails before any line is handled, so the map comes back empty, every
            // bind fails, and register rewrites the file from the spec.
            MelroDex.LOGGER.warn("Could not read {}, using defaults", file, e);
        }
        return values;
    }

    private static void write(Path file, ModConfigSpec spec) {
        // LinkedHashMap keeps sections in the order in which each one first appears among the
        // spec's values.
        Map<String, List<ModConfigSpec.ConfigValue<?>>> sections = new LinkedHashMap<>();
        for (ModConfigSpec.ConfigValue<?> value : spec.getValues()) {
            // The path is split at its last dot: "client.render.fov" gives section "client.render"
            // and key "fov", and a path with no dot goes into the unnamed top section.
            int dot = value.getPath().lastIndexOf('.');
            String section = dot < 0 ? "" : value.getPath().substring(0, dot);
            sections.computeIfAbsent(section, s -> new ArrayList<>()).add(value);
        }
        StringBuilder out = new StringBuilder();
        sections.forEach((section, values) -> {
            if (!section.isEmpty()) {
                out.append('[').append(section).append("]\n");
            }
            for (ModConfigSpec.ConfigValue<?> value : values) {
                for (String line : value.getComment()) {
                    out.append("\t#").append(line).append('\n');
                }
                if (value instanceof ModConfigSpec.IntValue i) {
                    out.append("\t#Range: ").append(i.getMin()).append(" ~ ").append(i.getMax()).append('\n');
                }
                if (value instanceof ModConfigSpec.EnumValue<?> e) {
                    out.append("\t#Allowed Values: ");
                    Enum<?>[] constants = e.getEnumClass().getEnumConstants();
                    for (int j = 0; j < constants.length; j++) {
                        out.append(j == 0 ? "" : ", ").append(constants[j].name());
                    }
                    out.append('\n');
                }
                String key = value.getPath().substring(section.isEmpty() ? 0 : section.length() + 1);
                Object current = value.get();
                // Enum names are quoted so that bind's unquote reverses them, and every other
                // value is written with String.valueOf.
                String text = current instanceof Enum<?> constant ? "\"" + constant.name() + "\"" : String.valueOf(current);
                out.append('\t').append(key).append(" = ").append(text).append('\n');
            }
            out.append('\n');
        });
        try {
            // Creates the config directory first, so writing does not fail on a fresh install
            // where it is missing.
            Files.createDirectories(file.getParent());
            Files.writeString(file, out.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            MelroDex.LOGGER.warn("Could not write {}", file, e);
        }
    }

    /**
     * Removes one pair of enclosing quotes only; a lone quote character or an unquoted string is
     * returned unchanged.
     */
    private static String unquote(String text) {
        return text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")
                ? text.substring(1, text.length() - 1) : text;
    }
}
