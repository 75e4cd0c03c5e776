// Stand-in for the IDE host's JavaScriptDebuggerStarter: no JavaScript debugger here, so none starts.
package com.intellij.ide.browsers;

import com.intellij.execution.configurations.RunConfiguration;

public interface JavaScriptDebuggerStarter {
  final class Util {
    private Util() {
    }

    public static boolean start(RunConfiguration runConfiguration, String url) {
      return false;
    }
  }
}
