// Stand-in for the IDE host's SourcePathsBuilder: a module builder that knows the new module's content root.
package com.intellij.ide.util.projectWizard;

public interface SourcePathsBuilder {
  String getContentEntryPath();
}
