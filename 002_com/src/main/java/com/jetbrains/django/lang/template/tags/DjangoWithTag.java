package com.jetbrains.django.lang.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.VariableDeclarationProcessor;
import com.jetbrains.django.lang.template.psi.impl.DjangoAsExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberExpressionImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoMemberNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoVariableReferenceImpl;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoWithTag extends VariableDeclaringTagBase {

  public DjangoWithTag(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean initializeScope) {
    // Outside scope initialization this tag declares nothing, and returning true lets the caller
    // keep walking.
    if (!initializeScope) {
      return true;
    }
    // The `as` forms are reported by the base first. The `name=value` form is checked only if the
    // processor did not ask to stop.
    if (super.processVariableDeclarations(processor, initializeScope)) {
      return processDeclarationInAssignment(processor);
    }
    return true;
  }

  private boolean processDeclarationInAssignment(VariableDeclarationProcessor processor) {

    // Only the first variable reference under the tag is considered. It counts as a declaration
    // only when the next non-whitespace element is "=".
    DjangoVariableReferenceImpl ref = (DjangoVariableReferenceImpl)PsiTreeUtil.findChildOfType(this, DjangoVariableReferenceImpl.class);
    if (ref != null) {
      PsiElement el = PsiTreeUtil.skipWhitespacesForward(ref);
      if (el != null && "=".equals(el.getText())) {
        if (!processor.processVariableDeclaration(ref.getName(), ref, this)) {
          return false;
        }
      }
    }
    return true;
  }


  @Override
  public String toString() {
    return "DjangoWithTag";
  }

  @Nullable
  @Override
  public PyType computeVariableType() {
    return getAsValueType();
  }

  @Nullable
  private PyType getAsValueType() {
    // The type comes from the expression just before `as`. A member expression resolves through
    // its last member name, and a bare variable through its own reference. The result is null when
    // neither yields a reference.
    DjangoAsExpressionImpl asExpression = (DjangoAsExpressionImpl)PsiTreeUtil.findChildOfType(this, DjangoAsExpressionImpl.class);
    if (asExpression != null) {
      DjangoMemberExpressionImpl expr = (DjangoMemberExpressionImpl)PsiTreeUtil.getPrevSiblingOfType(asExpression, DjangoMemberExpressionImpl.class);
      TypedReference typedRef = null;
      if (expr != null) {
        PsiElement last = expr.getLastChild();
        if (last instanceof DjangoMemberNameImpl) {
          typedRef = ((DjangoMemberNameImpl) last).getReference();
        }
      } else {
        DjangoVariableReferenceImpl e = (DjangoVariableReferenceImpl)PsiTreeUtil.getPrevSiblingOfType(asExpression, DjangoVariableReferenceImpl.class);
        if (e != null) {
          typedRef = e.getReference();
        }
      }
      if (typedRef != null) {
        // Deep code insight is used so the declared variable gets the fullest available type.
        return typedRef.resolveType(TypeEvalContext.deepCodeInsight(getProject()));
      }
    }
    return null;
  }

}
