// Stand-in for the IDE host's ViewSettings: how the project view shows its nodes (defaults only).
package com.intellij.ide.projectView;

public interface ViewSettings {
  ViewSettings DEFAULT = new ViewSettings() {
  };
}
