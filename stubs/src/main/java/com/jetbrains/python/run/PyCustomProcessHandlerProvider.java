// Stand-in for the host Python plug-in's PyCustomProcessHandlerProvider: makes the handler of a remote Python process
// (null: another provider's kind of process).
package com.jetbrains.python.run;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.jetbrains.python.remote.PyRemotePathMapper;
import java.nio.charset.Charset;

public interface PyCustomProcessHandlerProvider {
  ExtensionPointName<PyCustomProcessHandlerProvider> EP_NAME = ExtensionPointName.create("Pythonid.customProcessHandlerProvider");

  ProcessHandler tryCreateProcessHandler(Process process, String commandLine, Charset charset, PyRemotePathMapper pathMapper,
                                         boolean runWithPty);
}
