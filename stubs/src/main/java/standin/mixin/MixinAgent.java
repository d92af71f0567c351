// Stand-in for the loaders' mixin launch: applies the mod's mixin configs with the served mixin library, as the
// class files load. Written for this host, not taken from any loader.
package standin.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Started with {@code -javaagent:stubs.jar}. Reads the mod's loader metadata on the class path
 * (NeoForge's {@code META-INF/neoforge.mods.toml} {@code [[mixins]]} entries or Fabric's
 * {@code fabric.mod.json} {@code "mixins"} list) and applies those configs to every class that loads after.
 */
public final class MixinAgent {
    private static final String[] SKIP = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/",
            "org/objectweb/", "com/llamalad7/", "com/google/", "org/slf4j/", "io/netty/", "it/unimi/", "org/joml/",
            "net/jodah/", "org/junit/", "org/apache/", "org/opentest4j/", "standin/mixin/", "net/neoforged/bus/"};
    static IMixinTransformer transformer;
    /** The classes whose mixins failed to apply (they load unmixed); the host's boot checks this. */
    public static final List<String> FAILURES = new java.util.concurrent.CopyOnWriteArrayList<>();

    private MixinAgent() {}

    public static void premain(String args, Instrumentation instrumentation) throws ReflectiveOperationException, IOException {
        ClassLoader loader = MixinAgent.class.getClassLoader();
        // Mixin logs through log4j's API; with no log4j backend served, its simple logger is chosen up front.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinBootstrap.init();
        transformer = StandInMixinService.transformer();
        MixinExtrasBootstrap.init();
        for (String config : configs(loader)) {
            Mixins.addConfiguration(config);
        }
        // The side is fixed to CLIENT here whatever is launched, whereas Fabric and NeoForge set
        // it from the distribution they start.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        SyntheticClasses.open(instrumentation);
        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader classLoader, String name, Class<?> redefined, ProtectionDomain domain,
                    byte[] bytes) {
                if (name == null || classLoader != loader || redefined != null) return null;
                for (String prefix : SKIP) {
                    if (name.startsWith(prefix)) return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    if (out == bytes) return null;
                    SyntheticClasses.defineReferenced(loader, out, domain);
                    return out;
                } catch (Throwable t) { // the JVM drops a transformer's exception silently: report and keep it
                    Throwable cause = t;
                    while (cause.getCause() != null) cause = cause.getCause();
                    System.err.println("Mixin failed on " + dotted + ": " + cause);
                    FAILURES.add(dotted + ": " + cause);
                    throw t;
                }
            }
        });
    }

    /** The mixin configs the loader metadata on the class path names. */
    static List<String> configs(ClassLoader loader) throws IOException {
        List<String> configs = new ArrayList<>();
        String toml = read(loader, "META-INF/neoforge.mods.toml");
        if (toml != null) {
            // NeoForge parses its toml in full; this regex only finds a config key written
            // directly after a [[mixins]] header.
            Matcher m = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
            while (m.find()) configs.add(m.group(1));
        }
        String json = read(loader, "fabric.mod.json");
        if (json != null) {
            com.google.gson.JsonObject mod = com.google.gson.JsonParser.parseString(json).getAsJsonObject();
            // Only plain string entries are read here, while Fabric's metadata also accepts an
            // object naming a config and an environment.
            mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        }
        return configs;
    }

    private static String read(ClassLoader loader, String path) throws IOException {
        try (InputStream in = loader.getResourceAsStream(path)) {
            return in == null ? null : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
