// Stand-in for the host Python plug-in's PyRemoteInterpreterUtil: only what this plug-in calls.
package com.jetbrains.python.remote;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import java.io.Closeable;
import java.io.IOException;

public final class PyRemoteInterpreterUtil {
  private PyRemoteInterpreterUtil() {
  }

  /** Closes the resource when the process ends. */
  public static void closeOnProcessTermination(ProcessHandler handler, Closeable closeable) {
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void processTerminated(ProcessEvent event) {
        try {
          closeable.close();
        }
        catch (IOException ignored) {
        }
      }
    });
  }
}
