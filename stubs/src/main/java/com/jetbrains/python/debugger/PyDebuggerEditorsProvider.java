// Stand-in for the host Python plug-in's PyDebuggerEditorsProvider.
package com.jetbrains.python.debugger;

import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public class PyDebuggerEditorsProvider extends XDebuggerEditorsProvider {
}
