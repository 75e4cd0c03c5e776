// Stand-in for the IDE host's CompletionResultSet: collects the items whose lookup string starts with the prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final String myPrefix;
  private final List<LookupElement> myElements = new ArrayList<>();

  public CompletionResultSet(String prefix) {
    myPrefix = prefix;
  }

  public void addElement(LookupElement element) {
    if (element.getLookupString().startsWith(myPrefix)) myElements.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public List<LookupElement> getElements() {
    return myElements;
  }
}
