// Stand-in for the IDE host's TargetEnvironment: a prepared target a process runs in.
package com.intellij.execution.target;

public interface TargetEnvironment {
  TargetEnvironmentRequest getRequest();

  /** A local folder uploaded to (or mounted at) a path of the target. */
  final class UploadRoot {
    private final java.nio.file.Path myLocalRootPath;
    private final TargetPath myTargetRootPath;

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
