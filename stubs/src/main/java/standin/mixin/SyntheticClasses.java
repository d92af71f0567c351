// Stand-in for the loaders' class loader part of mixin: the classes the mixin library generates (e.g. an anonymous
// class written inside a mixin, which becomes Target$Anonymous$...) are defined as their host class is transformed.
package standin.mixin;

import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.Map;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.mixin.MixinEnvironment;

final class SyntheticClasses {
    private static Method defineClass;

    private SyntheticClasses() {}

    /** Opens ClassLoader.defineClass to this host (java.lang is opened to it through the agent). */
    static void open(Instrumentation instrumentation) throws ReflectiveOperationException {
        instrumentation.redefineModule(Object.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(SyntheticClasses.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass", String.class, byte[].class, int.class, int.class,
                ProtectionDomain.class);
        defineClass.setAccessible(true);
    }

    /** Defines every class the transformed class refers to that has no class file but that mixin can generate. */
    static void defineReferenced(ClassLoader loader, byte[] transformed, ProtectionDomain domain) {
        ClassReader reader = new ClassReader(transformed);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int item = reader.getItem(i);
            if (item == 0 || reader.readByte(item - 1) != 7) continue; // CONSTANT_Class
            String name = reader.readUTF8(item, buffer);
            if (name == null || name.startsWith("[") || loader.getResource(name + ".class") != null) continue;
            String dotted = name.replace('/', '.');
            if (isLoaded(loader, dotted)) continue;
            byte[] bytes = MixinAgent.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), dotted);
            try {
                if (bytes != null) defineClass.invoke(loader, dotted, bytes, 0, bytes.length, domain);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot define " + dotted, e);
            }
        }
    }

    private static boolean isLoaded(ClassLoader loader, String name) {
        try {
            Method find = ClassLoader.class.getDeclaredMethod("findLoadedClass", String.class);
            find.setAccessible(true);
            return find.invoke(loader, name) != null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
