// Stand-in for the host Python plug-in's PythonScripts: helper packages put on a Python run's PYTHONPATH.
package com.jetbrains.python.run;

import com.intellij.execution.target.TargetEnvironment;
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest;

import java.io.File;
import java.util.Collection;
import java.util.function.Function;

public final class PythonScripts {
  private PythonScripts() {
  }

  public static void addParametersString(PythonExecution pythonExecution, String parametersString) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(parametersString);
    while (m.find()) pythonExecution.addParameter(m.group(1) != null ? m.group(1) : m.group(2));
  }

  /**
   * Ignores the target request and joins the helpers as local paths; the plug-in's version maps
   * them onto the target through it.
   */
  public static void applyHelperPackageToPythonPath(PythonExecution pythonExecution, Collection<String> helperPackages,
                                                    HelpersAwareTargetEnvironmentRequest helpersAwareTargetRequest) {
    String paths = String.join(File.pathSeparator, helperPackages);
    Function<TargetEnvironment, String> before = pythonExecution.getEnvs().get("PYTHONPATH");
    pythonExecution.addEnvironmentVariable("PYTHONPATH", before == null ? environment -> paths
                                                                        : environment -> before.apply(environment) + File.pathSeparator + paths);
  }
}
