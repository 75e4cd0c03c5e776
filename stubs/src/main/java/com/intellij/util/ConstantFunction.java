// Stand-in for the IDE host's ConstantFunction: a function that gives one value for every argument.
package com.intellij.util;

import java.util.function.Function;

public class ConstantFunction<Dom, Result> implements Function<Dom, Result> {
  private final Result myResult;

  public ConstantFunction(Result result) {
    myResult = result;
  }

  @Override
  public Result apply(Dom dom) {
    return myResult;
  }
}
