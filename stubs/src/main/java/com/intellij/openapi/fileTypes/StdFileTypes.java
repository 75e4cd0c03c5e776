// Stand-in for the IDE host's StdFileTypes: the standard file types this plug-in compares with, looked up by name
// among the registered ones (null where none is registered).
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
  public static final FileType XML = FileTypeManager.getInstance().findFileTypeByName("XML");
  public static final FileType XHTML = FileTypeManager.getInstance().findFileTypeByName("XHTML");
  public static final FileType JS = FileTypeManager.getInstance().findFileTypeByName("JavaScript");
}
