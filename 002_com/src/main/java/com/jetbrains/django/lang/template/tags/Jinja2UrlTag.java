/*
 * PSI element for the url tag. Visitors reach it through visitUrlTag, its arguments and view are
 * read from its child nodes, and findAssociatedUrl resolves the view's URL name in the tag's
 * module through DjangoUrlModel.
 */
package com.jetbrains.django.lang.template.tags;

import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.psi.Jinja2TemplateVisitor;
import com.jetbrains.django.lang.template.psi.impl.Jinja2UrlViewImpl;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.model.modelApi.DjangoUrlModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2UrlTag extends VariableDeclaringTagBase {
  /**
   * One shared empty array, so getArguments never returns null.
   */
  private final static Jinja2UrlArgument[] EMPTY_ARGUMENTS = new Jinja2UrlArgument[0];
  
  public Jinja2UrlTag(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "Jinja2UrlTag";
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Template visitors get the dedicated visitUrlTag callback, while every other visitor gets the
    // generic visitElement.
    if (visitor instanceof Jinja2TemplateVisitor) {
      ((Jinja2TemplateVisitor)visitor).visitUrlTag(this);
    } else {
      visitor.visitElement(this);
    }
  }

  @NotNull
  public Jinja2UrlArgument[] getArguments() {
    Jinja2UrlArgument[] result = PsiTreeUtil.getChildrenOfType(this, Jinja2UrlArgument.class);
    return result != null ? result : EMPTY_ARGUMENTS;
  }

  @Nullable
  public Jinja2UrlViewImpl getUrlView() {
    return PsiTreeUtil.getChildOfType(this, Jinja2UrlViewImpl.class);
  }

  @Nullable
  public DjangoUrlModel findAssociatedUrl() {
    // Each step can end the lookup with null: no view child, a view without a URL name, or a tag
    // that belongs to no module.
    Jinja2UrlViewImpl view = getUrlView();
    if (view == null) {
      return null;
    }
    String urlName = view.getUrlName();
    if (urlName == null) {
      return null;
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(this);
    if (module == null) {
      return null;
    }
    return DjangoUrlModel.getUrlByName(module, urlName);
  }
}
