// Stand-in for the IDE host's VirtualFileSystemEntry: a file of the persistent file system.
package com.intellij.openapi.vfs.newvfs.impl;

import com.intellij.openapi.vfs.newvfs.NewVirtualFile;

public abstract class VirtualFileSystemEntry extends NewVirtualFile {
}
