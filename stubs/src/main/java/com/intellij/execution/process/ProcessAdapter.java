// Stand-in for the IDE host's ProcessAdapter: a ProcessListener that ignores everything.
package com.intellij.execution.process;

public abstract class ProcessAdapter implements ProcessListener {
}
