/*
 * ExecutionContext that keeps a Throwable alongside another context and forwards fold, get,
 * minusKey and plus unchanged to the wrapped context, so lookups see the original entries while
 * the exception travels with it.
 */
package app.flow.internal;

import coroutines.ExecutionContext;

import functions.Func2;

public final class FailedContextWrapper implements ExecutionContext {
    public final Throwable exception;
    public final ExecutionContext context;

    public FailedContextWrapper(Throwable th, ExecutionContext context) {
        this.exception = th;
        this.context = context;
    }

    @Override
    public final <R> R fold(R r, Func2<? super R, ? super ExecutionContext.Entry, ? extends R> operation) {
        return this.context.fold(r, operation);
    }

    @Override
    public final <E extends ExecutionContext.Entry> E get(ExecutionContext.EntryKey<E> key) {
        return this.context.get(key);
    }

    @Override
    public final ExecutionContext minusKey(ExecutionContext.EntryKey<?> key) {
        return this.context.minusKey(key);
    }

    @Override
    public final ExecutionContext plus(ExecutionContext other) {
        return this.context.plus(other);
    }
}
