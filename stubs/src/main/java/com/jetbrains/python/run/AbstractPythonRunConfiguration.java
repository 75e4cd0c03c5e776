// Stand-in for the host Python plug-in's AbstractPythonRunConfiguration: interpreter, its options, the working
// directory and module of a Python run, and the stored options of its configuration type.
package com.jetbrains.python.run;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.openapi.components.BaseState;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;

public abstract class AbstractPythonRunConfiguration<T extends AbstractPythonRunConfiguration<T>> extends com.intellij.openapi.util.UserDataHolderBase
  implements RunConfiguration, AbstractPythonRunConfigurationParams, PythonRunParams {
  private final Project myProject;
  private ConfigurationFactory myFactory;
  private BaseState myOptions;
  private String myName;
  private String mySdkHome;
  private String myInterpreterOptions = "";
  private String myWorkingDirectory;
  private Module myModule;
  private boolean myUseModuleSdk;
  private final java.util.Map<String, String> myEnvs = new java.util.LinkedHashMap<>();

  protected AbstractPythonRunConfiguration(Project project, String name) {
    myProject = project;
    myName = name;
  }

  protected AbstractPythonRunConfiguration(Project project, ConfigurationFactory factory) {
    this(project, factory.getName());
    myFactory = factory;
  }

  @Override public Project getProject() { return myProject; }

  @Override public String getName() { return myName; }

  public void setName(String name) { myName = name; }

  /** The interpreter set on the configuration, else the project SDK's. */
  public String getSdkHome() {
    if (mySdkHome != null) return mySdkHome;
    Sdk sdk = ProjectRootManager.getInstance(myProject).getProjectSdk();
    return sdk == null ? null : sdk.getHomePath();
  }

  public void setSdkHome(String sdkHome) { mySdkHome = sdkHome; }

  /**
   * This stub ignores the use-module-SDK flag and wraps a set path in a new ProjectJdkImpl instead
   * of finding a registered SDK, while the plug-in takes the module's SDK when that flag is set.
   */
  public Sdk getSdk() {
    if (mySdkHome == null) return ProjectRootManager.getInstance(myProject).getProjectSdk();
    return new ProjectJdkImpl(mySdkHome, mySdkHome);
  }

  public String getInterpreterOptions() { return myInterpreterOptions; }

  public void setInterpreterOptions(String options) { myInterpreterOptions = options; }

  public String getWorkingDirectory() { return myWorkingDirectory; }

  public void setWorkingDirectory(String workingDirectory) { myWorkingDirectory = workingDirectory; }

  /** The working directory, else the project folder. */
  public String getWorkingDirectorySafe() {
    return myWorkingDirectory == null || myWorkingDirectory.isBlank() ? myProject.getBasePath() : myWorkingDirectory;
  }

  @Override public ConfigurationFactory getFactory() { return myFactory; }

  protected Class<? extends BaseState> getOptionsClass() {
    return myFactory == null ? null : myFactory.getOptionsClass();
  }

  /** The options of the configuration type's options class, made on first use. */
  public BaseState getOptions() {
    if (myOptions == null) {
      try {
        myOptions = getOptionsClass().getDeclaredConstructor().newInstance();
      }
      catch (ReflectiveOperationException e) {
        throw new IllegalStateException(e);
      }
    }
    return myOptions;
  }

  public PyCommonOptionsFormData getCommonOptionsFormData() {
    return () -> myProject;
  }

  public static void copyParams(AbstractPythonRunConfiguration<?> source, AbstractPyCommonOptionsForm target) {
    target.setSdkHome(source.mySdkHome);
    target.setInterpreterOptions(source.getInterpreterOptions());
    target.setWorkingDirectory(source.getWorkingDirectory());
  }

  public static void copyParams(AbstractPyCommonOptionsForm source, AbstractPythonRunConfiguration<?> target) {
    target.setSdkHome(source.getSdkHome());
    target.setInterpreterOptions(source.getInterpreterOptions());
    target.setWorkingDirectory(source.getWorkingDirectory());
  }

  protected SettingsEditor<T> createConfigurationEditor() { return null; }

  @Override public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() { return createConfigurationEditor(); }

  /**
   * Empty in this stub, so no configuration is ever rejected, while the plug-in reports an error
   * when no valid interpreter is set.
   */
  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
  }

  /** Each applicable registered Python run-configuration extension reads its own child element, if stored. */
  @Override
  public void readExternal(org.jdom.Element element) {
    // Only extension data is read or written here; this stub neither stores nor loads the
    // interpreter, its options, the working directory, the module or the environment, as the
    // plug-in's configuration does.
    for (PythonRunConfigurationExtension extension : PythonRunConfigurationExtension.EP_NAME.getExtensionList()) {
      if (!extension.isApplicableFor(this)) continue;
      for (Object child : element.getChildren("extension")) {
        if (extension.getSerializationId().equals(((org.jdom.Element)child).getAttributeValue("name"))) extension.readExternal(this, (org.jdom.Element)child);
      }
    }
  }

  /** Each applicable registered Python run-configuration extension writes a child element named by its id (kept if not empty). */
  @Override
  public void writeExternal(org.jdom.Element element) {
    for (PythonRunConfigurationExtension extension : PythonRunConfigurationExtension.EP_NAME.getExtensionList()) {
      if (!extension.isApplicableFor(this)) continue;
      org.jdom.Element child = new org.jdom.Element("extension").setAttribute("name", extension.getSerializationId());
      extension.writeExternal(this, child);
      // The child always carries its name attribute, so it is kept only when the extension added
      // content or at least one more attribute.
      if (!child.getContent().isEmpty() || child.getAttributes().size() > 1) element.addContent(child);
    }
  }

  public String suggestedName() { return getName(); }

  public void setGeneratedName() { setName(suggestedName()); }

  public boolean canRunWithCoverage() {
    return true;
  }

  public String getInterpreterPath() {
    return mySdkHome;
  }

  public void setUseModuleSdk(boolean useModuleSdk) { myUseModuleSdk = useModuleSdk; }

  public boolean isUseModuleSdk() { return myUseModuleSdk; }

  public java.util.Map<String, String> getEnvs() { return myEnvs; }

  /** The project's modules. */
  public java.util.List<Module> getValidModules() {
    return java.util.Arrays.asList(com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules());
  }

  protected boolean isNewUiSupported() { return false; }

  /** Called on the command line before the state fills it in. */
  protected void patchCommandLineFirst(com.intellij.execution.configurations.GeneralCommandLine commandLine, String sdkHome) {
  }

  public void setModule(Module module) { myModule = module; }

  /**
   * This stub falls back to the project's first module when none is set, and returns null only for
   * a project without modules.
   */
  public Module getModule() {
    if (myModule != null) return myModule;
    Module[] modules = com.intellij.openapi.module.ModuleManager.getInstance(myProject).getModules();
    return modules.length == 0 ? null : modules[0];
  }
}
