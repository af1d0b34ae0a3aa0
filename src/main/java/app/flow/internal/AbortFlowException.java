/*
 * Cancellation exception that records which Emitter aborted, used to stop a flow once no more
 * elements are needed.
 */
package app.flow.internal;

import java.util.concurrent.CancellationException;

import streams.Emitter;

public final class AbortFlowException extends CancellationException {
    public final transient Emitter<?> flow;

    public AbortFlowException(Emitter<?> flow) {
        super("Flow was aborted, no more elements needed");
        this.flow = flow;
    }

    // No stack trace is captured for this control-flow exception
    @Override
    public final Throwable fillInStackTrace() {
        setStackTrace(new StackTraceElement[0]);
        return this;
    }
}
