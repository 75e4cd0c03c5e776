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

  /** The same result with another prefix: items it adds land among this one's. */
  public CompletionResultSet withPrefixMatcher(String prefix) {
    return new CompletionResultSet(prefix, myElements);
  }

  public void addElement(LookupElement element) {
    if (element.getLookupString().startsWith(myPrefix)) myElements.add(element);
  }

  public List<LookupElement> getElements() {
    return myElements;
  }
}
