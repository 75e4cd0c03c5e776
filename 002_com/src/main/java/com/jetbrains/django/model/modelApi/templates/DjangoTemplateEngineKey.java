/*
 * Lists the top-level keys of a Django template engine dict, with helpers to get all key names and
 * to look one up by name.
 */
package com.jetbrains.django.model.modelApi.templates;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum DjangoTemplateEngineKey {
  BACKEND,
  DIRS,
  APP_DIRS,
  OPTIONS,
  NAME;

  @NotNull
  static Set<String> names() {
    // Completion offers these names as the first-level keys of an engine dict.
    return Arrays.stream(DjangoTemplateEngineKey.values()).map(o -> o.name()).collect(Collectors.toSet());
  }

  @Nullable
  static DjangoTemplateEngineKey fromString(@NotNull String value) {
    // Matching is exact and case-sensitive; an unknown value gives null.
    for (DjangoTemplateEngineKey keyword : DjangoTemplateEngineKey.values()) {
      if (keyword.name().equals(value)) {
        return keyword;
      }
    }
    return null;
  }
}
