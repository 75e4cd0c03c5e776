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

  /** The parameters of a string: split at whitespace, a double-quoted part kept as one (quotes dropped). */
  public void addParametersString(String parameters) {
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(parameters);
    while (m.find()) myParameters.add(m.group(1) != null ? m.group(1) : m.group(2));
  }

  public void addParameters(List<String> parameters) { myParameters.addAll(parameters); }

  public void addParameterAt(int index, String parameter) { myParameters.add(index, parameter); }

  public List<String> getParameters() { return myParameters; }

  /** The group's parameters as a list that edits them. */
  public ParametersList getParametersList() { return new ParametersList(myParameters); }
}
