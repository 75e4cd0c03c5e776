// Stand-in for the IDE host's JavaScriptDebuggerStarter: the registered starters
// (com.intellij.javascript.debuggerStarter); no JavaScript debugger runs here, so none starts.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface JavaScriptDebuggerStarter<RC extends RunConfiguration, U> {
  ExtensionPointName<JavaScriptDebuggerStarter<?, ?>> EP_NAME = ExtensionPointName.create("com.intellij.javascript.debuggerStarter");

  boolean isApplicable(RunConfiguration runConfiguration);

  /** What the debugger would be started with for this configuration and URL; false: no debugger started. */
  boolean start(String url, RC runConfiguration);

  final class Util {
    private Util() {
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static boolean start(RunConfiguration runConfiguration, String url) {
      for (JavaScriptDebuggerStarter starter : EP_NAME.getExtensionList()) {
        if (starter.isApplicable(runConfiguration)) return starter.start(url, runConfiguration);
      }
      return false;
    }
  }
}
