// Stand-in for the host Python plug-in's PyRemoteSdkCredentials: remote credentials of a Python SDK.
package com.jetbrains.python.remote;

import com.intellij.remote.RemoteSdkCredentials;

public interface PyRemoteSdkCredentials extends RemoteSdkCredentials {
}
