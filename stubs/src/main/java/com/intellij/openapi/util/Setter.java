// Stand-in for the IDE host's Setter.
package com.intellij.openapi.util;

public interface Setter<T> {
  void set(T value);
}
