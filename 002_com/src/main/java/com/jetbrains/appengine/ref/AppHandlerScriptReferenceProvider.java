/*
 * Attaches one AppHandlerScriptReference to a YAML key-value whose key is exactly "script", and
 * only inside a file named exactly app.yaml. Every other element, including one whose containing
 * file cannot be found, gets an empty reference array.
 */
package com.jetbrains.appengine.ref;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.util.DjangoPsiUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class AppHandlerScriptReferenceProvider extends PsiReferenceProvider {
  @NotNull
  @Override
  public PsiReference[] getReferencesByElement(@NotNull PsiElement psiElement, @NotNull ProcessingContext processingContext) {
    final PsiFile file = DjangoPsiUtil.getFile(psiElement);
    if (file != null && "app.yaml".equals(file.getName()) && isScriptValue(psiElement)) {
      final PsiReference[] references = new PsiReference[] { new AppHandlerScriptReference((YAMLKeyValue)psiElement) };
      return references;
    }
    return PsiReference.EMPTY_ARRAY;
  }

  private static boolean isScriptValue(PsiElement elem) {
    if (elem instanceof YAMLKeyValue) {
      final YAMLKeyValue keyValue = (YAMLKeyValue) elem;
      // The key match is exact and case-sensitive, so a key like "Script" gets no reference.
      return "script".equals(keyValue.getKeyText());
    }
    return false;
  }
}
