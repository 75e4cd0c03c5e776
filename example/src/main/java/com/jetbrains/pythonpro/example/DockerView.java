/*
 * Registers a Docker server, builds one remote Python SDK whose credentials name either an image
 * or a Compose service, and passes that SDK and its additional data to each matching registered
 * extension in turn, printing what each returns. The same `data` object and a single path mapper
 * feed the credentials check, the target conversion, the package manager, the process starters and
 * the console creators, so they all see one connection. A Python run configuration is then edited
 * through the registered editor extensions, written to XML, read into a fresh configuration and
 * executed. When a process cannot be created, the output shows the command line carried by the
 * nested ProcessNotCreatedException, and the walk goes on. The optional watch step runs last and
 * uses the SDK created at the start.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.docker.DockerCloudConfiguration;
import com.intellij.docker.DockerCloudType;
import com.intellij.docker.agent.DockerAgentContainer;
import com.intellij.docker.agent.DockerAgentImage;
import com.intellij.docker.agent.util.DockerComposeProjectNameKt;
import com.intellij.docker.remote.DockerComposeCredentialsHolder;
import com.intellij.docker.remote.DockerComposeCredentialsType;
import com.intellij.docker.remote.DockerContainerSettings;
import com.intellij.docker.remote.DockerCredentialsHolder;
import com.intellij.docker.remote.DockerCredentialsType;
import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest;
import com.intellij.docker.remote.run.runtime.DockerExecProcess;
import com.intellij.docker.remote.run.target.DockerRemoteRequest;
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime;
import com.intellij.docker.remote.compose.run.configuration.DockerComposeSettings;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessNotCreatedException;
import com.intellij.execution.target.TargetEnvironmentConfiguration;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.remote.ext.CredentialsLanguageContribution;
import com.intellij.remoteServer.configuration.RemoteServer;
import com.intellij.remoteServer.configuration.RemoteServersManager;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.console.PythonConsoleRemoteProcessCreator;
import com.jetbrains.python.console.RemoteConsoleProcessData;
import com.jetbrains.python.packaging.PyPackageManager;
import com.jetbrains.python.packaging.PyPackageManagerImpl;
import com.jetbrains.python.packaging.PyPackageManagerProvider;
import com.jetbrains.python.remote.PyCredentialsContribution;
import com.jetbrains.python.remote.PyRemotePathMapper;
import com.jetbrains.python.remote.PyRemoteProcessHandler;
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData;
import com.jetbrains.python.remote.PythonRemoteInterpreterManager;
import com.jetbrains.python.remote.sdk.add.RemoteSdkCreationUtilKt;
import com.jetbrains.python.run.PyRemoteProcessStarterManager;
import com.jetbrains.python.run.PyRunConfigurationEditorExtension;
import com.jetbrains.python.run.PyRunConfigurationEditorFactory;
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory;
import com.jetbrains.python.run.PythonRunConfiguration;
import com.jetbrains.python.run.PythonRunner;
import com.jetbrains.python.run.target.ConnectionCredentialsToTargetConfigurationConverter;
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest;
import com.jetbrains.python.target.PyTargetAwareAdditionalData;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import javax.swing.text.JTextComponent;
import com.intellij.openapi.options.ConfigurationException;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * {@code docker <docker|compose> <image|service> [watch] [run options]}: a Docker interpreter on an image (or a Docker
 * Compose interpreter on a service of the project's docker-compose.yml) on the Docker server "Docker", as the registered
 * parts see it: its credentials contribution, run target request and helpers, the target its credentials convert to,
 * the package manager, the legacy process start, the console start, and the Docker sections of a Python run
 * configuration for db.py: their editors (in a window; the run options typed into the Docker one) applied, the
 * configuration written and read back through the registered run-configuration extensions, and the read one run, its
 * command line patched by them. No Docker engine runs here: the stand-in engine starts
 * no container (its process ends at once) and "docker compose" is not installed; what the engine or the CLI would be
 * asked is printed. With {@code watch}, the image (the service's container) is put into the stand-in engine, the
 * project is reported open, and after the watcher's first look the image changes: the watcher calls the SDK updater.
 */
final class DockerView {
  private DockerView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    // Any first argument other than "compose" takes the image branch; args must hold at least two
    // elements, since args.get(1) is read in both branches.
    boolean compose = args.get(0).equals("compose");
    // The server is named "Docker", the same account name both credential holders set below, so
    // the credentials refer to this registered server.
    RemoteServer<DockerCloudConfiguration> server = RemoteServersManager.getInstance().createServer(DockerCloudType.getInstance(), "Docker");
    server.getConfiguration().setApiUrl("unix:///var/run/docker.sock");
    RemoteServersManager.getInstance().addServer(server);

    PyRemoteSdkAdditionalData data = new PyRemoteSdkAdditionalData("python3");
    if (compose) {
      DockerComposeCredentialsHolder holder = new DockerComposeCredentialsHolder();
      holder.setAccountName("Docker");
      // The compose file is resolved against the project base path, so a base of /home/p gives
      // /home/p/docker-compose.yml; watch derives the Compose project name from this same path.
      holder.setComposeFilePaths(List.of(Path.of(project.getBasePath(), "docker-compose.yml").toString()));
      holder.setComposeServiceName(args.get(1));
      data.setCredentials(DockerComposeCredentialsType.getInstance().getCredentialsKey(), holder);
    }
    else {
      DockerCredentialsHolder holder = new DockerCredentialsHolder();
      holder.setAccountName("Docker");
      holder.setImageName(args.get(1));
      data.setCredentials(DockerCredentialsType.getInstance().getCredentialsKey(), holder);
    }
    // Helpers path and the mapping from the project base to /opt/project are set before the SDK is
    // created, so the SDK and every later reader of data share them.
    data.setHelpersPath("/opt/.pycharm_helpers");
    data.setPathMappings(new PathMappingSettings(List.of(new PathMappingSettings.PathMapping(project.getBasePath(), "/opt/project"))));
    // The SDK is created from data with an empty list of existing SDKs; adding it to the JDK table
    // makes it findable by later lookups.
    Sdk sdk = RemoteSdkCreationUtilKt.createAndInitRemoteSdk(project, data, List.of(), null);
    ProjectJdkTable.getInstance().addJdk(sdk);
    System.out.println("SDK: " + sdk.getName() + " (home path " + sdk.getHomePath() + ")");

    for (CredentialsLanguageContribution<?> contribution : CredentialsLanguageContribution.EP_NAME.getExtensionList()) {
      // A contribution is printed only when its type is the same object as data's connection type
      // and it carries a Python contribution.
      if (contribution.getType() == data.getRemoteConnectionType() && contribution.getLanguageContribution() instanceof PyCredentialsContribution<?> python) {
        System.out.println("Python support: valid " + isValid(python, data.connectionCredentials().getCredentials()) +
                           ", package management " + python.isPackageManagementEnabled() +
                           ", remote process start " + python.isRemoteProcessStartSupported());
      }
    }

    // preparePyCharmHelpers returns a function; applying it to null yields the helpers location as
    // this target request reports it.
    HelpersAwareTargetEnvironmentRequest target = PythonInterpreterTargetEnvironmentFactory.findPythonTargetInterpreter(sdk, project);
    System.out.println("run target: " + target.getTargetEnvironmentRequest().getClass().getSimpleName());
    System.out.println("  helpers at " + target.preparePyCharmHelpers().apply(null));
    // Each instanceof check prints the details of one request kind; a request of neither kind gets
    // only the two lines above.
    if (target.getTargetEnvironmentRequest() instanceof DockerRemoteRequest docker) {
      System.out.println("  image " + docker.getConfiguration().getValues().getPullImageConfig().getTagToPull() + ", volumes from " +
                         docker.getVolumesFrom().stream().map(v -> v.getContainerId() + (v.isReadOnly() ? " (read-only)" : "")).toList());
    }
    if (target.getTargetEnvironmentRequest() instanceof DockerComposeEnvironmentRequest request) {
      System.out.println("  service " + request.getConfiguration().getServiceName() + ", uploads " + request.getUploadVolumes() +
                         ", shared volume " + request.getSharedVolume());
    }
    for (ConnectionCredentialsToTargetConfigurationConverter converter : ConnectionCredentialsToTargetConfigurationConverter.EP_NAME.getExtensionList()) {
      // Every converter gets the same connection credentials; a null result means the converter
      // does not handle them, and the loop moves on.
      TargetEnvironmentConfiguration configuration = converter.tryConvert(data.connectionCredentials());
      if (configuration == null) continue;
      // The first target factory giving a non-null default SDK name for the converted
      // configuration wins, called with the fixed string "3.11"; when none gives one, "null" is
      // printed.
      String name = PythonInterpreterTargetEnvironmentFactory.EP_NAME.getExtensionList().stream()
        .map(f -> f.getDefaultSdkName(project, new PyTargetAwareAdditionalData("python3", configuration), "3.11"))
        .filter(java.util.Objects::nonNull).findFirst().orElse(null);
      System.out.println("as a target: " + configuration.getTypeId() + ", named \"" + name + "\"");
    }

    // The first provider returning a non-null manager for this SDK is used; with none, orElseThrow
    // throws NoSuchElementException and show ends there.
    PyPackageManager manager = PyPackageManagerProvider.EP_NAME.getExtensionList().stream()
      .map(p -> p.tryCreateForSdk(sdk)).filter(java.util.Objects::nonNull).findFirst().orElseThrow();
    System.out.println("package manager: " + manager.getClass().getSimpleName());
    try {
      // The cast requires the chosen manager to be a PyPackageManagerImpl, since listPackages is
      // called through that class.
      System.out.println("  pip list: \"" + ((PyPackageManagerImpl)manager).listPackages() + "\" (the stand-in engine's container prints nothing)");
    }
    catch (ExecutionException e) {
      // notRun turns a failure whose cause chain holds a ProcessNotCreatedException into the
      // command line that would have run.
      System.out.println("  pip list: " + notRun(e));
    }

    // One mapper, built from the project and data's path mappings, is shared by all the process
    // starters and console creators below.
    PyRemotePathMapper mapper = PythonRemoteInterpreterManager.appendBasicMappings(project, null, data);
    for (PyRemoteProcessStarterManager starter : PyRemoteProcessStarterManager.EP_NAME.getExtensionList()) {
      if (!starter.supports(data)) continue;
      // Each supporting starter gets its own command line running db.py under the SDK's home path,
      // with the project base as working directory.
      GeneralCommandLine script = new GeneralCommandLine(sdk.getHomePath(), Path.of(project.getBasePath(), "db.py").toString());
      script.setWorkDirectory(project.getBasePath());
      try {
        ProcessHandler handler = starter.startRemoteProcess(project, script, null, data, mapper);
        // Only a PyRemoteProcessHandler is printed; its process is cast to DockerExecProcess to
        // show the container runtime it was started in.
        if (handler instanceof PyRemoteProcessHandler remote) {
          System.out.println("process (" + starter.getClass().getSimpleName() + "): " + remote.getCommandLine());
          System.out.println("  container: " + ((DockerExecProcess)remote.getProcess()).getApplicationRuntime());
        }
      }
      catch (ExecutionException e) {
        System.out.println("process (" + starter.getClass().getSimpleName() + "): " + notRun(e));
      }
    }

    for (PythonConsoleRemoteProcessCreator<?> creator : PythonConsoleRemoteProcessCreator.EP_NAME.getExtensionList()) {
      // Console creators are matched by identity of credentials type with data's connection type,
      // as the contributions were above.
      if (creator.getCredentialsType() != data.getRemoteConnectionType()) continue;
      GeneralCommandLine console = new GeneralCommandLine(sdk.getHomePath(), "pydevconsole.py");
      console.setWorkDirectory(project.getBasePath());
      try {
        RemoteConsoleProcessData process = startConsole(creator, console, mapper, project, data);
        System.out.println("console: " + process.getCommandLine() + "; " + process.getPydevConsoleCommunication());
      }
      catch (ExecutionException e) {
        System.out.println("console: " + notRun(e));
      }
    }

    // Run options are every argument after the image or service name except "watch", wherever it
    // appears: args [docker, python, watch, -e, A=1] give [-e, A=1].
    List<String> runOptions = args.subList(2, args.size()).stream().filter(a -> !a.equals("watch")).toList();
    PythonRunConfiguration configuration = runConfiguration(project, sdk);
    for (PyRunConfigurationEditorExtension extension : PyRunConfigurationEditorExtension.EP_NAME.getExtensionList()) {
      // accepts returns an editor factory for configurations the extension handles, or null to
      // skip it.
      PyRunConfigurationEditorFactory factory = extension.accepts(configuration);
      if (factory == null) continue;
      SettingsEditor<com.jetbrains.python.run.AbstractPythonRunConfiguration<?>> editor = factory.createEditor(configuration);
      // resetFrom loads the configuration into the editor first, so the typed options below
      // replace what reset put into the field.
      editor.resetFrom(configuration);
      List<JTextComponent> fields = DebugServerView.textFields(editor.getComponent());
      // Only the first text field gets the options, joined by spaces, and only when both exist;
      // otherwise the reset value stays.
      if (!fields.isEmpty() && !runOptions.isEmpty()) fields.get(0).setText(String.join(" ", runOptions));
      Screens.show(extension.getClass().getSimpleName(), editor.getComponent());
      try {
        // applyTo writes the edited fields back; a ConfigurationException ends show at once, so no
        // later extension is applied and nothing is written or run.
        editor.applyTo(configuration);
      }
      catch (ConfigurationException e) {
        System.out.println("run options not applied: " + e.getMessage());
        return;
      }
    }
    // The Docker sections live as copyable user data under their keys; a non-null value means an
    // editor applied that section.
    System.out.println("sections applied: container settings " + (configuration.getCopyableUserData(DockerContainerSettings.KEY) != null) +
                       ", Compose settings " + (configuration.getCopyableUserData(DockerComposeSettings.KEY) != null));
    Element stored = new Element("configuration");
    configuration.writeExternal(stored);
    System.out.println("run configuration written: " + new XMLOutputter().outputString(stored));
    // A second configuration from runConfiguration starts without the sections, so any present
    // after readExternal came from the stored XML.
    PythonRunConfiguration read = runConfiguration(project, sdk);
    read.readExternal(stored);
    System.out.println("read back: container settings " + (read.getCopyableUserData(DockerContainerSettings.KEY) != null) +
                       ", Compose settings " + (read.getCopyableUserData(DockerComposeSettings.KEY) != null));
    Executor executor = DefaultRunExecutor.getRunExecutorInstance();
    PythonRunner runner = new PythonRunner();
    try {
      // getState builds the run state for the read configuration in a fresh environment, and
      // execute starts it with the default run executor.
      ProcessHandler handler = read.getState(executor, new ExecutionEnvironment(executor, runner, read, project)).execute(executor, runner).getProcessHandler();
      if (handler instanceof PyRemoteProcessHandler remote) {
        System.out.println("run \"" + read.getName() + "\": " + remote.getCommandLine());
        System.out.println("  container: " + ((DockerExecProcess)remote.getProcess()).getApplicationRuntime());
      }
    }
    catch (ExecutionException e) {
      System.out.println("run \"" + read.getName() + "\": " + notRun(e));
      // The Compose settings are read from the command line carried by the nested
      // ProcessNotCreatedException, showing whether the patching extensions attached them.
      System.out.println("  Compose settings on the command line: " + (notCreated(e).getCommandLine().getUserData(DockerComposeSettings.KEY) != null));
    }

    // watch runs only after every step above, and only when "watch" appears anywhere in args.
    if (args.contains("watch")) watch(project, sdk, compose, args.get(1));
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static boolean isValid(PyCredentialsContribution python, Object credentials) {
    // Raw types let the wildcard-typed contribution accept credentials typed as Object; the
    // unchecked call passes them through as given.
    return python.isValid(credentials);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static RemoteConsoleProcessData startConsole(PythonConsoleRemoteProcessCreator creator, GeneralCommandLine console,
                                                       PyRemotePathMapper mapper, Project project, PyRemoteSdkAdditionalData data)
    throws ExecutionException {
    // The same raw-type bridge for the console creator; the credentials passed last are the holder
    // that show stored in data.
    return creator.createRemoteConsoleProcess(console, mapper, project, data, "pydev/pydevconsole.py", data.connectionCredentials().getCredentials());
  }

  private static PythonRunConfiguration runConfiguration(Project project, Sdk sdk) {
    // Each call builds a new configuration named "db" for db.py at the project base, so the edited
    // one and the read one differ only by what the editors and the XML add.
    PythonRunConfiguration configuration = new PythonRunConfiguration(project, "db");
    configuration.setSdkHome(sdk.getHomePath());
    configuration.setScriptName(Path.of(project.getBasePath(), "db.py").toString());
    configuration.setWorkingDirectory(project.getBasePath());
    return configuration;
  }

  /** Why a process did not start: "docker compose" is not installed here, so its command line is shown. */
  private static String notRun(Throwable e) {
    ProcessNotCreatedException notCreated = notCreated(e);
    // With no ProcessNotCreatedException anywhere in the chain, the plain message of e is
    // returned.
    return notCreated == null ? e.getMessage()
                              : "not run here (" + notCreated.getMessage() + "): " + notCreated.getCommandLine().getCommandLineString();
  }

  private static ProcessNotCreatedException notCreated(Throwable e) {
    // Walks e and then each cause outward, returning the first ProcessNotCreatedException; a chain
    // without one yields null.
    for (Throwable t = e; t != null; t = t.getCause()) {
      if (t instanceof ProcessNotCreatedException notCreated) return notCreated;
    }
    return null;
  }

  private static void watch(Project project, Sdk sdk, boolean compose, String name) throws InterruptedException {
    // The SDK becomes the project SDK before projectOpened is published, so listeners on that
    // topic see it as the project's.
    ProjectRootManager.getInstance(project).setProjectSdk(sdk);
    // The Compose project name is derived from the compose file path with no explicit name and an
    // empty environment; engine uses it in the container name and labels.
    String composeProject = DockerComposeProjectNameKt.getEffectiveDockerComposeProjectName(null, List.of(Path.of(project.getBasePath(), "docker-compose.yml")), Map.of());
    engine(compose, name, composeProject, "sha256:1111");
    // syncPublisher delivers projectOpened to the application bus subscribers before returning.
    ApplicationManager.getApplication().getMessageBus().syncPublisher(ProjectManager.TOPIC).projectOpened(project);
    System.out.println("watching; the engine holds image sha256:1111");
    // Each 6000 ms sleep leaves listeners time to see the current image id; the method returns
    // about 12 seconds after publishing.
    Thread.sleep(6000);
    engine(compose, name, composeProject, "sha256:2222");
    System.out.println("the image changed to sha256:2222");
    Thread.sleep(6000);
  }

  /** The image (tagged name), or the container of service name in Compose project composeProject, with that image id. */
  private static void engine(boolean compose, String name, String composeProject, String imageId) {
    // Both lists are cleared on every call, so the engine holds exactly one entry, and the second
    // call replaces the first image id with the second.
    RemoteDockerRuntime.ENGINE_IMAGES.clear();
    RemoteDockerRuntime.ENGINE_CONTAINERS.clear();
    if (compose) {
      // The container is named project_service_1, so project p and service web give p_web_1; it
      // carries the project, service and oneoff labels that Docker Compose puts on service
      // containers.
      RemoteDockerRuntime.ENGINE_CONTAINERS.add(new DockerAgentContainer() {
        @Override public String getContainerName() { return composeProject + "_" + name + "_1"; }
        @Override public String getImageId() { return imageId; }
        @Override public Map<String, String> getContainerLabels() {
          return Map.of("com.docker.compose.project", composeProject, "com.docker.compose.service", name, "com.docker.compose.oneoff", "False");
        }
      });
    }
    else {
      // The image's only repo tag is the name from args, paired with the given image id.
      RemoteDockerRuntime.ENGINE_IMAGES.add(new DockerAgentImage() {
        @Override public String getImageId() { return imageId; }
        @Override public List<String> getImageRepoTags() { return List.of(name); }
      });
    }
  }
}
