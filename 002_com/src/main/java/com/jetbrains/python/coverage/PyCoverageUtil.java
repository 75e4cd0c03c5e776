/*
 * Generates an HTML coverage report for a suite bundle by running the coverage helper with the
 * interpreter of the first module that has a Python SDK. generateReport reads the output directory
 * and the browser flag from the project's export-to-HTML settings, then runs a modal task that
 * cannot be cancelled. The task builds the command line, puts the data file name and a
 * run-coverage flag into its environment, waits for the process and captures its output. The
 * result is shown on the UI thread: an error with the captured output if index.html is missing,
 * otherwise the browser or an info message.
 */
package com.jetbrains.python.coverage;

import com.google.common.collect.Lists;
import com.intellij.codeEditor.printing.ExportToHTMLSettings;
import com.intellij.coverage.CoverageSuitesBundle;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.CapturingProcessAdapter;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.python.PythonHelper;
import com.jetbrains.python.run.PythonProcessHandler;
import com.jetbrains.python.sdk.PythonEnvUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @noinspection ALL
 */
public class PyCoverageUtil {

  private static final Logger LOG = Logger.getInstance(PyCoverageEngine.class);

  private PyCoverageUtil() {
  }

  public static void generateReport(@NotNull final Project project,
                                    final DataContext context,
                                    CoverageSuitesBundle currentSuite) {

    ExportToHTMLSettings exportToHTMLSettings = ExportToHTMLSettings.getInstance(project);

    // Both values are read once, before the task starts, and the background task uses these
    // copies.
    final String outputDir = exportToHTMLSettings.OUTPUT_DIRECTORY;
    final boolean openInBrowser = exportToHTMLSettings.OPEN_IN_BROWSER;

    // Any module with a Python SDK will do; the first one in module order is used.
    final Module module = getModuleWithPySdk(project);

    if (module == null) {
      Messages.showErrorDialog(project, "No module with valid Python sdk found", "Module not Found");
      return;
    }

    Sdk s = PythonSdkType.findPythonSdk(module);

    assert (s != null);

    // Only the first suite's data file is reported, so the bundle must hold at least one suite.
    final String coverageDataFileName = currentSuite.getSuites()[0].getCoverageDataFileName();

    Task.Modal generateReportTask = new Task.Modal(project, "Generating Coverage Report", false) {
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          // Asks the helper for an html report written into outputDir through the -d option.
          final GeneralCommandLine commandLine = createCommandLine(module, Lists.newArrayList("html", "-d", outputDir));

          addCoverageFileEnv(commandLine, coverageDataFileName);
          addRunCoverageEnv(commandLine);

          // With the bundled option on, the bundled coverage package is added to the Python path
          // in the process environment.
          if (PyCoverageOptionsProvider.getInstance(project).isUseBundledCoveragePy()) {
            PythonHelper.COVERAGEPY.addToPythonPath(commandLine.getEnvironment());
          }

          final PythonProcessHandler p = new PythonProcessHandler(commandLine);

          final ProcessOutput output = new ProcessOutput();

          // The listener is attached before startNotify so that output produced at the start is
          // captured.
          p.addProcessListener(new CapturingProcessAdapter(output));
          p.startNotify();
          p.waitFor();
          // waitFor returns only after the process has ended, so exitValue can be read here
          // without throwing.
          output.setExitCode(p.getProcess().exitValue());
          if (output.getExitCode() == 0) {
            // Dialogs and the browser are opened through invokeLater so they run on the UI thread
            // instead of the background task.
            ApplicationManager.getApplication().invokeLater(() -> {
              File f = new File(outputDir, "index.html");
              // A zero exit code is not enough on its own: the report counts as generated only if
              // index.html exists in outputDir.
              if (!f.exists()) {
                String errorText = "Report wasn't generated in " + outputDir;
                if (StringUtil.isNotEmpty(output.getStdout())) {
                  errorText += "\n" + output.getStdout();
                }
                if (StringUtil.isNotEmpty(output.getStderr())) {
                  errorText += "\n" + output.getStderr();
                }
                Messages.showErrorDialog(errorText, "Error");
              }
              else if (openInBrowser) {
                BrowserUtil.browse(f);
              }
              else {
                ApplicationManager.getApplication()
                                  .invokeLater(() -> Messages.showInfoMessage("Report generated in " + outputDir, "Report Generated"));
              }
            });
          }
          else {
            ApplicationManager.getApplication()
                              .invokeLater(() -> Messages.showErrorDialog("Exit code: " + output.getExitCode(), "Error Generating Report"));
          }
        }
        catch (Exception e) {
          // Any failure here, including a module with no SDK in createCommandLine, is only logged
          // and shows no dialog.
          LOG.error("epic fail", e);
        }
      }
    };
    ProgressManager.getInstance().run(generateReportTask);

  }

  @Nullable
  private static Module getModuleWithPySdk(@NotNull Project project) {
    // Returns null when the project has no modules or none of them has a Python SDK.
    for (Module m : ModuleManager.getInstance(project).getModules()) {
      Sdk sdk = PythonSdkType.findPythonSdk(m);
      if (sdk != null) {
        return m;
      }
    }
    return null;
  }

  private static GeneralCommandLine createCommandLine(Module module, List<String> params) throws ExecutionException {
    // Uses the module's own SDK. If it has none, an ExecutionException carrying a bundled message
    // is thrown.
    final Sdk projectSdk = ModuleRootManager.getInstance(module).getSdk();
    if (projectSdk == null) {
      throw new ExecutionException(DjangoBundle.message("manage.run.error.no-python"));
    }
    String interpreter = projectSdk.getHomePath();
    if (interpreter != null) {
      interpreter = FileUtil.toSystemDependentName(interpreter);
    }

    final GeneralCommandLine commandLine = PythonHelper.COVERAGE.newCommandLine(interpreter, params);

    // Unbuffered Python output lets the captured stdout and stderr arrive as the process writes
    // them.
    PythonEnvUtil.setPythonUnbuffered(commandLine.getEnvironment());

    return commandLine;
  }

  static void addCoverageFileEnv(GeneralCommandLine commandLine, final String coverageDataFileName) {
    // Package-visible so other callers can set the same key; put replaces any value already stored
    // under it.
    commandLine.getEnvironment().put("PYCHARM_COVERAGE_FILE", coverageDataFileName);
  }

  static void addRunCoverageEnv(GeneralCommandLine commandLine) {
    // Sets the flag to the string 1, replacing any earlier value under the same key.
    commandLine.getEnvironment().put("PYCHARM_RUN_COVERAGE", "1");
  }
}
