// Stand-in for the YAML plug-in's YAMLFileType: the file type of .yaml and .yml files.
package org.jetbrains.yaml;

import com.intellij.openapi.fileTypes.LanguageFileType;

public final class YAMLFileType extends LanguageFileType {
  public static final YAMLFileType YML = new YAMLFileType();

  private YAMLFileType() {
    super(YAMLLanguage.INSTANCE);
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

  /**
   * No icon here, unlike the YAML plug-in.
   */
  @Override
  public javax.swing.Icon getIcon() {
    return null;
  }
}
