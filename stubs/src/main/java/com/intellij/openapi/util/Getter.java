// Stand-in for the IDE host's Getter.
package com.intellij.openapi.util;

public interface Getter<T> {
  T get();
}
