/*
 * Generates and downloads Python skeletons and library sources for an SDK whose interpreter runs
 * on a remote host. The constructor reads the remote credentials once, and every later remote call
 * reuses them. prepare uploads the helper scripts before any generation runs, and getProcessOutput
 * runs generator commands over a connection built from those credentials.
 * refreshGeneratedSkeletons lists the remote roots, maps each remote source root to a local
 * folder, and downloads sources and skeletons. Each download first asks a remote helper process to
 * zip the requested files; on timeout, a nonzero exit or an extraction error it falls back to
 * copying the files one by one.
 */
package com.jetbrains.python.remote;

import com.google.common.base.Predicates;
import com.google.common.collect.Collections2;
import com.google.common.collect.FluentIterable;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ListenableFuture;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.remote.RemoteFile;
import com.intellij.remote.RemoteSdkException;
import com.intellij.ssh.ConnectionBuilder;
import com.intellij.ssh.RemoteCredentialsUtil;
import com.intellij.util.PathMappingSettings;
import com.intellij.util.io.ZipUtil;
import com.jetbrains.plugins.remotesdk.RemoteSdkSessionUtil;
import com.jetbrains.python.PythonHelpersLocator;
import com.jetbrains.python.sdk.InvalidSdkException;
import com.jetbrains.python.sdk.PySdkUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.vfs2.FileSystemException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Remote SDK skeleton generator.
 */
class PyRemoteSkeletonGenerator extends PyRemoteSkeletonGeneratorBase {
  /**
   * May be null; it is passed unchanged to helper upload, connection building and file transfer.
   */
  @Nullable private final Project myProject;

  /**
   * Used only by transferSources, which hands it to PyHelpersDownload.
   */
  @Nullable private final Component myOwnerComponent;
  private final Sdk mySdk;
  /**
   * Resolved once in the constructor; getRemoteSdkData returns this same object for every later
   * remote operation.
   */
  private final PyRemoteSdkCredentials myRemoteSdkData;

  PyRemoteSkeletonGenerator(@Nullable Project project,
                            @Nullable Component ownerComponent,
                            String skeletonsPath,
                            Sdk sdk) throws ExecutionException {
    super(skeletonsPath, sdk, null);
    myProject = project;
    myOwnerComponent = ownerComponent;
    mySdk = sdk;
    try {
      // Credentials are fetched while the object is built, so construction waits for them; an
      // interruption is rethrown unchecked instead of as ExecutionException.
      myRemoteSdkData = getRemoteSdkAdditionalData().getRemoteSdkCredentials(false);
    }
    catch (InterruptedException e) {
      throw new RuntimeException("Couldn't get remote credentials", e);
    }
  }

  /**
   * The cast requires the SDK's additional data to be a PyRemoteSdkAdditionalData; any other type
   * fails with ClassCastException.
   */
  private PyRemoteSdkAdditionalData getRemoteSdkAdditionalData() {
    return (PyRemoteSdkAdditionalData)mySdk.getSdkAdditionalData();
  }

  @Override
  public void prepare() {
    ListenableFuture<?> future = PyHelpersUpload.uploadAllHelpers(mySdk, myProject, null, getRemoteSdkData(), false);
    try {
      // Blocks until the upload completes; a failure is only logged, so skeleton generation still
      // goes ahead.
      future.get();
    }
    catch (Exception e) {
      LOG.error("Helpers upload failed", e);
    }
  }

  @Override
  protected ProcessOutput getProcessOutput(String homePath, String[] commandLine, Map<String,String> extraEnv, int timeout)
    throws InvalidSdkException {
    // The command line is passed through addUnbuffered before it is sent to the remote host.
    commandLine = addUnbuffered(homePath, commandLine);
    PyRemoteSdkCredentials data = getRemoteSdkData();
    try {
      PyRemotePathMapper pathMapper = createPathMappings(myProject, getRemoteSdkAdditionalData());
      ConnectionBuilder connectionBuilder = RemoteCredentialsUtil.connectionBuilder(data, myProject);
      // The connection is checked before the command runs; a RemoteSdkException from any step
      // becomes an InvalidSdkException with the same message and cause.
      RemoteSdkSessionUtil.checkConnection(connectionBuilder, myProject);
      return PyRemoteProcessUtil.getProcessOutput(connectionBuilder, data, pathMapper, commandLine);
    }
    catch (RemoteSdkException e) {
      throw new InvalidSdkException(e.getMessage(), e);
    }
  }

  @Override
  public void finishSkeletonsGeneration() {

  }

  /**
   * Starts the command remotely through PythonRemoteInterpreterManager with the SDK's path
   * mappings; a null manager is reported as InvalidSdkException.
   */
  protected ProcessHandler getProcessHandler(Project project, GeneralCommandLine commandLine) throws InvalidSdkException {
    PyRemoteSdkCredentials remoteSdkData = getRemoteSdkData();
    PythonRemoteInterpreterManager manager = PythonRemoteInterpreterManager.getInstance();
    if (manager != null) {
      try {
        assert mySdk.getSdkAdditionalData() instanceof PyRemoteSdkAdditionalDataBase;
        return manager.startRemoteProcess(project, remoteSdkData, commandLine, createPathMappings(project, (PyRemoteSdkAdditionalDataBase)mySdk.getSdkAdditionalData()));
      }
      catch (RemoteSdkException e) {
        throw new InvalidSdkException("Error running SDK");
      }
    }
    else {
      throw new InvalidSdkException("Remote interpreter can't be executed. Please enable the Remote Hosts Access plugin.");
    }
  }

  @NotNull
  private PyRemoteSdkCredentials getRemoteSdkData() {
    // Returns the credentials resolved in the constructor; nothing here checks them against the
    // @NotNull contract.
    PyRemoteSdkCredentials myRemoteSdkData = this.myRemoteSdkData;
    return myRemoteSdkData;
  }

  @Override
  public void refreshGeneratedSkeletons() {
    long started = System.currentTimeMillis();
    try {
      // Both collections below are built from this one listing: roots that are skeleton paths go
      // to skeletonsToDownload and all other roots go to sourcesToDownload.
      final List<PyRemoteSourceItem> allSources = listSources(mySdk, getRemoteSkeletonsPath());
      storeListedLocalPaths(allSources);
      final String skeletonsLocalPath = getSkeletonsPath();
      final String sourcesLocalPath = PySdkUtil.getRemoteSourcesLocalPath(mySdk.getHomePath());
      Collection<PyRemoteSourceItem> sourcesToDownload =
        FluentIterable
          .from(allSources)
          .transform(input -> {
            if (!PythonSdkType.isSkeletonsPath(input.getRootPath())) {
              // Other roots are copied into new items whose local prefix comes from
              // generateRootFolderName, and these are kept as a fixed list.
              PyRemoteSourceItem item = new PyRemoteSourceItem(input.getPath(), input.getRootPath(), input.getSize());
              item.setLocalPrefix(input.generateRootFolderName());
              return item;
            }
            return null;
          })
          .filter(Predicates.notNull())
          .toList();
      // Collections2.filter returns a live view over allSources rather than a copy.
      Collection<PyRemoteSourceItem> skeletonsToDownload = Collections2.filter(allSources, input -> PythonSdkType.isSkeletonsPath(input.getRootPath()));
      // add source mapping from remote sources to local place
      PathMappingSettings mappingSettings = getRemoteSdkAdditionalData().getPathMappings();
      // Each source root gets a mapping to its place under sourcesLocalPath; the settings are
      // written back so the SDK keeps the new mappings.
      for (PyRemoteSourceItem item : sourcesToDownload) {
        item.addRootMappingTo(mappingSettings, sourcesLocalPath);
      }
      getRemoteSdkAdditionalData().setPathMappings(mappingSettings);
      // Sources are downloaded before skeletons, and either call returns early when none of its
      // items need copying.
      downloadSources(sourcesToDownload, sourcesLocalPath);
      downloadSources(skeletonsToDownload, skeletonsLocalPath);
    }
    catch (InvalidSdkException e) {
      // An InvalidSdkException is only logged, and the elapsed time is still reported below.
      LOG.info(e);
    }
    final long time = doneIn(started);
    LOG.info("Sources and skeletons are loaded in " + time + " millis.");
  }

  /**
   * Runs the SDK interpreter with an empty Exe Options group and generator3.py with -z and the
   * skeletons path; the files to compress are fed later on standard input.
   */
  private GeneralCommandLine createZipSourcesCommandLine() {
    GeneralCommandLine cmd = new GeneralCommandLine(mySdk.getHomePath());
    cmd.getParametersList().addParamsGroup("Exe Options");
    ParamsGroup script_parameters = cmd.getParametersList().addParamsGroup("Script");
    script_parameters.addParameters(PythonHelpersLocator.getHelperPath("generator3.py"), "-z",
                                    getSkeletonsPath());
    return cmd;
  }


  /**
   * Needs a current progress indicator, since setText is called on it without a null check.
   */
  private static void extractSources(File arc, String localPath) throws IOException {
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    indicator.setText("Extracting contents of " + arc.getPath());
    CountingFilenameFilter countingFilenameFilter = new CountingFilenameFilter();
    ZipUtil.extract(arc, new File(localPath), countingFilenameFilter);
    LOG.info("Extracted " + countingFilenameFilter.myCount + " files from skeletons zip");
  }

  /**
   * Accepts every archive entry and counts it only so the number can be logged.
   */
  private static class CountingFilenameFilter implements FilenameFilter {
    private int myCount = 0;

    @Override
    public boolean accept(File dir, String name) {
      myCount++;
      return true;
    }
  }

  /**
   * Sends one line per item, the remote path then the archive path with its leading slash removed;
   * for example an archive path of /a/b.py is sent as a/b.py. A final "-" line ends the list, and
   * closing the writer closes the process's input.
   */
  private static void sendSourcesToCompressList(@NotNull Collection<PyRemoteSourceItem> list, @NotNull  ProcessHandler process) {
    final ProgressIndicator indicator = ProgressManager.getInstance().getProgressIndicator();
    PrintWriter w = new PrintWriter(process.getProcessInput());
    try {
      for (PyRemoteSourceItem sourceItem : list) {
        indicator.setText("Compressing " + sourceItem.getModule());
        String arcPath = sourceItem.getArcPath();
        arcPath = StringUtil.trimStart(arcPath, "/");
        w.println(sourceItem.getPath() + " " + arcPath);
      }
      w.println("-");
      w.flush();
    }
    catch (Exception e) {
      // On failure the error is logged and the finally block still closes the writer.
      LOG.error(e);
      return;
    }
    finally {
      w.close();
    }
  }

  @Override
  protected String getRemoteSkeletonsPath() {
    String sdkHomePath = mySdk.getHomePath();
    assert sdkHomePath != null;
    // The remote path is built with the file system detected from the SDK home path, so its
    // separators match the remote host.
    return RemoteFile.detectSystemByPath(sdkHomePath)
      .createRemoteFile(PythonSdkType.getSkeletonsPath(getRemoteSdkData().getHelpersPath(), sdkHomePath)).getPath();
  }

  private void downloadSources(Collection<PyRemoteSourceItem> allSources, final String localPath) throws InvalidSdkException {
    // Only items whose shouldCopy(localPath) is true are kept; if none are, neither a download nor
    // a refresh happens.
    final Collection<PyRemoteSourceItem> sourcesToDownload = Collections2.filter(allSources, input -> input.shouldCopy(localPath));
    if (sourcesToDownload.isEmpty()) {
      return;
    }
    downloadSourcesToLocalFolder(localPath, sourcesToDownload);
    final VirtualFile localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath);
    assert localSourcesFile != null;
    // A recursive refresh makes the new files visible to the IDE; the assert expects localPath to
    // exist after the download.
    VfsUtil.markDirtyAndRefresh(true, true, true, localSourcesFile);
  }

  private void downloadSourcesToLocalFolder(String localPath, Collection<PyRemoteSourceItem> sourcesToDownload)
    throws InvalidSdkException {
    // Starts as false and is set by the listener on termination, or cleared below on timeout,
    // interruption or extraction failure.
    Ref<Boolean> zipTransfer = Ref.create(false);
    final Ref<PyRemoteSourceItem> zipSourceItem = Ref.create(null);
    final GeneralCommandLine cmd = createZipSourcesCommandLine();
    final ProcessHandler process = getProcessHandler(myProject, cmd);
    final Semaphore semaphore = new Semaphore(0);
    final StringBuilder output = new StringBuilder();
    process.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(@NotNull ProcessEvent event, @NotNull Key outputType) {
        String text = event.getText();
        output.append(text);
        // An "OK: " line names the remote archive; for example "OK: /tmp/s.zip" gives path
        // /tmp/s.zip with root /tmp and size 0.
        if (text.startsWith("OK: ")) {
          text = text.substring(4).trim();
          zipSourceItem.set(new PyRemoteSourceItem(text, new File(text).getParent(), 0));
        }
      }

      @Override
      public void processTerminated(@NotNull ProcessEvent event) {
        LOG.info("Remote zip process terminated with exit code " + event.getExitCode());
        if (event.getExitCode() != 0) {
          zipTransfer.set(false);
        }
        else {
          zipTransfer.set(true);
        }
        // Wakes the thread waiting on the semaphore below.
        semaphore.release(1);
      }
    });
    // The listener is registered before startNotify, so no output is missed.
    process.startNotify();
    LOG.info("Compressing " + sourcesToDownload.size() + " source files");
    sendSourcesToCompressList(sourcesToDownload, process);
    // Waits up to 2 seconds, then up to 120 more on the semaphore unless the process has already
    // terminated, in which case the listener's result stands.
    process.waitFor(2000);
    try {
      if (!process.isProcessTerminated() && !semaphore.tryAcquire(120, TimeUnit.SECONDS)) {
        zipTransfer.set(false); // time out
      }
    }
    catch (InterruptedException e) {
      zipTransfer.set(false); // interrupted
    }
    if (zipTransfer.get()) { // ok, unzip what we got
      try {
        // If the process exited with 0 but printed no "OK: " line, this is null and the exception
        // caught below leads to the fallback copy.
        PyRemoteSourceItem remoteZip = zipSourceItem.get();
        String name = new File(remoteZip.getPath()).getName();
        File zipFile = new File(localPath, name);
        // Any old local archive with the remote file's name is deleted first, so extraction reads
        // the freshly downloaded file.
        FileUtil.delete(zipFile);
        LOG.info("Downloading zipped sources and localSourcesFile: " + remoteZip.getPath());
        transferSources(Lists.newArrayList(remoteZip), localPath);
        LOG.info("Extracting downloaded zipped sources and localSourcesFile: " + zipFile.getPath());
        extractSources(zipFile, localPath);
      }
      catch (Exception e) {
        LOG.warn(e);
        zipTransfer.set(false);
      }
    }
    // The fallback copies every requested item without compression, and its failures are only
    // logged.
    if (!zipTransfer.get()) { // compressing or unzipping failed; copy old way
      LOG.warn("Problems with compressing sources:\n" + output.toString());
      try {
        transferSources(sourcesToDownload, localPath);
      }
      catch (Exception e) {
        LOG.error("Can't copy sources ", e);
      }
    }
  }

  private void transferSources(Collection<PyRemoteSourceItem> sources, String localFolder) throws FileSystemException {
    final PyRemoteSdkCredentials remoteSdkData = getRemoteSdkData();
    // Delegates to PyHelpersDownload with the stored SDK, project, owner component and
    // credentials.
    PyHelpersDownload.transferSources(mySdk, myProject, myOwnerComponent, remoteSdkData, sources, localFolder);
  }
}
