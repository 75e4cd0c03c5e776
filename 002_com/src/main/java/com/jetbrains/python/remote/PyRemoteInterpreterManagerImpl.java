/*
 * Manages remote Python interpreters: it starts interpreter processes over SSH, builds layered
 * path mappings, picks a project synchronizer for each connection type, and runs the dialogs that
 * create, edit and browse remote SDKs. To start a process, it checks the connection, uploads the
 * helpers, patches the command line with a socket provider, starts a pseudo-terminal process, and
 * then wraps that process in a handler. The handler gets the same mapper and socket provider that
 * were used to patch the command line. The SDK creation, naming and initialisation calls are all
 * forwarded to one shared factory held in a field.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Function;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.projectRoots.SdkModificator;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.CredentialsType;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteConnectionCredentialsWrapper;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteSdkAdditionalData;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.remote.RemoteSdkCredentialsProducer;
import com.intellij.remote.RemoteSdkException;
import com.intellij.remote.RemoteSdkFactory;
import com.intellij.remote.VagrantSupport;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.ssh.interaction.ConnectionOwnerFactory;
import com.intellij.ssh.process.SshExecProcess;
import com.intellij.util.ArrayUtil;
import com.intellij.util.NullableConsumer;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.plugins.remotesdk.RemoteSdkCredentialsProducerImpl;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserDialog;
import com.jetbrains.plugins.webDeployment.ui.ServerBrowserForm;
import com.jetbrains.python.console.PyConsoleProcessHandler;
import com.jetbrains.python.console.PydevConsoleCommunication;
import com.jetbrains.python.console.PythonConsoleView;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.remote.console.PyRemoteConsoleProcessHandler;
import com.jetbrains.python.sdk.skeletons.PySkeletonGenerator;

import java.awt.Component;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JPanel;

import org.jdom.Element;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Connects the generic remote-interpreter contract to concrete Python tools: SSH process launch,
 * web-deployment server browsing, Vagrant, and the create/edit interpreter dialogs.
 */
public final class PyRemoteInterpreterManagerImpl extends PythonRemoteInterpreterManager
    implements RemoteSdkFactory<PyRemoteSdkAdditionalData> {

  /**
   * Prefix passed with the SDK id to RemoteMappingsManager when looking up user-defined mappings,
   * so those mappings are stored per Python SDK.
   */
  public static final String PYTHON_PREFIX = "python";
  /**
   * One factory per manager instance; every SDK-creation, naming, unfinished-SDK and initSdk call
   * below is forwarded to it.
   */
  private final PyRemoteInterpreterFactory myRemoteInterpreterFactory = new PyRemoteInterpreterFactory();

  @Override
  public ProcessHandler startRemoteProcess(@Nullable Project project,
                                           @NotNull PyRemoteSdkCredentials data,
                                           @NotNull GeneralCommandLine commandLine,
                                           @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    // Forwards to the static helper, whose return type is the more specific
    // PyRemoteProcessHandler.
    return startRemoteProcessImpl(project, data, commandLine, pathMapper);
  }

  @NotNull
  private static PyRemoteProcessHandler startRemoteProcessImpl(@Nullable Project project,
                                                               @NotNull PyRemoteSdkCredentials data,
                                                               @NotNull GeneralCommandLine commandLine,
                                                               @NotNull PyRemotePathMapper pathMapper) throws RemoteSdkException {
    // The same builder serves the connection check, the socket provider and the process start, so
    // all three use the credentials and project given here.
    final ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, project);

    // Checks the connection first, so an unreachable host fails here, before any helper upload or
    // command execution is tried.
    RemoteSdkSessionUtil.checkConnection(connectionBuilder, project);
    // Helpers are uploaded before the command runs, so the remote process can find them when it
    // starts.
    PyRemoteProcessUtil.uploadAllHelpers(data, project);
    // Created once and used twice: to patch the command line and to build the handler, so both
    // agree on how remote sockets reach the local host.
    final PyRemoteSocketToLocalHostProvider
      sshRemoteSocketProvider = PyRemoteSocketToLocalHostProviderFactory.ssh(connectionBuilder, data);
    PySshCommandLineStateUtil.patchCommandLineForSshSession(commandLine, data, pathMapper, sshRemoteSocketProvider);
    // Set after patching, so the final executable is always the SDK's remote interpreter path,
    // whatever the patch step did to the command line.
    commandLine.setExePath(data.getInterpreterPath());
    // Requests a pseudo-terminal for the remote command, then starts it over the SSH connection
    // from the builder.
    final SshExecProcess process =
      RemoteCredentialsUtil.processBuilder(connectionBuilder, commandLine)
        .withAllocatePty(true)
        .start();
    return PyRemoteProcessHandler.createProcessHandler(process, data, commandLine, pathMapper, sshRemoteSocketProvider);
  }

  @Override
  @Nullable
  public Pair<Supplier<String>, JPanel> createServerBrowserForm(@NotNull final Sdk remoteSdk) throws ExecutionException, InterruptedException {
    // Browsing works only with server-based synchronizers; for any other synchronizer, or none,
    // PyUtil.as yields null and the method returns null.
    PyServerBasedRemoteProjectSynchronizer synchronizer = PyUtil.as(getSynchronizer(remoteSdk), PyServerBasedRemoteProjectSynchronizer.class);
    if (synchronizer == null) {
      return null;
    }
    Deployable deployable = synchronizer.createDeployable();
    ServerBrowserForm serverBrowserForm = new ServerBrowserForm(deployable, true, FileTransferConfig.Origin.Default, null, null, true);
    // Registering the form with the application disposer ties its disposal to the application's
    // lifetime, not to a dialog.
    Disposer.register(ApplicationManager.getApplication(), serverBrowserForm);
    // The supplier reads the form's selection each time it is called; with nothing selected it
    // returns an empty string rather than null.
    return Pair.create((Supplier<String>)() -> {
                         WebServerConfig.RemotePath selection = serverBrowserForm.getSelection();
                         return selection != null ? selection.path : "";
                       },
                       serverBrowserForm.getContentPane());
  }

  @Override
  public ListenableFuture<?> uploadHelpersAsync(@Nullable Sdk remoteSdk, @Nullable Project project,
                                                @Nullable Component ownerComponent,
                                                @NotNull RemoteSdkCredentials data,
                                                boolean forceUploadOnSnapshot) {
    // Forwards all arguments; forceUploadOnSnapshot is passed through unchanged to the upload
    // routine.
    return PyHelpersUpload.uploadAllHelpers(remoteSdk, project, ownerComponent, data, forceUploadOnSnapshot);
  }

  @NotNull
  @Override
  public PyRemotePathMapper setupMappings(@Nullable Project project, @NotNull PyRemoteSdkAdditionalDataBase data,
                                          @Nullable PyRemotePathMapper initialMappings) {
    // initialMappings may be null; appendBasicMappings builds the result from a clone of it plus
    // the SDK-derived layers.
    return appendBasicMappings(project, initialMappings, data);
  }

  @Override
  public SdkAdditionalData loadRemoteSdkData(Sdk sdk, Element element) {
    return PyRemoteSdkAdditionalData.loadRemote(sdk, element);
  }

  @Override
  public PyConsoleProcessHandler createConsoleProcessHandler(@NotNull Process process,
                                                             PythonConsoleView console,
                                                             PydevConsoleCommunication communication,
                                                             @NotNull String commandLine,
                                                             Charset defaultCharset,
                                                             PyRemotePathMapper pathMapper,
                                                             PyRemoteSocketToLocalHostProvider remoteSocketProvider) {
    // Creates the console handler with the same path mapper and socket provider the console
    // process was launched with.
    return new PyRemoteConsoleProcessHandler(process, console, communication, commandLine, defaultCharset, pathMapper, remoteSocketProvider);
  }

  @NotNull
  @Override
  public RemoteSdkCredentialsProducer<PyRemoteSdkCredentials> getRemoteSdkCredentialsProducer(
    Function<RemoteCredentials,
    PyRemoteSdkCredentials> credentialsTransfom,
    RemoteConnectionCredentialsWrapper connectionWrapper) {
    return new RemoteSdkCredentialsProducerImpl(credentialsTransfom, connectionWrapper, true);
  }

  @Override
  public Sdk createRemoteSdk(@Nullable Project project, @NotNull PyRemoteSdkAdditionalData data, @Nullable String name,
                             Collection<Sdk> allSdks) throws RemoteSdkException {
    // Creation, naming and unfinished-SDK handling below all go through the shared factory field.
    return myRemoteInterpreterFactory.createRemoteSdk(project, data, name, allSdks);
  }

  @Override
  public String generateSdkHomePath(@NotNull PyRemoteSdkAdditionalData data) {
    return myRemoteInterpreterFactory.generateSdkHomePath(data);
  }

  @Override
  public Sdk createUnfinished(PyRemoteSdkAdditionalData data, Collection<Sdk> allSdks) {
    return myRemoteInterpreterFactory.createUnfinished(data, allSdks);
  }

  public String getDefaultUnfinishedName() {
    return myRemoteInterpreterFactory.getDefaultUnfinishedName();
  }

  @NotNull
  public String sdkName() {
    return myRemoteInterpreterFactory.sdkName();
  }

  public boolean canSaveUnfinished() {
    return myRemoteInterpreterFactory.canSaveUnfinished();
  }

  public void initSdk(@NotNull Sdk sdk, @Nullable Project project, @Nullable Component ownerComponent) throws RemoteSdkException {
    myRemoteInterpreterFactory.initSdk(sdk, project, ownerComponent);
  }

  @NotNull
  public static PyRemotePathMapper appendBasicMappings(@Nullable Project project, @Nullable PyRemotePathMapper pathMapper,
                                                       RemoteSdkAdditionalData data) {
    // Layers are added in a fixed order: first the helpers mapping, then the SDK's stored mappings
    // as SYS_PATH, then the project-level layers. Each layer keeps its own type tag in the mapper.
    final PyRemotePathMapper mappings = PyRemotePathMapper.cloneMapper(pathMapper);
    addHelpersMapping(data, mappings);
    mappings.addAll(data.getPathMappings().getPathMappings(), PyRemotePathMapper.PyPathMappingType.SYS_PATH);
    // With no project, only the helpers and SDK mappings are added; user-defined and
    // replicated-folder mappings need the project.
    if (project != null) {
      // Looked up by the "python" prefix and the SDK id; a missing entry yields null and is
      // skipped.
      final RemoteMappingsManager.Mappings userDefined = RemoteMappingsManager.getInstance(project).getForServer(PYTHON_PREFIX, data.getSdkId());
      if (userDefined != null) {
        mappings.addAll(userDefined.getSettings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
      }
      // Each suitable provider, such as one for synced folders, adds its mappings tagged
      // REPLICATED_FOLDER.
      for (PathMappingProvider provider : PathMappingProvider.getSuitableMappingProviders(data)) {
        PathMappingSettings pathMappingSettings = provider.getPathMappingSettings(project, data);
        mappings.addAll(pathMappingSettings.getPathMappings(), PyRemotePathMapper.PyPathMappingType.REPLICATED_FOLDER);
      }
    }
    return mappings;
  }

  @Override
  public void addRemoteSdk(Project project, Component ownerComponent, Collection<Sdk> existingSdks,
                           NullableConsumer<Sdk> sdkCallback) {
    PyCreateRemoteInterpreterDialog dialog;
    // Uses the project-based dialog when a project exists; otherwise the dialog is parented to the
    // owner component.
    if (project != null) {
      dialog = new PyCreateRemoteInterpreterDialog(project, existingSdks);
    }
    else {
      dialog = new PyCreateRemoteInterpreterDialog(ownerComponent, existingSdks);
    }
    // The callback runs only when the user confirms the dialog; on cancel it is never called.
    if (dialog.showAndGet()) {
      Sdk sdk = dialog.getSdk();
      sdkCallback.consume(sdk);
    }
  }

  @Override
  public boolean editSdk(@NotNull Project project, @NotNull SdkModificator sdkModificator, Collection<Sdk> existingSdks) {
    // Only Python remote SDK data can be edited; any other additional data throws instead of
    // opening a dialog.
    if (!(sdkModificator.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalData)) {
      throw new IllegalStateException("Not implemented yet");
    }
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdkModificator.getSdkAdditionalData();
    CredentialsType<?> credentialsType = data.connectionCredentials().getRemoteConnectionType();
    // If the language does not support the stored credentials type, an error dialog is shown and
    // false is returned without opening the editor.
    boolean supported = RemoteSdkUtil.isCredentialsTypeSupportedForLanguage(credentialsType, PyCredentialsContribution.class);
    if (!supported) {
      RemoteSdkUtil.showCannotLoadCredentialsErrorDialog(project, StringUtil.notNullize(sdkModificator.getName()), credentialsType);
      return false;
    }

    PyCreateRemoteInterpreterDialog dialog = new PyCreateRemoteInterpreterDialog(project, existingSdks);
    dialog.setEditing(data);
    dialog.setSdkName(sdkModificator.getName());

    if (dialog.showAndGet()) {
      Sdk sdk = dialog.getSdk();
      PyRemoteSdkAdditionalData newData = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();

      // Returns true only when the dialog was confirmed and the data or the name changed. For
      // example, a rename with the same data still counts, because the names differ. The new data
      // is copied into the existing data object, and the name and home path are updated.
      if (newData != null && (!newData.equals(data) || !sdk.getName().equals(sdkModificator.getName()))) {
        newData.copyTo(data);
        sdkModificator.setName(sdk.getName());
        sdkModificator.setHomePath(sdk.getHomePath());
        return true;
      }
    }
    return false;
  }

  @Override
  public PySkeletonGenerator createRemoteSkeletonGenerator(@Nullable Project project,
                                                           Component ownerComponent,
                                                           @NotNull Sdk sdk,
                                                           String homePath) throws ExecutionException {
    //noinspection ConstantConditions
    PyRemoteSdkAdditionalData data = (PyRemoteSdkAdditionalData)sdk.getSdkAdditionalData();
    // The skeleton generator factory is chosen from the SDK's remote data, then builds the
    // generator for this SDK and home path.
    return PyRemoteSkeletonGeneratorFactory.getInstance(data).createRemoteSkeletonGenerator(project, ownerComponent, sdk, homePath);
  }

  @Override
  public boolean ensureCanWrite(RemoteSdkCredentials data, String path) {
    // Checks writability with a connection owner that has no project and reports problems through
    // dialog messages.
    return RemoteSdkUtil.ensureCanWriteFile(ConnectionOwnerFactory.createConnectionOwnerWithDialogMessages((Project)null), data, path);
  }

  @Override
  @Nullable
  public PyProjectSynchronizer getSynchronizer(@NotNull Sdk sdk) {
    // SDKs without Python remote data have no synchronizer, so the result is null.
    final PyRemoteSdkAdditionalData remoteSdkAdditionalData = PyUtil.as(sdk.getSdkAdditionalData(), PyRemoteSdkAdditionalData.class);
    if (remoteSdkAdditionalData == null) {
      return null;
    }
    // SSH hosts, web deployments and Vagrant each get their own synchronizer; any other type gets
    // the shared unknown-type instance rather than null.
    final CredentialsType<?> type = remoteSdkAdditionalData.getRemoteConnectionType();
    if (type.equals(CredentialsType.SSH_HOST)) {
      return new PySshProjectSynchronizer(sdk);
    }
    if (type.equals(CredentialsType.WEB_DEPLOYMENT)) {
      return PyWebDeploymentProjectSynchronizer.newInstance(sdk);
    }
    if (type.equals(CredentialsType.VAGRANT)) {
      return new PyVagrantProjectSynchronizer(sdk);
    }
    return PyUnknownProjectSynchronizer.INSTANCE;
  }

  @Override
  public void copyFromRemote(Sdk sdk, @NotNull Project project, RemoteSdkCredentials data, List<PathMappingSettings.PathMapping> mapping) {
    PyHelpersDownload.downloadFromRemote(project, null, data, mapping);
  }

  @Override
  public void runVagrant(@NotNull String workingDirectory, @Nullable String id) throws ExecutionException {
    // getInstance can return null when Vagrant support is not available, and this method then
    // throws IllegalStateException.
    VagrantSupport vs = VagrantSupport.getInstance();
    if (vs != null) {
      vs.runVagrant(workingDirectory, id);
    }
    else {
      throw new IllegalStateException("Vagrant Support unavailable");
    }
  }

  @Override
  public String getInterpreterVersion(@Nullable Project project, PyRemoteSdkAdditionalDataBase data) throws RemoteSdkException {
    // Assumes the data is a PyRemoteSdkAdditionalData; any other subtype fails the cast with
    // ClassCastException.
    return PyRemoteInterpreterUtil.getInterpreterVersion(project, (PyRemoteSdkAdditionalData)data);
  }

  @Override
  public String[] chooseRemoteFiles(Project project, @NotNull PyRemoteSdkAdditionalDataBase data, boolean directory)
    throws ExecutionException, InterruptedException {
    // Builds a deployment target from the SDK's credentials so the server browser can list remote
    // paths.
    Deployable deployment = RemoteSdkUtil.createDeployable(data.getRemoteSdkCredentials(false));
    ServerBrowserDialog chooserDialog = new ServerBrowserDialog(project, deployment, "Choose Remote Path", directory,
                                                                FileTransferConfig.Origin.Default, null);
    // show() blocks until the dialog closes; the directory flag passed above decides whether
    // folders or files are picked.
    chooserDialog.show();
    if (chooserDialog.isOK()) {
      final WebServerConfig.RemotePath path = chooserDialog.getPath();
      if (path != null) {
        // At most one path is returned; a cancelled dialog or a null path gives the empty array
        // below instead.
        return new String[]{path.path};
      }
    }
    return ArrayUtil.EMPTY_STRING_ARRAY;
  }
}
