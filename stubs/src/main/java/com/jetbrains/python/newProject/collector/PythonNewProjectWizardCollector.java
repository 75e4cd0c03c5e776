// Stand-in for the host Python plug-in's PythonNewProjectWizardCollector: usage statistics, which the stand-in drops.
package com.jetbrains.python.newProject.collector;

public final class PythonNewProjectWizardCollector {
  private PythonNewProjectWizardCollector() {
  }

  public static void logDjangoAdminSelected(boolean selected) {
  }
}
