// Stand-in for the IDE host's QueryExecutor: one of the executors a search runs.
package com.intellij.util;

public interface QueryExecutor<Result, Param> {
  boolean execute(Param queryParameters, Processor<Result> consumer);
}
