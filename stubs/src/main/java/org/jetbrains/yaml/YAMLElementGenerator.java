// Stand-in for the YAML plug-in's YAMLElementGenerator: only what this plug-in calls. The stand-in parses no YAML,
// so it makes no elements.
package org.jetbrains.yaml;

import com.intellij.openapi.project.Project;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public final class YAMLElementGenerator {
  private static final YAMLElementGenerator INSTANCE = new YAMLElementGenerator();

  public static YAMLElementGenerator getInstance(Project project) {
    return INSTANCE;
  }

  public YAMLKeyValue createYamlKeyValue(String keyName, String valueText) {
    throw new UnsupportedOperationException("no YAML parser in the stand-in host");
  }
}
