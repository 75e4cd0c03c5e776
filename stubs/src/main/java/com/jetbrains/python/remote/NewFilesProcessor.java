// Stand-in for the host Python plug-in's NewFilesProcessor: only what this plug-in calls. Looks at a line of a
// console's output for files a remote command made (here: local runs make none to fetch).
package com.jetbrains.python.remote;

import com.intellij.openapi.module.Module;

public final class NewFilesProcessor {
  private NewFilesProcessor() {
  }

  public static void processNewFiles(Module module, String text) {
  }
}
