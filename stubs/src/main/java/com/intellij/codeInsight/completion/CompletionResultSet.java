// Stand-in for the IDE host's CompletionResultSet: collects the items whose lookup string starts with the prefix.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

import java.util.ArrayList;
import java.util.List;

public class CompletionResultSet {
  private final String myPrefix;
  private final List<LookupElement> myElements;

  public CompletionResultSet(String prefix) {
    this(prefix, new ArrayList<>());
  }

  private CompletionResultSet(String prefix, List<LookupElement> elements) {
    myPrefix = prefix;
    myElements = elements;
  }

  /** The same result set, matching items against another prefix. */
  public CompletionResultSet withPrefixMatcher(String prefix) {
    return new CompletionResultSet(prefix, myElements);
  }

  public String getPrefix() {
    return myPrefix;
  }

  public void addElement(LookupElement element) {
    // Case-sensitive startsWith only; the host's matcher also matches camel humps.
    if (element.getLookupString().startsWith(myPrefix)) myElements.add(element);
  }

  public void addAllElements(Iterable<? extends LookupElement> elements) {
    for (LookupElement element : elements) addElement(element);
  }

  public List<LookupElement> getElements() {
    return myElements;
  }
}
