// Stand-in for the IDE host's ParameterizedCachedValueProvider: only what this plug-in calls.
package com.intellij.psi.util;

public interface ParameterizedCachedValueProvider<T, P> {
  CachedValueProvider.Result<T> compute(P param);
}
