// Stand-in for the host Python plug-in's PythonRemoteInterpreterManager: copies files of a remote interpreter's
// machine; the stand-in has no remote machine and no manager.
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;
import com.intellij.remote.RemoteSdkCredentials;
import com.intellij.util.PathMappingSettings;
import java.util.List;

public abstract class PythonRemoteInterpreterManager {
  public static final Key<PathMappingSettings> ADDITIONAL_MAPPINGS = Key.create("ADDITIONAL_MAPPINGS");

  public static PythonRemoteInterpreterManager getInstance() {
    return null;
  }

  /** The path mappings of the SDK's data (the project and module add none in the stand-in). */
  public static PyRemotePathMapper appendBasicMappings(Project project, PyRemotePathMapper pathMapper, PyRemoteSdkAdditionalDataBase data) {
    PyRemotePathMapper result = pathMapper != null ? pathMapper : new PyRemotePathMapper();
    result.addAll(data.getPathMappings().getPathMappings(), PyRemotePathMapper.PyPathMappingType.USER_DEFINED);
    return result;
  }

  public static String toSystemDependent(String path, boolean isWindows) {
    return isWindows ? path.replace('/', '\\') : path.replace('\\', '/');
  }

  public static void addUnbuffered(com.intellij.execution.configurations.ParamsGroup exeGroup) {
    if (!exeGroup.getParameters().contains("-u")) exeGroup.addParameter("-u");
  }

  public abstract void copyFromRemote(Sdk sdk, Project project, RemoteSdkCredentials credentials, List<PathMappingSettings.PathMapping> mappings);

  public static class PyRemoteInterpreterRuntimeException extends RuntimeException {
    public PyRemoteInterpreterRuntimeException() {
      super("Remote interpreter support is not available");
    }
  }
}
