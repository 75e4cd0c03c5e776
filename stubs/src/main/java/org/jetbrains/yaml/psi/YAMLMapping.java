// Stand-in for the YAML plug-in's YAMLMapping: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import java.util.Collection;

public interface YAMLMapping extends YAMLValue {
  Collection<YAMLKeyValue> getKeyValues();

  YAMLKeyValue getKeyValueByKey(String keyText);
}
