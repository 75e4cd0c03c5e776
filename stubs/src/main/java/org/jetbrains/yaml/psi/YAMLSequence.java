// Stand-in for the YAML plug-in's YAMLSequence: only what this plug-in calls.
package org.jetbrains.yaml.psi;

import java.util.List;

public interface YAMLSequence extends YAMLValue {
  List<YAMLSequenceItem> getItems();
}
