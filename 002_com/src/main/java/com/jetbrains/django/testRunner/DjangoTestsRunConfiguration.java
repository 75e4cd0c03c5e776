/*
 * Holds a Django test run's settings on top of the base Python test run settings: target,
 * settings-file path, custom-settings flag, and extra options with their flag. checkConfiguration
 * checks the module and interpreter. getState checks the module and, if enabled, the custom
 * settings file before building a DjangoTestsCommandLineState. readExternal and writeExternal
 * store the five fields under fixed keys, and getTestSpec turns a test location into a target
 * string.
 */
package com.jetbrains.django.testRunner;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.Location;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.AbstractTestProxy;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.jetbrains.django.DjangoRunnerUtilsKt;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.testing.AbstractPythonTestRunConfiguration;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DjangoTestsRunConfiguration extends AbstractPythonTestRunConfiguration<DjangoTestsRunConfiguration> {
  private String myTarget;
  private String mySettingsFile;
  /**
   * Only when true does getState require the custom settings file to resolve; when false,
   * mySettingsFile is kept but not checked.
   */
  private boolean useCustomSettings;
  private boolean useOptions;

  private String myOptions;

  /**
   * These keys are what readExternal and writeExternal look fields up by, so renaming one makes
   * values saved under the old key read back as absent.
   */
  @NonNls
  private static final String TARGET_FIELD = "TARGET";
  @NonNls
  private static final String SETTINGS_FILE_FIELD = "SETTINGS_FILE";
  @NonNls
  private static final String CUSTOM_SETTINGS = "CUSTOM_SETTINGS";
  @NonNls
  private static final String OPTIONS = "OPTIONS";
  @NonNls
  private static final String USE_OPTIONS = "USE_OPTIONS";

  public String getDjangoOptions() {
    return myOptions;
  }

  public void setDjangoOptions(String options) {
    myOptions = options;
  }

  public DjangoTestsRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
    setUnbufferedEnv();
  }

  protected SettingsEditor<DjangoTestsRunConfiguration> createConfigurationEditor() {
    return new DjangoTestsConfigurationEditor(this);
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    Module module = getModule();
    // The module is checked first because the custom settings lookup below needs it.
    if (module == null) {
      throw new ExecutionException("No module provided");
    }
    // A stale path in mySettingsFile fails the run only while the custom-settings flag is on.
    if(useCustomSettings()){
      if(DjangoUtil.getCustomTestSettingsFile(module, this) == null)
        throw new ExecutionException(String.format("Custom settings enabled but can't resolve %s", mySettingsFile));
    }

    DjangoTestsCommandLineState state = new DjangoTestsCommandLineState(this, env);
    return state;
  }

  public boolean isUseOptions() {
    return useOptions;
  }

  public void setUseOptions(boolean useOptions) {
    this.useOptions = useOptions;
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // Uses the configuration module directly rather than getModule as getState does.
    Module module = getConfigurationModule().getModule();
    // A missing module or one without the Django facet goes to reportNoDjangoOnModule instead of
    // being thrown here; the interpreter is only asked whether Django imports once a facet is
    // present.
    if (module == null || !DjangoFacet.isPresent(module)) {
      DjangoRunnerUtilsKt.reportNoDjangoOnModule(getProject());
    }
    else if (!DjangoUtil.isDjangoAvailable(module, getInterpreterPath())) {
      throw new RuntimeConfigurationError("Django is not importable in this environment");
    }
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    // Base settings are read first, then each field by its key; Boolean.parseBoolean yields false
    // for any value other than a case-insensitive "true", including an absent one, so stored
    // configurations without CUSTOM_SETTINGS or USE_OPTIONS load with both flags off.
    super.readExternal(element);
    myTarget = JDOMExternalizerUtil.readField(element, TARGET_FIELD);
    mySettingsFile = JDOMExternalizerUtil.readField(element, SETTINGS_FILE_FIELD);
    useCustomSettings = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, CUSTOM_SETTINGS));
    myOptions = JDOMExternalizerUtil.readField(element, OPTIONS);
    useOptions = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, USE_OPTIONS));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, TARGET_FIELD, myTarget);
    JDOMExternalizerUtil.writeField(element, SETTINGS_FILE_FIELD, mySettingsFile);
    // Flags are stored as "true" or "false" text so that parseBoolean in readExternal restores
    // them; OPTIONS and USE_OPTIONS are written in the opposite order to how they are read, which
    // is harmless because lookup is by key.
    JDOMExternalizerUtil.writeField(element, CUSTOM_SETTINGS, String.valueOf(useCustomSettings));
    JDOMExternalizerUtil.writeField(element, USE_OPTIONS, String.valueOf(useOptions));
    JDOMExternalizerUtil.writeField(element, OPTIONS, myOptions);
  }

  /**
   * Getter and setter share the name useCustomSettings and differ only by the boolean parameter.
   */
  public boolean useCustomSettings() {
    return useCustomSettings;
  }

  public void useCustomSettings(boolean useCustomSettings) {
    this.useCustomSettings = useCustomSettings;
  }

  public String getTarget() {
    return myTarget;
  }

  public void setTarget(String target) {
    myTarget = target;
  }

  public String getSettingsFile() {
    return mySettingsFile;
  }

  public void setSettingsFile(String settingsFile) {
    mySettingsFile = settingsFile;
  }

  @Override
  public String getTestSpec(@NotNull Location<?> location, @NotNull AbstractTestProxy failedTest) {
    final Module module = location.getModule();
    String appName = DjangoTestUtil.getAppNameForLocation(module, location.getPsiElement());
    return DjangoTestUtil.buildTargetFromLocation(module, appName, location.getPsiElement());
  }
}
