// Stand-in for the host Python plug-in's PythonHelper: helper scripts and packages from the helpers folder, put on
// a command line or on PYTHONPATH.
package com.jetbrains.python;

import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import java.io.File;
import java.util.List;
import java.util.Map;

public enum PythonHelper {
  COVERAGEPY("coveragepy", null),
  COVERAGE("coverage_runner", "run_coverage.py"),
  LOAD_ENTRY_POINT("entry_point", "load_entry_point.py"),
  APPCFG_CONSOLE("appengine", "appcfg_fetcher.py"),
  BEHAVE("bdd", "behave_runner.py"),
  LETTUCE("bdd", "lettuce_runner.py"),
  DJANGO_TEST_MANAGE("pycharm", "django_test_manage.py"),
  DJANGO_PROJECT_CREATOR("pycharm", "_jb_django_project_creator.py"),
  MANAGE_TASKS_PROVIDER("pycharm", "manage_tasks_provider.py"),
  DJANGO_MANAGE("pycharm", "django_manage.py");

  private final String myPythonPathEntry;
  private final String myScript;

  PythonHelper(String pythonPathEntry, String script) {
    myPythonPathEntry = pythonPathEntry;
    myScript = script;
  }

  public String getPythonPathEntry() {
    return new File(PythonHelpersLocator.getHelpersRoot(), myPythonPathEntry).getPath();
  }

  public String asParamString() {
    return new File(getPythonPathEntry(), myScript).getPath();
  }

  public void addToPythonPath(Map<String, String> environment) {
    String path = environment.get("PYTHONPATH");
    environment.put("PYTHONPATH", path == null || path.isEmpty() ? getPythonPathEntry() : getPythonPathEntry() + File.pathSeparator + path);
  }

  public void addToGroup(ParamsGroup group, GeneralCommandLine commandLine) {
    addToPythonPath(commandLine.getEnvironment());
    group.addParameter(asParamString());
  }

  public GeneralCommandLine newCommandLine(String sdkPath, List<String> parameters) {
    GeneralCommandLine commandLine = new GeneralCommandLine(sdkPath);
    commandLine.getParametersList().add(asParamString());
    commandLine.getParametersList().addAll(parameters);
    addToPythonPath(commandLine.getEnvironment());
    return commandLine;
  }
}
