// Stand-in for the IDE host's Module: a named part of a project.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;

public interface Module extends UserDataHolder {
  Module[] EMPTY_ARRAY = new Module[0];

  String getName();

  Project getProject();

  default boolean isDisposed() {
    return false;
  }

  default <T> T getService(Class<T> serviceClass) {
    return null;
  }
}
