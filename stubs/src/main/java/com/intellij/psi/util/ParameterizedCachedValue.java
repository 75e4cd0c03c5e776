// Stand-in for the IDE host's ParameterizedCachedValue: only what this plug-in calls.
package com.intellij.psi.util;

public interface ParameterizedCachedValue<T, P> {
  T getValue(P param);
}
