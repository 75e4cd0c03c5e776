/*
 * Runs a Python script under the Coverage executor and reports what the run gathered. The
 * interpreter becomes both the project SDK and the configuration's SDK home. The configuration is
 * then run by whichever runner is registered for the Coverage executor, and the view waits for the
 * run tab and then for the process. After that it reads the current suites bundle of the coverage
 * data manager, splits the script's lines into covered and missed, and writes the HTML report.
 * Last, each registered coverage options page is built and shown.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.coverage.CoverageDataManager;
import com.intellij.coverage.CoverageEngine;
import com.intellij.coverage.CoverageOptions;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.executors.CoverageExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.AsyncProgramRunner;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.rt.coverage.data.ClassData;
import com.intellij.rt.coverage.data.LineData;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.run.PythonRunConfigurationExtension;
import com.jetbrains.python.sdk.PythonSdkType;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.swing.SwingUtilities;

/**
 * {@code coverage [script] [interpreter]}: "Run with Coverage". Sets the interpreter (default /usr/bin/python3, which
 * needs Debian's python3-coverage) as the project SDK, makes a Python run configuration for the script (default
 * coverage/shapes.py), runs it with the runner registered for the Coverage executor, and prints the process output,
 * then the covered and missed lines of the script from the suite the run gathered, generates the HTML report
 * through the registered coverage engine, and shows the coverage settings page (registered coverage options).
 */
final class CoverageView {
  private CoverageView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    // The canonical form is what the coverage data's file names are compared with below, so
    // relative parts such as ".." do not stop a match.
    File script = new File(project.getBasePath(), args.isEmpty() ? "coverage/shapes.py" : args.get(0)).getCanonicalFile();
    String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    PythonRunConfiguration configuration = new PythonRunConfiguration(project, script.getName());
    configuration.setSdkHome(interpreter);
    configuration.setScriptName(script.getPath());
    configuration.setWorkingDirectory(script.getParent());

    // A null runner means no runner accepts this configuration for coverage, and the view stops
    // after printing "none".
    ProgramRunner<?> runner = ProgramRunner.getRunner(CoverageExecutor.EXECUTOR_ID, configuration);
    System.out.println("runner for " + CoverageExecutor.EXECUTOR_ID + ": " + (runner == null ? "none" : runner.getRunnerId()));
    if (runner == null) return;
    try {
      runner.execute(new ExecutionEnvironment(CoverageExecutor.getCoverageExecutorInstance(), runner, configuration, project));
    }
    catch (ExecutionException e) {
      System.out.println("cannot run: " + e.getMessage());
      return;
    }
    // The cast assumes the coverage runner is asynchronous; its last result yields the run tab's
    // descriptor, waiting up to 30 seconds for it.
    RunContentDescriptor descriptor = ((AsyncProgramRunner<?>)runner).getLastResult().blockingGet(30, TimeUnit.SECONDS);
    // A two-minute bound leaves room for the coverage tool to write its data file after the script
    // ends.
    descriptor.getProcessHandler().waitFor(120_000);
    System.out.println("run tab: " + descriptor.getDisplayName());
    // The multiline anchor prefixes every output line, so "ok\ndone" prints as "  | ok" and "  |
    // done".
    System.out.print(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().replaceAll("(?m)^", "  | "));
    System.out.println();

    CoverageSuitesBundle bundle = CoverageDataManager.getInstance(project).getCurrentSuitesBundle();
    // No bundle or no data means no extension added coverage tracing to the run; the extension
    // count is printed to show whether any are registered.
    if (bundle == null || bundle.getCoverageData() == null) {
      System.out.println("no coverage data was gathered (registered Python run-configuration extensions: " +
                         PythonRunConfigurationExtension.EP_NAME.getExtensionList().size() + ")");
    }
    else {
      System.out.println("suite: " + bundle.getSuites()[0].getPresentableName() + " (" + bundle.getSuites()[0].getCoverageDataFileName() + ")");
      for (ClassData file : bundle.getCoverageData().getClasses().values()) {
        // The data holds an entry for each measured file, and only the entry whose canonical path
        // equals the script is printed.
        if (!new File(file.getName()).getCanonicalFile().equals(script)) continue;
        List<Integer> covered = new ArrayList<>();
        List<Integer> missed = new ArrayList<>();
        for (Object line : file.getLines()) {
          if (line instanceof LineData data) (data.getHits() > 0 ? covered : missed).add(data.getLineNumber());
        }
        System.out.println(script.getName() + ": covered lines " + covered + ", missed lines " + missed);
      }
      CoverageEngine engine = bundle.getCoverageEngine();
      if (engine.isReportGenerationAvailable(project, null, bundle)) {
        File out = Files.createTempDirectory("coverage-report").toFile();
        // The engine writes into the export directory setting, so it has to point at the temporary
        // folder before generateReport.
        ExportToHTMLSettings.getInstance(project).OUTPUT_DIRECTORY = out.getPath();
        engine.generateReport(project, null, bundle);
        SwingUtilities.invokeAndWait(() -> { });   // the report's messages come on the UI thread
        // A second empty task also waits for UI work that the first batch posted in its turn.
        SwingUtilities.invokeAndWait(() -> { });
        System.out.println("HTML report: " + new File(out, "index.html") + (new File(out, "index.html").exists() ? "" : " (missing)"));
      }
    }

    // Each registration gets its own instance created for the project, and one settings screen is
    // shown per registered options provider.
    for (var registration : new ExtensionPointName<CoverageOptions>("com.intellij.coverageOptions").getRegistrations()) {
      CoverageOptions options = registration.createInstance(project);
      var panel = options.createOptionsPanel();
      // Reset comes after the panel is created so the stored settings are loaded into the controls
      // being shown.
      options.reset();
      Screens.show("Settings | Build, Execution, Deployment | Coverage", panel);
    }
  }
}
