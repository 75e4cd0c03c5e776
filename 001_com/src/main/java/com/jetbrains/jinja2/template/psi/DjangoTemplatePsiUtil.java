package com.jetbrains.jinja2.template.psi;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * PSI helpers of the Django template language.
 */
public final class DjangoTemplatePsiUtil {
  private DjangoTemplatePsiUtil() {
  }

  public static boolean isWhiteSpace(PsiElement element) {
    return element instanceof PsiWhiteSpace;
  }

  /**
   * White space, a comment, or template text made only of white space.
   */
  public static boolean isWhiteSpaceOrComment(PsiElement element) {
    if (element instanceof PsiWhiteSpace || element instanceof PsiComment) return true;
    ASTNode node = element.getNode();
    // Template text counts only when trim() leaves nothing, as with a newline and indent between
    // two tags.
    return node != null && isTemplateCharacters(node) && node.getText().trim().isEmpty();
  }

  /**
   * The nearest sibling in the given direction that is not white space or a comment (the element itself when it
   * is none of these), or null.
   */
  public static PsiElement skipCommentsAndWhitespaces(PsiElement element, boolean forward) {
    PsiElement current = element;
    // The start element is tested too, so it is returned as is when it is not skipped.
    while (current != null && isWhiteSpaceOrComment(current)) {
      current = forward ? current.getNextSibling() : current.getPrevSibling();
    }
    return current;
  }

  public static boolean isTemplateCharacters(ASTNode node) {
    return node.getElementType() == DjangoTemplateTokenTypes.TEMPLATE_CHARACTERS;
  }

  /**
   * The Django elements of the base-language tree that an outer element of the data-language tree covers: the
   * topmost element starting at the outer element's start, then its next siblings up to the outer element's end.
   */
  public static List<PsiElement> findAllDjangoElementsInsideOuterLanguageElement(PsiElement outer,
                                                                                TemplateLanguageFileViewProvider viewProvider) {
    return findAllDjangoElementsInsideOuterLanguageElement(outer, viewProvider.getPsi(viewProvider.getBaseLanguage()));
  }

  /**
   * The same, with the base-language tree given as its file.
   */
  public static List<PsiElement> findAllDjangoElementsInsideOuterLanguageElement(PsiElement outer, PsiFile root) {
    List<PsiElement> result = new ArrayList<>();
    int start = outer.getTextRange().getStartOffset();
    int end = outer.getTextRange().getEndOffset();
    // The leaf at the outer element's start, or null when there is no tree to search.
    PsiElement element = root == null ? null : root.findElementAt(start);
    // Climbs while the parent starts at the same offset and ends inside the outer range. It stops
    // below the file, so the file itself is never taken.
    while (element != null && element.getParent() != null && element.getParent() != root &&
           element.getParent().getTextRange().getStartOffset() == start && element.getParent().getTextRange().getEndOffset() <= end) {
      element = element.getParent();
    }
    // Siblings are taken while they end by the outer end. For outer [10,30), [10,18) and [18,30)
    // are taken; an element running past 30 ends the list and is left out.
    for (; element != null && element.getTextRange().getEndOffset() <= end; element = element.getNextSibling()) {
      result.add(element);
    }
    return result;
  }

  /** The name of the variable a {@code {{ name }}} expression shows, else null. */
  public static String getDjangoExpressionVariable(com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl tag) {
    ASTNode start = tag.getNode().getFirstChildNode();
    // Only an expression opened with {{ counts; a {% %} tag or a node with no children gives null.
    if (start == null || start.getElementType() != com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes.DJANGO_EXPRESSION_START) return null;
    // Only a variable directly under the tag counts; the first one is taken.
    com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl variable =
      com.intellij.psi.util.PsiTreeUtil.getChildOfType(tag, com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl.class);
    return variable == null ? null : variable.getName();
  }
}
