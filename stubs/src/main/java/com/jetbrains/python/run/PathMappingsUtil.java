// Stand-in for the host Python plug-in's PathMappingsUtil: a local process has no path mapper.
package com.jetbrains.python.run;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.util.PathMapper;

public final class PathMappingsUtil {
  /**
   * Null for every handler, remote ones too; the plug-in's version gives a remote process
   * handler's path mappings.
   */
  public static PathMapper guessPathMapper(ProcessHandler processHandler) {
    return null;
  }
}
