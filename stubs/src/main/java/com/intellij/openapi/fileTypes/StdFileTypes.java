// Stand-in for the IDE host's StdFileTypes: the standard file types this plug-in compares with, as the file type
// registry knows them by name (null where none is registered).
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
  public static final FileType XML = FileTypeManager.getInstance().findFileTypeByName("XML");
  public static final FileType JS = FileTypeManager.getInstance().findFileTypeByName("JavaScript");
}
