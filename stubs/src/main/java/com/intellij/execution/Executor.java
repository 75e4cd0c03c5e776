// Stand-in for the IDE host's Executor: a way to run (Run, Debug ...), named by its id.
package com.intellij.execution;

public interface Executor {
  String getId();
}
