/*
 * Keeps a project's files in step with a remote host through a deployment server that this
 * synchronizer names by a server id and name, either supplied or derived from the SDK. The id keys
 * the Python path mappings and, with the SDK credentials, builds the Deployable used to open
 * connections. syncProject uploads through the project's default server, or downloads by opening a
 * connection on the UI thread and blocking until it is done. checkSynchronizationAvailable either
 * creates and maps a folder the user typed, or derives a mapping and asks whether to add a
 * deployment, leaving the server setup itself to the subclass's configureDeployment.
 */
package com.jetbrains.python.remote;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;
import com.jetbrains.python.Result;
import com.jetbrains.plugins.webDeployment.ConnectionOwnerFactory;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnectionManager;

import java.util.List;
import java.util.function.Consumer;

import javax.swing.JLabel;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base class for remote ssh synchronizers which use deployments
 */
abstract class PyDeploymentBasedProjectSynchronizer extends PyServerBasedRemoteProjectSynchronizer {
  private static final Logger LOG = Logger.getInstance(PyDeploymentBasedProjectSynchronizer.class);
  @NotNull
  protected final String myServerId;
  @NotNull
  protected final String myServerName;

  /**
   * @param sdk if sdk is SSH, then its deployment data will be used
   */
  PyDeploymentBasedProjectSynchronizer(@NotNull final Sdk sdk) {
    super(sdk);
    // A fresh id is taken for each instance built this way, while the name is the SDK id, so two
    // such synchronizers for one SDK share a name but not an id.
    myServerId = WebServerConfig.getNextId();
    myServerName = myAdditionalData.getSdkId();
  }


  /**
   * @param sdk        if sdk is SSH, then its deployment data will be used
   * @param serverId   id of deployment server to use
   * @param serverName name of deployment server to use
   */
  PyDeploymentBasedProjectSynchronizer(@NotNull final Sdk sdk,
                                       @NotNull final String serverId,
                                       @NotNull final String serverName) {
    super(sdk);
    myServerId = serverId;
    myServerName = serverName;
  }

  /**
   * Verifies mapping exists for specified project
   */
  protected boolean isMappingExist(@NotNull final Project project) {
    final String projectBasePath = project.getBasePath();
    // Mappings are matched against this local path, so it must be present.
    assert projectBasePath != null : "Project is not default, base path can't be null";
    // A Failure result yields null here, which counts as no mapping.
    final List<PathMappingSettings.PathMapping> mappings = getPathMappings(project).getSuccessOrNull();
    if (mappings == null) {
      return false;
    }
    // True as soon as any mapping's local side can stand for the project base path.
    return mappings.stream().anyMatch(pathMapping -> pathMapping.canReplaceLocal(projectBasePath));
  }

  @Override
  public final String getDefaultRemotePath() {
    // Math.random() * 1000 lies in [0, 1000) and rounding gives 0 to 1000, e.g. 0.4567 gives
    // 456.7, then 457, then "/tmp/pycharm_project_457".
    return "/tmp/pycharm_project_" + Math.round(Math.random() * 1000);
  }

  @Override
  @NotNull
  protected Deployable createDeployable() throws ExecutionException, InterruptedException {
    // The Deployable carries this instance's server id and name, so it matches the mappings looked
    // up by the same id.
    return PyDeploymentUtil.createDeployableUsingCredentials(getCredentials(), myServerId, myServerName);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final Result<List<PathMappingSettings.PathMapping>, String> getPathMappings(@NotNull final Project project) {
    final List<PathMappingSettings.PathMapping> mappings = PyDeploymentUtil.getPythonPathMappingsForServer(project, myServerId);
    // Raw types are used because the failure carries a null message; a missing mapping list
    // becomes a Failure rather than an empty Success.
    return mappings == null ? new Result.Failure(null) : new Result.Success(mappings);
  }

  @Override
  public void syncProject(@NotNull final Module module,
                          @NotNull final PySyncDirection direction,
                          @Nullable final Consumer<Boolean> callbackOnFinished,
                          @NotNull final String... filesToSync) {
    final Project myProject = module.getProject();
    // A no-op stands in for a null callback so every exit below can call accept without a check.
    final Consumer<Boolean> callback = (callbackOnFinished == null) ? ignore -> {} : callbackOnFinished;
    // If deployment removed, nothing to sync
    if (!PyDeploymentUtil.isDeploymentExist(myProject, myAdditionalData)) {
      callback.accept(false);
      return;
    }
    final VirtualFile projectDir = myProject.getBaseDir();
    VirtualFile[] files;
    // By default the whole project directory is the local target.
    files = new VirtualFile[]{projectDir};

    if (direction == PySyncDirection.LOCAL_TO_REMOTE) {
      // Uploads go through the default server, not through this instance's own connection.
      PyDeploymentUtil.uploadProjectFilesToDefaultServer(myProject, projectDir, filesToSync, callback);
    }
    else {
      // Downloading from remote goes through a deployment connection
      ApplicationManager.getApplication().invokeAndWait(() -> {
        // This runs inside invokeAndWait, so syncProject returns only after this block has
        // finished.
        final RemoteConnectionManager connectionManager = RemoteConnectionManager.getInstance();
        if (connectionManager == null) {
          callback.accept(false);
          return;
        }
        Deployable deployable = null;
        RemoteConnection remoteConnection = null;
        FileObject[] remoteFiles = null;
        // Stays the project directory for a full download and is cleared once specific remote
        // files are resolved.
        VirtualFile[] localFiles = files;
        try {
          deployable = createDeployable();
          remoteConnection = connectionManager.openConnection(
            ConnectionOwnerFactory.createConnectionOwner(myProject), "Getting list of created files", deployable,
            FileTransferConfig.Origin.Default, null, null);
          if (remoteConnection != null) {
            // With no files named, remoteFiles stays null and the whole project directory is
            // downloaded.
            if (filesToSync.length > 0) {
              // Files are given: download only them
              remoteFiles = PyDeploymentUtil.resolveRemoteFiles(remoteConnection, filesToSync);
              localFiles = null;
            }
          }
        }
        catch (ExecutionException | InterruptedException | FileSystemException e) {
          // Only logged: if the deployable was already built, the download below still runs with a
          // null connection or null remote files.
          LOG.warn("Failed to get remote fs", e);
        }

        if (deployable == null) {
          // Nothing can be downloaded without a deployable
          callback.accept(false);
          return;
        }

        // The callback is handed on, so completion is reported by the download utility.
        PyDeploymentUtil.downloadProjectFiles(myProject, callback, deployable, remoteConnection, remoteFiles, localFiles);
      });
    }
  }

  @Override
  @Nullable
  public String checkSynchronizationAvailable(@NotNull PySyncCheckStrategy strategy) {
    // Check-only mode reports no error and does not verify anything.
    if (strategy instanceof PySyncCheckOnly) {
      return null;
    }
    final PySyncCheckCreateIfPossible createIfPossibleStrategy = (PySyncCheckCreateIfPossible)strategy;
    final Module module = createIfPossibleStrategy.getModule();
    final Project project = module.getProject();
    final String userProvidedPath = createIfPossibleStrategy.getRemotePath();
    if (userProvidedPath != null) {
      final String error = PySshProjectSynchronizerHelpers.createRemoteFolder(mySdk, module, userProvidedPath);
      // Only an empty, non-null result counts as success; null or any message falls through to the
      // error below.
      if (error != null && error.isEmpty()) {
        final PathMappingSettings.PathMapping mapping = PyDeploymentUtil.configurePythonPathMapping(project, myServerId, userProvidedPath);
        // The server root is "/" and the user's path is the folder inside it.
        return configureDeployment(module, new PySshProjectSynchronizerHelpers.MyServerRootAndFolder("/", userProvidedPath), mapping);
      }
      return String.format("%s is not writable or can't be created. Project will not be created.", userProvidedPath);
    }
    else {
      final Pair<PathMappingSettings.PathMapping, PySshProjectSynchronizerHelpers.MyServerRootAndFolder> pair =
        PyDeploymentUtil.createMapping(mySdk, module, myServerId, myAdditionalData);
      // Both a freshly derived mapping and a mapping that covers the project base path are
      // required.
      if ((pair != null) && isMappingExist(project)) {
        // Declining the dialog skips configuration, but the deployment check below still decides
        // the result.
        if (isUserOkWithDeployment(project)) {
          final String result = configureDeployment(module, pair.getSecond(), pair.first);
          if (result != null) {
            return result;
          }
        }
        // Even after configuration, synchronization is refused unless a deployment now exists.
        if (!PyDeploymentUtil.isDeploymentExist(project, myAdditionalData)) {
          return "No deployment created for this project. Remote interpreter needs deployment";
        }
        return null;
      }
      // Reached when no mapping was derived or none covers the project base path.
      return "No path mappings created for this project. Remote interpreter needs path mapping.";
    }
  }

  /**
   * Configures deployment
   *
   * @return null if ok, message if failed
   */
  @Nullable
  protected abstract String configureDeployment(@NotNull final Module module,
                                                @NotNull final PySshProjectSynchronizerHelpers.MyServerRootAndFolder pathOnSever,
                                                @NotNull PathMappingSettings.PathMapping mapping);

  private static boolean isUserOkWithDeployment(@NotNull final Project project) {
    // Builds a modal OK/Cancel dialog with a short HTML explanation.
    final DialogBuilder dialogBuilder = new DialogBuilder(project);
    dialogBuilder.getCenterPanel();
    dialogBuilder.setTitle("Add deployment?");
    dialogBuilder.setCenterPanel(new JLabel(
      "<html><body><p>Do you want to add deployment configuration to this mapping?" + "<p>Deployment configuration allows PyCharm " +
      "copy files to remote destination.</p></body></html>"));
    dialogBuilder.addOkAction();
    dialogBuilder.addCancelAction();
    // Returns true only when the user presses OK.
    return dialogBuilder.showAndGet();
  }
}
