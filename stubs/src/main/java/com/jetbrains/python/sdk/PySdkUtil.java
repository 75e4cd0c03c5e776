// Stand-in for the host Python plug-in's PySdkUtil: only what this plug-in calls. Real here: the process is run.
package com.jetbrains.python.sdk;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.ProcessOutput;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

public final class PySdkUtil {
  private PySdkUtil() {
  }

  /** Runs the command line in that folder (with the extra environment) for at most timeout ms; its output and exit code. */
  public static ProcessOutput getProcessOutput(GeneralCommandLine cmd, String homePath, Map<String, String> extraEnv, int timeout) {
    if (homePath != null) cmd.setWorkDirectory(homePath);
    if (extraEnv != null) cmd.getEnvironment().putAll(extraEnv);
    try {
      Process process = cmd.createProcess();
      CompletableFuture<String> stdout = CompletableFuture.supplyAsync(() -> read(process.getInputStream()));
      CompletableFuture<String> stderr = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
      boolean ended = process.waitFor(timeout, TimeUnit.MILLISECONDS);
      if (!ended) process.destroyForcibly();
      return new ProcessOutput(stdout.join(), stderr.join(), ended ? process.exitValue() : -1, !ended, false);
    }
    catch (ExecutionException e) {
      return new ProcessOutput("", e.getMessage(), -1, false, false);
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      return new ProcessOutput("", "", -1, false, true);
    }
  }

  private static String read(InputStream stream) {
    try (stream) {
      return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
