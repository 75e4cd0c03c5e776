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

  /** Configures a project opened without the New Project settings (its module's interpreter is used). */
  public void configureProjectNoSettings(Project project, VirtualFile baseDir, Module module) {
  }

  /** Told when the new project's location changes. */
  public void locationChanged(String newLocation) {
  }

  public String getNewProjectPrefix() {
    return null;
  }

  public javax.swing.Icon getLogo() {
    return null;
  }

  /**
   * Makes sure the SDK has the framework's package, then runs the callback. The stand-in installs nothing: the callback
   * runs when the interpreter already lists the package, else the failure is reported.
   */
  public static void installFrameworkIfNeeded(Project project, String frameworkName, String requirement, Sdk sdk,
                                              boolean forceInstallFramework, Runnable callback) {
    String name = requirement.replaceAll("\\[.*]", "");
    java.util.List<com.jetbrains.python.packaging.PyPackage> packages =
      com.jetbrains.python.packaging.PyPackageManager.getInstance(sdk).refreshAndGetPackages(true);
    // A null SDK also ends here, since its package list is null.
    if (com.jetbrains.python.packaging.PyPackageUtil.findPackage(packages, name) == null) {
      reportPackageInstallationFailure(frameworkName, null);
    }
    else if (callback != null) {
      callback.run();
    }
  }

  /** Tells the user the framework could not be installed (printed here). */
  public static void reportPackageInstallationFailure(String frameworkName,
                                                      com.intellij.openapi.util.Pair<Sdk, ? extends Exception> sdkAndException) {
    // The SDK and exception are ignored here; the host's report shows them.
    System.err.println("Could not install " + frameworkName);
  }
}
