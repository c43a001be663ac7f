/*
 * Keeps a single process-wide registry that maps component classes to instances and is filled by
 * installing modules. Installing runs the module's configure and copies each declared
 * class-to-instance binding into the shared map. It then records the module and calls initialize
 * on every instance that module bound. get later looks up a class and casts the stored instance.
 * Both go through one static Injector instance.
 */
package app.binding;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * DI/IoC utility.
 */
public final class Injector {

    public static interface Component {
        void initialize();
    }

    public static abstract class Module<T> {
        private final Map<Class<? extends T>, Binding<T>> bindings = new LinkedHashMap<Class<? extends T>, Binding<T>>();

        /**
         * Library user should override this method to declare the bindings.
         */
        protected abstract void configure();

        /**
         * Records a binding keyed by clazz. A second bind with the same class in one module
         * replaces the first, and the LinkedHashMap keeps declaration order for install.
         */
        protected <U extends T> void bind(final Class<U> clazz, final T instance, final T alternate) {
            final Binding<T> bind = new Binding<T>();
            bind.type = clazz;
            bind.instance = instance;
            bind.alternate = alternate;
            bindings.put(clazz, bind);
        }
    }

    private static final Injector instance = new Injector();
    private final List<Module<Component>> modules = new LinkedList<Module<Component>>();
    private final Map<Class<? extends Component>, Component> bindings = new HashMap<Class<? extends Component>, Component>();

    /**
     * Synchronized on the class, so installs run one at a time. A module already in the list,
     * compared by equals, is rejected with an exception.
     */
    public synchronized static void install(final Module<Component> module) {
        if (instance.modules.contains(module)) {
            throw new RuntimeException("Module " + module.getClass() + " is already bound.");
        }

        // configure module, add bindings
        module.configure();
        for (final Map.Entry<Class<? extends Component>, Binding<Component>> entry : module.bindings.entrySet()) {
            final Binding<Component> binding = entry.getValue();
            if (instance.bindings.containsKey(binding.instance)) {
                throw new RuntimeException("Component " + binding.instance.getClass() + " is already bound.");
            }
            instance.bindings.put(entry.getKey(), binding.instance);
        }
        instance.modules.add(module);

        // after module is set, initialize all component instances
        for (final Binding<Component> binding : module.bindings.values()) {
            // Initialization starts only after all of this module's bindings are in the registry,
            // so an initialize can get its sibling components.
            binding.instance.initialize();
        }
    }
    
    /**
     * Throws for a class with no binding. clazz.cast throws ClassCastException if the stored
     * instance is not of that class.
     */
    public static final <C extends Component> C get(final Class<C> clazz) {
        final Component component = instance.bindings.get(clazz);
        if (component == null) {
            throw new RuntimeException("Class " + clazz + " is unbound.");
        }
        return clazz.cast(component);
    }

    private static class Binding<T> {
        Class<? extends T> type;
        T instance;
        T alternate;
    }
}
