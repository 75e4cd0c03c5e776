// Stand-in for the IDE host's TargetEnvironment: a prepared target a process runs in.
package com.intellij.execution.target;

public interface TargetEnvironment {
  TargetEnvironmentRequest getRequest();

  /** A port of this machine that the target must reach; target null lets the target pick its side. */
  final class LocalPortBinding {
    private final int myLocal;
    private final HostPort myTarget;

    public LocalPortBinding(int local, HostPort target) {
      myLocal = local;
      myTarget = target;
    }

    public int getLocal() {
      return myLocal;
    }

    public HostPort getTarget() {
      return myTarget;
    }
  }

  /** A local folder uploaded to (or mounted at) a path of the target. */
  final class UploadRoot {
    private final java.nio.file.Path myLocalRootPath;
    private final TargetPath myTargetRootPath;

    /**
     * This stub drops removeAtShutdown; the IDE's UploadRoot keeps it.
     */
    public UploadRoot(java.nio.file.Path localRootPath, TargetPath targetRootPath, boolean removeAtShutdown) {
      myLocalRootPath = localRootPath;
      myTargetRootPath = targetRootPath;
    }

    @Override
    public String toString() {
      return myLocalRootPath + " -> " + myTargetRootPath;
    }
  }

  /** A path on the target. */
  abstract class TargetPath {
    public static final class Persistent extends TargetPath {
      private final String myAbsolutePath;

      public Persistent(String absolutePath) {
        myAbsolutePath = absolutePath;
      }

      @Override
      public String toString() {
        return myAbsolutePath;
      }
    }
  }
}
