package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.TailTypeDecorator;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.PsiFileImpl;

import java.util.List;

/**
 * {@code complete <path> <line>:<column> [interpreter]}: basic completion at the caret (the project gets the interpreter,
 * default /usr/bin/python3, unless it has one), as the editor does it: a dummy identifier
 * is typed at the caret in a copy of the file, and the completion contributors registered for the file's language
 * add their items for the leaf there, then the references there their variants; prints the items (with the tail
 * typed after them) that match the prefix.
 */
final class CompletionView {
  /**
   * The trailing space keeps the dummy identifier from merging with an identifier that follows the
   * caret.
   */
  static final String DUMMY_IDENTIFIER = "IntellijIdeaRulezzz ";

  private CompletionView() {
  }

  static void show(Project project, List<String> args) {
    TypeView.interpreter(project, args, 2);
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    for (LookupElement item : complete(project, caret.file, caret.offset)) {
      String tail = item instanceof TailTypeDecorator ? ((TailTypeDecorator)item).getTailType().toString() : "";
      System.out.println("  " + item.getLookupString() + (tail.isEmpty() ? "" : "  (then '" + tail + "')"));
    }
  }

  static List<LookupElement> complete(Project project, PsiFile file, int offset) {
    String text = file.getText();
    // Completion works on a copy, so the project's file is never changed. The prefix before the
    // caret joins the dummy identifier: "pri" becomes "priIntellijIdeaRulezzz ".
    PsiFile copy = PsiFileFactory.getInstance(project).createFileFromText(file.getName(), file.getFileType(),
                                                                          text.substring(0, offset) + DUMMY_IDENTIFIER + text.substring(offset));
    // The copy is linked to the project's file, so code asking the copy for its original file gets
    // that file.
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(file);
    // The same offset is valid in the copy because the text before it is unchanged.
    PsiElement position = copy.findElementAt(offset);
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    CompletionResultSet result = new CompletionResultSet(text.substring(start, offset));
    // The position comes from the copy, while the file and offset are the original's.
    CompletionParameters parameters = new CompletionParameters(position, file, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(file.getLanguage())) {
      contributor.fillCompletionVariants(parameters, result);
    }
    // Reference variants are added after all contributors have run.
    addReferenceVariants(position, offset, result);
    System.out.println("completion at " + position + " in " + position.getParent() + ":");
    return result.getElements();
  }

  /**
   * The variants of the references at the caret, as the editor's reference completion adds them after the
   * contributors': all references there (a multi-reference), innermost first.
   */
  private static void addReferenceVariants(PsiElement position, int offset, CompletionResultSet result) {
    for (PsiReference reference : Caret.referencesAt(position, offset)) {
      for (Object variant : reference.getVariants()) {
        result.addElement(variant instanceof LookupElement ? (LookupElement)variant
                          : variant instanceof PsiNamedElement ? LookupElementBuilder.create((PsiNamedElement)variant)
                          : LookupElementBuilder.create(String.valueOf(variant)));
      }
    }
  }
}
