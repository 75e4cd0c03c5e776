// Stand-in for the IDE host's XDebuggerEditorsProvider: makes the editors of breakpoint conditions (none here).
package com.intellij.xdebugger.evaluation;

public abstract class XDebuggerEditorsProvider {
}
