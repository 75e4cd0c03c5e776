// Stand-in for the host Python plug-in's PythonRunConfigurationExtension: registered extensions of Python run
// configurations; the command-line state lets the enabled ones patch the command line and watch the process.
package com.jetbrains.python.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunnerSettings;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import org.jdom.Element;

public abstract class PythonRunConfigurationExtension {
  public static final ExtensionPointName<PythonRunConfigurationExtension> EP_NAME =
    ExtensionPointName.create("Pythonid.runConfigurationExtension");

  protected abstract String getSerializationId();

  protected String getEditorTitle() {
    return null;
  }

  protected abstract void readExternal(AbstractPythonRunConfiguration<?> runConfiguration, Element element);

  protected abstract void writeExternal(AbstractPythonRunConfiguration<?> runConfiguration, Element element);

  protected abstract boolean isApplicableFor(AbstractPythonRunConfiguration<?> configuration);

  protected abstract boolean isEnabledFor(AbstractPythonRunConfiguration<?> applicableConfiguration, RunnerSettings runnerSettings);

  protected abstract void patchCommandLine(AbstractPythonRunConfiguration<?> configuration, RunnerSettings runnerSettings,
                                           GeneralCommandLine cmdLine, String runnerId) throws ExecutionException;

  public void attachToProcess(AbstractPythonRunConfiguration<?> configuration, ProcessHandler handler, RunnerSettings runnerSettings)
    throws ExecutionException {
  }

  public void validateConfiguration(AbstractPythonRunConfiguration<?> configuration, boolean isExecution) throws Exception {
  }

  protected void extendCreatedConfiguration(AbstractPythonRunConfiguration<?> configuration, Location location) {
  }

  protected void extendTemplateConfiguration(AbstractPythonRunConfiguration<?> configuration) {
  }
}
