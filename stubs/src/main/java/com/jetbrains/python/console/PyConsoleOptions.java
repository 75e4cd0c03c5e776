// Stand-in for the host Python plug-in's PyConsoleOptions: only the settings of one kind of Python console.
package com.jetbrains.python.console;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * IPython always reports enabled here, and the settings keep only a start script and environment
 * variables.
 */
public class PyConsoleOptions {
  public static PyConsoleOptions getInstance(com.intellij.openapi.project.Project project) {
    return project.getService(PyConsoleOptions.class);
  }

  public boolean isIpythonEnabled() {
    return true;
  }

  public static class PyConsoleSettings {
    private String myCustomStartScript = "";
    private Map<String, String> myEnvs = new LinkedHashMap<>();

    public PyConsoleSettings() {
    }

    public PyConsoleSettings(String startScript) {
      myCustomStartScript = startScript;
    }

    public String getCustomStartScript() { return myCustomStartScript; }

    public String getSdkHome() { return null; }

    public String getModuleName() { return null; }

    public boolean shouldAddContentRoots() { return true; }

    public boolean shouldAddSourceRoots() { return true; }

    public void setCustomStartScript(String script) { myCustomStartScript = script; }

    public Map<String, String> getEnvs() { return myEnvs; }

    public void setEnvs(Map<String, String> envs) { myEnvs = envs; }
  }
}
