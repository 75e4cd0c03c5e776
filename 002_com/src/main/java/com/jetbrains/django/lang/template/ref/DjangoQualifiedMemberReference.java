/*
 * Resolves a name written after a dot in a Django/Jinja2 template expression to Python elements,
 * offers completion variants for it and reports its type. The qualifier before the dot is found by
 * stepping back over the dot sibling; its typed references give a type, and the name is looked up
 * as a member of that type. Attributes assigned to the same dotted path in the first Python
 * expression that references the template are added to both results. resolve keeps one cached hit
 * per PSI modification count, while resolveType merges the types of all hits unless a function is
 * met.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.completion.CompletionUtil;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ProcessingContext;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberExpressionImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2VariableReferenceImpl;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.django.ref.TypedReference;
import com.jetbrains.django.ref.VariableReference;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyTargetExpressionImpl;
import com.jetbrains.python.psi.impl.references.PyQualifiedReference;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;
import com.jetbrains.python.templateLanguages.TemplatesService;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference is its own CachedValueProvider, so the cache calls compute on it whenever the
 * cached value has been dropped.
 */
public class DjangoQualifiedMemberReference extends BaseReference implements TypedReference, CachedValueProvider<Ref<PsiElement>> {

  @NotNull
  private final Jinja2MemberNameImpl myMember;

  public DjangoQualifiedMemberReference(@NotNull Jinja2MemberNameImpl member) {
    super(member);
    myMember = member;
  }

  @Override
  public PsiElement resolve() {
    // The value is cached on the member element; the Ref wrapper lets an unresolved result be
    // cached as well, in which case get returns null.
    return CachedValuesManager.getCachedValue(myMember, this).get();
  }

  @Nullable
  @Override
  public Result<Ref<PsiElement>> compute() {
    // only the first resolved element is cached
    for (PsiElement el : resolveMulti(TypeEvalContext.deepCodeInsight(myMember.getProject()))) {
      // The MODIFICATION_COUNT dependency drops the cached element after any PSI change in the
      // project.
      return Result.create(Ref.create(el), PsiModificationTracker.MODIFICATION_COUNT);
    }
    // An empty Ref caches the miss, so later resolve calls return null without resolving again.
    return Result.create(new Ref<>(), PsiModificationTracker.MODIFICATION_COUNT);
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    // During completion the element may sit in a copied file, so the type context is built on the
    // original file.
    TypeEvalContext context = TypeEvalContext.codeCompletion(myElement.getProject(), CompletionUtil.getOriginalOrSelf(myElement).getContainingFile());
    PsiElement expr = getExpressionHook(context);
    ProcessingContext ctx = new ProcessingContext();
    // Tells class types to list callables without appended parentheses.
    ctx.put(PyClassTypeImpl.CTX_SUPPRESS_PARENTHESES, Boolean.TRUE);
    final boolean djangoTemplates = isDjangoTemplates(myMember);
    List<Object> res = Lists.newArrayList();
    PsiReference[] refs = getPrevReferences();
    if (refs != null) {
      for (PsiReference ref : refs) {
        if (ref instanceof TypedReference) {
          TypedReference tr = (TypedReference) ref;
          PyType refType = tr.resolveType(context);
          if (refType != null) {
            Object[] vars = refType.getCompletionVariants(getElement().getText(), expr, ctx);
            // In Django templates, lookup strings starting with an underscore are dropped: a
            // variant "_meta" disappears, while "name" and any variant that is not a LookupElement
            // are kept.
            if (djangoTemplates) {
              vars = Arrays.stream(vars)
                .filter(o -> !(o instanceof LookupElement) || !((LookupElement) o).getLookupString().startsWith("_"))
                .toArray();
            }
            res.addAll(Arrays.asList(vars));
          }
        }
      }
    }
    // Assigned attributes are added even when no qualifier reference exists.
    res.addAll(collectAssignedAttributes(myMember, expr));
    return res.toArray();
  }

  /**
   * False when the anchor belongs to no module; otherwise true only if that module's selected
   * template language is the Django one.
   */
  private static boolean isDjangoTemplates(@NotNull PsiElement anchor) {
    Module module = ModuleUtilCore.findModuleForPsiElement(anchor);
    if (module == null) return false;
    return Objects.equals(TemplatesService.getInstance(module).getSelectedTemplateLanguage(), DjangoTemplateLanguage.INSTANCE);
  }

  private Collection<PyExpression> collectAssignedAttributes(@NotNull Jinja2MemberNameImpl member, @Nullable PsiElement hookElement) {
    QualifiedName qName = getQualifierPath(member);
    // Returns an empty list when the dotted path can't be built or no Python expression references
    // the template.
    if (qName == null || hookElement == null) return Collections.emptyList();
    return PyQualifiedReference.collectAssignedAttributes(qName, hookElement);
  }

  @Override
  @Nullable
  public PyType resolveType(@NotNull TypeEvalContext context) {
    PyType res = null;
    // Types of all typed hits are merged; for hits typed int and str the result is their union.
    for (PsiElement member : resolveMulti(context)) {
      if (member instanceof PyTypedElement) {
        PyType type = context.getType((PyTypedElement)member);
        if (type != null) {
          if (res == null) {
            res = type;
          }
          else {
            res = PyUnionType.union(res, type);
          }
        }
      }
      // A function hit returns at once with its context-sensitive type, and any union built so far
      // is discarded.
      if (member instanceof PyFunction) {
        return PyTargetExpressionImpl.getContextSensitiveType((PyFunction)member, context, null);
      }
    }
    return res;
  }

  public List<PsiElement> resolveMulti(TypeEvalContext context) {
    List<PsiElement> res = Lists.newArrayList();
    PsiReference[] refs = getPrevReferences();
    if (refs != null) {
      for (PsiReference ref : refs) {
        if (ref instanceof TypedReference) {
          TypedReference tr = (TypedReference) ref;
          PyType typeRef = tr.resolveType(context);
          if (typeRef != null) {
            PyResolveContext resolveContext = PyResolveContext.defaultContext().withTypeEvalContext(context);
            // The member is looked up by its exact text with read access and no location element;
            // a null result adds nothing.
            List<? extends RatedResolveResult> members = typeRef.resolveMember(getElement().getText(), null, AccessDirection.READ, resolveContext);
            if (members != null) {
              for (RatedResolveResult member : members) {
                res.add(member.getElement());
              }
            }
          }
        }
      }
    }
    for (PyExpression ex : collectAssignedAttributes(myMember, getExpressionHook(context))) {
      // Only assigned attributes whose last dotted part equals the member's text are kept;
      // "self.user.name" matches the member "name".
      if (PythonStringUtil.getLastSuffix(ex.getText(), ".").equals(getElement().getText())) {
        res.add(ex);
      }
    }
    return res;
  }

  @Nullable
  public PsiReference[] getPrevReferences() {
    // Expects the sibling layout qualifier, ".", member; returns null when no dot comes before the
    // member or the qualifier is of another kind.
    PsiElement prevSibling = getElement().getPrevSibling();
    if (prevSibling != null && ".".equals(prevSibling.getText())) {
      PsiElement el = prevSibling.getPrevSibling();
      if (el instanceof Jinja2VariableReferenceImpl || el instanceof Jinja2MemberNameImpl) {
        return el.getReferences();
      }
      else if (el instanceof Jinja2MemberExpressionImpl) {
        // references of the last part of the qualifying member expression
        return el.getLastChild() != null ? el.getLastChild().getReferences() : null;
      }
    }
    return null;
  }

  /**
   * True when the member sits in a member expression whose leftmost chain ends in a template
   * variable.
   */
  public static boolean isVariableMember(Jinja2MemberNameImpl djangoMemberName) {
    return getVariableReference(djangoMemberName) != null;
  }

  @Nullable
  public static Jinja2VariableReferenceImpl getVariableReference(Jinja2MemberNameImpl djangoMemberName) {
    if (djangoMemberName.getParent() instanceof Jinja2MemberExpressionImpl) {
      Jinja2MemberExpressionImpl memberExpression = (Jinja2MemberExpressionImpl)djangoMemberName.getParent();
      return getVariableReference(memberExpression);
    }
    return null;
  }

  @Nullable
  public static Jinja2VariableReferenceImpl getVariableReference(Jinja2MemberExpressionImpl memberExpression) {
    // Follows first children down nested member expressions: for a.b.c, parsed as (a.b).c, the
    // chain reaches the VAR node for "a"; a first child of any other kind gives null.
    if (memberExpression.getNode().getFirstChildNode().getElementType() == Jinja2TemplateElementTypes.VAR) {
      return (Jinja2VariableReferenceImpl)memberExpression.getNode().getFirstChildNode().getPsi();
    }
    if (memberExpression.getNode().getFirstChildNode().getPsi() instanceof Jinja2MemberExpressionImpl) {
      return getVariableReference((Jinja2MemberExpressionImpl)memberExpression.getNode().getFirstChildNode().getPsi());
    }
    return null;
  }

  @Nullable
  private PyExpression getExpressionHook(@NotNull TypeEvalContext context) {
    // Only the first Python expression among the template's references is used as the hook.
    Set<NavigatablePsiElement> refs =
      DjangoTemplateManager.getTemplateReferences(DjangoPsiUtil.getFile(getElement()), PyExpression.class, context);
    for (NavigatablePsiElement ref : refs) {
      if (ref instanceof PyExpression) {
        return (PyExpression)ref;
      }
    }
    return null;
  }

  @Nullable
  private QualifiedName getQualifierPath(Jinja2MemberNameImpl member) {
    List<String> res = Lists.newArrayList();
    PsiElement el;
    if (myMember.getParent() instanceof Jinja2MemberExpressionImpl) {
      Jinja2MemberExpressionImpl memberExpression = (Jinja2MemberExpressionImpl) myMember.getParent();
      el = memberExpression.getFirstChild();
    }
    else {
      el = myMember;
    }
    // The walk stops at the given member or at the last sibling.
    while(el != null && el != member) {
      PsiReference ref = el.getReference();
      if (ref instanceof VariableReference) {
        PyExpression expr = ((VariableReference)ref).resolveTypeValueExpression();
        if (expr instanceof PyQualifiedExpression) {
          QualifiedName qualifiedName = ((PyQualifiedExpression)expr).asQualifiedName();
          // A qualified expression with no qualified name adds nothing, but the walk goes on.
          if (qualifiedName != null)
            res.addAll(qualifiedName.getComponents());
        }
        else {
          // A variable whose value is not a qualified expression makes the whole path unknown.
          return null;
        }
      }
      else if (!".".equals(el.getText())) {
        res.addAll(QualifiedName.fromDottedString(el.getText()).getComponents());
      }
      el = el.getNextSibling();
    }
    return QualifiedName.fromComponents(res);
  }
}
