// Stand-in for the host Python plug-in's PyRemoteSdkCredentialsHolder: SSH credentials with interpreter and helpers paths.
package com.jetbrains.python.remote;

import com.intellij.remote.RemoteCredentialsHolder;

public class PyRemoteSdkCredentialsHolder extends RemoteCredentialsHolder implements PyRemoteSdkCredentials {
  private String myInterpreterPath;
  private String myHelpersPath;

  @Override public String getInterpreterPath() { return myInterpreterPath; }
  @Override public void setInterpreterPath(String path) { myInterpreterPath = path; }
  @Override public String getHelpersPath() { return myHelpersPath; }
  @Override public void setHelpersPath(String path) { myHelpersPath = path; }
}
