/*
 * Offers closing-tag names during completion inside Django templates: "endcomment" when the caret
 * sits in a block comment token, and "endverbatim" in an unclosed verbatim token. Both offers also
 * need the caret to come after a tag start inside that token. The text already typed there becomes
 * the prefix matcher, so the suggestion is filtered against what the user has typed. Implementing
 * DumbAware lets this run while indexes are being built.
 */
package com.jetbrains.django.lang.template.editor;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.psi.PsiElement;
import com.jetbrains.django.util.DjangoStringUtil;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateCompletionContributor extends CompletionContributor implements DumbAware {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    int startOffset = parameters.getOffset();
    PsiElement insertedElement = parameters.getPosition();
    // The getNode() check comes first because isComment and isVerbatim dereference the node
    // without checking it.
    if (insertedElement.getNode() != null && isComment(insertedElement) && isAfterTagStart(insertedElement, startOffset)) {
      CompletionResultSet endCommentCompletion = result.withPrefixMatcher(findTagNamePrefix(insertedElement, startOffset));
      endCommentCompletion.addElement(LookupElementBuilder.create("endcomment"));
    }

    // This check is independent of the comment branch, so if a token satisfied both, both
    // suggestions would be added.
    if (insertedElement.getNode() != null && isVerbatim(insertedElement) && isAfterTagStart(insertedElement, startOffset)) {
      CompletionResultSet endCommentCompletion = result.withPrefixMatcher(findTagNamePrefix(insertedElement, startOffset));
      endCommentCompletion.addElement(LookupElementBuilder.create("endverbatim"));
    }
  }

  private static boolean isComment(@NotNull PsiElement insertedElement) {
    return DjangoTemplateTokenTypes.BLOCK_COMMENT_TOKENS.contains(insertedElement.getNode().getElementType());
  }

  private static boolean isVerbatim(@NotNull PsiElement insertedElement) {
    return DjangoTemplateTokenTypes.DJANGO_UNCLOSED_VERBATIM == insertedElement.getNode().getElementType();
  }

  private static String findTagNamePrefix(PsiElement insertedElement, int offset) {
    if (insertedElement == null) return "";
    String text = insertedElement.getText();
    // Converts the document caret offset to one relative to the element's text. For example, an
    // element starting at 100 with the caret at 112 gives 12.
    int offsetInElement = offset - insertedElement.getTextRange().getStartOffset();
    return DjangoStringUtil.findTagNamePrefix(text, offsetInElement);
  }

  /**
   * Uses the same element-relative offset conversion as findTagNamePrefix before asking
   * DjangoStringUtil about the text.
   */
  private static boolean isAfterTagStart(PsiElement insertedElement, int offset) {
    if (insertedElement == null) return false;
    String text = insertedElement.getText();
    int offsetInElement = offset - insertedElement.getTextRange().getStartOffset();
    return DjangoStringUtil.isAfterTagStart(text, offsetInElement);
  }
}
