// Stand-in for the IDE host's StandardPatterns: negation and alternatives of patterns.
package com.intellij.patterns;

public class StandardPatterns {
  public static <T> ElementPattern<T> not(ElementPattern<T> pattern) {
    return (o, context) -> !pattern.accepts(o, context);
  }

  @SafeVarargs
  public static <T> ElementPattern<T> or(ElementPattern<? extends T>... patterns) {
    return (o, context) -> {
      for (ElementPattern<? extends T> pattern : patterns) {
        if (pattern.accepts(o, context)) return true;
      }
      return false;
    };
  }

  public static <T> ObjectPattern.Capture<T> instanceOf(Class<T> aClass) {
    return new ObjectPattern.Capture<>(aClass);
  }

  public static StringPattern string() {
    return new StringPattern(s -> true);
  }
}
