/*
 * Exchanges requests and responses with the profiled process over one socket, using Thrift binary
 * messages prefixed by a 4-byte length. Construction starts a pooled thread that accepts one
 * connection and starts a second thread that reads responses until the stream ends. A request
 * registers a future under its id before it is written. A response with a matching id completes
 * that future; any other response goes to processResponse, which opens a snapshot or a stats view.
 * Sending needs the accepted connection, because writer is assigned only then.
 */
package com.jetbrains.python.profiler

import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import com.google.common.util.concurrent.SettableFuture
import com.intellij.execution.process.ProcessHandler
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.PathManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.roots.ProjectRootManager
import com.jetbrains.python.run.PathMappingsUtil

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.SocketException

import org.apache.thrift.TDeserializer
import org.apache.thrift.TSerializer
import org.apache.thrift.protocol.TBinaryProtocol

class ProfilerCommunication(val project: Project, val sdk: Sdk, serverSocket: ServerSocket, private val processHandler: ProcessHandler?) {
  /**
   * Futures waiting for replies, keyed by request id.
   */
  private val responses = HashMap<Int, SettableFuture<ProfilerResponse>>()
  private var writer: DataOutputStream? = null

  private val serverSocket = serverSocket

  companion object {
    /**
     * Shared by every instance; nextId returns the current value and then increments it, so the
     * first id is 0.
     */
    var id = 0

    fun nextId(): Int {
      return id++
    }
  }


  init {
    acceptConnection()
  }

  private fun acceptConnection() {
    ApplicationManager.getApplication().executeOnPooledThread(
      {
        // Blocks the pooled thread until the profiled process connects; the constructor has
        // already returned.
        val socket = serverSocket.accept()
        writer = DataOutputStream(socket.getOutputStream())
        val reader = DataInputStream(socket.getInputStream())
        // Reading runs on its own pooled thread so the loop can block on each message.
        ApplicationManager.getApplication().executeOnPooledThread(
          {
            try {
              // Responses to pending requests complete their future; anything else is handled directly
              while (true) {
                val response = readProfilerResponse(reader)
                val responseProcessor = responses[response.id]
                if (responseProcessor != null) {
                  responseProcessor.set(response)
                } else {
                  processResponse(project, sdk, response, processHandler)
                }
              }
            } catch (ignore: EOFException) {
              socket.close()
            } catch (ignore: SocketException) {
              socket.close()
            }

          }
        )
      }
    )
  }

  fun captureSnapshot(): ListenableFuture<ProfilerResponse> {
    // The request asks the process to save a snapshot at a path in the IDE's system directory.
    val request = ProfilerRequest(nextId()).setSave_snapshot(SaveSnapshot_Req(generateSnapshotPath(project)))
    return this.sendRequest(request, { it })
  }

  private fun <T> sendRequest(request: ProfilerRequest, f: (ProfilerResponse) -> T): ListenableFuture<T> {
    val future = SettableFuture.create<ProfilerResponse>()
    // The future is registered before writing, so a reply that comes back at once still finds it.
    this.responses[request.id] = future
    writeMessage(request)
    // The executor runs `f` on a pooled thread, not on the reader thread that completes the
    // future.
    return Futures.transform(future, f, { command -> ApplicationManager.getApplication().executeOnPooledThread(command) })
  }

  private fun writeMessage(request: ProfilerRequest) {
    val serializer = TSerializer(TBinaryProtocol.Factory())
    val bytes = serializer.serialize(request)
    // writeInt writes the length as 4 big-endian bytes, the same framing readProfilerResponse
    // expects.
    this.writer!!.writeInt(bytes.size)
    this.writer!!.write(bytes)
    this.writer!!.flush()
  }
}

fun processResponse(project: Project, sdk: Sdk, response: ProfilerResponse, processHandler: ProcessHandler?) {
  // A snapshot path takes precedence over inline stats when both are present.
  if (response.snapshot_filepath != null) {
    openSnapshotInEditor(sdk, project, response.snapshot_filepath)
  }
  else if (response.ystats != null) {
    val profileStatData = ProfileStatData(
      response.ystats, response.tree_stats,
      ProjectRootManager.getInstance(project).contentRoots
    )
    // Without a process handler, or when no mapper is guessed, paths are shown as they arrive.
    val mapper = processHandler?.let { PathMappingsUtil.guessPathMapper(it) }
    val localPath = mapper?.let { it.asLocalPathFunction() } ?: identityFunction
    openProfileResultsInEditor(project, profileStatData, null, localPath)
  } else {
    // Thrown on the reader thread, it is not one of the caught exceptions, so it ends the read
    // loop.
    throw IllegalStateException("Response should contain snapshot path or snapshot data")
  }

}


fun generateSnapshotPath(project: Project): String {
  // For a project named "demo" this gives the system path, then "snapshots", then "demo", joined
  // by the platform separator.
  return PathManager.getSystemPath() + File.separator + "snapshots" + File.separator + project.name
}

fun readProfilerResponse(reader: DataInputStream): ProfilerResponse {
  val n = reader.readInt()
  // A negative prefix cannot be a valid length and is rejected before any bytes are read.
  if (n < 0) {
    throw IOException("Invalid profiler message length: $n")
  }
  // readNBytes returns fewer than n bytes only at end of stream; that becomes an EOFException,
  // which the read loop treats as a normal close.
  val array = reader.readNBytes(n)
  if (array.size < n) {
    throw EOFException()
  }
  return readResponseFromArray(array)
}

fun readResponseFromArray(array: ByteArray): ProfilerResponse {
  val response = ProfilerResponse()
  val deserializer = TDeserializer(TBinaryProtocol.Factory())
  // Uses the same binary protocol that writeMessage uses for requests.
  deserializer.deserialize(response, array)
  return response
}
