// Stand-in for the IDE host's ExecutionConsole: where a run's output is shown.
package com.intellij.execution.ui;

import com.intellij.openapi.Disposable;

public interface ExecutionConsole extends Disposable {
}
