// Stand-in for the IDE host's XLineBreakpointTypeBase: a line breakpoint type with an editors provider.
package com.intellij.xdebugger.breakpoints;

import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;

public abstract class XLineBreakpointTypeBase extends XLineBreakpointType<Object> {
  private final XDebuggerEditorsProvider myEditorsProvider;

  protected XLineBreakpointTypeBase(String id, String title, XDebuggerEditorsProvider editorsProvider) {
    super(id, title);
    myEditorsProvider = editorsProvider;
  }

  public XDebuggerEditorsProvider getEditorsProvider() {
    return myEditorsProvider;
  }
}
