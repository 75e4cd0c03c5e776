// Stand-in for the IDE host's JarFileSystem: the files inside jar archives (the stand-in opens none).
package com.intellij.openapi.vfs;

public abstract class JarFileSystem extends VirtualFileSystem {
}
