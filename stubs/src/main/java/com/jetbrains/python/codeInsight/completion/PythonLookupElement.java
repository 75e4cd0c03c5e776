// Stand-in for the IDE host Python plug-in's PythonLookupElement: a completion variant with an icon.
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import javax.swing.Icon;

public class PythonLookupElement extends LookupElement {
  private final String myLookupString;

  public PythonLookupElement(String lookupString, boolean strikeout, Icon icon) {
    myLookupString = lookupString;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }
}
