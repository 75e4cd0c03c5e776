/*
 * Run configuration for the App Engine development server. It holds the host, port, browser URL
 * and extra options that AppEngineServerRunCommandLineState reads. It offers only modules that
 * have an App Engine facet. Before a run it checks that a facet exists and that its SDK folder is
 * valid, and under PyCharm it attaches a quick fix that picks the folder. The four fields are
 * saved to and loaded from XML next to the base class settings.
 */
package com.jetbrains.appengine.run;

import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.JDOMExternalizerUtil;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformUtils;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.facet.AppEngineFacetConfiguration;
import com.jetbrains.appengine.facet.AppEngineFacetType;
import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.run.AbstractServerPythonRunConfiguration;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;

public class AppEngineServerRunConfiguration extends AbstractServerPythonRunConfiguration<AppEngineServerRunConfiguration> {

  /**
   * Null means no port is set, so no --port flag is passed.
   */
  private Integer myPort;
  /**
   * Default host for new configurations; readExternal overwrites it with the stored value.
   */
  private String myHost = "127.0.0.1";
  /**
   * Null means no browser URL; readExternal turns an empty stored URL into null.
   */
  private String myBrowserUrl = null;
  private String myAdditionalOptions = "";

  private static final String ATTR_PORT = "port";
  private static final String ATTR_HOST = "host";
  private static final String ATTR_BROWSER_URL = "browserUrl";
  private static final String ATTR_ADDITIONAL_OPTIONS = "additionalOptions";


  public AppEngineServerRunConfiguration(Project project, ConfigurationFactory configurationFactory) {
    super(project, configurationFactory);
  }


  @Override
  public List<Module> getValidModules() {
    List<Module> result = new ArrayList<Module>();
    // Keeps only the modules from the base list that have an App Engine facet, in their original
    // order.
    for (Module module : super.getValidModules()) {
      if (AppEngineFacet.isPresent(module)) {
        result.add(module);
      }
    }
    return result;
  }

  @Override
  public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) {
    // A new state object is built on each call and reads this configuration's current fields.
    return new AppEngineServerRunCommandLineState(this, env);
  }

  public String getHost() {
    return myHost;
  }

  public void setHost(String host) {
    myHost = host;
  }

  public Integer getPort() {
    return myPort;
  }

  public void setPort(Integer port) {
    myPort = port;
  }

  public String getBrowserUrl() {
    return myBrowserUrl;
  }

  public void setBrowserUrl(String browserUrl) {
    myBrowserUrl = browserUrl;
  }

  public String getAdditionalOptions() {
    return myAdditionalOptions;
  }

  public void setAdditionalOptions(String additionalOptions) {
    myAdditionalOptions = additionalOptions;
  }
  
  @Override
  protected AppEngineServerRunConfigurationEditor createConfigurationEditor() {
    return new AppEngineServerRunConfigurationEditor(this);
  }

  @Override
  public void checkConfiguration() throws RuntimeConfigurationException {
    // The base checks run first, so their errors are reported before the facet checks.
    super.checkConfiguration();
    Module module = getModule();
    AppEngineFacet facet = module == null? null : AppEngineFacet.getInstance(module);
    if (facet == null) {
      // Under PyCharm the error carries a quick fix that can create the facet. In other IDEs the
      // user is only told to configure the facet.
      if (PlatformUtils.isPyCharm()) {
        RuntimeConfigurationError exc = new RuntimeConfigurationError("Please enable App Engine support for the project");
        exc.setQuickFix(new EditAppEngineSettingsFix());
        throw exc;
      }
      else {
        throw new RuntimeConfigurationError("Please configure the App Engine facet for the module");
      }
    }

    AppEngineFacetConfiguration configuration = (AppEngineFacetConfiguration)facet.getConfiguration();
    String sdkFolder = configuration.getSdkFolder();
    // A folder that AppEngineUtil does not accept as an SDK folder is an error; the quick fix is
    // attached only under PyCharm.
    if (!AppEngineUtil.isAppEngineSdkFolder(sdkFolder)) {
      RuntimeConfigurationException exc = new RuntimeConfigurationError("Please specify a valid App Engine SDK folder");
      if (PlatformUtils.isPyCharm()) {
        exc.setQuickFix(new EditAppEngineSettingsFix());
      }
      throw exc;
    }
  }

  /**
   * Quick fix that asks for an SDK folder, creates a facet with default settings if the module has
   * none, and stores the chosen folder in the facet.
   */
  private class EditAppEngineSettingsFix implements Runnable {
    @Override
    public void run() {
      FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();
      final String title = AppEngineBundle.message("select-sdk-folder-title");
      final String desc = AppEngineBundle.message("select-sdk-folder-desc");
      descriptor.setTitle(title);
      descriptor.setDescription(desc);
      // The folder is chosen before the module is checked. If the user cancels, file is null, but
      // a missing facet is still created below.
      VirtualFile file = FileChooser.chooseFile(descriptor, getProject(), null);

      Module module = getModule();
      if (module == null) return;
      AppEngineFacet facet = AppEngineFacet.getInstance(module);
      if (facet == null) {
        AppEngineFacetConfiguration config = AppEngineFacetType.getDefaultConfiguration(getProject());
        AppEngineFacetType.createAppEngineFacet(module, config);
      }
      // The facet is fetched again because a new one may have just been created.
      facet = AppEngineFacet.getInstance(module);
      if (facet != null && file != null) {
        AppEngineFacetConfiguration configuration = (AppEngineFacetConfiguration)facet.getConfiguration();
        configuration.setSdkFolder(file.getCanonicalPath());
      }
    }
  }

  @Override
  public void readExternal(@NotNull Element element) throws InvalidDataException {
    super.readExternal(element);
    // Replaces the default host with whatever readField returns for the stored field.
    myHost = JDOMExternalizerUtil.readField(element, ATTR_HOST);
    final String portText = JDOMExternalizerUtil.readField(element, ATTR_PORT);
    // A missing or empty port gives null. Non-numeric text makes Integer.parseInt throw
    // NumberFormatException. For example, "8080" is read back as 8080.
    myPort = !StringUtil.isEmpty(portText)? Integer.parseInt(portText) : null;
    final String url = JDOMExternalizerUtil.readField(element, ATTR_BROWSER_URL);
    myBrowserUrl = url != null && url.length() > 0? url : null;
    myAdditionalOptions = JDOMExternalizerUtil.readField(element, ATTR_ADDITIONAL_OPTIONS);
  }

  @Override
  public void writeExternal(@NotNull Element element) throws WriteExternalException {
    super.writeExternal(element);

    JDOMExternalizerUtil.writeField(element, ATTR_HOST, myHost);
    // The port is written only when it is set, so a null port reads back as null.
    if (myPort != null) {
      JDOMExternalizerUtil.writeField(element, ATTR_PORT, Integer.toString(myPort));
    }
    JDOMExternalizerUtil.writeField(element, ATTR_BROWSER_URL, myBrowserUrl);
    JDOMExternalizerUtil.writeField(element, ATTR_ADDITIONAL_OPTIONS, myAdditionalOptions);
  }
}
