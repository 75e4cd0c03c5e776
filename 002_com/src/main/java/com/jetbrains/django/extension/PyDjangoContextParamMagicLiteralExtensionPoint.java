/*
 * Decides whether a Python string literal is a Django template context parameter, and gives the
 * label for that kind of literal. A literal outside a Python file is rejected at once, and one the
 * rename processor already treats as a template parameter is accepted. Otherwise every template of
 * the project's Django module is scanned, and the literal counts when it is the PSI element behind
 * any entry of a template's evaluated context.
 */
package com.jetbrains.django.extension;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.refactoring.RenameDjangoParameterProcessor;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.PythonFileType;
import com.jetbrains.python.magicLiteral.PyMagicLiteralExtensionPoint;
import com.jetbrains.python.psi.StringLiteralExpression;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PyDjangoContextParamMagicLiteralExtensionPoint implements PyMagicLiteralExtensionPoint {
  @Override
  public boolean isMagicLiteral(@NotNull StringLiteralExpression element) {
    if (!element.getContainingFile().getFileType().equals((PythonFileType.INSTANCE))) {
      return false;
    }
    if (RenameDjangoParameterProcessor.isDjangoTemplateParameter(element)) {
      return true;
    }
    // Without a Django module there are no templates to search, so the literal is not a context
    // parameter.
    final Module djangoModule = DjangoUtil.getDjangoModule(element.getProject());
    if (djangoModule == null) {
      return false;
    }
    DjangoTemplateManager templateManager = DjangoTemplateManager.getInstance(djangoModule);
    List<PsiFile> templates = templateManager.getAllTemplates();
    // The search stops at the first match, so in the worst case it visits every context entry of
    // every template.
    for (PsiFile template : templates) {
      Collection<LookupElement> context = TemplateParametersEvaluator.getTemplateContext(template);
      for (LookupElement elem : context) {
        // Called on the non-null literal, so a context entry without a PSI element never matches.
        if (element.equals(elem.getPsiElement())) {
          return true;
        }
      }
    }
    return false;
  }

  @NotNull
  @Override
  public String getLiteralType() {
    return DjangoBundle.message("magic_literals.django_template_context_param");
  }
}
