// Stand-in for the IDE host's StdFileTypes: the host's own file types; the stand-in registers no XML or JavaScript
// file type, so these are unset.
package com.intellij.openapi.fileTypes;

public class StdFileTypes {
  public static LanguageFileType XML;
  public static LanguageFileType JS;
}
