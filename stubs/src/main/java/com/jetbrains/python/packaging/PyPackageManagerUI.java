// Stand-in for the host Python plug-in's PyPackageManagerUI: installs packages into an SDK (reports start and end).
package com.jetbrains.python.packaging;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import java.util.List;

public class PyPackageManagerUI {
  private final Listener myListener;

  public PyPackageManagerUI(Project project, Sdk sdk, Listener listener) {
    myListener = listener;
  }

  public void install(List<PyRequirement> requirements, List<String> extraArgs) {
    // Installs nothing, unlike the host; finishes error-free at once.
    myListener.started();
    myListener.finished(List.of());
  }

  public interface Listener {
    void started();

    void finished(List<ExecutionException> exceptions);
  }
}
