// Stand-in for the IDE host's Function.
package com.intellij.util;

@FunctionalInterface
public interface Function<Param, Result> extends java.util.function.Function<Param, Result> {
  Result fun(Param param);

  @Override
  default Result apply(Param param) {
    return fun(param);
  }
}
