// Stand-in for the IDE host's VariableNode: only what this plug-in calls.
package com.intellij.codeInsight.template.impl;

import com.intellij.codeInsight.template.Expression;

public class VariableNode extends Expression {
  /**
   * The name and initial value are dropped in this stub.
   */
  public VariableNode(String name, Expression initialValue) {
  }
}
