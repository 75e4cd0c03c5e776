package com.jetbrains.python.remote;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.PathMappingProvider;
import com.intellij.remote.RemoteCredentials;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.plugins.remotesdk.CredentialsDeployable;
import com.jetbrains.plugins.remotesdk.RemoteSdkUtil;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsManager;
import com.jetbrains.plugins.webDeployment.IgnoreOverwritingStrategy;
import com.jetbrains.plugins.webDeployment.WebDeploymentTopics;
import com.jetbrains.plugins.webDeployment.actions.DownloadAction;
import com.jetbrains.plugins.webDeployment.actions.PublishActionUtil;
import com.jetbrains.plugins.webDeployment.config.Deployable;
import com.jetbrains.plugins.webDeployment.config.DeploymentPathMapping;
import com.jetbrains.plugins.webDeployment.config.PublishConfig;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;
import com.jetbrains.plugins.webDeployment.connections.RemoteConnection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class PyDeploymentUtil {
  private static final Logger LOG = Logger.getInstance(PyDeploymentUtil.class);

  private PyDeploymentUtil() {
  }

  /**
   * Checks if there is a PathMapping which covers configured project path. In other words, checks if current project is a deployment
   * folder
   *
   * @return true iff deployment is setup already
   */
  static boolean isDeploymentExist(@NotNull final Project project, @NotNull final PyRemoteSdkAdditionalData additionalData) {
    String basePath = project.getProjectFilePath();
    // Null would mean a default project, which has no file on disk.
    assert basePath != null : "Path can't be null";

    //For each path mapping, check if it maps current project
    for (final PathMappingProvider provider : PathMappingProvider.getSuitableMappingProviders(additionalData)) {
      final PathMappingSettings settings = provider.getPathMappingSettings(project, additionalData);
      //If any contains current path then deployment exists
      for (PathMappingSettings.PathMapping pathMapping : settings.getPathMappings()) {
        // One mapping whose local side covers the project file path is enough to count as
        // deployed.
        if (pathMapping.canReplaceLocal(basePath)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns PyCharm plugin specific path mappings for given server
   */
  @Nullable
  static List<PathMappingSettings.PathMapping> getPythonPathMappingsForServer(
    @NotNull final Project project, @NotNull final String serverId) {
    // Null when no Python mappings were ever stored for this server.
    final RemoteMappingsManager.Mappings mappingHolder = RemoteMappingsManager.getInstance(project).getForServer("python", serverId);
    if (mappingHolder == null) {
      return null;
    }
    return mappingHolder.getSettings();
  }


  /**
   * Creates {@link Deployable} object with requested id/title/creds. This deployable is available only to project it created for.
   */
  @NotNull
  static Deployable createDeployableUsingCredentials(
    @NotNull final RemoteCredentials currentCredentialsTyped,
    @NotNull final String serverId,
    @NotNull final String serverName) {

    //Force object to java
    final PyRemoteSdkCredentialsHolder credentials = new PyRemoteSdkCredentialsHolder();
    // Copies the given credentials into a new holder, so later edits to the source don't affect
    // this deployable.
    credentials.copyFrom(currentCredentialsTyped);

    final CredentialsDeployable deployable = new CredentialsDeployable(credentials);
    deployable.setId(serverId);
    deployable.setName(serverName);
    // Project level, so the deployable is visible only in the project it was created for.
    deployable.setIsProjectLevel(true);

    return deployable;
  }

  /**
   * Creates project level {@link WebServerConfig} using {@link com.intellij.remote.RemoteCredentials}
   */
  @NotNull
  static WebServerConfig createWebConfig(
    @NotNull final RemoteCredentials currentCredentialsTyped,
    @NotNull final String serverId,
    @NotNull final String serverName) {

    //Force object to java
    final PyRemoteSdkCredentialsHolder credentials = new PyRemoteSdkCredentialsHolder();
    // Copied into a fresh holder before being turned into server settings, leaving the caller's
    // object untouched.
    credentials.copyFrom(currentCredentialsTyped);

    //Create config and copy data
    final WebServerConfig serverConfig = new WebServerConfig(serverId);
    serverConfig.setName(serverName);
    // Project level, so this server is not shared with other projects.
    serverConfig.setIsProjectLevel(true);

    RemoteSdkUtil.createFromRemoteCredentials(serverConfig, credentials);
    return serverConfig;
  }

  /**
   * Setups deployment for project using given config (that points to server) and {@link com.intellij.util.PathMappingSettings.PathMapping}
   * that points to deployment folder.
   *
   * @param project                  current project
   * @param serverConfig             configuration to be copied
   * @param pathMappingForDeployment folder to be deployed
   * @param deployPath               path from path mappings
   */
  static void configureDeploymentForProject(
    @NotNull final Project project,
    @NotNull final WebServerConfig serverConfig,
    @NotNull final PathMappingSettings.PathMapping pathMappingForDeployment,
    @NotNull final String deployPath) {

    final String serverId = serverConfig.getId();
    final String serverName = serverConfig.getName();

    // Without an id the publish config cannot key its mappings, so nothing is changed.
    if (serverId == null) {
      LOG.debug("Unable to setup deployment for project " + project + ": web server config id is null");
      return;
    }
    final PublishConfig publishConfig = PublishConfig.getInstance(project);
    final DeploymentPathMapping mapping = new DeploymentPathMapping();
    mapping.setDeployPath(deployPath);
    mapping.setLocalPath(pathMappingForDeployment.getLocalRoot());
    // Deployment for this server gets exactly one mapping, replacing any previous ones.
    publishConfig.setPathMappings(serverId, Collections.singletonList(mapping));
    publishConfig.setDefaultServer(serverConfig, serverName);
    //Enable "publish on save" option
    publishConfig.setAutoUploadState(PublishConfig.AutoUploadState.ALWAYS);
    publishConfig.setAutoUploadExternalChanges(true);
    // Listeners are told after all settings are written, so they see the full new state.
    project.getMessageBus().syncPublisher(WebDeploymentTopics.DEPLOYMENT_CONFIG).deploymentConfigChanged();
    final RemoteMappingsManager mappingsManager = RemoteMappingsManager.getInstance(project);
    final RemoteMappingsManager.Mappings existingMappings = mappingsManager.getForServer("python", serverId);
    if (existingMappings != null) {
      // The mapping now served by deployment is dropped from the Python-specific mappings, so it
      // is kept in one place; equality is by value, so only identical entries are removed and
      // others stay.
      existingMappings.setSettings(ContainerUtil.filter(existingMappings.getSettings(), o -> !o.equals(pathMappingForDeployment)));
    }
  }

  /**
   * Creates new PyCharm-specific path mapping to map current project to remote folder. Returns mapping for current project
   */
  @NotNull
  static PathMappingSettings.PathMapping configurePythonPathMapping(
    @NotNull final Project project, @NotNull final String serverId, @NotNull final String remotePath) {
    final RemoteMappingsManager.Mappings mappings = new RemoteMappingsManager.Mappings();
    mappings.setServerId("python", serverId);
    final String projectBasePath = project.getBasePath();
    // Only a default project lacks a base path, so a real project is expected here.
    assert projectBasePath != null : "Not default proj shall have path";
    final PathMappingSettings.PathMapping pathMapping = new PathMappingSettings.PathMapping(projectBasePath, remotePath);
    mappings.setSettings(Collections.singletonList(pathMapping));
    // Replaces the whole Python mapping set for this server with the single new entry.
    RemoteMappingsManager.getInstance(project).setForServer(mappings);
    return pathMapping;
  }

  /**
   * Uploads selected files to default server. If nothing selected, uploads whole project. Once done, runs passed callback
   */
  static void uploadProjectFilesToDefaultServer(
    @NotNull final Project project,
    @NotNull final VirtualFile baseDir,
    @NotNull final String[] fileNames,
    @NotNull final Consumer<Boolean> callback) {

    VirtualFile files[];

    // No file names mean root folder
    if (fileNames.length == 0) {
      // An empty name list uploads the whole base directory.
      files = new VirtualFile[]{baseDir};
    }
    else {
      //Otherwise, we upload good files
      files = Arrays.stream(fileNames).map(s -> baseDir.getFileSystem().findFileByPath(s)).filter(e -> e != null).
        toArray(VirtualFile[]::new);
    }

    final AsyncResult<Void> result = PublishActionUtil.uploadToDefaultServer(project, files);
    // The callback runs only when the upload finishes successfully; on failure or cancellation it
    // is never called.
    result.doWhenDone(() -> callback.accept(true));
  }

  /**
   * Downloads remote files into local ones using given deployable; local db.sqlite3 files are never overwritten.
   * Calls callback on success
   */
  static void downloadProjectFiles(
    @NotNull final Project project,
    @NotNull final Consumer<Boolean> notNullCallback,
    @NotNull final Deployable deployable,
    @Nullable final RemoteConnection connection,
    @Nullable final FileObject[] remoteFiles,
    @Nullable final VirtualFile[] localFiles) {


    // The callback is only invoked with true on completion; no path here reports false.
    DownloadAction.download(project, deployable, connection, remoteFiles, localFiles, () -> notNullCallback.accept(true),
                            new IgnoreOverwritingStrategy() {
                              @Nullable
                              @Override
                              public Boolean ignoreLocalOverwriting(@NotNull final FileObject target) {
                                // Any local file whose name ends in "db.sqlite3" is kept as it is,
                                // so a download never replaces the local database; returning null
                                // leaves the decision to the default strategy.
                                if (target.getName().toString().endsWith("db.sqlite3")) {
                                  return true;
                                }
                                return null;
                              }

                              @Nullable
                              @Override
                              public Boolean ignoreRemoteOverwriting(@NotNull final FileObject target) {
                                // Null defers every remote-side decision to the default strategy.
                                return null;
                              }
                            });
  }

  /**
   * Turns ["foo","bar"] into [fileObjectRelatedToServer("foo"), ...]
   */
  @NotNull
  static FileObject[] resolveRemoteFiles(@NotNull final RemoteConnection connection, @NotNull final String[] fileNames) {
    final List<FileObject> objects = new ArrayList<>();
    for (final String fileName : fileNames) {
      // Lookup failures are logged and skipped, so the result can be shorter than fileNames; null
      // results are also left out.
      try {
        final FileObject resolvedFile = connection.resolveFile(fileName);
        if (resolvedFile != null) {
          objects.add(resolvedFile);
        }
      }
      catch (final FileSystemException e) {
        // A failure on one name doesn't stop the remaining names from being resolved.
        LOG.warn("Failed to get " + fileName, e);
      }
    }

    final FileObject[] toReturn = objects.toArray(new FileObject[]{});

    return toReturn;
  }

  /**
   * Creates mapping for SDK to deploy project to default server
   */
  @Nullable
  static Pair<PathMappingSettings.PathMapping, PySshProjectSynchronizerHelpers.MyServerRootAndFolder> createMapping(
    @NotNull final Sdk sdk,
    @NotNull final Module module,
    @NotNull final String serverId,
    @NotNull final PyRemoteSdkAdditionalData additionalData) {
    final Project project = module.getProject();

    //Get path on the server and update mappings
    final PySshProjectSynchronizerHelpers.MyServerRootAndFolder bestServerFolder =
      PySshProjectSynchronizerHelpers.getInitialServerWorkDirAndBestProjectPath(sdk, module);
    // No usable server folder means no mapping can be made.
    if (bestServerFolder == null) {
      return null;
    }
    // Writes a fresh mapping from the project base path to the chosen server folder, replacing any
    // Python mappings stored for this server.
    final String localBasePath =
      PyDeploymentUtil.configurePythonPathMapping(project, serverId, bestServerFolder.getFullPath()).getLocalRoot(); //Maps to local dir
    // Anonymous subclass with empty presentation methods, used only to drive the mapping update
    // without a visible component.
    final RemoteMappingsHolder pathMappingHolder = new com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder(
      project, "python",s->{}) {
      @Override
      protected String getPresentation() {
        return null;
      }

      @Override
      protected void updatePresentation(@Nullable final String preselectedPath) {}

      @Override
      protected void setVisible(final boolean aFlag) {}

      @Override
      protected void setEnabled(final boolean aFlag) {}

      @Override
      protected void setToolTipText(final String path) {}
    };
    pathMappingHolder.updateServerId(serverId, additionalData);
    // This applies the stored mappings through a holder whose UI hooks are all no-ops, so nothing
    // is shown; the result is read back from the manager below.
    pathMappingHolder.editPathMappings();

    //Update path mapper
    final RemoteMappingsManager.Mappings newMappings = RemoteMappingsManager.getInstance(project).getForServer("python", serverId);
    // Null if the manager holds no Python mappings for the server after the update.
    if (newMappings == null) {
      return null;
    }
    // The first mapping that covers the local project root wins; if none covers it, null is
    // returned.
    final Optional<PathMappingSettings.PathMapping> projectPathMapping = newMappings.getSettings().stream().
      filter(o -> o.canReplaceLocal(localBasePath)).findFirst();
    return projectPathMapping.map(pathMapping -> Pair.create(pathMapping, bestServerFolder)).orElse(null);
  }
}
