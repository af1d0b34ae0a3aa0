package app.stacktrace;

import trimming.DefaultStackTraceTrimmer;

/**
 * Chain together {@link StackTraceTrimmer} implementations, so that if one fails to reduce the stack
 * size to 1024 elements or fewer, then the next runs.
 * <p>
 * If the stack from the last trimmer is still too large, then the default trimming is applied.
 */
public final class ChainedStackTraceTrimmer implements StackTraceTrimmer {
  public final StackTraceTrimmer[] trimmers;
  public final DefaultStackTraceTrimmer fallback;

  public ChainedStackTraceTrimmer(StackTraceTrimmer... trimmers) {
    this.trimmers = trimmers;
    this.fallback = new DefaultStackTraceTrimmer();
  }

  @Override public StackTraceElement[] trim(StackTraceElement[] stack) {
    // Stacks of 1024 elements or fewer come back as the same array, untouched.
    if (stack.length <= 1024) return stack;

    StackTraceElement[] result = stack;

    for (StackTraceTrimmer trimmer : trimmers) {
      // Checked before each trimmer, so the first trimmer whose output fits ends the chain and
      // later trimmers never run.
      if (result.length <= 1024) return result;

      // each trimmer works on the original stack
      result = trimmer.trim(stack);
    }

    // The fallback gets the last trimmer's output. With no trimmers, this is still the original
    // stack.
    if (result.length > 1024) {
      result = fallback.trim(result);
    }

    return result;
  }
}
