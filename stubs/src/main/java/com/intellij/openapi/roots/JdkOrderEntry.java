// Stand-in for the IDE host's JdkOrderEntry: the module's interpreter entry.
package com.intellij.openapi.roots;

import com.intellij.openapi.projectRoots.Sdk;

public interface JdkOrderEntry extends OrderEntry {
  Sdk getJdk();
}
