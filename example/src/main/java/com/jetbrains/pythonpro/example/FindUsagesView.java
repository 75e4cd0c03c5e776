package com.jetbrains.pythonpro.example;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.lang.findUsages.LanguageFindUsages;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;
import com.intellij.util.QueryExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code find-usages <path> <line>:<column>}: Find Usages on the named element at the caret: what the find-usages
 * provider registered for its language says of it, the words the provider's scanner gives for the file, and the word
 * searches the registered reference-search executors ask for.
 */
final class FindUsagesView {
  private FindUsagesView() {
  }

  static void show(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiElement element = caret.file.getViewProvider().findElementAt(caret.offset);
    while (element != null && !(element instanceof PsiNamedElement) && !(element instanceof PsiFile)) element = element.getParent();
    System.out.println("element: " + element);
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(element.getLanguage());
    if (provider != null) {
      System.out.println("find-usages provider " + provider.getClass().getSimpleName() + ": can find usages " +
                         provider.canFindUsagesFor(element) + ", type '" + provider.getType(element) + "', name '" +
                         provider.getDescriptiveName(element) + "', node text '" + provider.getNodeText(element, true) + "'");
      WordsScanner scanner = provider.getWordsScanner();
      List<String> words = new ArrayList<>();
      if (scanner != null) {
        scanner.processWords(caret.file.getText(), w -> words.add(w.getBaseText().subSequence(w.getStart(), w.getEnd()) + " (" + w.getKind() + ")"));
      }
      System.out.println("words of the file: " + words);
    }
    ReferencesSearch.SearchParameters parameters = new ReferencesSearch.SearchParameters(element, GlobalSearchScope.projectScope(project), false);
    List<PsiReference> found = new ArrayList<>();
    for (QueryExecutor<PsiReference, ReferencesSearch.SearchParameters> executor :
      ExtensionPointName.<QueryExecutor<PsiReference, ReferencesSearch.SearchParameters>>create("com.intellij.referencesSearch").getExtensionList()) {
      executor.execute(parameters, found::add);
    }
    System.out.println("references found by the executors: " + found.size() + "; words they search for: " + parameters.getOptimizer().getSearchWords());
  }
}
