// Stand-in for the game launcher's transforming class loader (NeoForge's ModLauncher): installed as the JVM's
// system class loader (-Djava.system.class.loader=standin.boot.MixinClassLoader). It defines game, mod, stand-in
// and test classes itself (child-first), each passed through Mixin's transformer; libraries stay with the parent.
package standin.boot;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    // Left to the parent: the JDK, Mixin and its libraries, this package, test runners, plain libraries.
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
        "org.objectweb.asm.", "com.google.", "standin.boot.", "org.junit.", "junit.", "org.opentest4j.",
        "org.apiguardian.", "org.apache.maven.", "org.slf4j.", "io.netty.", "org.joml.", "org.jetbrains."};
    // Classes Mixin makes up itself (no bytes on the class path).
    private static final String SYNTHETIC = "org.spongepowered.asm.synthetic.";

    private static volatile IMixinTransformer transformer;
    private static boolean booting;

    public MixinClassLoader(ClassLoader parent) {
        super("standin", parent);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (!childFirst(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                URL url = getParent().getResource(name.replace('.', '/') + ".class");
                boolean synthetic = name.startsWith(SYNTHETIC);
                // JDK modules' classes (jrt:) and unknown names go to the parent.
                if (!synthetic && (url == null || url.getProtocol().equals("jrt"))) return super.loadClass(name, resolve);
                IMixinTransformer t = transformer();
                if (t == null) return super.loadClass(name, resolve); // Mixin itself is starting
                byte[] bytes = t.transformClassBytes(name, name, url == null ? null : read(url));
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private static boolean childFirst(String name) {
        if (name.startsWith(SYNTHETIC)) return true;
        for (String p : PARENT_FIRST) {
            if (name.startsWith(p)) return false;
        }
        return true;
    }

    private static byte[] read(URL url) throws ClassNotFoundException {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            throw new ClassNotFoundException(url.toString(), e);
        }
    }

    // Starts Mixin once, on the first class this loader defines (the JVM has finished setting it up by then).
    private synchronized IMixinTransformer transformer() {
        if (transformer != null || booting) return transformer;
        booting = true;
        try {
            StandinMixinService.loader = this;
            MixinBootstrap.init();
            for (String config : ModsToml.mixinConfigs(getParent())) Mixins.addConfiguration(config);
            // The real launchers move Mixin to its DEFAULT phase when the game starts; nothing applies before.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            // The game is a client (with an integrated server): client mixins apply too.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            transformer = StandinMixinService.createTransformer();
            return transformer;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't start Mixin", e);
        } finally {
            booting = false;
        }
    }
}
