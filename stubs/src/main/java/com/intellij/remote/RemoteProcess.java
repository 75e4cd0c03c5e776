// Stand-in for the IDE host's RemoteProcess: a process running on a remote machine or in a container.
package com.intellij.remote;

public abstract class RemoteProcess extends Process {
}
