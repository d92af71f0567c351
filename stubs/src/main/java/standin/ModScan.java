// The loaders' class scan: finds the mod's annotated classes (@Mod, @GameTestHolder, @JeiPlugin) on the class path by
// reading class files with ASM, without loading them. Written for this host, not taken from any loader.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads only annotations on classes, skipping code, debug info and frames, and an annotation
 * nested in another's values is dropped. Directories on the class path are always scanned, but a
 * jar only when it holds neoforge.mods.toml or fabric.mod.json. A class name seen before is
 * skipped, so the first class-path entry that holds it wins. Loading a found class that is missing
 * throws IllegalStateException.
 */
final class ModScan {
    /** A class carrying the annotation, with the annotation's values (enums by constant name, arrays as lists). */
    record Found(String className, Map<String, Object> values) {
        Class<?> load() {
            try {
                return Class.forName(className);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private final Map<String, List<Found>> byAnnotation = new LinkedHashMap<>();
    /** A class on the class path twice is found once: the first copy is the one that loads. */
    private final java.util.Set<String> seen = new java.util.HashSet<>();

    private ModScan() {}

    /** Scans the class path's directories and the jars that carry loader metadata (mod jars). */
    static ModScan classPath() {
        ModScan scan = new ModScan();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            Path path = Path.of(entry);
            try {
                if (Files.isDirectory(path)) {
                    try (Stream<Path> files = Files.walk(path)) {
                        for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                            try (InputStream in = Files.newInputStream(file)) {
                                scan.read(in);
                            }
                        }
                    }
                } else if (entry.endsWith(".jar") && Files.isRegularFile(path)) {
                    try (JarFile jar = new JarFile(path.toFile())) {
                        if (jar.getEntry("META-INF/neoforge.mods.toml") == null && jar.getEntry("fabric.mod.json") == null) continue;
                        for (JarEntry e : Collections.list(jar.entries())) {
                            if (!e.getName().endsWith(".class")) continue;
                            try (InputStream in = jar.getInputStream(e)) {
                                scan.read(in);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return scan;
    }

    /** The classes annotated with the given annotation descriptor, e.g. "Lnet/neoforged/fml/common/Mod;". */
    List<Found> annotated(String descriptor) {
        return byAnnotation.getOrDefault(descriptor, List.of());
    }

    private void read(InputStream in) throws IOException {
        ClassReader reader = new ClassReader(in);
        String name = reader.getClassName().replace('/', '.');
        if (!seen.add(name)) return;
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                Map<String, Object> values = new LinkedHashMap<>();
                byAnnotation.computeIfAbsent(descriptor, d -> new ArrayList<>()).add(new Found(name, values));
                return new Values(values, null);
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
    }

    /** Collects an annotation's values into a map, or an array's into a list. */
    private static final class Values extends AnnotationVisitor {
        private final Map<String, Object> map;
        private final List<Object> list;

        Values(Map<String, Object> map, List<Object> list) {
            super(Opcodes.ASM9);
            this.map = map;
            this.list = list;
        }

        private void put(String name, Object value) {
            if (list != null) list.add(value);
            else map.put(name, value);
        }

        @Override
        public void visit(String name, Object value) {
            put(name, value);
        }

        @Override
        public void visitEnum(String name, String descriptor, String value) {
            put(name, value);
        }

        @Override
        public AnnotationVisitor visitArray(String name) {
            List<Object> values = new ArrayList<>();
            put(name, values);
            return new Values(null, values);
        }
    }
}
