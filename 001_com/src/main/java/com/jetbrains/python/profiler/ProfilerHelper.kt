package com.jetbrains.python.profiler

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.vfs.VirtualFile
import java.io.DataInputStream
import java.io.File
import java.io.IOException

private const val HELPER_RESOURCE = "/helpers/profiler/run_profiler.py"

/**
 * The profiler helper script, laid out under the system path from the plug-in's resources.
 */
fun profilerHelperPath(): String {
  // A fixed path under the system directory, so each call overwrites the same file.
  val file = File(PathManager.getSystemPath(), "profiler" + File.separator + "run_profiler.py")
  file.parentFile.mkdirs()
  // A missing resource throws here rather than writing an empty helper. The copy is redone on
  // every call, so it matches the plug-in's resource.
  ProfilerCommunication::class.java.getResourceAsStream(HELPER_RESOURCE)!!.use { input ->
    file.outputStream().use { input.copyTo(it) }
  }
  return file.path
}

/**
 * Reads a saved snapshot: the helper, run with the SDK's interpreter, turns the .pstat file into one response
 * frame on its output. Null when there is no interpreter or the helper fails.
 */
fun openProfile(sdk: Sdk?, pstatFile: String, roots: Array<VirtualFile>): ProfileStats? {
  val python = sdk?.homePath ?: return null
  val process = GeneralCommandLine(python, profilerHelperPath(), "--read", pstatFile).createProcess()
  return try {
    val response = process.inputStream.use { readProfilerResponse(DataInputStream(it)) }
    // The output is read to its end before waiting for the exit; a non-zero exit discards what was
    // read.
    if (process.waitFor() != 0) null else ProfileStatData(response.ystats, response.tree_stats, roots)
  }
  catch (e: IOException) {
    // The helper's error output goes into the log next to the exception.
    LOG.warn("Cannot read profiler snapshot $pstatFile: " + process.errorStream.bufferedReader().readText(), e)
    null
  }
}
