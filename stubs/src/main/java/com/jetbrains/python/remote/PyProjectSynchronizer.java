// Stand-in for the host Python plug-in's PyProjectSynchronizer: syncs a new project with a remote interpreter's host.
package com.jetbrains.python.remote;

public interface PyProjectSynchronizer {
}
