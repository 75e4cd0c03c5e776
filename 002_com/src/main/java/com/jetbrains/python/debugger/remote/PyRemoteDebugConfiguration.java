/*
 * Holds the settings of a Python remote debug server run configuration (host, port, path mappings,
 * output redirection and suspend-after-connect) and persists them as XML. Setters normalise their
 * input: a null host becomes "localhost", null mappings become an empty PathMappingSettings, and
 * unparseable port text becomes 0. readExternal accepts either a single local/remote root pair,
 * when USE_MAPPING is "true", or a serialized PathMappingSettings child like the one writeExternal
 * emits. copyParams moves all five values between any two parameter holders, and the editor uses
 * it in both directions with its form.
 */
package com.jetbrains.python.debugger.remote;

import com.google.common.collect.Lists;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ModuleBasedConfiguration;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunConfigurationModule;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.xmlb.XmlSerializer;

import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class PyRemoteDebugConfiguration extends ModuleBasedConfiguration<RunConfigurationModule> implements PyRemoteDebugConfigurationParams,
                                                                                                            RunConfigurationWithSuppressedDefaultRunAction  {
  @NonNls
  private static final String PORT = "PORT";
  @NonNls
  private static final String HOST = "HOST";
  @NonNls
  private static final String REDIRECT_OUTPUT = "REDIRECT_OUTPUT";
  @NonNls
  private static final String SUSPEND_AFTER_CONNECT = "SUSPEND_AFTER_CONNECT";
  @NonNls
  private static final String USE_MAPPING = "USE_MAPPING";
  @NonNls
  private static final String REMOTE_ROOT = "REMOTE_ROOT";
  @NonNls
  private static final String LOCAL_ROOT = "LOCAL_ROOT";

  private int myPort;
  private String myHost;
  private boolean myRedirectOutput = true;
  private boolean mySuspendAfterConnect = true;


  /**
   * Starts non-null, and setMappingSettings keeps it non-null, so getMappingSettings never returns
   * null.
   */
  private PathMappingSettings myPathMappingSettings = createPathMapping();

  public static PathMappingSettings createPathMapping() {
    return new PathMappingSettings();
  }

  public PyRemoteDebugConfiguration(@NotNull final Project project,
                                    @NotNull final ConfigurationFactory factory,
                                    final String name) {
    super(name, new RunConfigurationModule(project), factory);
  }

  @Override
  @NotNull
  public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {

    final SettingsEditor<PyRemoteDebugConfiguration> configurationSettingsEditor = new PyRemoteDebugConfigurationEditor(getProject(), this);
    return configurationSettingsEditor;
  }


  /**
   * A new state is built on every launch; the executor is not consulted.
   */
  public RunProfileState getState(@NotNull final Executor executor, @NotNull final ExecutionEnvironment env) {
    final PyRemoteDebugCommandLineState state = new PyRemoteDebugCommandLineState(getProject(), env);
    return state;
  }

  private void doValidateConfiguration() throws RuntimeConfigurationException {
    // The accepted range is inclusive: 0 and 65535 pass, while -1 or 70000 raise an error that
    // checkConfiguration reports.
    if (myPort < 0 || myPort > 65535) {
      throw new RuntimeConfigurationError("Port number is out of boundaries.");
    }
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    doValidateConfiguration();
  }


  @Override
  public boolean isCompileBeforeLaunchAddedByDefault() {
    return false;
  }

  @Override
  @NotNull
  public List<Module> getValidModules() {

    // Every module of the project counts as valid, returned as a new mutable list.
    return Lists.newArrayList(ModuleManager.getInstance(getProject()).getModules());

  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    // The superclass state and the module are read before the fields below.
    super.readExternal(element);
    readModule(element);

    setHost(JDOMExternalizerUtil.readField(element, HOST));
    // Going through the String overload means a missing or malformed field yields port 0 instead
    // of an exception.
    setPort(JDOMExternalizerUtil.readField(element, PORT));
    // The "false" default sends entries without this field to the serialized-settings branch.
    final boolean useMapping = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, USE_MAPPING, "false"));
    if (useMapping) {
      // This format holds exactly one mapping, built from the LOCAL_ROOT and REMOTE_ROOT fields.
      final PathMappingSettings mappingSettings = new PathMappingSettings(
        Lists.newArrayList(new PathMappingSettings.PathMapping(
          JDOMExternalizerUtil.readField(element, LOCAL_ROOT),
          JDOMExternalizerUtil.readField(element, REMOTE_ROOT)
        )));
      setMappingSettings(mappingSettings);
    }
    else {
      final Element settingsElement = element.getChild(PathMappingSettings.class.getSimpleName());
      // With no such child, the mappings already held are kept.
      if (settingsElement != null) {
        setMappingSettings(XmlSerializer.deserialize(settingsElement, PathMappingSettings.class));
      }
    }
    // The "true" defaults here and below match the field initialisers, so absent fields keep the
    // default behaviour.
    setRedirectOutput(Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, REDIRECT_OUTPUT, "true")));
    setSuspendAfterConnect(Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, SUSPEND_AFTER_CONNECT, "true")));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    JDOMExternalizerUtil.writeField(element, PORT, String.valueOf(getPort()));
    JDOMExternalizerUtil.writeField(element, HOST, String.valueOf(myHost));
    // Mappings are always written as a serialized child, and USE_MAPPING is never written, so a
    // reload takes the else branch of readExternal.
    element.addContent(XmlSerializer.serialize(myPathMappingSettings));
    JDOMExternalizerUtil.writeField(element, REDIRECT_OUTPUT, String.valueOf(isRedirectOutput()));
    JDOMExternalizerUtil.writeField(element, SUSPEND_AFTER_CONNECT, String.valueOf(isSuspendAfterConnect()));
  }

  @Override
  public boolean isRedirectOutput() {
    return myRedirectOutput;
  }

  @Override
  public void setRedirectOutput(final boolean redirectOutput) {
    myRedirectOutput = redirectOutput;
  }

  /**
   * Used by the editor to fill the form from a configuration and to apply the form back; a new
   * parameter must be added here as well to survive either trip.
   */
  public static void copyParams(final PyRemoteDebugConfigurationParams fromParams, final PyRemoteDebugConfigurationParams toParams) {
    toParams.setHost(fromParams.getHost());
    toParams.setPort(fromParams.getPort());
    toParams.setMappingSettings(fromParams.getMappingSettings());
    toParams.setRedirectOutput(fromParams.isRedirectOutput());
    toParams.setSuspendAfterConnect(fromParams.isSuspendAfterConnect());

  }

  @Override
  public int getPort() {
    return myPort;
  }

  /**
   * Text overload used by readExternal; see textToPort for how bad input is handled.
   */
  public void setPort(String port) {
    setPort(textToPort(port));

  }

  @Override
  public void setPort(int port) {
    this.myPort = port;
  }

  @Override
  public String getHost() {
    return myHost;
  }

  @Override
  public void setHost(final String host) {
    // A null host, for example a missing HOST field on read, falls back to "localhost".
    myHost = host == null? "localhost" : host;
  }

  @Override
  public void setMappingSettings(final PathMappingSettings mappingSettings) {

    this.myPathMappingSettings = mappingSettings == null ? new PathMappingSettings() : mappingSettings;
  }

  @Override
  public PathMappingSettings getMappingSettings() {
    return myPathMappingSettings;
  }

  @Override
  public boolean isSuspendAfterConnect() {
    return mySuspendAfterConnect;
  }

  @Override
  public void setSuspendAfterConnect(final boolean suspendAfterConnect) {
    mySuspendAfterConnect = suspendAfterConnect;
  }

  /**
   * Any exception maps to 0, so null, "", "abc" and overflowing text such as "99999999999" all
   * give 0. Parseable but out-of-range text such as "70000" is returned as-is and only rejected by
   * checkConfiguration.
   */
  public static int textToPort(String text) {
    int port;
    try {
      port = Integer.parseInt(text);
    }
    catch (Exception e) {
      port = 0;
    }
    return port;
  }

  public String getSettraceCall(int port) {
    // Uses the port passed in, not the stored one, together with the stored host and flags, and
    // puts an import of pydevd before the form's settrace text.
    return "import pydevd\n" + PyRemoteDebugConfigurationForm.getSettraceCallText(getHost(), port, isRedirectOutput(), isSuspendAfterConnect());
  }
}
