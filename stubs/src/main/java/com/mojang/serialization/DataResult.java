// Stand-in for DataFixerUpper's DataResult: written from this mod's calls, not the real class.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a result, or an error message (optionally with a partial result). */
public final class DataResult<R> {
    /**
     * DataFixerUpper's DataResult also carries a Lifecycle with each result, and this stub has
     * none, so no lifecycle is kept or combined through map and flatMap.
     */
    private final R value;
    private final boolean success;
    private final Supplier<String> message;

    private DataResult(R value, boolean success, Supplier<String> message) {
        this.value = value; this.success = success; this.message = message;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, true, null); }
    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, false, message); }
    public static <R> DataResult<R> error(Supplier<String> message, R partial) { return new DataResult<>(partial, false, message); }

    public boolean isSuccess() { return success; }
    public boolean isError() { return !success; }
    public Optional<R> result() { return success ? Optional.ofNullable(value) : Optional.empty(); }
    public Optional<Error<R>> error() { return success ? Optional.empty() : Optional.of(new Error<>(message.get(), value)); }

    public R getOrThrow() { return getOrThrow(IllegalStateException::new); }
    public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
        if (!success) throw exception.apply(message.get());
        return value;
    }
    public R orElse(R other) { return success ? value : other; }
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (!success) onError.accept(message.get());
        return Optional.ofNullable(value);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> f) {
        if (success) return success(f.apply(value));
        return new DataResult<>(value == null ? null : f.apply(value), false, message);
    }
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> f) {
        if (success) return f.apply(value);
        if (value == null) return error(message);
        DataResult<T> next = f.apply(value);
        Supplier<String> msg = message;
        return new DataResult<>(next.value, false, next.success ? msg : () -> msg.get() + "; " + next.message.get());
    }
    public DataResult<R> mapError(Function<String, String> f) {
        return success ? this : new DataResult<>(value, false, () -> f.apply(message.get()));
    }
    public DataResult<R> ifSuccess(Consumer<? super R> action) { if (success) action.accept(value); return this; }
    public DataResult<R> ifError(Consumer<? super Error<R>> action) { if (!success) action.accept(new Error<>(message.get(), value)); return this; }

    @Override public String toString() { return success ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']"; }

    public record Error<R>(String message, R partialValue) {}
}
