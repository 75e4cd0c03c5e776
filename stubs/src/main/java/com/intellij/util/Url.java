// Stand-in for the IDE host's Url: only what this plug-in reads.
package com.intellij.util;

public interface Url {
  String getAuthority();

  String getPath();
}
