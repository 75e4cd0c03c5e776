/*
 * Plugs Python into duplicate-code detection. Visitors are PySpecificHasher instances configured
 * by the application-wide PyDuplocatorSettings, the editor is a PyDuplocatorSettingsEditor, and
 * the reported state reads its lower bound and discard cost from those same settings.
 */
package com.jetbrains.python.duplocator;

import com.intellij.dupLocator.DuplicatesProfileAndPresentation;
import com.intellij.dupLocator.DuplocateVisitor;
import com.intellij.dupLocator.DuplocatorSettingsEditor;
import com.intellij.dupLocator.DuplocatorState;
import com.intellij.dupLocator.treeHash.FragmentsCollector;
import com.intellij.lang.Language;
import com.jetbrains.python.PythonLanguage;

import org.jetbrains.annotations.NotNull;

public class PyDuplicatesProfile extends DuplicatesProfileAndPresentation {
  public PyDuplicatesProfile() {
    super(PythonLanguage.getInstance());
  }

  @Override
  public @NotNull DuplocateVisitor createVisitor(@NotNull FragmentsCollector collector) {
    // The single-argument form builds the non-indexing visitor.
    return createVisitor(collector, false);
  }

  @Override
  public @NotNull DuplocateVisitor createVisitor(@NotNull FragmentsCollector collector, boolean forIndexing) {
    return new PySpecificHasher(PyDuplocatorSettings.getInstance(), collector, forIndexing);
  }

  @Override
  public @NotNull DuplocatorSettingsEditor createEditor(@NotNull DuplocatorState state) {
    return new PyDuplocatorSettingsEditor();
  }

  @Override
  public @NotNull DuplocatorState getDuplocatorState(@NotNull Language language) {
    final PyDuplocatorSettings settings = PyDuplocatorSettings.getInstance();
    // The anonymous state keeps the settings object and reads its fields on every call, so later
    // edits to the settings are seen without building a new state.
    return new DuplocatorState() {
      @Override
      public int getLowerBound() {
        return settings.LOWER_BOUND;
      }

      @Override
      public int getDiscardCost() {
        return settings.DISCARD_COST;
      }
    };
  }
}
