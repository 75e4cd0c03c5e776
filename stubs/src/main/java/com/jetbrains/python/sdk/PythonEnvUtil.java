// Stand-in for the host Python plug-in's PythonEnvUtil: environment settings of Python processes.
package com.jetbrains.python.sdk;

import java.util.Map;

public class PythonEnvUtil {
  public static Map<String, String> setPythonUnbuffered(Map<String, String> environment) {
    environment.put("PYTHONUNBUFFERED", "1");
    return environment;
  }

  /** Undoes the interpreter's home path changes in the environment (here: there are none). */
  public static void resetHomePathChanges(String homePath, Map<String, String> environment) {
  }

  public static void addToPythonPath(Map<String, String> environment, java.util.Collection<String> paths) {
    for (String path : paths) addToPythonPath(environment, path);
  }

  public static void addToPythonPath(Map<String, String> environment, String path) {
    String old = environment.get("PYTHONPATH");
    environment.put("PYTHONPATH", old == null || old.isEmpty() ? path : path + java.io.File.pathSeparator + old);
  }
}
