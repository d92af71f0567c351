// Stand-in for Minecraft's TagLoader: written from this mod's calls, not the real class.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Reads data/<namespace>/tags/<registry>/<path>.json from the classpath and binds the tags on a registry. */
public final class TagLoader {
    private static final Logger LOGGER = LoggerFactory.getLogger(TagLoader.class);

    private TagLoader() {}

    private record Entry(String id, boolean tag, boolean required) {}

    /** Loads every tag of the registry (files from all classpath roots merge unless "replace") and binds them. */
    public static <T> Map<TagKey<T>, List<Holder<T>>> loadAndBind(Registry<T> registry, ClassLoader loader) {
        // Tag files come from classpath data folders, in the class loader's order, while
        // Minecraft's TagLoader reads them through the resource manager's packs.
        String dir = "tags/" + registry.key().identifier().getPath();
        Map<Identifier, List<Entry>> raw = new LinkedHashMap<>();
        for (Map.Entry<String, URL> file : listJson(loader, dir)) {
            try (InputStream in = file.getValue().openStream()) {
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                Identifier id = Identifier.parse(file.getKey());
                List<Entry> entries = json.has("replace") && json.get("replace").getAsBoolean() ? new ArrayList<>()
                        : raw.getOrDefault(id, new ArrayList<>());
                for (JsonElement value : json.getAsJsonArray("values")) {
                    String ref = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                    boolean required = !value.isJsonObject() || !value.getAsJsonObject().has("required")
                            || value.getAsJsonObject().get("required").getAsBoolean();
                    entries.add(ref.startsWith("#") ? new Entry(ref.substring(1), true, required) : new Entry(ref, false, required));
                }
                raw.put(id, entries);
            } catch (IOException | RuntimeException e) {
                LOGGER.error("Couldn't read tag file {}", file.getValue(), e);
            }
        }
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        Map<Identifier, List<Holder<T>>> resolved = new LinkedHashMap<>();
        for (Identifier id : raw.keySet()) {
            List<Holder<T>> holders = resolve(registry, raw, resolved, id, new HashSet<>());
            if (holders != null) tags.put(TagKey.create(registry.key(), id), holders);
        }
        registry.bindTags(tags);
        return tags;
    }

    /** A tag's holders, or null (logged) when a required entry or tag is missing. */
    private static <T> List<Holder<T>> resolve(Registry<T> registry, Map<Identifier, List<Entry>> raw,
                                               Map<Identifier, List<Holder<T>>> resolved, Identifier id, Set<Identifier> visiting) {
        if (resolved.containsKey(id)) return resolved.get(id);
        if (!raw.containsKey(id) || !visiting.add(id)) return null;
        List<Holder<T>> out = new ArrayList<>();
        for (Entry e : raw.get(id)) {
            Identifier ref = Identifier.tryParse(e.id());
            List<Holder<T>> part = null;
            if (ref != null && e.tag()) part = resolve(registry, raw, resolved, ref, visiting);
            else if (ref != null) part = registry.get(ref).<List<Holder<T>>>map(List::of).orElse(null);
            if (part == null) {
                if (e.required()) {
                    LOGGER.error("Couldn't load tag {} as it is missing the reference {}{}", id, e.tag() ? "#" : "", e.id());
                    resolved.put(id, null);
                    return null;
                }
                continue;
            }
            for (Holder<T> h : part) if (!out.contains(h)) out.add(h);
        }
        resolved.put(id, out);
        return out;
    }

    /** ("namespace:path", file) for every data/<namespace>/<dir>/<path>.json on the classpath. */
    public static List<Map.Entry<String, URL>> listJson(ClassLoader loader, String dir) {
        List<Map.Entry<String, URL>> out = new ArrayList<>();
        try {
            Enumeration<URL> roots = loader.getResources("data");
            for (URL root : Collections.list(roots)) {
                if ("file".equals(root.getProtocol())) {
                    Path data = Path.of(root.toURI());
                    try (Stream<Path> namespaces = Files.list(data)) {
                        for (Path ns : namespaces.toList()) {
                            Path base = ns.resolve(dir);
                            if (!Files.isDirectory(base)) continue;
                            try (Stream<Path> files = Files.walk(base)) {
                                for (Path f : files.filter(p -> p.toString().endsWith(".json")).toList()) {
                                    String path = base.relativize(f).toString().replace('\\', '/');
                                    out.add(Map.entry(ns.getFileName() + ":" + path.substring(0, path.length() - 5), f.toUri().toURL()));
                                }
                            }
                        }
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        String name = entry.getName();
                        String[] parts = name.split("/", 3);
                        if (parts.length < 3 || !parts[0].equals("data") || !parts[2].startsWith(dir + "/") || !name.endsWith(".json")) continue;
                        String path = parts[2].substring(dir.length() + 1, parts[2].length() - 5);
                        out.add(Map.entry(parts[1] + ":" + path, new URL(root, "/" + name)));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
