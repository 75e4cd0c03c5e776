// Stand-in for the host Python plug-in's PyPackageManagerImpl: runs the packaging helper scripts with the SDK's
// interpreter; "pip list" is what this plug-in's managers are asked for here.
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.projectRoots.Sdk;
import java.util.List;

public class PyPackageManagerImpl extends PyPackageManager {
  protected PyPackageManagerImpl(Sdk sdk) {
    super(sdk);
  }

  protected boolean shouldSubscribeToLocalChanges() {
    return true;
  }

  protected String getHelperPath(String helper) {
    return com.jetbrains.python.PythonHelpersLocator.getHelperPath(helper);
  }

  protected ProcessOutput getPythonProcessOutput(String helperPath, List<String> args, boolean askForSudo, boolean showProgress,
                                                 String workingDir, List<String> pyArgs) throws ExecutionException {
    // Always throws, so listPackages always fails; the host runs the helper with the interpreter.
    throw new ExecutionException("No local interpreter in the stand-in host");
  }

  /** What "packaging_tool.py list" prints: one "name\tversion..." line per installed package. */
  public String listPackages() throws ExecutionException {
    String helper = getHelperPath("packaging_tool.py");
    if (helper == null) throw new PyExecutionException("Cannot find the packaging helper", "packaging_tool.py", List.of("list"));
    ProcessOutput output = getPythonProcessOutput(helper, List.of("list"), false, false, null, null);
    if (output.getExitCode() != 0) throw new PyExecutionException(output.getStderr(), helper, List.of("list"));
    return output.getStdout();
  }
}
