// Stand-in for the YAML plug-in's YAMLUtil: only what this plug-in calls. No YAML is parsed by the stand-in, so
// nothing is found.
package org.jetbrains.yaml;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLValue;

public final class YAMLUtil {
  private YAMLUtil() {
  }

  public static Pair<PsiElement, String> getValue(YAMLFile file, String... key) {
    return null;
  }

  public static java.util.Collection<YAMLKeyValue> getTopLevelKeys(YAMLFile file) {
    return java.util.List.of();
  }

  public static YAMLKeyValue getQualifiedKeyInFile(YAMLFile file, String... key) {
    return null;
  }

  public static YAMLKeyValue findKeyInProbablyMapping(YAMLValue node, String keyText) {
    return null;
  }
}
