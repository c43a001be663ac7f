package app.binding;

import java.util.Observable;
import java.util.Observer;

public final class Observables {
    /**
     * DEFAULT skips a set on the same reference or an equal value; USE_EQUALS skips only when a
     * non-null current value is equal; NEVER always notifies.
     */
    public static enum EqualityMode {
        DEFAULT, USE_EQUALS, NEVER
    }

    /**
     * Represents a property that can be observed for changes.
     * Any changes (set) to this property trigger a {@link ValueObserver#onChanged(Value, Object...)}.
     * @param <T> Type of contained value.
     */
    public static interface Value<T> {
        void set(T value, Object... params);
        T get();
        void addObserver2(ValueObserver<T> observer);
        void removeObserver(ValueObserver<T> observer);
    }

    /**
     * Callback class to execute code when a {@link Value} is set.
     * @param <T> Type of contained value.
     */
    public static abstract class ValueObserver<T> implements Observer {
        public abstract void onChanged(final Value<T> sender, final Object... params);

        @Override
        public final void update(final Observable observable, final Object data) {
            // data is typed Object, so varargs wraps it again: set(v, "a") reaches onChanged with
            // params equal to {{"a"}}. The cast is unchecked.
            onChanged((Value<T>) observable, data);
        }
    }

    /**
     * Returns an observable {@link Value} by a mode of checking for changes. See {@link EqualityMode}.
     * @param equalityMode See {@link EqualityMode}.
     * @param <T> Type of contained value.
     * @return A {@link Value} that is by default invalid; {@link Value#get()} returns null.
     */
    public static <T> Value<T> create(final EqualityMode equalityMode) {
        // Starts holding null; observers hear nothing until the first set that passes the mode
        // check.
        return new ObservableValue<T>(equalityMode);
    }

    private static final class ObservableValue<T> extends Observable implements Value<T> {
        private final EqualityMode mode;
        private T value;

        public ObservableValue(final EqualityMode mode) {
            this.mode = mode;
        }

        @Override
        public void set(final T value, final Object... params) {
            // mode must not be null: switching on a null enum throws NullPointerException.
            switch (mode) {
                case DEFAULT: {
                    if (this.value == value) {
                        return;
                    }
                }
                // No break above, so DEFAULT falls through into this equals check after its
                // identity check.
                case USE_EQUALS: {
                    // A null current value never matches here, so under USE_EQUALS set(null) on a
                    // null value still notifies; DEFAULT stops that by identity.
                    if (this.value != null && this.value.equals(value)) {
                        return;
                    }
                }
            }
            this.value = value;
            // Observable only notifies after setChanged, and clears the flag itself.
            setChanged();
            notifyObservers(params);
        }

        @Override
        public void removeObserver(ValueObserver<T> observer) {
            deleteObserver(observer);
        }

        @Override
        public T get() {
            return value;
        }

        @Override
        public void addObserver2(ValueObserver<T> observer) {
            addObserver(observer);
        }
    }
}
