// Stand-in for the IDE host's RemoteConnectionType: how an SSH session target is chosen.
package com.intellij.remote;

public enum RemoteConnectionType { DEFAULT_SDK, REMOTE_SDK, SSH_CONFIG, NONE }
