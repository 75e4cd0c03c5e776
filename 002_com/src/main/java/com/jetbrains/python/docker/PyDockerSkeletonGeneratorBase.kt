package com.jetbrains.python.docker

import com.intellij.docker.remote.run.common.PathsBuilder
import com.intellij.docker.remote.run.common.VolumesBuilder
import com.intellij.docker.remote.run.runtime.RemoteDockerApplicationRuntime
import com.intellij.docker.remote.run.runtime.RemoteDockerRuntime
import com.intellij.execution.ExecutionException
import com.intellij.openapi.application.ex.ApplicationManagerEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.remote.ExceptionFix
import com.intellij.remote.RemoteSdkException
import com.intellij.remoteServer.util.ServerRuntimeException
import com.intellij.util.ExceptionUtil
import com.intellij.util.PathMappingSettings
import com.intellij.util.containers.hash.LinkedHashMap
import com.jetbrains.python.PythonHelpersLocator
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.PyRemoteSkeletonGeneratorBase
import com.jetbrains.python.sdk.InvalidSdkException
import com.jetbrains.python.sdk.PySdkUtil
import org.jetbrains.annotations.Contract
import java.io.File
import java.io.IOException

/**
 * Base implementation of remote skeleton generation in the Docker container.
 * The process is as follows:
 *      1. Generate skeletons in the Docker container using generator3.py.
 *      2. Download generated skeletons to the local machine.
 *      3. Download source files of builtins and required invterpreter paths to the local machine.
 *
 * @param project The project.
 * @param skeletonPath Destination path of the generated skeletons on the local host.
 * @param sdk Sdk for which skeletons should be generated.
 */
abstract class PyDockerSkeletonGeneratorBase(
  protected val project: Project?,
  skeletonPath: String,
  protected val sdk: Sdk
) : PyRemoteSkeletonGeneratorBase(skeletonPath, sdk, null) {

  protected val remoteSdkAdditionalData: PyRemoteSdkAdditionalData
    get() = sdk.sdkAdditionalData as PyRemoteSdkAdditionalData

  override fun getRemoteSkeletonsPath(): String = SKELETONS_CONTAINER_PATH

  /**
   * Computes command line used to generate skeletons in the container.
   *
   * @param binaryPath Full path to the interpreter
   * @param extraSyspath Additional `sys.path` entries
   * @param skeletonsPath Path where to generate skeletons
   * @return Command line
   */
  protected fun buildSkeletonGeneratorCommandLine(binaryPath: String, extraSyspath: String?, skeletonsPath: String): List<String> {
    val commandLine: MutableList<String> = ArrayList()
    commandLine.add(binaryPath)
    commandLine.add(PythonHelpersLocator.getHelperPath("generator3.py"))
    commandLine.add("-d")
    commandLine.add(skeletonsPath)
    if (ApplicationManagerEx.getApplicationEx().isInternal) {
      commandLine.add("-x")
    }
    if (extraSyspath != null && extraSyspath.isNotEmpty()) {
      commandLine.add("-s")
      commandLine.add(extraSyspath)
    }
    commandLine.add("-i")
    return commandLine
  }

  override fun refreshGeneratedSkeletons() {
    val started = System.currentTimeMillis()
    try {
      val sourcesLocalPath = PySdkUtil.getRemoteSourcesLocalPath(sdk.homePath)
      val sourcesToDownload = listSources(sdk, "")

      //Generates uniq phantom folder name for each root
      for (item in sourcesToDownload) {
        // Local prefixes are assigned before any mapping is built, because addRootMappingTo and
        // localRelativePath read them.
        item.localPrefix = item.generateRootFolderName()
      }

      //Generates path mappings
      val mappings = PathMappingSettings()
      val remoteSrcPathsBuilder = PathsBuilder.builder()
      for (item in sourcesToDownload) {
        item.addRootMappingTo(mappings, sourcesLocalPath)
        remoteSrcPathsBuilder.addPath(item.rootPath)
      }
      // Mappings are stored on the SDK data before the downloads start, so they are recorded even
      // if a later download fails.
      remoteSdkAdditionalData.setPathMappings(mappings)

      // Keys are remote paths and values are local relative paths. A repeated remote path keeps
      // only its last local path, in its first insertion position.
      val sourcesToDownloadMap = LinkedHashMap<String, String>()
      for (item in sourcesToDownload) {
        sourcesToDownloadMap[item.path] = item.localRelativePath
      }
      for (path in remoteSrcPathsBuilder.build()) {
        // A fresh, empty volume set is used for each source root; only the skeletons download
        // needs a bound volume.
        val srcCopyVolume = VolumesBuilder.builder()
        downloadSources(path, sourcesLocalPath, srcCopyVolume, sourcesToDownloadMap)
      }

      // The volume is bound before the download, so the skeletons generated earlier in the
      // container are read from it. The non-null assertion throws if prepareSkeletonsVolume was
      // never called, and the finally block then has no volume to remove.
      val volumesBuilder = VolumesBuilder.builder()
        .addBoundVolume(remoteSkeletonsPath, skeletonsVolumeName!!, true)
      downloadSources(remoteSkeletonsPath, skeletonsPath, volumesBuilder, null)
    }
    catch (e: InvalidSdkException) {
      LOG.info(e)
    }
    finally {
      // Runs even when a download fails, so the skeletons volume is removed after every refresh.
      // An exception other than InvalidSdkException still propagates after the removal, and the
      // timing log below is then skipped.
      removeSkeletonsVolume()
    }
    val time = doneIn(started)
    LOG.info("Sources and skeletons are loaded in $time millis.")
  }

  private fun removeSkeletonsVolume() {
    val volumeName = skeletonsVolumeName
    // A null name means no volume was prepared during this run, so there is nothing to remove.
    if (volumeName != null) {
      try {
        val dockerRuntime = createDockerRuntime()
        // Remove volume used to store skeletons
        dockerRuntime.executeAgentTask(Computable { dockerRuntime.agent.removeVolume(volumeName) })
        LOG.debug("Docker volume \"$volumeName\" used for skeletons and remote sources removed")
      }
      catch (serverRuntimeException: ServerRuntimeException) {
        LOG.debug("Error occurred while finish skeletons generation", serverRuntimeException)
      }
      catch (sdkEx: RemoteSdkException) {
        LOG.debug("Error occurred while finish skeletons generation", sdkEx)
      }
    }
  }

  @Throws(ServerRuntimeException::class, RemoteSdkException::class)
  protected abstract fun createDockerRuntime(): RemoteDockerRuntime

  protected fun computeSkeletonsVolumeName(): String {
    val homePath = sdk.homePath
    // Volume names derive from the home path, so one interpreter path always maps to the same
    // volume. For example, the same path spelled with backslashes or with forward slashes yields
    // the same name.
    checkNotNull(homePath) { "Home path must not be null for SDK $sdk" }
    return "pycharm_skeletons_" + FileUtil.toSystemIndependentName(homePath).hashCode()
  }

  /**
   * Downloads sources from container to the local machine.
   *
   * @param srcRemotePath Remote path to directory with sources to download.
   * @param targetLocalPath local path where sources should be downloaded.
   * @param volumesBuilder [VolumesBuilder] containing volumes to which sources have to be binded before download.
   * @param map Optional map from local skeletons to remote source files `.py` source file
   * which is corresponding to skeleton file from remote machine.
   * @throws InvalidSdkException in case of any occured errors.
   */
  @Throws(InvalidSdkException::class)
  private fun downloadSources(
    srcRemotePath: String,
    targetLocalPath: String,
    volumesBuilder: VolumesBuilder,
    map: Map<String, String>?
  ) {
    try {
      val targetLocalDir = ensureOutputDirectoryExists(targetLocalPath)
      // IOException, ServerRuntimeException and RemoteSdkException are all rethrown as
      // InvalidSdkException, which the refresh catches and logs.
      doDownloadSources(srcRemotePath, targetLocalDir, volumesBuilder, map)
    }
    catch (e: IOException) {
      throw InvalidSdkException("Failed to download remote sources $srcRemotePath to local directory $targetLocalPath", e)
    }
    catch (e: ServerRuntimeException) {
      throw InvalidSdkException("Failed to download remote sources $srcRemotePath to local directory $targetLocalPath", e)
    }
    catch (e: RemoteSdkException) {
      throw InvalidSdkException(e.message, e)
    }
    // This is reached only when the download succeeded, so the file system view reflects the new
    // files.
    refreshDownloadedSources(targetLocalPath)
  }

  @Throws(RemoteSdkException::class, IOException::class, ServerRuntimeException::class)
  protected abstract fun doDownloadSources(
    srcRemotePath: String,
    targetLocalDir: File,
    volumesBuilder: VolumesBuilder,
    map: Map<String, String>?
  )

  @Throws(IOException::class)
  private fun ensureOutputDirectoryExists(targetLocalPath: String): File {
    val outputDirectory = File(targetLocalPath)
    // ensure output local directories exist
    if (outputDirectory.exists()) {
      // An existing regular file at the target path is an error rather than something to
      // overwrite.
      if (!outputDirectory.isDirectory) {
        throw IOException("Output path $targetLocalPath exists but it is not a directory")
      }
    }
    else {
      if (!outputDirectory.mkdirs()) {
        throw IOException("Failed to create output directories $targetLocalPath")
      }
    }
    return outputDirectory
  }

  private var skeletonsVolumeName: String? = null

  protected fun getSkeletonsVolumeName(): String = "pycharm_skeletons_" + FileUtil.toSystemIndependentName(sdk.homePath!!).hashCode()

  @Throws(RemoteSdkException::class, ServerRuntimeException::class, IOException::class)
  protected fun prepareSkeletonsVolume(): String {
    // The volume is set up at most once per generator, and later calls reuse its name. This is not
    // synchronized.
    var volumeName = skeletonsVolumeName
    if (volumeName == null) {
      volumeName = setupSkeletonsVolume()
      skeletonsVolumeName = volumeName
    }
    return volumeName
  }

  @Throws(ExecutionException::class, ServerRuntimeException::class, IOException::class)
  protected abstract fun setupSkeletonsVolume(): String

  protected var skeletonGenerationContainer: RemoteDockerApplicationRuntime? = null

  protected val skeletonGenerationContainerLock = Any()

  override fun finishSkeletonsGeneration() {
    // The field is cleared under the lock before the container is removed, so concurrent calls
    // remove it at most once.
    synchronized(skeletonGenerationContainerLock) {
      val runtime = skeletonGenerationContainer
      if (runtime != null) {
        skeletonGenerationContainer = null
        runtime.removeContainerWithVolumes()
      }
    }
  }

  companion object {
    @JvmField
    val SKELETONS_CONTAINER_PATH: String = "/opt/pycharm/skeletons"

    @JvmField
    val BIN_TRUE_CMD: String = "/bin/true"

    @JvmField
    val ROOT_USER: String = "root"

    /**
     * Re-throws an existing recoverable exception or wraps non-recoverable exceptions.
     *
     * @param e [Exception] to handle
     * @throws InvalidSdkException if a propagated exception is recoverable or wrapped one if
     * not.
     */
    @Contract("_ -> fail")
    @JvmStatic
    @Throws(InvalidSdkException::class)
    fun propagateRecoverableException(e: Exception): InvalidSdkException {
      // Exceptions whose cause chain includes an ExceptionFix keep their own identity. Any other
      // exception is additionally wrapped in RegenerateSkeletonsException.
      if (ExceptionUtil.causedBy(e, ExceptionFix::class.java)) {
        if (e is InvalidSdkException) {
          throw e
        }
        throw InvalidSdkException(e.message, e)
      }
      // regenerate skeletons if an unknown exception occurs: be sure!
      throw InvalidSdkException(e.message, RegenerateSkeletonsException(e.message, e))
    }

    /**
     * Refreshes local directory with downloaded sources.
     *
     * @param localPath Path to the local directory.
     */
    private fun refreshDownloadedSources(localPath: String) {
      val localSourcesFile = LocalFileSystem.getInstance().refreshAndFindFileByPath(localPath)
      if (localSourcesFile != null) {
        // Both arguments are true, so the refresh is asynchronous and recursive.
        localSourcesFile.refresh(true, true)
      }
    }
  }
}
