package com.jetbrains.pythonpro.example;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.lang.findUsages.LanguageFindUsages;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.ReferencesSearch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@code find-usages <path> <line>:<column> [interpreter]}: Find Usages on the named element at the caret (else the
 * file), with the interpreter (default /usr/bin/python3) as the project SDK: what the find-usages
 * provider registered for its language says of it, the words the provider's scanner gives for the file, the word
 * searches the registered reference-search executors ask for, and the references those searches find in the project.
 */
final class FindUsagesView {
  private FindUsagesView() {
  }

  static void show(Project project, List<String> args) {
    // The host's part: the project's interpreter (string references such as render()'s template name resolve through it).
    DjangoServerView.djangoModule(project, args.size() > 2 ? args.get(2) : "/usr/bin/python3");
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiElement element = caret.file.getViewProvider().findElementAt(caret.offset);
    while (element != null && !(element instanceof PsiNamedElement) && !(element instanceof PsiFile)) element = element.getParent();
    // Where no named element holds the caret, the file as the project view gives it (its main tree's file).
    if (element == null || element instanceof PsiFile) element = caret.file;
    System.out.println("element: " + element);
    // With no provider for the language, only the reference search is run.
    FindUsagesProvider provider = LanguageFindUsages.INSTANCE.forLanguage(element.getLanguage());
    if (provider != null) {
      System.out.println("find-usages provider " + provider.getClass().getSimpleName() + ": can find usages " +
                         provider.canFindUsagesFor(element) + ", type '" + provider.getType(element) + "', name '" +
                         provider.getDescriptiveName(element) + "', node text '" + provider.getNodeText(element, true) + "'");
      WordsScanner scanner = provider.getWordsScanner();
      List<String> words = new ArrayList<>();
      if (scanner != null) {
        // Each word is cut from its base text between start and end and tagged with its kind.
        scanner.processWords(caret.file.getText(), w -> words.add(w.getBaseText().subSequence(w.getStart(), w.getEnd()) + " (" + w.getKind() + ")"));
      }
      System.out.println("words of the file: " + words);
    }
    // Project scope excludes libraries; false keeps the element's access scope in force.
    ReferencesSearch.SearchParameters parameters = new ReferencesSearch.SearchParameters(element, GlobalSearchScope.projectScope(project), false);
    Collection<PsiReference> found = ReferencesSearch.search(parameters).findAll();
    // The optimizer's search words are read after findAll, once the executors have registered
    // them.
    System.out.println("references found by the executors and their word searches: " + found.size() + "; words they search for: " + parameters.getOptimizer().getSearchWords());
    for (PsiReference reference : found) {
      PsiFile file = reference.getElement().getContainingFile();
      // The reference's offset in the file is its element's start plus the reference's start
      // within that element.
      int offset = reference.getElement().getTextRange().getStartOffset() + reference.getRangeInElement().getStartOffset();
      String before = file.getText().substring(0, offset);
      System.out.println("  " + VfsUtilCore.getRelativePath(file.getVirtualFile(), project.getBaseDir()) + " " +
                         (before.split("\n", -1).length) + ":" + (offset - before.lastIndexOf('\n')) + " '" + reference.getCanonicalText() +
                         "' (" + reference.getClass().getSimpleName() + " of " + reference.getElement() + ")");
    }
  }
}
