// Stand-in for the YAML plug-in's YAMLUtil: only what this plug-in calls. Keys are looked up in the top-level
// mapping of each document of the file, the first found wins.
package org.jetbrains.yaml;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;

public final class YAMLUtil {
  private YAMLUtil() {
  }

  /** The value of the key at that path and its text; null where there is no such key. */
  public static Pair<PsiElement, String> getValue(YAMLFile file, String... key) {
    YAMLKeyValue keyValue = getQualifiedKeyInFile(file, key);
    return keyValue == null ? null : Pair.create(keyValue.getValue(), keyValue.getValueText());
  }

  /** The pairs of the first document's top-level mapping. */
  public static java.util.Collection<YAMLKeyValue> getTopLevelKeys(YAMLFile file) {
    for (YAMLDocument document : file.getDocuments()) {
      return document.getTopLevelValue() instanceof YAMLMapping mapping ? mapping.getKeyValues() : java.util.List.of();
    }
    return java.util.List.of();
  }

  /** The pair at that path of keys: a top-level key, then a key of its value, and so on. */
  public static YAMLKeyValue getQualifiedKeyInFile(YAMLFile file, String... key) {
    for (YAMLDocument document : file.getDocuments()) {
      YAMLValue value = document.getTopLevelValue();
      YAMLKeyValue keyValue = null;
      for (String name : key) {
        keyValue = findKeyInProbablyMapping(value, name);
        if (keyValue == null) break;
        value = keyValue.getValue();
      }
      if (keyValue != null) return keyValue;
    }
    return null;
  }

  public static YAMLKeyValue findKeyInProbablyMapping(YAMLValue node, String keyText) {
    return node instanceof YAMLMapping mapping ? mapping.getKeyValueByKey(keyText) : null;
  }
}
