// Stand-in for the IDE host's Iconable: only what this plug-in calls.
package com.intellij.openapi.util;

public interface Iconable {
  int ICON_FLAG_VISIBILITY = 0x0001;

  @interface IconFlags {
  }
}
