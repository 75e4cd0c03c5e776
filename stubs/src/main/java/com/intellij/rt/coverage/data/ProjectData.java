// Stand-in for the host coverage library's ProjectData: the coverage of a run, by class (a file, for Python).
package com.intellij.rt.coverage.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectData {
  private final Map<String, ClassData> myClasses = new LinkedHashMap<>();

  public ClassData getClassData(String name) { return myClasses.get(name); }

  public ClassData getOrCreateClassData(String name) { return myClasses.computeIfAbsent(name, ClassData::new); }

  public Map<String, ClassData> getClasses() { return myClasses; }
}
