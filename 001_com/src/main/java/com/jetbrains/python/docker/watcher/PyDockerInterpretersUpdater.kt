/*
 * Watches the Docker images behind Python interpreters and refreshes a module's SDK when the image
 * it resolves to changes. Interpreters are grouped by Docker account name, and each group gets a
 * task with its own single-thread scheduled executor. Registering the first interpreter schedules
 * the task, and each pass schedules the next one 5 seconds after it finishes. A pass copies the
 * registered interpreters under a lock and resolves each one's image id through lists of images
 * and containers cached for that pass. It compares the id with the last result stored for the same
 * credentials and updates the SDK only when that result changed.
 */
package com.jetbrains.python.docker.watcher

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.agent.DockerAgentContainer
import com.intellij.docker.agent.DockerAgentImage
import com.intellij.docker.agent.util.getEffectiveDockerComposeProjectName
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.openapi.Disposable
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remoteServer.configuration.RemoteServer
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.intellij.util.ConcurrencyUtil
import com.jetbrains.python.sdk.PythonSdkUpdater
import java.nio.file.Paths
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@Service
internal class PyDockerInterpretersUpdater : Disposable {

  /**
   * One task per account name. The map is not synchronized, so calls that add to it must not race
   * each other.
   */
  private val tasks = mutableMapOf<String, DockerAccountRecurrentCheckTask>()

  internal fun registerInterpreter(interpreterInfo: PyInterpreterInfo<*>) {
    // Interpreters without an account name are not watched. computeIfAbsent reuses the existing
    // task for an account that is already known.
    interpreterInfo.dockerAccountName?.let { accountName ->
      tasks.computeIfAbsent(accountName) { DockerAccountRecurrentCheckTask(accountName) }
        .register(interpreterInfo)
    }
  }

  /**
   * The tasks stay in the map. A task whose list becomes empty stops rescheduling itself on its
   * next run.
   */
  internal fun unregisterForModule(module: Module): Unit = tasks.entries.forEach { (_, task) -> task.unregister(module) }

  override fun dispose(): Unit = tasks.entries.forEach { (_, task) -> task.shutdown() }

  private class DockerAccountRecurrentCheckTask(val dockerAccountName: String) : Runnable {

    private val lock = Any()
    /**
     * Prevents a second schedule chain. It is set by register and cleared by run when it finds
     * nothing to watch, so a later register starts a new chain.
     */
    private var isScheduled = false
    private val service = Executors.newScheduledThreadPool(1, ConcurrencyUtil.newNamedThreadFactory(THREAD_NAME))
    /**
     * Holds at most one info per module, because register first drops any earlier info for the
     * same module.
     */
    private val infos = mutableListOf<PyInterpreterInfo<*>>()
    /**
     * Keyed by the interpreter's credentials, so interpreters with equal credentials share one
     * remembered result.
     */
    private val interpreterToLastImageSearchResult = mutableMapOf<Any, ImageSearchResult>()

    fun register(interpreterInfo: PyInterpreterInfo<*>): Unit = synchronized(lock) {
      infos.removeIf { it.module == interpreterInfo.module }
      infos.add(interpreterInfo)
      if (!isScheduled) {
        if (LOG.isDebugEnabled) LOG.debug("Start watching images for updates within Docker account '$dockerAccountName'")
        service.schedule(this, DELAY_IN_SECONDS, TimeUnit.SECONDS)
        isScheduled = true
      }
    }

    fun unregister(module: Module): Unit = synchronized(lock) {
      infos.removeIf { it.module == module }
    }

    override fun run() {
      // Docker calls run on a snapshot, outside the lock, so register and unregister are not
      // blocked during a pass.
      val infosCopy = synchronized(lock) {
        if (infos.isEmpty()) {
          if (isScheduled && LOG.isDebugEnabled) LOG.debug("No Docker interpreters to watch for updates within Docker account '$dockerAccountName'")
          isScheduled = false
          // This return leaves run before the try block, so the finally block does not reschedule
          // and the chain ends here.
          return
        }
        infos.toList()
      }
      try {
        if (LOG.isDebugEnabled) LOG.debug("Checking ${infosCopy.joinToString { it.credentialsDetails }} for updates (Docker account '$dockerAccountName')")
        val server = findDockerServer(dockerAccountName)
        if (server != null) {
          val dockerCloudConfig = server.configuration
          val remoteDockerRuntime = RemoteDockerRuntime.create(dockerCloudConfig, null)
          // The cache is fresh for each pass, so a pass lists images and containers at most once
          // each, however many interpreters it checks.
          val cachedDockerRuntime = CachedDockerRuntime(remoteDockerRuntime);
          val infosToUpdate = infosCopy.filter {
            val imageId = findImageIdForInterpreter(cachedDockerRuntime, it)
            // Example: the first pass finds id a and stores it, but last is null, so there is no
            // update. A later pass finding a again sees equal values and does not update. A pass
            // finding b makes ImageFound(a) differ from ImageFound(b), so it updates. A previous
            // ImageNotFound followed by a found id also updates.
            val last = interpreterToLastImageSearchResult[it.credentials]
            if (imageId == null) {
              // When an image disappears after being found, the old result is kept. If the same id
              // later reappears, that causes no update.
              if (last == null) {
                // An interpreter with this credentials was referenced for the first time and it does not exist.
                interpreterToLastImageSearchResult[it.credentials] = ImageSearchResult.ImageNotFound
              }
              false
            }
            else {
              // Update only when a previously known result differs from the current image
              val new = ImageSearchResult.ImageFound(imageId)
              interpreterToLastImageSearchResult[it.credentials] = new
              last != null && last != new
            }
          }
          // Updates run only after every interpreter has been compared, on the task's own thread.
          infosToUpdate.forEach { updatePythonSdk(it.module, it.sdk, it) }
        }
        else {
          if (LOG.isDebugEnabled) LOG.debug("Docker account '$dockerAccountName' cannot be found")
        }
      }
      catch (e: Exception) {
        // An exception thrown while comparing aborts the rest of the pass. Results already stored
        // in this pass are kept.
        logException("Checking interpreters for updates (Docker account '$dockerAccountName') failed", e)
      }
      finally {
        // Schedule next run only after the body is finished
        service.schedule(this, DELAY_IN_SECONDS, TimeUnit.SECONDS)
      }
    }

    private fun updatePythonSdk(module: Module, sdk: Sdk, info: PyInterpreterInfo<*>) {
      // The module may be disposed between the snapshot and this call.
      if (module.isDisposed) {
        if (LOG.isDebugEnabled) LOG.debug("Skipping update of Python SDK '${sdk.name}'" +
                                        " in module '${module.name}'" +
                                        " because the module is disposed")
        return
      }
      if (LOG.isDebugEnabled) LOG.debug("Triggering update of Python SDK '${sdk.name}'" +
                                      " in module '${module.name}'" + " for ${info.credentialsDetails}")
      // Runs synchronously on the executor thread, which delays the next pass until it returns.
      PythonSdkUpdater.updateVersionAndPathsSynchronouslyAndScheduleRemaining(sdk, module.project)
    }

    fun shutdown() {
      service.shutdownNow()
    }
  }

  sealed class ImageSearchResult {
    object ImageNotFound : ImageSearchResult()
    data class ImageFound(val imageId: String) : ImageSearchResult()
  }

  private class CachedDockerRuntime(private val dockerRuntime: RemoteDockerRuntime) {

    private val lock = Any()
    private var cachedImages: List<DockerAgentImage>? = null
    private var cachedContainers: List<DockerAgentContainer>? = null

    fun findImageByName(imageName: String): DockerAgentImage? =
      synchronized(lock) {
        // The first call loads the full image list. Later calls reuse it, and the tag match runs
        // outside the lock.
        cachedImages ?: dockerRuntime.images.toList()
          .also { cachedImages = it }
      }.find { imageName in it.imageRepoTags }

    /**
     * A container matches only if it has every given label with an equal value. An empty map
     * matches all containers.
     */
    fun getContainers(labels: Map<String, String>): List<DockerAgentContainer> =
      synchronized(lock) {
        cachedContainers ?: dockerRuntime.containers.toList()
          .also { cachedContainers = it }
      }.filter { container ->
        labels.entries.all { container.containerLabels[it.key] == it.value }
      }
  }

  companion object {

    private const val THREAD_NAME = "Docker Account Recurrent Check Thread"

    /**
     * Serves as both the delay before the first run and the pause between passes.
     */
    private const val DELAY_IN_SECONDS = 5L

    private const val DEFAULT_DOCKER_COMPOSE_PROJECT_NAME = "default"

    private const val DOCKER_COMPOSE_PROJECT_LABEL = "com.docker.compose.project"
    private const val DOCKER_COMPOSE_SERVICE_LABEL = "com.docker.compose.service"
    private const val DOCKER_COMPOSE_ONE_OFF_LABEL = "com.docker.compose.oneoff"

    private const val FALSE_VALUE = "False"

    private val LOG = Logger.getInstance(PyDockerInterpretersUpdater::class.java)

    @JvmStatic
    fun getInstance(): PyDockerInterpretersUpdater = service()

    private fun findDockerServer(accountName: String): RemoteServer<DockerCloudConfiguration>? {
      val manager = RemoteServersManager.getInstance()
      val type = DockerCloudType.getInstance()
      return manager.findByName(accountName, type)
    }

    private fun findImageIdForInterpreter(cachedDockerRuntime: CachedDockerRuntime, info: PyInterpreterInfo<*>): String? =
      when (info) {
        is PyDockerInterpreterInfo -> findImageIdForDockerInterpreter(cachedDockerRuntime, info)
        is PyDockerComposeInterpreterInfo -> findImageIdForComposeInterpreter(info, cachedDockerRuntime)
      }

    private fun findImageIdForDockerInterpreter(
      cachedDockerRuntime: CachedDockerRuntime,
      info: PyDockerInterpreterInfo,
    ): String? {
      val imageName = info.credentials.imageName
      val image = cachedDockerRuntime.findImageByName(imageName)
      return if (image == null) {
        if (LOG.isDebugEnabled) LOG.debug("Cannot find image by name '$imageName'")
        null
      }
      else {
        val imageId = image.imageId
        if (LOG.isDebugEnabled) LOG.debug("Image found by its name: '$imageName', image id: '$imageId'")
        imageId
      }
    }

    private fun findImageIdForComposeInterpreter(
      info: PyDockerComposeInterpreterInfo,
      cachedDockerRuntime: CachedDockerRuntime,
    ): String? {
      val composeFilePaths = info.credentials.composeFilePaths
        .map(Paths::get)
      // Uses "default" when no project name can be worked out from the compose files and
      // environment.
      val projectName = getEffectiveDockerComposeProjectName(null, composeFilePaths, info.credentials.envs.envs) ?: DEFAULT_DOCKER_COMPOSE_PROJECT_NAME
      val serviceName = info.credentials.composeServiceName
      // Requiring the one-off label to be "False" leaves out containers whose one-off label has
      // any other value or is absent.
      val containers = cachedDockerRuntime.getContainers(mapOf(
        DOCKER_COMPOSE_PROJECT_LABEL to projectName,
        DOCKER_COMPOSE_SERVICE_LABEL to serviceName,
        DOCKER_COMPOSE_ONE_OFF_LABEL to FALSE_VALUE
      ))
      return if (containers.isEmpty()) {
        if (LOG.isDebugEnabled) LOG.debug("Cannot find container for Compose service '$serviceName'")
        null
      }
      else {
        if (containers.size > 1) {
          if (LOG.isDebugEnabled) LOG.debug("Several containers found for Compose service '$serviceName'")
        }
        // When several containers match, the first one in the runtime's listing order is taken.
        val container = containers[0]
        val imageId = container.imageId
        if (LOG.isDebugEnabled) LOG.debug("Container '${container.containerName}' found for Compose service '$serviceName', image id: '$imageId'")
        imageId
      }
    }

    /**
     * With debug enabled, the full stack trace is logged. Otherwise only the message goes to info.
     */
    private fun logException(message: String, e: Exception): Unit =
      if (LOG.isDebugEnabled) LOG.debug(message, e)
      else LOG.info("$message: ${e.localizedMessage}")
  }
}
