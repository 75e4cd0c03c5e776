// Stand-in for the IDE host's ProjectViewSettings: only what this plug-in calls.
package com.intellij.ide.projectView;

public interface ProjectViewSettings extends ViewSettings {
  final class Immutable implements ProjectViewSettings {
    public static final ProjectViewSettings DEFAULT = new Immutable();
  }
}
