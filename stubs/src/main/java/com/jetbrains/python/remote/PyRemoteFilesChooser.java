// Stand-in for the host Python plug-in's PyRemoteFilesChooser: picks paths on a remote interpreter's machine.
package com.jetbrains.python.remote;

import com.intellij.openapi.project.Project;

public interface PyRemoteFilesChooser {
  String[] chooseRemoteFiles(Project project, PyRemoteSdkAdditionalDataBase data, boolean foldersOnly) throws Exception;
}
