// Stand-in for NeoForge's net.neoforged.bus.EventBus: listeners in registration order, called for every
// posted event of their type; a canceled event skips the listeners after the canceling one.
package net.neoforged.bus;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InvokeDynamicInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> call) {}

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        StackWalker.StackFrame caller = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE)
                .walk(s -> s.filter(f -> f.getDeclaringClass() != EventBus.class).findFirst()).orElseThrow();
        addListener((Class<T>) eventType(caller), listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, e -> listener.accept((T) e)));
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        for (Method m : (statics ? (Class<?>) target : target.getClass()).getDeclaredMethods()) {
            if (!m.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                throw new IllegalArgumentException("@SubscribeEvent method " + m + " must take one Event");
            m.setAccessible(true);
            listeners.add(new Listener(m.getParameterTypes()[0], e -> {
                try {
                    m.invoke(statics ? null : target, e);
                } catch (InvocationTargetException ex) {
                    if (ex.getCause() instanceof RuntimeException r) throw r;
                    if (ex.getCause() instanceof Error err) throw err;
                    throw new IllegalStateException(ex.getCause());
                } catch (IllegalAccessException ex) {
                    throw new IllegalStateException(ex);
                }
            }));
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            // Priorities and receiveCanceled are not supported here: listeners run in registration
            // order and stop at the first cancel, while NeoForge sorts listeners by priority and
            // still calls those that ask for canceled events.
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (l.type().isInstance(event)) l.call().accept(event);
        }
        return event;
    }

    // A lambda or method reference keeps no type argument at run time (NeoForge reads it with TypeTools), so
    // it is read from the caller's bytecode: the one invokedynamic on the calling line names the event type.
    private static Class<?> eventType(StackWalker.StackFrame caller) {
        Class<?> owner = caller.getDeclaringClass();
        Set<String> found = new HashSet<>();
        try (InputStream in = owner.getClassLoader().getResourceAsStream(owner.getName().replace('.', '/') + ".class")) {
            ClassNode node = new ClassNode();
            new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_FRAMES);
            for (MethodNode m : node.methods) {
                if (!m.name.equals(caller.getMethodName()) || !m.desc.equals(caller.getDescriptor())) continue;
                int line = -1;
                for (AbstractInsnNode insn : m.instructions) {
                    if (insn instanceof LineNumberNode ln) line = ln.line;
                    if (line == caller.getLineNumber() && insn instanceof InvokeDynamicInsnNode indy && indy.bsmArgs.length > 2
                            && indy.bsmArgs[2] instanceof Type t && t.getArgumentTypes().length == 1) found.add(t.getArgumentTypes()[0].getClassName());
                }
            }
            if (found.size() != 1) throw new IllegalArgumentException("can't tell the event type of the listener at " + caller);
            return Class.forName(found.iterator().next(), false, owner.getClassLoader());
        } catch (Exception e) {
            throw new IllegalStateException("can't read the listener's event type at " + caller, e);
        }
    }
}
