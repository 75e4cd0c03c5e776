package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateVisitor;
import com.jetbrains.django.lang.template.psi.impl.DjangoUrlViewImpl;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.DjangoUrlArgument;
import com.jetbrains.django.model.modelApi.DjangoUrlModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoUrlTag extends VariableDeclaringTagBase {
  /**
   * getChildrenOfType can return null. getArguments maps that to this shared empty array, so
   * callers never see null.
   */
  private final static DjangoUrlArgument[] EMPTY_ARGUMENTS = new DjangoUrlArgument[0];
  
  public DjangoUrlTag(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public String toString() {
    return "DjangoUrlTag";
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof DjangoTemplateVisitor) {
      ((DjangoTemplateVisitor)visitor).visitUrlTag(this);
    } else {
      visitor.visitElement(this);
    }
  }

  @NotNull
  public DjangoUrlArgument[] getArguments() {
    DjangoUrlArgument[] result = PsiTreeUtil.getChildrenOfType(this, DjangoUrlArgument.class);
    return result != null ? result : EMPTY_ARGUMENTS;
  }

  @Nullable
  public DjangoUrlViewImpl getUrlView() {
    return PsiTreeUtil.getChildOfType(this, DjangoUrlViewImpl.class);
  }

  /**
   * Returns null when the tag has no view, the view has no URL name, or the tag belongs to no
   * module. Otherwise the name is looked up in that module.
   */
  @Nullable
  public DjangoUrlModel findAssociatedUrl() {
    DjangoUrlViewImpl view = getUrlView();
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
