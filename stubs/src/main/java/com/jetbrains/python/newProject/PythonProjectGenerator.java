// Stand-in for the host Python plug-in's PythonProjectGenerator (extension point directoryProjectGenerator): a kind of
// project in New Project: its settings panel, validation, and what it makes in the new project.
package com.jetbrains.python.newProject;

import com.intellij.facet.ui.ValidationResult;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.remote.PyProjectSynchronizer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;

public abstract class PythonProjectGenerator<T extends PyNewProjectSettings> {
  private final List<Runnable> myStateListeners = new ArrayList<>();

  public abstract String getName();

  /** Installing a framework is not stood in for: it is reported. */
  public static void installFrameworkInBackground(Project project, String frameworkName, String requirement, Sdk sdk,
                                                  boolean forceInstallFramework, Runnable callback) {
    System.out.println("install " + requirement + " into " + (sdk == null ? "no interpreter" : sdk.getHomePath()));
  }

  public static void installFrameworkIfNeeded(Project project, String frameworkName, String requirement, Sdk sdk,
                                              boolean forceInstallFramework, Runnable callback) {
    installFrameworkInBackground(project, frameworkName, requirement, sdk, forceInstallFramework, callback);
  }

  public JComponent getSettingsPanel(File baseDir) {
    return null;
  }

  public T getProjectSettings() {
    return null;
  }

  public boolean supportsPython3() {
    return true;
  }

  public ValidationResult warningValidation(Sdk sdk) {
    return null;
  }

  protected void configureProject(Project project, VirtualFile baseDir, T settings, Module module, PyProjectSynchronizer synchronizer) {
  }

  /** What New Project does once the project exists: the generator configures it. */
  public void generateProject(Project project, VirtualFile baseDir, T settings, Module module) {
    configureProject(project, baseDir, settings, module, null);
  }

  /** Told when the settings panel's state changes (the dialog then validates again). */
  public void addSettingsStateListener(Runnable listener) {
    myStateListeners.add(listener);
  }

  protected void fireStateChanged() {
    for (Runnable listener : myStateListeners) listener.run();
  }
}
