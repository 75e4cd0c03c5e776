// Stand-in for the IDE host's ContentFolderBaseImpl: a content folder given by a file pointer.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ContentFolder;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.pointers.VirtualFilePointer;

public abstract class ContentFolderBaseImpl implements ContentFolder {
  private final VirtualFilePointer myFilePointer;
  private final ContentEntryImpl myContentEntry;

  protected ContentFolderBaseImpl(VirtualFilePointer filePointer, ContentEntryImpl contentEntry) {
    myFilePointer = filePointer;
    myContentEntry = contentEntry;
  }

  @Override
  public VirtualFile getFile() {
    return myFilePointer.getFile();
  }

  @Override
  public ContentEntry getContentEntry() {
    return myContentEntry;
  }
}
