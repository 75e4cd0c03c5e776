// Stand-in for the YAML plug-in's YAMLLanguage: the language of .yaml and .yml files (id "yaml").
package org.jetbrains.yaml;

import com.intellij.lang.Language;

public class YAMLLanguage extends Language {
  public static final YAMLLanguage INSTANCE = new YAMLLanguage();

  private YAMLLanguage() {
    super("yaml");
  }
}
