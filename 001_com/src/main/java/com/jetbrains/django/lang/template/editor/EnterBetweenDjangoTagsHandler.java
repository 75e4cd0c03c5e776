/*
 * When Enter is pressed in a Django template with the caret between two sibling tags on the same
 * line that the tag library reports as a pair, the handler runs the original Enter action itself
 * and returns DefaultForceIndent instead of Continue. preprocessEnter makes that decision with
 * isBetweenTags. That method commits the document, then moves forward from the caret element past
 * same-line whitespace to the next element. It resolves that element to its enclosing tag, walks
 * back past whitespace and comments to the previous sibling, and asks TagLibrary whether the two
 * tags pair. Every other case returns Continue.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.Jinja2TemplateUtil;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EnterBetweenDjangoTagsHandler extends EnterHandlerDelegateAdapter {
  @Override
  public Result preprocessEnter(
    @NotNull PsiFile file,
    @NotNull Editor editor,
    @NotNull Ref<Integer> caretOffset,
    @NotNull Ref<Integer> caretAdvance,
    @NotNull DataContext dataContext,
    EditorActionHandler originalHandler) {
    // Only files served by the Django template view provider qualify. getPsi for the template
    // language can still yield null, which isBetweenTags rejects.
    if (file.getViewProvider() instanceof DjangoTemplateFileViewProvider &&
        isBetweenTags(file.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE), editor, caretOffset.get())) {
      // The original handler runs once here, at the current caret, before the forced-indent result
      // is returned.
      originalHandler.execute(editor, editor.getCaretModel().getCurrentCaret(), dataContext);
      return Result.DefaultForceIndent;
    }
    return Result.Continue;
  }

  private static boolean isBetweenTags(PsiFile psiFile, Editor editor, int offset) {
    if (psiFile == null) return false;

    // Committing first makes the PSI tree match the current document text, so the caret offset
    // maps onto up-to-date elements.
    PsiDocumentManager.getInstance(psiFile.getProject()).commitDocument(editor.getDocument());

    PsiElement element = psiFile.findElementAt(offset);
    // A caret element whose text already holds a line break means the caret is not within a single
    // line, so nothing is done.
    if (element == null || containsLineEnd(element)) return false;

    // The loop stops on the first sibling that is not whitespace, on whitespace containing a line
    // break, or on null when no siblings remain.
    do {
      element = element.getNextSibling();
    } while (element instanceof PsiWhiteSpace && !containsLineEnd(element));


    // Text of the host language shows up as an outer-language element. If it has injected
    // elements, the first one is used as the starting point for the tag lookup.
    if (element instanceof OuterLanguageElement) {
      List<PsiElement> elements = PsiTreeUtil.getInjectedElements((OuterLanguageElement)element);

      if (elements.size() > 0) {
        element = elements.get(0);
      }
    }

    // The lookup excludes the element itself and returns null for a null element.
    DjangoTagElementImpl endTag = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);
    if (endTag == null) return false;

    String name = Jinja2TemplateUtil.getTagName(endTag);
    element = endTag;
    // Whitespace and comments between the two tags are skipped, so a comment between them does not
    // stop the pairing check.
    do {
      element = element.getPrevSibling();
    } while (element != null && DjangoTemplatePsiUtil.isWhiteSpaceOrComment(element));

    if (name == null || !(element instanceof DjangoTagElementImpl)) return false;

    Project project = ((DjangoTagElementImpl)element).getProject();
    TagLibrary tlib = TagLibrary.getInstance(project);

    // The library receives the earlier tag first and the later tag second.
    return tlib.isPair(((DjangoTagElementImpl)element), endTag);
  }

  /**
   * Serves two purposes: it rejects a multi-line caret element and it ends the forward whitespace
   * skip.
   */
  private static boolean containsLineEnd(PsiElement element) {
    return element.getText().contains("\n");
  }
}
