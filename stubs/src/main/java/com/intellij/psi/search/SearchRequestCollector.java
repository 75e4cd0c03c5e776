// Stand-in for the IDE host's SearchRequestCollector: only what this plug-in calls (the words a reference search asks
// to look for, each in a scope, resolved against an element).
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
  /** A word to look for. */
  public record WordRequest(String word, SearchScope scope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
  }

  private final List<WordRequest> myWordRequests = new ArrayList<>();

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
    myWordRequests.add(new WordRequest(word, searchScope, searchContext, caseSensitive, searchTarget));
  }

  public List<WordRequest> getWordRequests() {
    return myWordRequests;
  }
}
