/*
 * Gives a member expression inside a url tag a single DjangoUrlViewMethodReference when the Django
 * facet is present. Every other element gets an empty array.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.django.ref.DjangoUrlViewMethodReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateViewMethodReferenceProvider extends PsiReferenceProvider {
   @NotNull
   public PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
      if(!DjangoFacet.isPresent(psiElement)) {
         return PsiReference.EMPTY_ARRAY;
      } else {
         // The element is wrapped as given; the reference itself works out which view it points
         // to.
         return (PsiReference[])(psiElement instanceof Jinja2MemberExpressionImpl && getUrlTag(psiElement) != null?new PsiReference[]{new DjangoUrlViewMethodReference(psiElement)}:PsiReference.EMPTY_ARRAY);
      }
   }

   @Nullable
   public static Jinja2UrlTag getUrlTag(PsiElement element) {
      // Finds the nearest enclosing url tag, or null, and the element itself is not checked.
      return (Jinja2UrlTag)PsiTreeUtil.getParentOfType(element, Jinja2UrlTag.class);
   }
}
