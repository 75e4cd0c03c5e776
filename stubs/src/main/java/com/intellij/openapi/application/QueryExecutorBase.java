// Stand-in for the IDE host's QueryExecutorBase: only what this plug-in extends (a search that hands its results to a
// consumer).
package com.intellij.openapi.application;

import com.intellij.util.Processor;

public abstract class QueryExecutorBase<Result, Params> {
  protected QueryExecutorBase(boolean requireReadAction) {
  }

  protected QueryExecutorBase() {
    this(false);
  }

  public abstract void processQuery(Params queryParameters, Processor<Result> consumer);
}
