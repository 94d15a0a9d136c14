// Stand-in for Forge's MinecraftForge and its event bus (host stand-in).
package net.minecraftforge.common;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
    public static final EventBus EVENT_BUS = new EventBus();

    public static final class EventBus {
        private record Listener(Object owner, Method method, EventPriority priority) {}

        private final List<Listener> listeners = new ArrayList<>();

        public void register(Object owner) {
            for (Method method : owner.getClass().getMethods()) {
                SubscribeEvent subscribe = method.getAnnotation(SubscribeEvent.class);
                // Annotated methods with other than one parameter are skipped silently here; Forge
                // throws for them.
                if (subscribe != null && method.getParameterCount() == 1) {
                    listeners.add(new Listener(owner, method, subscribe.priority()));
                }
            }
            listeners.sort(Comparator.comparing(Listener::priority));
        }

        public void post(Object event) {
            for (Listener listener : listeners) {
                if (!listener.method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    listener.method.invoke(listener.owner, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
