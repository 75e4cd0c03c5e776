// Stand-in for the IDE host's SearchRequestCollector: keeps the word searches the executors ask for and runs them:
// in each file of the search's scope, the references at each occurrence of the word (in any context) that resolve
// to the search's target.
package com.intellij.psi.search;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class SearchRequestCollector {
  private record WordSearch(String word, SearchScope scope, boolean caseSensitive, PsiElement target) {
  }

  private final List<WordSearch> mySearches = new ArrayList<>();

  public void searchWord(String word, SearchScope searchScope, short searchContext, boolean caseSensitive, PsiElement searchTarget) {
    mySearches.add(new WordSearch(word, searchScope, caseSensitive, searchTarget));
  }

  /** The words asked for, in order. */
  public List<String> getSearchWords() {
    return mySearches.stream().map(WordSearch::word).toList();
  }

  /** Runs the word searches asked for, giving each reference found (once) to the processor until it returns false. */
  public boolean processWordSearches(Processor<? super PsiReference> processor) {
    for (WordSearch search : mySearches) {
      // Other scopes, such as local ones, find nothing here; the platform searches them too.
      if (!(search.scope() instanceof GlobalSearchScope scope)) continue;
      for (VirtualFile file : scope.getFilesOrAll()) {
        PsiFile psi = file.isDirectory() ? null : PsiManager.getInstance(scope.getProject()).findFile(file);
        if (psi == null) continue;
        String text = search.caseSensitive() ? psi.getText() : psi.getText().toLowerCase();
        String word = search.caseSensitive() ? search.word() : search.word().toLowerCase();
        for (int at = text.indexOf(word); at >= 0; at = text.indexOf(word, at + 1)) {
          int end = at + word.length();
          if (at > 0 && Character.isJavaIdentifierPart(text.charAt(at - 1)) ||
              end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) continue;
          for (PsiReference reference : referencesAt(psi, new TextRange(at, end))) {
            if (reference.isReferenceTo(search.target()) && !processor.process(reference)) return false;
          }
        }
      }
    }
    return true;
  }

  /** The references of the elements at the range, in each of the file's trees, whose range holds it. */
  private static Set<PsiReference> referencesAt(PsiFile file, TextRange range) {
    Set<PsiReference> result = new LinkedHashSet<>();
    for (PsiFile root : file.getViewProvider().getAllFiles()) {
      for (PsiElement element = root.findElementAt(range.getStartOffset()); element != null && !(element instanceof PsiFile);
           element = element.getParent()) {
        for (PsiReference reference : element.getReferences()) {
          if (reference.getRangeInElement().shiftRight(element.getTextRange().getStartOffset()).contains(range)) result.add(reference);
        }
      }
    }
    return result;
  }
}
