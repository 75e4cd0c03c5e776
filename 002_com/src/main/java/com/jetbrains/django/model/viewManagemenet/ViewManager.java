package com.jetbrains.django.model.viewManagemenet;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.types.TypeEvalContext;

import javax.swing.Icon;
import java.util.Set;

/**
 * One kind of Django view (plain view functions, generic object views, generic template views): how the views of
 * that kind name their templates, and which variables they pass to a template.
 */
public interface ViewManager {
  /**
   * The icon of the template variables the views pass.
   */
  Icon VARIABLE_ICON = PlatformIcons.VARIABLE_ICON;

  /**
   * A collector of the template references of views of this kind.
   */
  TemplateReferenceCollector createCollector(TypeEvalContext context);

  /**
   * Where the views of this kind name their templates.
   */
  Set<TemplateReferenceType> getSupportedReferenceTypes();

  /**
   * The variables the view behind the template reference passes to the template.
   */
  Set<LookupElement> getTemplateVariables(NavigatablePsiElement linkToTemplate);
}
