// Stand-in for the IDE host's Iconable: only what this plug-in names (the icon flags annotation).
package com.intellij.openapi.util;

public interface Iconable {
  @interface IconFlags {
  }
}
