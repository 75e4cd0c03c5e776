// Stand-in for the IDE host's LightVirtualFile: a file that lives in memory only.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;

/**
 * The path is "/" plus the name, with no parent; contents encode as UTF-8, and the file type falls
 * back to the superclass's until one is set.
 */
public class LightVirtualFile extends VirtualFile {
  private final String myName;
  private final CharSequence myContent;

  private FileType myFileType;
  private boolean myWritable;
  private VirtualFile myOriginalFile;

  public LightVirtualFile(String name, CharSequence content) {
    myName = name;
    myContent = content;
  }

  public LightVirtualFile() {
    this("", "");
  }

  @Override public FileType getFileType() { return myFileType != null ? myFileType : super.getFileType(); }

  public void setFileType(FileType fileType) { myFileType = fileType; }

  public boolean isWritable() { return myWritable; }

  public void setWritable(boolean writable) { myWritable = writable; }

  public VirtualFile getOriginalFile() { return myOriginalFile; }

  public void setOriginalFile(VirtualFile originalFile) { myOriginalFile = originalFile; }

  public CharSequence getContent() { return myContent; }

  @Override public String getName() { return myName; }

  @Override public String getPath() { return "/" + myName; }

  @Override public boolean isDirectory() { return false; }

  @Override public VirtualFile getParent() { return null; }

  @Override public VirtualFile[] getChildren() { return EMPTY_ARRAY; }

  @Override public byte[] contentsToByteArray() { return myContent.toString().getBytes(StandardCharsets.UTF_8); }
}
