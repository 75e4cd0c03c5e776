/*
 * Defines a "Django" live-template context that applies only in files served by
 * DjangoTemplateFileViewProvider, and only when the leaf token at the offset is a Django tag name
 * or plain XML text data.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlTokenType;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateContextType extends TemplateContextType {

  /**
   * Token types at which Django templates may be offered; any other token type at the offset,
   * including markup tokens, falls outside the context.
   */
  @NotNull
  private final static Set<IElementType> ELEM_TYPES_INJECT_DJANGO_TAGS = Sets.newHashSet(DjangoTemplateTokenTypes.DJANGO_TAG_NAME, XmlTokenType.XML_DATA_CHARACTERS);

  protected DjangoTemplateContextType() {
    super("Django", "Django Templates");
  }

  @Override
  public boolean isInContext(@NotNull PsiFile file, int offset) {
    // Files with any other view provider are never in this context, whatever the offset.
    if (file.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      PsiElement element = PsiUtilCore.getElementAtOffset(file, offset);
      // A null or composite element at the offset never matches.
      if (element instanceof LeafPsiElement) {
        IElementType elementType = ((LeafPsiElement)element).getElementType();
        if (ELEM_TYPES_INJECT_DJANGO_TAGS.contains(elementType)) {
          return true;
        }
      }
    }
    return false;
  }
}
