// Stand-in for the IDE host's RegExpFileType: only what this plug-in calls (the file type of regular expressions).
package org.intellij.lang.regexp;

import com.intellij.openapi.fileTypes.FileType;

import javax.swing.Icon;

public final class RegExpFileType implements FileType {
  public static final RegExpFileType INSTANCE = new RegExpFileType();

  @Override public String getName() { return "RegExp"; }

  @Override public String getDescription() { return "Regular expression"; }

  @Override public String getDefaultExtension() { return "regexp"; }

  /**
   * No icon here; the host's file type has one.
   */
  @Override public Icon getIcon() { return null; }
}
