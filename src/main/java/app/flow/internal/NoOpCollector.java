/*
 * Shared Resumable that ignores every result it receives and reports the empty context.
 */
package app.flow.internal;

import coroutines.EmptyContext;
import coroutines.ExecutionContext;
import coroutines.Resumable;

public final class NoOpCollector implements Resumable<Object> {
  public static final NoOpCollector INSTANCE = new NoOpCollector();

  @Override
  public final void resumeWith(Object result) {
    // does nothing
  }

  @Override
  public final ExecutionContext getContext() {
    return EmptyContext.INSTANCE;
  }
}
