// Stand-in for the IDE host's CachedValueProvider: computes a value with its dependencies.
package com.intellij.psi.util;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  final class Result<T> {
    private final T myValue;

    /**
     * The dependencies are dropped here. The IDE keeps them to tell when the value goes stale.
     */
    public Result(T value, Object... dependencies) {
      myValue = value;
    }

    public T getValue() {
      return myValue;
    }

    public static <T> Result<T> create(T value, Object... dependencies) {
      return new Result<>(value, dependencies);
    }
  }
}
