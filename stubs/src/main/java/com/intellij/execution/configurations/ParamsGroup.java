// Stand-in for the IDE host's ParamsGroup: a named run of command-line parameters.
package com.intellij.execution.configurations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ParamsGroup {
  private final String myId;
  private final List<String> myParameters = new ArrayList<>();

  public ParamsGroup(String id) {
    myId = id;
  }

  public String getId() { return myId; }

  public void addParameter(String parameter) { myParameters.add(parameter); }

  public void addParameters(String... parameters) { myParameters.addAll(Arrays.asList(parameters)); }

  public void addParameters(List<String> parameters) { myParameters.addAll(parameters); }

  public void addParametersString(String parameters) { addParameters(ParametersList.parse(parameters)); }

  public void addParameterAt(int index, String parameter) { myParameters.add(index, parameter); }

  public List<String> getParameters() { return myParameters; }
}
