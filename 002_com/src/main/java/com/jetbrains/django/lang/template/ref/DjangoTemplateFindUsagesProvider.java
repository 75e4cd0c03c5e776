/*
 * Find-usages support for template elements. It accepts any named element or Python reference
 * expression. The type label is "named expression" for Jinja2 named expressions and empty for
 * everything else. Node text prefers a named expression's name and otherwise uses the raw element
 * text. Words are indexed with DjangoTemplateWordsScanner.
 */
package com.jetbrains.django.lang.template.ref;

import com.intellij.lang.cacheBuilder.WordsScanner;
import com.intellij.lang.findUsages.FindUsagesProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.jetbrains.django.lang.template.DjangoTemplateWordsScanner;
import com.jetbrains.jinja2.psi.Jinja2NamedExpressionImpl;
import com.jetbrains.django.util.PythonUtil;
import com.jetbrains.python.psi.PyReferenceExpression;

import org.jetbrains.annotations.NotNull;

public class DjangoTemplateFindUsagesProvider implements FindUsagesProvider {
   public boolean canFindUsagesFor(@NotNull PsiElement psiElement) {
      return psiElement instanceof PsiNamedElement || psiElement instanceof PyReferenceExpression;
   }

   public String getHelpId(@NotNull PsiElement psiElement) {
      // No help topic is provided.
      return null;
   }

   @NotNull
   public String getType(@NotNull PsiElement element) {
      return element instanceof Jinja2NamedExpressionImpl?"named expression":"";
   }

   @NotNull
   public String getDescriptiveName(@NotNull PsiElement element) {
      // Uses the same name computation as DjangoTemplateStringReferenceSearch, so the name shown
      // matches the word that is searched.
      return PythonUtil.computeElementNameForStringSearch(element);
   }

   @NotNull
   public String getNodeText(@NotNull PsiElement element, boolean useFullName) {
      if(element instanceof Jinja2NamedExpressionImpl) {
         String name = ((Jinja2NamedExpressionImpl)element).getName();
         if(name != null) {
            return name;
         }
      }

      // Used for any other element, and for a named expression whose name is null.
      return element.getText();
   }

   public WordsScanner getWordsScanner() {
      return new DjangoTemplateWordsScanner();
   }
}
