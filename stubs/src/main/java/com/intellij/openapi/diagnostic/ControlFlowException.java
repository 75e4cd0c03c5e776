// Stand-in for the IDE host's ControlFlowException: marks exceptions that steer control flow (cancellation).
package com.intellij.openapi.diagnostic;

public interface ControlFlowException {
}
