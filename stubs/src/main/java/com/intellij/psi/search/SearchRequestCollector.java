// Stand-in for the IDE host's SearchRequestCollector: keeps the word searches the executors ask for (the stand-in
// does not run them).
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
  private final List<String> myWords = new ArrayList<>();

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
    myWords.add(word);
  }

  /** The words asked for, in order. */
  public List<String> getSearchWords() {
    return myWords;
  }
}
