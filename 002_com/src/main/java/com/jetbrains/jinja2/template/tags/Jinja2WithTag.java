/*
 * Declares the variables of a Jinja2 `with` tag and gives the type of its `as` value.
 * processVariableDeclarations acts only while a scope is being initialized: it lets the base class
 * report its declarations first, then reports an assigned name of the form `name = ...`.
 * computeVariableType looks at the element before the `as` expression and resolves its typed
 * reference with a deep code-insight type context. Both methods search this tag's PSI subtree and
 * keep no state of their own.
 */
package com.jetbrains.jinja2.template.tags;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.template.psi.impl.Jinja2AsExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2WithTag extends VariableDeclaringTagBase {

  public Jinja2WithTag(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public boolean processVariableDeclarations(VariableDeclarationProcessor processor, boolean initializeScope) {
    // Outside scope initialization nothing is declared, and true tells the caller to keep walking.
    if (!initializeScope) {
      return true;
    }
    // A false from the base class means the processor has asked to stop, so the assignment is
    // skipped and false is passed on.
    if (super.processVariableDeclarations(processor, initializeScope)) {
      return processDeclarationInAssignment(processor);
    }
    return false;
  }

  private boolean processDeclarationInAssignment(VariableDeclarationProcessor processor) {

    // findChildOfType searches all descendants, so only the first variable reference in text order
    // is considered.
    Jinja2VariableReferenceImpl ref = (Jinja2VariableReferenceImpl)PsiTreeUtil.findChildOfType(this, Jinja2VariableReferenceImpl.class);
    if (ref != null) {
      PsiElement el = PsiTreeUtil.skipWhitespacesForward(ref);
      // For `with x = y` the next non-whitespace element after x is "=", so x is declared; in
      // `with x` nothing follows, so x is not declared here.
      if (el != null && "=".equals(el.getText())) {
        // A false from the processor stops the walk and goes up unchanged.
        if (!processor.processVariableDeclaration(ref.getName(), ref, this)) {
          return false;
        }
      }
    }
    return true;
  }


  @Override
  public String toString() {
    return "Jinja2WithTag";
  }

  @Nullable
  @Override
  public PyType computeVariableType() {
    return getAsValueType();
  }

  @Nullable
  private PyType getAsValueType() {
    Jinja2AsExpressionImpl asExpression = (Jinja2AsExpressionImpl)PsiTreeUtil.findChildOfType(this, Jinja2AsExpressionImpl.class);
    if (asExpression != null) {
      // A member expression before `as` is tried first: for `a.b as c` the type comes from the
      // reference of its last child, the member name b.
      Jinja2MemberExpressionImpl expr = (Jinja2MemberExpressionImpl)PsiTreeUtil.getPrevSiblingOfType(asExpression, Jinja2MemberExpressionImpl.class);
      TypedReference typedRef = null;
      if (expr != null) {
        PsiElement last = expr.getLastChild();
        if (last instanceof Jinja2MemberNameImpl) {
          typedRef = (TypedReference)((Jinja2MemberNameImpl) last).getReference();
        }
      } else {
        // With no member expression, a plain variable reference before `as` supplies the reference
        // instead.
        Jinja2VariableReferenceImpl e = (Jinja2VariableReferenceImpl)PsiTreeUtil.getPrevSiblingOfType(asExpression, Jinja2VariableReferenceImpl.class);
        if (e != null) {
          typedRef = (TypedReference)e.getReference();
        }
      }
      if (typedRef != null) {
        // The result stays null when there is no `as` expression, no matching element, or no
        // reference.
        return typedRef.resolveType(TypeEvalContext.deepCodeInsight(getProject()));
      }
    }
    return null;
  }

}
