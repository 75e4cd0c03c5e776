// Stand-in for the IDE host's AutoCompletionContext: the items found when completion could insert one at once.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;

public class AutoCompletionContext {
  private final LookupElement[] myItems;

  public AutoCompletionContext(LookupElement[] items) {
    myItems = items;
  }

  public LookupElement[] getItems() {
    return myItems;
  }
}
