/*
 * Runs the packaging helpers on the interpreter's machine instead of as local processes.
 * getPythonProcessOutput reads the SDK's remote data, builds one shell command line with
 * remoteCommand and runs it through runOverSsh. runOverSsh opens a session, runs the command on
 * one exec channel, waits for the channel to close and returns stdout, stderr and the exit status
 * as a ProcessOutput. quote and runOverSsh are also used by the SSH synchroniser helpers to make
 * folders and to read the home folder.
 */
package com.jetbrains.python.remote.packaging

import com.intellij.execution.ExecutionException
import com.intellij.execution.process.ProcessOutput
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.RemoteCredentials
import com.intellij.remote.RemoteFile
import com.jcraft.jsch.ChannelExec
import com.jetbrains.python.packaging.PyExecutionException
import com.jetbrains.python.packaging.PyPackageManagerImpl
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.remote.openSshSession
import java.io.ByteArrayOutputStream

/**
 * Package manager of SSH and Vagrant interpreters: the packaging helpers run on the remote machine, in the SDK's
 * helpers folder, over an SSH exec channel; with sudo when the SDK runs code as root (or the caller asks for it).
 */
class PyRemotePackageManagerImpl(sdk: Sdk) : PyPackageManagerImpl(sdk) {
  /**
   * The interpreter's files are on the remote machine, so no local changes are subscribed to.
   */
  override fun shouldSubscribeToLocalChanges(): Boolean = false

  /**
   * Null when the data is not remote or the helpers path is empty; otherwise the helper is
   * resolved under the helpers folder.
   */
  override fun getHelperPath(helper: String): String? =
    (sdk.sdkAdditionalData as? PyRemoteSdkAdditionalData)?.helpersPath?.takeIf { it.isNotEmpty() }?.let { RemoteFile(it, helper).path }

  @Throws(ExecutionException::class)
  override fun getPythonProcessOutput(helperPath: String, args: List<String>, askForSudo: Boolean, showProgress: Boolean,
                                      workingDir: String?, pyArgs: List<String>?): ProcessOutput {
    // Non-remote data fails here, before any connection is opened.
    val data = sdk.sdkAdditionalData as? PyRemoteSdkAdditionalData
               ?: throw PyExecutionException("Invalid remote SDK", helperPath, args)
    val command = remoteCommand(data, helperPath, args, askForSudo, workingDir, pyArgs)
    return try {
      runOverSsh(data.getRemoteSdkCredentials(null, true), command)
    }
    catch (e: Exception) {
      // Every failure, including connection and authentication errors, becomes a
      // PyExecutionException; when the exception has no message, the command text is used instead.
      throw PyExecutionException(e.message ?: "Cannot run $command", helperPath, args)
    }
  }

  companion object {
    /** `[cd <dir> &&] [sudo -n] <interpreter> [python args] <helper> <args>`, every word shell-quoted. */
    @JvmStatic
    fun remoteCommand(data: PyRemoteSdkAdditionalData, helperPath: String, args: List<String>, askForSudo: Boolean,
                      workingDir: String?, pyArgs: List<String>?): String {
      val words = ArrayList<String>()
      // The -n flag makes sudo fail instead of asking for a password, because nothing here can
      // answer a prompt.
      if (data.isRunAsRootViaSudo || askForSudo) words += listOf("sudo", "-n")
      words += data.interpreterPath
      words += pyArgs.orEmpty()
      words += helperPath
      words += args
      // Each word is quoted on its own; for example, args ["install", "my pkg"] become install 'my
      // pkg'.
      val command = words.joinToString(" ") { quote(it) }
      // Because of the &&, a failed cd stops the interpreter from running at all.
      return if (workingDir != null) "cd ${quote(workingDir)} && $command" else command
    }

    /**
     * Words made only of letters, digits and -_./=:@%+, stay bare. Any other word goes inside
     * single quotes, and each inner ' is written as '\''. For example, it's becomes 'it'\''s', and
     * an empty word becomes ''.
     */
    internal fun quote(word: String): String =
      if (word.isNotEmpty() && word.all { it.isLetterOrDigit() || it in "-_./=:@%+," }) word else "'" + word.replace("'", "'\\''") + "'"

    /**
     * Each call uses a new session, and the finally block disconnects it even when the command
     * fails.
     */
    internal fun runOverSsh(credentials: RemoteCredentials, command: String): ProcessOutput {
      val session = openSshSession(credentials)
      try {
        val channel = session.openChannel("exec") as ChannelExec
        val stdout = ByteArrayOutputStream()
        val stderr = ByteArrayOutputStream()
        // The command and both streams are set before connect, which starts the remote command.
        channel.setCommand(command)
        channel.outputStream = stdout
        channel.setErrStream(stderr)
        channel.connect()
        // Polls every 50 ms with no time limit, so the calling thread waits for as long as the
        // remote command runs.
        while (!channel.isClosed) Thread.sleep(50)
        channel.disconnect()
        // The exit status is read only after the channel has closed; both outputs are decoded as
        // UTF-8.
        return ProcessOutput(stdout.toString(Charsets.UTF_8), stderr.toString(Charsets.UTF_8), channel.exitStatus, false, false)
      }
      finally {
        session.disconnect()
      }
    }
  }
}
