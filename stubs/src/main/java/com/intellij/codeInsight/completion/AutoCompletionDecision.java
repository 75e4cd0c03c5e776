// Stand-in for the IDE host's AutoCompletionDecision: whether to insert the only item at once or show the list.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class AutoCompletionDecision {
  public static final AutoCompletionDecision SHOW_LOOKUP = new AutoCompletionDecision(null);
  private final LookupElement myItem;

  private AutoCompletionDecision(LookupElement item) {
    myItem = item;
  }

  public static AutoCompletionDecision insertItem(LookupElement item) {
    return new AutoCompletionDecision(item);
  }

  public LookupElement getItem() {
    return myItem;
  }
}
