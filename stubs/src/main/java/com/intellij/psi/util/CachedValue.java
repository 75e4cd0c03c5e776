// Stand-in for the IDE host's CachedValue: a lazily computed value.
package com.intellij.psi.util;

public interface CachedValue<T> {
  T getValue();

  boolean hasUpToDateValue();
}
