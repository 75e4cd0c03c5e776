// Stand-in for the IDE host's RemoteSdkCredentials: credentials plus interpreter and helpers paths.
package com.intellij.remote;

public interface RemoteSdkCredentials extends RemoteCredentials {
  String getInterpreterPath();

  void setInterpreterPath(String path);

  String getHelpersPath();

  void setHelpersPath(String path);

  default String getDefaultHelpersName() {
    return ".pycharm_helpers";
  }
}
