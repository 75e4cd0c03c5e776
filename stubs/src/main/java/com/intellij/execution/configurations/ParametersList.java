// Stand-in for the IDE host's ParametersList: plain parameters, then the named groups in the order added.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParametersList {
  private final List<String> myParameters;
  private final List<ParamsGroup> myGroups = new ArrayList<>();

  public ParametersList() {
    this(new ArrayList<>());
  }

  /** A list over the given parameters (a group's). */
  ParametersList(List<String> parameters) {
    myParameters = parameters;
  }

  public void clearAll() {
    myParameters.clear();
    myGroups.clear();
  }

  public List<ParamsGroup> getParamsGroups() { return myGroups; }
  public void set(int index, String parameter) { myParameters.set(index, parameter); }

  public String[] getArray() { return getList().toArray(new String[0]); }

  public void add(String parameter) { myParameters.add(parameter); }

  public void addAll(String... parameters) { myParameters.addAll(Arrays.asList(parameters)); }

  public void addAll(List<String> parameters) { myParameters.addAll(parameters); }

  public ParamsGroup addParamsGroup(String id) {
    ParamsGroup group = new ParamsGroup(id);
    myGroups.add(group);
    return group;
  }

  public ParamsGroup getParamsGroup(String id) {
    for (ParamsGroup group : myGroups) if (group.getId().equals(id)) return group;
    return null;
  }

  /** Splits a parameters string at spaces outside double quotes; the quotes are dropped. */
  public static String[] parse(String string) {
    // Backslashes are plain characters here, while the host's parser takes a backslash before a
    // quote as an escape.
    List<String> result = new ArrayList<>();
    StringBuilder current = new StringBuilder();
    boolean quoted = false, any = false;
    for (char c : string.toCharArray()) {
      if (c == '"') { quoted = !quoted; any = true; }
      else if (Character.isWhitespace(c) && !quoted) {
        if (any) result.add(current.toString());
        current.setLength(0);
        any = false;
      }
      else { current.append(c); any = true; }
    }
    if (any) result.add(current.toString());
    return result.toArray(new String[0]);
  }

  public List<String> getList() {
    List<String> result = new ArrayList<>(myParameters);
    for (ParamsGroup group : myGroups) result.addAll(group.getParameters());
    return result;
  }
}
