// Stand-in for the host Python plug-in's PythonLookupElement: a plain completion item (bold for keywords).
package com.jetbrains.python.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import javax.swing.Icon;

public class PythonLookupElement extends LookupElement {
  private final String myLookupString;
  private final boolean myBold;
  private final Icon myIcon;

  /**
   * Bold and icon go unrendered in this stub, unlike the plug-in.
   */
  public PythonLookupElement(String lookupString, boolean bold, Icon icon) {
    myLookupString = lookupString;
    myBold = bold;
    myIcon = icon;
  }

  @Override
  public String getLookupString() {
    return myLookupString;
  }

  public boolean isBold() {
    return myBold;
  }
}
