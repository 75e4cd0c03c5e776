/*
 * Holds the settings for launching a Django development server from the IDE: port, host, extra
 * options, browser URL, test-server and no-reload flags, and an optional custom run command.
 * getValidModules, checkConfiguration and getState all require a module with a Django facet, and
 * getState hands this object to DjangoServerRunCommandLineState to build the process. readExternal
 * and writeExternal store each field as a named XML field on top of the superclass data. The
 * setters keep the run modes consistent: enabling the test server clears the custom command and
 * no-reload, while enabling a custom command or no-reload turns the test server off.
 */
package com.jetbrains.django.run;

import com.google.common.net.HostAndPort;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;
import com.jetbrains.django.DjangoRunnerUtilsKt;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.django.util.VirtualFileUtil;
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration;
import com.jetbrains.python.run.PyRemoteProcessStarter;
import com.jetbrains.python.sdk.PythonSdkUtil;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class DjangoServerRunConfiguration extends AbstractServerPythonRunConfiguration<DjangoServerRunConfiguration> {
  /**
   * Field names in the saved XML; renaming any of them means previously saved configurations lose
   * that value when read.
   */
  @NonNls private static final String ATTR_PORT = "port";
  @NonNls private static final String ATTR_HOST = "host";
  @NonNls private static final String ATTR_ADDITIONAL_OPTIONS = "additionalOptions";
  @NonNls private static final String ATTR_BROWSER_URL = "browserUrl";
  @NonNls private static final String RUN_TEST_SERVER = "runTestServer";
  @NonNls private static final String RUN_NO_RELOAD = "runNoReload";
  @NonNls private static final String ATTR_USE_CUSTOM_RUN_COMMAND = "useCustomRunCommand";
  @NonNls private static final String ATTR_CUSTOM_RUN_COMMAND = "customRunCommand";

  /**
   * Nullable: readExternal sets null when the stored port is empty, and a null port is neither
   * written back nor passed on as host and port.
   */
  private Integer myPort = 8000;
  private String myHost = "localhost";
  private String myAdditionalOptions = "";
  /**
   * Null means no browser URL; readExternal turns an empty stored string into null.
   */
  private String myBrowserUrl = null;
  private boolean myRunTestServer = false;
  private boolean myRunNoReload = false;
  private boolean myUseCustomRunCommand = false;
  private String myCustomRunCommand = "";

  public DjangoServerRunConfiguration(Project project, ConfigurationFactory factory) {
    super(project, factory);
    // Called in the constructor so every new configuration, including ones about to be read from
    // XML, starts with the superclass's unbuffered setting.
    setUnbufferedEnv();
  }

  @Override
  public List<Module> getValidModules() {
    // Keeps only the superclass's valid modules that carry a Django facet, in their original
    // order.
    List<Module> result = new ArrayList<>();
    for (Module module : super.getValidModules()) {
      if (DjangoFacet.isPresent(module)) {
        result.add(module);
      }
    }
    return result;
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
    // Repeats the facet check from checkConfiguration, but here a missing module or facet aborts
    // the launch, whereas checkConfiguration only reports it.
    final Module module = getConfigurationModule().getModule();
    if (module == null || !DjangoFacet.isPresent(module)) {
      throw new ExecutionException(DjangoBundle.message("django.please.select.django.module"));
    }
    // Trimming means a command of only spaces counts as empty.
    if (isUseCustomRunCommand() && getCustomRunCommand().trim().isEmpty()) {
      throw new ExecutionException(DjangoBundle.message("django.please.specify.run.command"));
    }
    return new DjangoServerRunCommandLineState(this, env);
  }

  @Override
  protected SettingsEditor<DjangoServerRunConfiguration> createConfigurationEditor() {
    // The same registry flag, off by default, drives isNewUiSupported, so the fragmented editor
    // and new-UI support switch together.
    if (Registry.is("django.new.run.config", false)) {
      return new DjangoServerRunConfigurationFragmentedEditor(this);
    }
    return new DjangoServerRunConfigurationEditor(this);
  }

  @Override
  protected boolean isNewUiSupported() {
    return Registry.is("django.new.run.config", false);
  }


  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    String s;
    s = JDOMExternalizerUtil.readField(element, ATTR_PORT);
    // An empty or absent port becomes null; a non-numeric value makes Integer.parseInt throw
    // NumberFormatException.
    myPort = !StringUtil.isEmpty(s) ? Integer.parseInt(s) : null;
    myHost = JDOMExternalizerUtil.readField(element, ATTR_HOST);
    myAdditionalOptions = JDOMExternalizerUtil.readField(element, ATTR_ADDITIONAL_OPTIONS);
    final String url = JDOMExternalizerUtil.readField(element, ATTR_BROWSER_URL);
    s = JDOMExternalizerUtil.readField(element, RUN_TEST_SERVER);
    // An absent flag reads as false rather than failing.
    myRunTestServer = !StringUtil.isEmpty(s) ? Boolean.parseBoolean(s) : false;
    s = JDOMExternalizerUtil.readField(element, RUN_NO_RELOAD);
    myRunNoReload = !StringUtil.isEmpty(s) ? Boolean.parseBoolean(s) : false;

    // Normalises an empty URL to null so callers only need a null check.
    myBrowserUrl = url != null && url.length() > 0 ? url : null;

    myCustomRunCommand = JDOMExternalizerUtil.readField(element, ATTR_CUSTOM_RUN_COMMAND);
    // Boolean.parseBoolean returns false for null, so an absent field means the custom command is
    // off.
    myUseCustomRunCommand = Boolean.parseBoolean(JDOMExternalizerUtil.readField(element, ATTR_USE_CUSTOM_RUN_COMMAND));
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    // Skipping a null port makes the round trip stable: readExternal sees an empty field and
    // restores null.
    if (myPort != null) {
      JDOMExternalizerUtil.writeField(element, ATTR_PORT, Integer.toString(myPort));
    }
    JDOMExternalizerUtil.writeField(element, ATTR_HOST, myHost);
    JDOMExternalizerUtil.writeField(element, ATTR_ADDITIONAL_OPTIONS, myAdditionalOptions);
    JDOMExternalizerUtil.writeField(element, ATTR_BROWSER_URL, myBrowserUrl);
    JDOMExternalizerUtil.writeField(element, RUN_TEST_SERVER, Boolean.toString(myRunTestServer));
    JDOMExternalizerUtil.writeField(element, RUN_NO_RELOAD, Boolean.toString(myRunNoReload));
    JDOMExternalizerUtil.writeField(element, ATTR_USE_CUSTOM_RUN_COMMAND, Boolean.toString(myUseCustomRunCommand));
    JDOMExternalizerUtil.writeField(element, ATTR_CUSTOM_RUN_COMMAND, myCustomRunCommand);
  }

  @Override
  protected void patchCommandLineFirst(GeneralCommandLine commandLine, String sdkHome) {
    // Host and port are attached only when both are set; for example "localhost" and 8000 become
    // the HostAndPort localhost:8000 for PyRemoteProcessStarter.
    if (StringUtil.isNotEmpty(myHost) && myPort != null) {
      commandLine.putUserData(PyRemoteProcessStarter.WEB_SERVER_HOST_AND_PORT, HostAndPort.fromParts(myHost, myPort));
    }
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    final Module module = getConfigurationModule().getModule();
    // The problem is reported through reportNoDjangoOnModule rather than thrown, and returning
    // here skips every later check.
    if (module == null || !DjangoFacet.isPresent(module)) {
      DjangoRunnerUtilsKt.reportNoDjangoOnModule(getProject());
      return;
    }

    if (isUseCustomRunCommand() && getCustomRunCommand().trim().isEmpty()) {
      throw new RuntimeConfigurationError(DjangoBundle.message("django.please.specify.run.command"));
    }

    // A null port passes; the allowed range is 0 to 65535 inclusive, so 65536 fails and 0 passes.
    if (getPort() != null && (getPort() < 0 || getPort() > 65535)) {
      throw new RuntimeConfigurationError(DjangoBundle.message("django.port.number.is.not.within.acceptable.range"));
    }

    // The root is checked only when one is configured; a configured path that cannot be found is
    // an error, with an edit-settings quick fix offered only in PyCharm.
    String projectRootString = DjangoUtil.getProjectRoot(module);
    if (projectRootString != null) {
      VirtualFile projectRoot = VirtualFileUtil.findFile(projectRootString);
      if (projectRoot == null) {
        RuntimeConfigurationError exc = new RuntimeConfigurationError(DjangoBundle.message("django.project.root.not.configured"));
        if (PlatformUtils.isPyCharm()) {
          exc.setQuickFix(new EditDjangoSettingsFix(getProject()));
        }
        throw exc;
      }
    }
    // For a remote SDK the local Django import check is skipped.
    if (!isRemoteSdkSelected(getInterpreterPath()) && !DjangoUtil.isDjangoAvailable(module, getInterpreterPath())) {
      throw new RuntimeConfigurationError(DjangoBundle.message("django.is.not.importable.in.this.environment"));
    }
  }

  /**
   * Finds the SDK registered for the interpreter path and asks PythonSdkUtil whether it is remote.
   */
  public static boolean isRemoteSdkSelected(String sdkHome) {
    final Sdk sdk = PythonSdkUtil.findSdkByPath(sdkHome);
    return PythonSdkUtil.isRemote(sdk);
  }

  public boolean isRunNoReload() {
    return myRunNoReload;
  }

  public void setRunNoReload(boolean runNoReload) {
    myRunNoReload = runNoReload;
    // No-reload and test server cannot both be on; turning no-reload off leaves the test server
    // unchanged.
    if (runNoReload) {
      myRunTestServer = false;
    }
  }

  public Integer getPort() {
    return myPort;
  }

  public void setPort(Integer port) {
    myPort = port;
  }

  public String getHost() {
    return myHost;
  }

  public void setHost(String host) {
    myHost = host;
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

  public void setBrowserUrl(String browserUrl) {
    myBrowserUrl = browserUrl;
    // With no URL to open, the JavaScript debugger is switched off as well.
    if ((myBrowserUrl == null) || myBrowserUrl.isEmpty()) {
      setLaunchJavascriptDebugger(false);
    }
  }

  public boolean isRunTestServer() {
    return myRunTestServer;
  }

  public void setRunTestServer(boolean runTestServer) {
    myRunTestServer = runTestServer;
    // Enabling the test server also empties the custom command text, so re-enabling a custom
    // command later starts blank.
    if (runTestServer) {
      myCustomRunCommand = "";
      myUseCustomRunCommand = false;
      myRunNoReload = false;
    }
  }

  public boolean isUseCustomRunCommand() {
    return myUseCustomRunCommand;
  }

  public void setUseCustomRunCommand(boolean useCustomRunCommand) {
    myUseCustomRunCommand = useCustomRunCommand;
    // Enabling a custom command turns the test server off but leaves no-reload as it was.
    if (useCustomRunCommand) {
      myRunTestServer = false;
    }
  }

  public String getCustomRunCommand() {
    return myCustomRunCommand;
  }

  public void setCustomRunCommand(String customRunCommand) {
    // Stored as given; getState and checkConfiguration trim it only when checking for an empty
    // command.
    myCustomRunCommand = customRunCommand;
  }
}
