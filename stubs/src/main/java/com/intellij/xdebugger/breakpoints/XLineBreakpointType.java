// Stand-in for the IDE host's XLineBreakpointType (extension point xdebugger.breakpointType): a kind of line
// breakpoint and the lines it can be put at.
package com.intellij.xdebugger.breakpoints;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class XLineBreakpointType<P> {
  public static final ExtensionPointName<XLineBreakpointType<?>> EXTENSION_POINT_NAME = ExtensionPointName.create("com.intellij.xdebugger.breakpointType");

  private final String myId;
  private final String myTitle;

  protected XLineBreakpointType(String id, String title) {
    myId = id;
    myTitle = title;
  }

  public final String getId() {
    return myId;
  }

  public String getTitle() {
    return myTitle;
  }

  public boolean canPutAt(VirtualFile file, int line, Project project) {
    return false;
  }

  public boolean isSuspendThreadSupported() {
    return false;
  }

  public String getBreakpointsDialogHelpTopic() {
    return null;
  }
}
