package app.stacktrace;

/**
 * Shortens exception stack traces that have too many elements.
 */
public interface StackTraceTrimmer {
  /**
   * Return a possibly trimmed array which represents the given stack.
   *
   * @param stack to trim
   * @return possibly trimmed stack
   */
  StackTraceElement[] trim(StackTraceElement[] stack);
}
