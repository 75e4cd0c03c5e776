// Stand-in for the IDE host's UnixProcessManager: signals to a Unix process.
package com.intellij.execution.process;

public final class UnixProcessManager {
  public static final int SIGINT = 2;

  private UnixProcessManager() {
  }

  public static int getProcessId(Process process) {
    return (int)process.pid();
  }

  public static int sendSignal(int pid, int signal) {
    try {
      return new ProcessBuilder("kill", "-" + signal, String.valueOf(pid)).start().waitFor();
    }
    catch (Exception e) {
      return -1;
    }
  }
}
