// Stand-in for the IDE host's PropertiesComponent: named values kept for the application or a project (in memory).
package com.intellij.ide.util;

import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public final class PropertiesComponent {
  private static final PropertiesComponent APPLICATION = new PropertiesComponent();
  private static final Map<Project, PropertiesComponent> PROJECTS = new HashMap<>();
  /**
   * Values live only in memory here, while the IDE host saves them with the application's or
   * project's settings.
   */
  private final Map<String, String> myValues = new HashMap<>();

  public static PropertiesComponent getInstance() {
    return APPLICATION;
  }

  public static synchronized PropertiesComponent getInstance(Project project) {
    return PROJECTS.computeIfAbsent(project, p -> new PropertiesComponent());
  }

  public synchronized String getValue(String name) {
    return myValues.get(name);
  }

  public synchronized void setValue(String name, String value) {
    myValues.put(name, value);
  }

  public synchronized boolean getBoolean(String name, boolean defaultValue) {
    String value = myValues.get(name);
    return value == null ? defaultValue : Boolean.parseBoolean(value);
  }

  /** A value equal to the default is removed. */
  public synchronized void setValue(String name, boolean value, boolean defaultValue) {
    if (value == defaultValue) myValues.remove(name);
    else myValues.put(name, String.valueOf(value));
  }
}
