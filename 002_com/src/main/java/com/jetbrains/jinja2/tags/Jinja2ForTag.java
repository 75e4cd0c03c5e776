/*
 * Models a for tag. It declares the loop iterator variable inside its body, infers the type of the
 * loop target from the expression after in, and supplies the reference used for the loop iterator
 * name. The iterator name and its attribute names come from the TemplateLanguageTagLibrary
 * registered for the file's language. createForLoopReference finds an open for tag before an
 * element through TagLibrary and builds a ForLoopReference, whose resolved type is a synthetic
 * forloop type listing those attributes.
 */
package com.jetbrains.jinja2.tags;

import com.jetbrains.jinja2.template.tags.VariableDeclaringTagBase;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.jinja2.template.psi.VariableDeclarationProcessor;
import com.jetbrains.jinja2.psi.Jinja2ElementImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.django.model.PySyntheticType;
import com.jetbrains.jinja2.model.TagLibrary;
import com.jetbrains.django.model.TemplateLanguageTagLibraries;
import com.jetbrains.jinja2.model.TemplateLanguageTagLibrary;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.impl.PyTargetExpressionImpl;
import com.jetbrains.python.psi.types.PyCollectionType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2ForTag extends VariableDeclaringTagBase {
  private static final PyCustomMember COUNTER = new PyCustomMember("counter", null);
  public Jinja2ForTag(@NotNull final ASTNode astNode) {
    super(astNode);
  }


  public String toString() {
    return "Jinja2ForTag";
  }

  @Override
  public boolean processVariableDeclarations(final VariableDeclarationProcessor processor, final boolean inside) {
    // Declarations apply only inside the tag and only once the tag has an in token; otherwise
    // returning true lets the processor go on.
    if (!inside) return true;
    final ASTNode inToken = getNode().findChildByType(DjangoTemplateTokenTypes.IN);
    if (inToken == null) return true;
    // The iterator variable is offered before the inherited declarations, with this tag passed for
    // both element arguments.
    addSyntheticVariables(processor);
    return super.processVariableDeclarations(processor, inside);
  }

  @Override
  public PyType computeVariableType() {
    return getElementType(getNode());
  }

  private void addSyntheticVariables(final VariableDeclarationProcessor processor) {
    final TemplateLanguageTagLibrary tagLibrary = (TemplateLanguageTagLibrary) TemplateLanguageTagLibraries.INSTANCE.forLanguage(getContainingFile().getLanguage());
    processor.processVariableDeclaration(tagLibrary.getForLoopIterator(), this, this);
  }

  public static class ForLoopReference extends VariableReference implements TypedReference {
    private final Jinja2ForTag myForTag;
    private final String[] myAttributes;

    /**
     * attributes are the member names of the synthetic type, and the array is read again on each
     * resolveType call.
     */
    public ForLoopReference(@NotNull final Jinja2ForTag forTag, final String[] attributes) {
      super(forTag);
      myForTag = forTag;
      myAttributes = attributes;
    }

    public PsiElement resolve() {
      return myForTag;
    }

    @NotNull
    public Object[] getVariants() {
      return new Object[0];
    }

    @NotNull
    public PyType resolveType(@NotNull TypeEvalContext context) {
      // A new type is built on each call, and every attribute becomes a member with no type.
      return new PySyntheticType("forloop", myForTag, getAttributes());
    }

    private PyCustomMember[] getAttributes() {
      final PyCustomMember[] res = new PyCustomMember[myAttributes.length];
      int index = 0;
      for (String attribute : myAttributes) {
        res[index++] = new PyCustomMember(attribute, null);
      }
      return res;
    }
  }

  @Nullable
  public static ForLoopReference createForLoopReference(@NotNull final Jinja2ElementImpl element) {
    final TemplateLanguageTagLibrary tagLibrary =
      (TemplateLanguageTagLibrary)TemplateLanguageTagLibraries.INSTANCE.forLanguage(element.getContainingFile().getLanguage());
    // Only an element whose name equals the library's iterator name gets this reference; any other
    // name returns null at once.
    if (!tagLibrary.getForLoopIterator().equals(element.getName())) return null;
    final Ref<Jinja2ForTag> result = new Ref<Jinja2ForTag>();
    TagLibrary.getInstance(element.getProject()).processPrecedingOpenedTags(element, new TagLibrary.OpenTagProcessor() {
      @Override
      public boolean process(@NotNull DjangoTagName tag, boolean open) {
        // Stops at the first open for tag the processor reports; returning true keeps the search
        // going.
        if ("for".equals(tag.getTagName()) && open) {
          result.set(PsiTreeUtil.getParentOfType(tag, Jinja2ForTag.class));
          return false;
        }
        return true;
      }
    });
    final Jinja2ForTag forTag = result.get();
    return forTag != null ? new ForLoopReference(forTag, tagLibrary.getForLoopAttributes()) : null;
  }

  @Nullable
  private PyType getElementType(ASTNode n) {
    final TypeEvalContext context = TypeEvalContext.userInitiated(getProject(), null);
    final PyType type = getNodeType(n, context);
    // For a collection type the item type is known directly. Any other type, including null, goes
    // to the generic iteration type lookup.
    if (type instanceof PyCollectionType) {
      return ((PyCollectionType)type).getIteratedItemType();
    }
    return PyTargetExpressionImpl.getIterationType(type, null, n.getPsi(), context);
  }

  @Nullable
  private static PyType getNodeType(ASTNode n, @NotNull TypeEvalContext context) {
    final ASTNode inToken = n.findChildByType(DjangoTemplateTokenTypes.IN);
    if (inToken != null) {
      // When a member expression follows in, its last child supplies the typed reference if that
      // child is a member name. Otherwise a plain variable reference after in is used.
      final Jinja2MemberExpressionImpl expr =
        (Jinja2MemberExpressionImpl)PsiTreeUtil.getNextSiblingOfType(inToken.getPsi(), Jinja2MemberExpressionImpl.class);
      TypedReference typedRef = null;
      if (expr != null) {
        final PsiElement last = expr.getLastChild();
        if (last instanceof Jinja2MemberNameImpl) {
          typedRef = (TypedReference)((Jinja2MemberNameImpl)last).getReference();
        }
      }
      else {
        final Jinja2VariableReferenceImpl ref =
          (Jinja2VariableReferenceImpl)PsiTreeUtil.getNextSiblingOfType(inToken.getPsi(), Jinja2VariableReferenceImpl.class);
        if (ref != null) {
          typedRef = (TypedReference)ref.getReference();
        }
      }
      // Null when there is no in token, no usable expression or no reference.
      if (typedRef != null) {
        return typedRef.resolveType(context);
      }
    }
    return null;
  }
}
