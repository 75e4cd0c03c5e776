/*
 * Holds the settings for a Pyramid server run: the config file path, extra options and an optional
 * browser URL. It persists them as named XML fields next to the base settings. Before a run it
 * checks the module and the config file, then hands itself to PyramidRunCommandLineState, which
 * reads the values back through the getters. The editor moves values in and out through the
 * setters.
 */
package com.jetbrains.pyramid.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class PyramidRunConfiguration extends AbstractServerPythonRunConfiguration<PyramidRunConfiguration> {

  /**
   * These strings are the field names in the saved XML, so renaming one stops earlier saved values
   * from being read.
   */
  @NonNls private static final String CONFIGURATION_FILE = "CONFIGURATION_FILE";
  @NonNls private static final String ATTR_ADDITIONAL_OPTIONS = "additionalOptions";
  @NonNls private static final String ATTR_BROWSER_URL = "browserUrl";

  private String myAdditionalOptions = "";
  private String myConfFile = "";
  /**
   * Null means no browser is opened. Loading turns an empty stored value into null as well.
   */
  private String myBrowserUrl = null;

  public PyramidRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
    setUnbufferedEnv();
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    // Both checks run at launch. A blank config file passes checkConfiguration but fails here with
    // an ExecutionException.
    final Module module = getConfigurationModule().getModule();
    if (module == null) {
      throw new ExecutionException("Please select Pyramid module");
    }
    // Whitespace-only counts as blank, so "  " is rejected just like "".
    if (StringUtil.isEmptyOrSpaces(myConfFile)) {
      throw new ExecutionException("Please specify configuration file");
    }
    // Each call builds a new state that reads this configuration's current values.
    return new PyramidRunCommandLineState(this, env);
  }

  @Override
  protected SettingsEditor<PyramidRunConfiguration> createConfigurationEditor() {
    return new PyramidRunConfigurationEditor(this);
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    myAdditionalOptions = JDOMExternalizerUtil.readField(element, ATTR_ADDITIONAL_OPTIONS);
    myConfFile = JDOMExternalizerUtil.readField(element, CONFIGURATION_FILE);
    final String url = JDOMExternalizerUtil.readField(element, ATTR_BROWSER_URL);
    // A missing field and an empty value both become null. This matches the "no browser" meaning
    // the listener gives to an empty URL.
    myBrowserUrl = (url == null || url.length() <= 0) ? null : url;
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, ATTR_ADDITIONAL_OPTIONS, myAdditionalOptions);
    JDOMExternalizerUtil.writeField(element, ATTR_BROWSER_URL, myBrowserUrl);
    JDOMExternalizerUtil.writeField(element, CONFIGURATION_FILE, myConfFile);
  }

  /**
   * Only the module is checked here. The config file check is left to getState.
   */
  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    super.checkConfiguration();
    final Module module = getConfigurationModule().getModule();
    if (module == null) {
      throw new RuntimeConfigurationError("Please select Pyramid module");
    }
  }

  public String getAdditionalOptions() {
    return myAdditionalOptions;
  }

  public void setAdditionalOptions(String additionalOptions) {
    myAdditionalOptions = additionalOptions;
  }

  public String getBrowserUrl() {
    return myBrowserUrl;
  }

  public void setBrowserUrl(@Nullable String browserUrl) {
    myBrowserUrl = browserUrl;
  }

  /**
   * The getter and setter names differ, but both work on the same config file field.
   */
  public String getConfigFile() {
    return myConfFile;
  }

  public void setConfFile(@NotNull String confFile) {
    myConfFile = confFile;
  }
}
