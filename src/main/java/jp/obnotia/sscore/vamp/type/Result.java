/*
 * Holds an optional success value and an optional error; the constructor wraps each in Optional,
 * so a null becomes empty and empty() has neither. Sequencer treats any result with a present
 * error as failed.
 */
package jp.obnotia.sscore.vamp.type;

@SuppressWarnings({"unused", "WeakerAccess"})
public final class Result<T, E> {

    public static <T, E> Result<T, E> success(final T value) {
        return new Result<>(value, null);
    }

    // Raw return type; the error is present only when e is non-null.
    public static Result failure(final Exception e)  {
        return new Result<>(null, e);
    }

    public static <T, E> Result<T, E> empty() {
        return new Result<>(null, null);
    }

    public final Optional<T> value;
    public final Optional<E> error;

    // Both casts are unchecked, so wrong type arguments are not caught here.
    public Result(final Object value, final Exception error) {
       this.value = Optional.of((T) value);
       this.error = Optional.of((E) error);
    }
}
