/*
 * Handles Enter in Django template files when the caret lies between a Django start tag and its
 * matching end tag, with no line break between them. In that case it runs the default Enter action
 * itself and returns DefaultForceIndent; otherwise it returns Continue. isBetweenTags commits the
 * document and then moves forward over same-line whitespace to find the end tag. It then moves
 * backward over whitespace to the previous sibling and asks the tag library whether the two tags
 * form a pair.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegateAdapter;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.model.TagLibrary;
import com.jetbrains.django.util.DjangoTemplateUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class EnterBetweenDjangoTagsHandler extends EnterHandlerDelegateAdapter {
  @Override
  public EnterHandlerDelegate.Result preprocessEnter(@NotNull PsiFile file,
                                                     @NotNull Editor editor,
                                                     @NotNull Ref<Integer> caretOffset,
                                                     @NotNull Ref<Integer> caretAdvance,
                                                     @NotNull DataContext dataContext,
                                                     EditorActionHandler originalHandler) {
    // Only files built by the Django template view provider are handled; every other file falls
    // through to Continue.
    if (file.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      PsiFile element = file.getViewProvider().getPsi(DjangoTemplateLanguage.INSTANCE);

      if (isBetweenTags(element, editor, caretOffset.get())) {
        // The default Enter action runs here, directly, before the forced-indent result is
        // returned.
        originalHandler.execute(editor, dataContext);
        return EnterHandlerDelegate.Result.DefaultForceIndent;
      }
    }
    return EnterHandlerDelegate.Result.Continue;
  }

  private static boolean isBetweenTags(PsiFile file, Editor editor, int offset) {
    if (file == null) {
      return false;
    }

    // Committing first makes the Django tree match the editor text, so findElementAt sees the
    // latest edits.
    PsiDocumentManager.getInstance(file.getProject()).commitDocument(editor.getDocument());
    PsiElement element = file.findElementAt(offset);

    // If the element at the caret already spans a line break, the tags are not on one line, so
    // nothing special is done.
    if (element == null || containsLineEnd(element)) return false;

    do { // skip whitespaces without line endings
      element = element.getNextSibling();
    }
    while (element instanceof PsiWhiteSpace && !containsLineEnd(element));

    if (element instanceof OuterLanguageElement) {
      // continue with the first element injected into the outer language element
      List<PsiElement> list = PsiTreeUtil.getInjectedElements((OuterLanguageElement)element);
      if (list.size() > 0) element = list.get(0);
    }

    // The tag enclosing the element found after the caret is taken as the candidate end tag.
    DjangoTagElementImpl endTag = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class);

    if (endTag == null) return false;

    String endTagName = DjangoTemplateUtil.getTagName(endTag);
    PsiElement prev = endTag;

    // Moves back from the end tag to its nearest non-whitespace sibling, which must be the start
    // tag itself.
    do {
      prev = prev.getPrevSibling();
    }
    while (prev != null && DjangoTemplatePsiUtil.isWhiteSpace(prev));

    // Only a directly preceding sibling tag is tested; the tag library's isPair decides whether
    // the two form an open/close pair.
    if (endTagName != null && prev instanceof DjangoTagElementImpl) {
      DjangoTagElementImpl startTag = (DjangoTagElementImpl)prev;

      TagLibrary lib = TagLibrary.getInstance(startTag.getProject());
      return lib.isPair(startTag, endTag);
    }
    return false;
  }

  private static boolean containsLineEnd(PsiElement element) {
    // Only a "\n" counts as a line end here; a lone "\r" does not.
    return element.getText().contains("\n");
  }
}
