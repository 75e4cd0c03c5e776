// Stand-in for the host Python plug-in's PyFunctionBuilder: a function's text put together (decorators, parameters,
// parameter types as ":type" lines of a docstring, a "pass" body) and parsed into a PyFunction.
package com.jetbrains.python.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFunction;

import java.util.ArrayList;
import java.util.List;

public class PyFunctionBuilder {
  private final String myName;
  private final List<String> myDecorators = new ArrayList<>();
  private final List<String> myParameters = new ArrayList<>();
  private final List<String> myTypeLines = new ArrayList<>();

  /**
   * settingsAnchor is ignored in this stub; the plug-in reads the configured docstring format from
   * it, while here types always go into ":type" docstring lines.
   */
  public PyFunctionBuilder(String name, PsiElement settingsAnchor) {
    myName = name;
  }

  public PyFunctionBuilder decorate(String decoratorName, String... arguments) {
    List<String> quoted = new ArrayList<>();
    for (String argument : arguments) quoted.add("'" + argument.replace("'", "\\'") + "'");
    myDecorators.add("@" + decoratorName + (arguments.length == 0 ? "" : "(" + String.join(", ", quoted) + ")"));
    return this;
  }

  public PyFunctionBuilder parameter(String name) {
    myParameters.add(name);
    return this;
  }

  public PyFunctionBuilder parameterWithType(String name, String type) {
    myParameters.add(name);
    myTypeLines.add(":type " + name + ": " + type);
    return this;
  }

  public String getText() {
    StringBuilder text = new StringBuilder();
    for (String decorator : myDecorators) text.append(decorator).append('\n');
    text.append("def ").append(myName).append('(').append(String.join(", ", myParameters)).append("):\n");
    if (!myTypeLines.isEmpty()) text.append("    \"\"\"\n    ").append(String.join("\n    ", myTypeLines)).append("\n    \"\"\"\n");
    return text.append("    pass\n").toString();
  }

  public PyFunction buildFunction(Project project, LanguageLevel languageLevel) {
    return PyElementGenerator.getInstance(project).createFromText(languageLevel, PyFunction.class, getText());
  }
}
