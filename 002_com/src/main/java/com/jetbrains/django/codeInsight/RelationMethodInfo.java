/*
 * Holds three groups of method names for a relation: enabled ones, ones disabled because of a
 * many-to-many relation, and ones absent because a foreign key is not null. The constructor copies
 * each input, so later changes to the caller's collections do not reach it, and the two list
 * getters hand out read-only views.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class RelationMethodInfo {
  @NotNull
  private final Collection<String> myEnabledMethods;
  @NotNull
  private final List<String> myDisabledDueToM2MMethods;
  @NotNull
  private final List<String> myNonExistenceDueToFKNotNullMethods;

  RelationMethodInfo(@NotNull Collection<String> enabledMethods,
  @NotNull Collection<String> disabledDueToM2MMethods,
  @NotNull Collection<String> nonExistenceDueToFKNotNullMethods) {
    myEnabledMethods = new ArrayList<>();
    myDisabledDueToM2MMethods = new ArrayList<>();
    myNonExistenceDueToFKNotNullMethods = new ArrayList<>();

    myEnabledMethods.addAll(enabledMethods);
    myDisabledDueToM2MMethods.addAll(disabledDueToM2MMethods);
    myNonExistenceDueToFKNotNullMethods.addAll(nonExistenceDueToFKNotNullMethods);
  }

  @NotNull
  public List<String> getDisabledDueToM2MMethods() {
    return Collections.unmodifiableList(myDisabledDueToM2MMethods);
  }

  @NotNull
  public List<String> getNonExistenceDueToFKNotNullMethods() {
    return Collections.unmodifiableList(myNonExistenceDueToFKNotNullMethods);
  }

  @NotNull
  public Iterable<String> getExistingMethods() {
    // Lists enabled methods first, then the ones disabled for many-to-many; the not-null foreign
    // key group is left out.
    return Iterables.concat(myEnabledMethods, myDisabledDueToM2MMethods);
  }
}
