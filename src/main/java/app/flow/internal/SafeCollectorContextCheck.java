/*
 * Fold step that checks an emission context against the collector's context, one entry at a time,
 * with the running count as accumulator. Job entries are traced up through ScopedWork parents to
 * confirm the emission belongs to the collecting job; any other entry must be the same object the
 * collector's context holds under that key. A match adds one to the count, a mismatched non-job
 * entry sets it to Integer.MIN_VALUE, and a foreign job throws.
 */
package app.flow.internal;

import coroutines.ExecutionContext;

import functions.Func2;

import jobs.WorkUnit;

import runtime.LambdaBase;

import scopes.ScopedWork;

public final class SafeCollectorContextCheck extends LambdaBase implements Func2 {
    public final CheckedCollector<?> collector;

    /**
     * Counts the context elements that match the collecting context; a job from
     * another coroutine breaks the flow invariant.
     */
    @Override
    public final Object invoke(Object count, Object element) {
        // The starting count comes from the caller's fold; after MIN_VALUE, later matches only add
        // one each, so the total stays negative.
        int intValue = ((Number) count).intValue();
        ExecutionContext.Entry entry = (ExecutionContext.Entry) element;
        ExecutionContext.EntryKey key = entry.getKey();
        ExecutionContext.Entry collectEntry = collector.collectContext.get(key);
        int flags = WorkUnit.FLAGS;
        // Walks up from the emitting job while it is a ScopedWork other than the collector's job,
        // stopping at the collector's job, a plain job or null.
        if (key == WorkUnit.ContextKey.INSTANCE) {
            WorkUnit collectJob = (WorkUnit) collectEntry;
            WorkUnit emissionParent = (WorkUnit) entry;
            while (true) {
                if (emissionParent == null) {
                    emissionParent = null;
                    break;
                }
                if (emissionParent == collectJob || !(emissionParent instanceof ScopedWork)) {
                    break;
                }
                emissionParent = emissionParent.getParent();
            }
            // Example: a ScopedWork whose parent is the collector's job walks to that job and
            // passes; a plain job from another coroutine stops on itself and throws.
            if (emissionParent != collectJob) {
                throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of "
                        + emissionParent + ", expected child of " + collectJob
                        + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'")
                        .toString());
            }
            // When both jobs are null the check passes without adding to the count.
            if (collectJob != null) {
                intValue++;
            }
        } else if (entry != collectEntry) {
            intValue = Integer.MIN_VALUE;
        } else {
            intValue++;
        }
        return intValue;
    }

    public SafeCollectorContextCheck(CheckedCollector<?> collector) {
        super(2);
        this.collector = collector;
    }
}
