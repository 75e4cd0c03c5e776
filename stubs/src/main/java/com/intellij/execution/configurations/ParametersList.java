// Stand-in for the IDE host's ParametersList: plain parameters, then the named groups in the order added.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParametersList {
  private final List<String> myParameters = new ArrayList<>();
  private final List<ParamsGroup> myGroups = new ArrayList<>();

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

  public List<String> getList() {
    List<String> result = new ArrayList<>(myParameters);
    for (ParamsGroup group : myGroups) result.addAll(group.getParameters());
    return result;
  }
}
