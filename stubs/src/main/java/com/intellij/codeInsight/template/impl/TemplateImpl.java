// Stand-in for the IDE host's TemplateImpl: a live template as read from a template set file.
package com.intellij.codeInsight.template.impl;

import java.util.List;
import java.util.Map;

public final class TemplateImpl {
  private final String myKey;
  private final String myString;
  private final String myGroupName;
  private final String myDescription;
  private final Map<String, String> myVariables;
  private final List<String> myContexts;

  TemplateImpl(String key, String string, String groupName, String description, Map<String, String> variables,
               List<String> contexts) {
    myKey = key;
    myString = string;
    myGroupName = groupName;
    myDescription = description;
    myVariables = variables;
    myContexts = contexts;
  }

  public String getKey() {
    return myKey;
  }

  public String getString() {
    return myString;
  }

  public String getGroupName() {
    return myGroupName;
  }

  public String getDescription() {
    return myDescription;
  }

  /** Variable name to its expression, in the file's order. */
  public Map<String, String> getVariables() {
    return myVariables;
  }

  /** The ids of the context types the template is on in. */
  public List<String> getContexts() {
    return myContexts;
  }
}
