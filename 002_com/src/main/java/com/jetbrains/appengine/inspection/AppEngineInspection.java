/*
 * Gives its App Engine inspection subclasses one shared localized group name while keeping the
 * Python inspection base type.
 */
package com.jetbrains.appengine.inspection;

import com.jetbrains.appengine.ui.AppEngineBundle;
import com.jetbrains.python.inspections.PyInspection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public abstract class AppEngineInspection extends PyInspection {

  @Override
  @Nls
  @NotNull
  public String getGroupDisplayName() {
    return AppEngineBundle.message("app-engine-python");
  }
}
