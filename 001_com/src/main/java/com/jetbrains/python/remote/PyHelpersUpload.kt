package com.jetbrains.python.remote

import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.AuthType
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteSdkCredentials
import com.intellij.util.concurrency.AppExecutorUtil
import com.jcraft.jsch.ChannelSftp
import com.jcraft.jsch.JSch
import com.jcraft.jsch.Session
import com.jcraft.jsch.SftpException
import com.jetbrains.python.PythonHelpersLocator
import java.io.File
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Future
import java.util.zip.CRC32

/**
 * Puts the local Python helpers (PythonHelpersLocator) into the remote interpreter's helpers folder over SFTP. A
 * version file in that folder names the helpers it holds; when it matches the local helpers nothing is sent, unless
 * the upload is forced.
 */
/** A connected SSH session to the credentials' host, which trusts the user's known hosts. */
internal fun openSshSession(credentials: RemoteCredentials): Session {
  val jsch = JSch()
  File(System.getProperty("user.home"), ".ssh/known_hosts").takeIf { it.isFile }?.let { jsch.setKnownHosts(it.path) }
  if (credentials.authType == AuthType.KEY_PAIR && credentials.privateKeyFile != null) jsch.addIdentity(credentials.privateKeyFile)
  val session = jsch.getSession(credentials.userName, credentials.host, credentials.port)
  if (credentials.authType == AuthType.PASSWORD) session.setPassword(credentials.password)
  session.connect()
  return session
}

object PyHelpersUpload {
  const val VERSION_FILE: String = ".helpers_version"

  @JvmStatic
  fun uploadAllHelpers(sdk: Sdk?, project: Project?, credentials: RemoteSdkCredentials, force: Boolean): Future<*> =
    CompletableFuture.runAsync({ upload(credentials, PythonHelpersLocator.getHelpersRoot(), force) }, AppExecutorUtil.getAppExecutorService())

  /** A checksum of the helpers' relative paths and contents: it changes when any helper does. */
  @JvmStatic
  fun helpersVersion(root: File): String {
    val crc = CRC32()
    for ((file, relative) in helperFiles(root)) {
      crc.update(relative.toByteArray())
      crc.update(file.readBytes())
    }
    return java.lang.Long.toHexString(crc.value)
  }

  /** Every file under the helpers root with its path relative to the root ('/'-separated), in a stable order. */
  @JvmStatic
  fun helperFiles(root: File): List<Pair<File, String>> =
    root.walkTopDown().filter { it.isFile }.map { it to it.relativeTo(root).invariantSeparatorsPath }.sortedBy { it.second }.toList()

  private fun upload(credentials: RemoteSdkCredentials, root: File, force: Boolean) {
    val helpersPath = credentials.helpersPath ?: error("No helpers path for ${credentials.host}")
    val version = helpersVersion(root)
    val session = openSshSession(credentials)
    try {
      val sftp = session.openChannel("sftp") as ChannelSftp
      sftp.connect()
      try {
        if (!force && remoteVersion(sftp, "$helpersPath/$VERSION_FILE") == version) return
        mkdirs(sftp, helpersPath)
        for ((file, relative) in helperFiles(root)) {
          mkdirs(sftp, "$helpersPath/$relative".substringBeforeLast('/'))
          sftp.put(file.path, "$helpersPath/$relative")
        }
        sftp.put(version.byteInputStream(), "$helpersPath/$VERSION_FILE")
      }
      finally {
        sftp.disconnect()
      }
    }
    finally {
      session.disconnect()
    }
  }

  private fun remoteVersion(sftp: ChannelSftp, path: String): String? =
    try {
      sftp.get(path).use { it.readBytes().toString(Charsets.UTF_8).trim() }
    }
    catch (e: SftpException) {
      null
    }

  private fun mkdirs(sftp: ChannelSftp, path: String) {
    var current = ""
    for (part in path.split('/').filter { it.isNotEmpty() }) {
      current += "/$part"
      try {
        sftp.stat(current)
      }
      catch (e: SftpException) {
        sftp.mkdir(current)
      }
    }
  }
}
