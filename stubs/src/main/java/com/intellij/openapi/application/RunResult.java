// Stand-in for the IDE host's RunResult of an (older) write action.
package com.intellij.openapi.application;

public class RunResult<T> {
  private final Result<T> myResult;

  public RunResult(Result<T> result) {
    myResult = result;
  }

  public T getResultObject() {
    return myResult.myResult;
  }
}
