// Stand-in for the host Python plug-in's PyRemoteProcessConnectionData: how a remote Python process is reached.
package com.jetbrains.python.remote;

public interface PyRemoteProcessConnectionData {
}
