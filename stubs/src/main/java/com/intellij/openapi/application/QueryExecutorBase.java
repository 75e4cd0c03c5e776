// Stand-in for the IDE host's QueryExecutorBase: an executor whose query goes on after it (read actions are not
// taken here).
package com.intellij.openapi.application;

import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;

public abstract class QueryExecutorBase<Result, Params> implements QueryExecutor<Result, Params> {
  protected QueryExecutorBase(boolean requireReadAction) {
  }

  protected QueryExecutorBase() {
    this(false);
  }

  @Override
  public final boolean execute(Params queryParameters, Processor<Result> consumer) {
    processQuery(queryParameters, consumer);
    return true;
  }

  public abstract void processQuery(Params queryParameters, Processor<Result> consumer);
}
