// Stand-in for the YAML plug-in's YAMLFileType: only what this plug-in calls.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.FileType;

public final class YAMLFileType implements FileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
  }

  @Override
  public String getName() {
    return "YAML";
  }

  @Override
  public String getDescription() {
    return "YAML";
  }

  @Override
  public String getDefaultExtension() {
    return "yml";
  }

  @Override
  public javax.swing.Icon getIcon() {
    return null;
  }
}
