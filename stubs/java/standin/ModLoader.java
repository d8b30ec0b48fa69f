// Stand-in for NeoForge's mod loading (FML): finds the mods through META-INF/neoforge.mods.toml, constructs their
// @Mod classes, registers their @EventBusSubscriber classes and fires the loading events in NeoForge's order.
package standin;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.EventBus;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.event.lifecycle.ParallelDispatchEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import standin.boot.MixinClassLoader;
import standin.boot.ModsToml;

public final class ModLoader {
    // An @EventBusSubscriber class as read from its bytes.
    private record Subscriber(String className, String modId, boolean modBus, boolean client) {}

    private static final Map<String, ModContainer> CONTAINERS = new LinkedHashMap<>();
    private static final Map<EntityType<?>, EntityRendererProvider<?>> RENDERERS = new LinkedHashMap<>();
    private static boolean loaded;

    private ModLoader() {}

    // Loads every mod once per JVM.
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        if (!(ModLoader.class.getClassLoader() instanceof MixinClassLoader))
            throw new IllegalStateException("start the JVM with -Djava.system.class.loader=" + MixinClassLoader.class.getName());
        List<String> tomlMods = new ArrayList<>();
        Map<String, String> modClasses = new LinkedHashMap<>();
        List<Subscriber> subscribers = new ArrayList<>();
        for (URL url : ModsToml.find(ModLoader.class.getClassLoader())) {
            List<ModsToml.Table> tables = ModsToml.read(url);
            List<String> ids = ModsToml.values(tables, "mods", "modId");
            // Only mods whose mods.toml sits in a class directory load here, while FML also loads
            // mods packed in jar files.
            if (ids.isEmpty() || !url.getProtocol().equals("file")) throw new IllegalStateException("no mods or not a directory: " + url);
            tomlMods.addAll(ids);
            scan(Path.of(url.getPath()).getParent().getParent(), ids.get(0), modClasses, subscribers);
        }
        // Stand-in library mods (in no toml) first, then the toml's mods in order.
        List<String> order = new ArrayList<>(new TreeSet<>(modClasses.keySet()));
        // Unlike FML, which sorts mods by the dependencies declared in their mods.toml, this order
        // ignores dependencies: mods named in no toml come first in alphabetical order, then the
        // toml mods in file order.
        order.removeAll(tomlMods);
        order.addAll(tomlMods);
        for (Subscriber s : subscribers) {
            if (!order.contains(s.modId())) throw new IllegalStateException(s.className() + " subscribes for unknown mod " + s.modId());
        }
        for (String id : order) {
            ModContainer container = new ModContainer(id, new EventBus());
            CONTAINERS.put(id, container);
            construct(load(modClasses.get(id)), container);
            // The game is a client with an integrated server: Dist.CLIENT subscribers are registered too.
            for (Subscriber s : subscribers) {
                if (s.modId().equals(id) && s.client()) (s.modBus() ? container.getEventBus() : NeoForge.EVENT_BUS).register(load(s.className()));
            }
        }
        // Registries, in the order the game lists them.
        for (ResourceLocation loc : List.copyOf(BuiltInRegistries.REGISTRY.keySet()))
            postAll(new RegisterEvent(ResourceKey.createRegistryKey(loc), BuiltInRegistries.REGISTRY.get(loc)));
        postAll(new RegisterPayloadHandlersEvent());
        setup(FMLCommonSetupEvent::new);
        setup(FMLClientSetupEvent::new);
        RENDERERS.putAll(postAll(new EntityRenderersEvent.RegisterRenderers()).getRenderers());
        PartialModel.bakeAll();
    }

    // The container of a loaded mod (its configs: getConfigs()).
    public static ModContainer container(String modId) {
        return Objects.requireNonNull(CONTAINERS.get(modId), () -> "no mod " + modId);
    }

    public static Set<String> modIds() { return Collections.unmodifiableSet(CONTAINERS.keySet()); }

    // The entity renderers registered in EntityRenderersEvent.RegisterRenderers.
    public static Map<EntityType<?>, EntityRendererProvider<?>> renderers() { return Collections.unmodifiableMap(RENDERERS); }

    private static <E extends Event> E postAll(E event) {
        for (ModContainer c : CONTAINERS.values()) c.getEventBus().post(event);
        return event;
    }

    // One event per mod; the enqueued work runs once every mod has had its event.
    private static void setup(Supplier<? extends ParallelDispatchEvent> factory) {
        List<ParallelDispatchEvent> events = new ArrayList<>();
        // FML dispatches these setup events to the mods in parallel on worker threads, but here
        // each mod's event is posted in turn on the calling thread, and enqueued work runs only
        // after all of them.
        for (ModContainer c : CONTAINERS.values()) events.add(c.getEventBus().post(factory.get()));
        events.forEach(ParallelDispatchEvent::runEnqueuedWork);
    }

    // Calls the mod's constructor, giving each parameter by its type as FML does.
    private static void construct(Class<?> type, ModContainer container) {
        Constructor<?> ctor = type.getConstructors()[0];
        Object[] args = new Object[ctor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> p = ctor.getParameterTypes()[i];
            args[i] = p == IEventBus.class ? container.getEventBus() : p == ModContainer.class ? container : p == Dist.class ? Dist.CLIENT : null;
            if (args[i] == null) throw new IllegalStateException(type + " constructor takes unsupported " + p);
        }
        try {
            ctor.newInstance(args);
        } catch (InvocationTargetException e) {
            // A runtime exception from the mod constructor is rethrown as is, whereas FML collects
            // such failures and reports them as a mod loading error.
            throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException("constructing " + type, e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("constructing " + type, e);
        }
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name, true, ModLoader.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    // Reads the @Mod and @EventBusSubscriber annotations of every class under root, without loading classes.
    private static void scan(Path root, String defaultMod, Map<String, String> modClasses, List<Subscriber> subscribers) {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                ClassNode node = new ClassNode();
                new ClassReader(Files.readAllBytes(file)).accept(node, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG);
                String name = node.name.replace('/', '.');
                for (AnnotationNode a : node.visibleAnnotations == null ? List.<AnnotationNode>of() : node.visibleAnnotations) {
                    Map<String, Object> v = new HashMap<>();
                    for (int i = 0; a.values != null && i < a.values.size(); i += 2) v.put((String) a.values.get(i), a.values.get(i + 1));
                    if (a.desc.equals("Lnet/neoforged/fml/common/Mod;")) modClasses.put((String) v.get("value"), name);
                    if (!a.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) continue;
                    String modId = (String) v.getOrDefault("modid", "");
                    boolean modBus = v.get("bus") instanceof String[] e && e[1].equals("MOD");
                    // enum values come as {descriptor, name}; no "value" means both sides
                    boolean client = !(v.get("value") instanceof List<?> dists) || dists.stream().anyMatch(d -> ((String[]) d)[1].equals("CLIENT"));
                    subscribers.add(new Subscriber(name, modId.isEmpty() ? defaultMod : modId, modBus, client));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
