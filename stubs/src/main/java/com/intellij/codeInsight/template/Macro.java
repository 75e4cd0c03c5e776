// Stand-in for the IDE host's Macro: only what this plug-in calls or overrides.
package com.intellij.codeInsight.template;

import com.intellij.codeInsight.lookup.LookupElement;

public abstract class Macro {
  public abstract String getName();

  public String getPresentableName() {
    return getName() + "()";
  }

  public String getDefaultValue() {
    return "";
  }

  public abstract Result calculateResult(Expression[] params, ExpressionContext context);

  public LookupElement[] calculateLookupItems(Expression[] params, ExpressionContext context) {
    return null;
  }

  public boolean isAcceptableInContext(TemplateContextType context) {
    return true;
  }
}
