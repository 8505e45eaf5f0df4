/*
 * Holds a value that may be null, where null means empty. It offers presence checks, getters that
 * throw or fall back to a default, map and ifPresent. The value is stored as Object and cast to T
 * without a check on each read, so a wrong type argument shows up as ClassCastException where the
 * value is used. of(null) is the same as empty().
 */
package jp.obnotia.sscore.vamp.type;

import java.util.Objects;

@SuppressWarnings("unused")
public final class Optional<T> {
    /**
     * A checked exception thrown by getOrThrow, so callers have to catch the empty case; it has no
     * message.
     */
    public static final class NotPresentException extends Exception {}

    public final Object value;

    // MARK: - Initializer

    public Optional(final T value) {
        // null is allowed and yields an empty instance.
        this.value = value;
    }

    public static <T> Optional<T> empty() {
        return new Optional<T>(null);
    }

    public static <T> Optional<T> of(final T value) {
        return new Optional<T>(value);
    }

    public interface Initializer<T> {
    }

    // MARK: - Condition

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public final boolean isEmpty() {
        return this.value == null;
    }

    public final boolean isPresent() {
        return this.value != null;
    }

    // MARK: - Get

    public final T getOrThrow() throws NotPresentException {
        if (this.value == null) {
            throw new NotPresentException();
        } else {
            @SuppressWarnings("unchecked")
            T value = (T) this.value;
            return value;
        }
    }

    /**
     * Unlike getOrThrow, an empty value makes requireNonNull throw an unchecked
     * NullPointerException.
     */
    public final T get() {
        T value = this.value != null ? (T) this.value : null;
        return Objects.requireNonNull(value);
    }

    // MARK: - Map

    public interface Mapper<T, R> {
        R apply(T value);
    }

    /**
     * A mapper that returns null gives an empty result, since of(null) is empty.
     */
    public final <R> Optional<R> map(final Mapper<T, R> mapper) {
        if (this.value == null) {
            return empty();
        } else {
            R t = mapper.apply((T) this.value);
            return Optional.of(t);
        }
    }

    public interface FlatMapper<T, R> {
        Optional<R> apply(T value);
    }

    /**
     * Falls back to an empty string, which is why the return type is Object rather than T.
     */
    public final Object valueOrEmpty() {
        return (this.value != null) ? this.value : "";
    }

    /**
     * defaultValue is returned as-is, and it may itself be null.
     */
    public final T orDefault(final T defaultValue) {
        return (this.value != null) ? (T) this.value : defaultValue;
    }

    // MARK: - ForEach

    public interface Consumer<T> {
        void accept(T value);
    }

    public final void ifPresent(final Consumer<T> consumer) {
        // The consumer is not called at all when the value is empty.
        if (this.value != null) {
            consumer.accept((T) this.value);
        }
    }

    // MARK: - Debug

    @Override
    public final String toString() {
        // Prints Optional(42) for a boxed 42 and Optional.empty otherwise.
        return (this.value == null)
                ? "Optional.empty"
                : "Optional(" + this.value + ")";
    }
}
