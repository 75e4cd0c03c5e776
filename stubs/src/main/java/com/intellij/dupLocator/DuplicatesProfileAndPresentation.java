// Stand-in for the IDE host's DuplicatesProfileAndPresentation: a language's support in "Locate Duplicates"
// (registered as duplicates.profile): its hashing visitor, thresholds and settings page.
package com.intellij.dupLocator;

import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.lang.Language;
import com.intellij.openapi.extensions.ExtensionPointName;

public abstract class DuplicatesProfileAndPresentation {
  public static final ExtensionPointName<DuplicatesProfileAndPresentation> EP_NAME = ExtensionPointName.create("com.intellij.duplicates.profile");
  private final Language myLanguage;

  protected DuplicatesProfileAndPresentation(Language language) {
    myLanguage = language;
  }

  public boolean isMyLanguage(Language language) {
    return myLanguage.equals(language);
  }

  public abstract DuplocateVisitor createVisitor(FragmentsCollector collector);

  public abstract DuplocateVisitor createVisitor(FragmentsCollector collector, boolean forIndexing);

  public abstract DuplocatorSettingsEditor createEditor(DuplocatorState state);

  public abstract DuplocatorState getDuplocatorState(Language language);
}
