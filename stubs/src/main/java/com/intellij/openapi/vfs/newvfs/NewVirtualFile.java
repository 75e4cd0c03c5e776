// Stand-in for the IDE host's NewVirtualFile: a file of the host's own file systems, with an id.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileWithId;

import java.io.IOException;

public abstract class NewVirtualFile extends VirtualFile implements VirtualFileWithId {
  public abstract void setTimeStamp(long time) throws IOException;
}
