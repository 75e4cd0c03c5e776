/*
 * Supplies Django-aware types to Python type inference through three hooks. The form parameter of
 * form_valid and form_invalid gets an instance of the class assigned to form_class on the
 * enclosing class. Calls to formset_factory, modelform_factory and modelformset_factory get a form
 * class type or a formset collection over form types. These are built from the form and formset
 * arguments, with library base classes as fallbacks. Targets assigned from such calls get types
 * built from the base classes alone. Subscripting an attribute of a form with a string key yields
 * the type of the allowed field of that name.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.extensions.FQNamesProviderExtKt;
import com.jetbrains.python.FunctionParameter;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PySubscriptionExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Holds no state apart from a constant list of method names; each hook returns null as soon as any
 * step of its match fails.
 */
public final class DjangoFormTypeProvider extends PyTypeProviderBase {
  /**
   * Class-based view hooks whose form parameter is typed from form_class.
   */
  private static final String[] FORM_VIEW_METHODS = {"form_valid", "form_invalid"};

  /**
   * For example, in a view class with form_class = ContactForm, the parameter form of
   * form_valid(self, form) is typed as a ContactForm instance. The attribute is looked up with
   * inheritance, so a form_class set on a base view also counts. A value that does not infer to a
   * class type gives null.
   */
  @Override
  @Nullable
  public Ref<PyType> getParameterType(@NotNull PyNamedParameter param,
                                      @NotNull PyFunction func,
                                      @NotNull TypeEvalContext context) {
    if (!ArrayUtil.contains(func.getName(), FORM_VIEW_METHODS)) {
      return null;
    }

    if (!"form".equals(param.getName())) {
      return null;
    }

    PyClass aClass = func.getContainingClass();
    if (aClass == null) {
      return null;
    }

    PyTargetExpression formClassAttribute = aClass.findClassAttribute("form_class", true, context);
    if (formClassAttribute == null) {
      return null;
    }

    PyExpression formClassValue = formClassAttribute.findAssignedValue();
    if (formClassValue == null) {
      return null;
    }

    PyClassType type = PyUtil.as(context.getType(formClassValue), PyClassType.class);
    if (type == null) {
      return null;
    }

    return Ref.create(type.toInstance());
  }

  /**
   * Types a target assigned from one of the factory calls, such as FormSet = formset_factory(...).
   * It uses only the name of the called function and never its arguments.
   */
  @Override
  public PyType getReferenceType(@NotNull PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
    if (!(referenceTarget instanceof PyTargetExpression)) return null;
    // Answers only when the context may not switch the target to its syntax tree, relying on the
    // target's recorded callee name; in other contexts it returns null here.
    if (context.maySwitchToAST(referenceTarget)) return null;

    QualifiedName calleeName = ((PyTargetExpression) referenceTarget).getCalleeName();
    if (calleeName == null) return null;

    String lastComponent = calleeName.getLastComponent();
    if (lastComponent == null) return null;

    // The ModelForm base class is resolved first for every branch, so if it cannot be found, none
    // of the three factories gets a type.
    PyClass modelFormClass = PyPsiFacade.getInstance(referenceTarget.getProject())
                                        .createClassByQName(
                                        FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), referenceTarget);
    if (modelFormClass == null) {
      return null;
    }

    PyClassType modelFormClassType = PyUtil.as(context.getType(modelFormClass), PyClassType.class);
    if (modelFormClassType == null) {
      return null;
    }
    // The formset branches use the ModelForm base, as an instance, for their element type.
    modelFormClassType = (PyClassType)modelFormClassType.toInstance();

    // formset_factory gets the base formset class over ModelForm instances, modelform_factory gets
    // the ModelForm base class itself, and modelformset_factory gets BaseModelFormSet over
    // ModelForm instances. Any other callee gives null.
    if ("formset_factory".equals(lastComponent)) {
      PyClass formSet = PyPsiFacade.getInstance(referenceTarget.getProject())
                                       .createClassByQName(FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.BASE_FORMSET_CLASS),
                                                           referenceTarget);
      if (formSet == null) {
        return null;
      }

      return new DjangoFormSetClassType(formSet, modelFormClassType);
    }
    else if ("modelform_factory".equals(lastComponent)) {
      return new DjangoFormClassType(modelFormClass);
    }
    else if ("modelformset_factory".equals(lastComponent)) {
      PyClass modelFormSet = PyPsiFacade.getInstance(referenceTarget.getProject())
                                        .createClassByQName("django.forms.models.BaseModelFormSet", referenceTarget);
      if (modelFormSet == null) {
        return null;
      }

      return new DjangoFormSetClassType(modelFormSet, modelFormClassType);
    }
    else {
      return null;
    }
  }

  /**
   * Dispatches on the called function's name. __getitem__ reached through a subscription goes to
   * the field lookup. The three factory functions reached through an ordinary call go to their
   * builders. A missing call site or any other function gives null.
   */
  @Override
  @Nullable
  public Ref<PyType> getCallType(@NotNull PyFunction function, @Nullable PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
    if (callSite == null) {
      return null;
    }

    String functionName = function.getName();
    if ("__getitem__".equals(functionName) && callSite instanceof PySubscriptionExpression) {
      PyType type = getCallTypeForSubscription((PySubscriptionExpression)callSite, context);
      return type == null ? null : Ref.create(PyUnionType.union(type, null));
    }

    if (callSite instanceof PyCallExpression) {
      PyCallExpression callExpression = (PyCallExpression)callSite;

      if ("formset_factory".equals(functionName)) {
        return getCallTypeForFormSetFactory(callExpression, context);
      }
      else if ("modelform_factory".equals(functionName)) {
        return getCallTypeForModelFactory(callExpression, context);
      }
      else if ("modelformset_factory".equals(functionName)) {
        return getCallTypeForModelFormSetFactory(callExpression, context);
      }
    }

    return null;
  }

  /**
   * Infers the type of the argument bound to the given parameter. If that argument is absent or
   * not a class type, it parses fallbackType in the scope of the call instead. For example,
   * modelformset_factory(Author) passes no formset argument, so the BaseModelFormSet fallback is
   * used. A null fallback makes the argument mandatory.
   */
  @Nullable
  private static PyClassType getArgumentAsClass(@NotNull PyCallExpression callExpression,
                                                @NotNull FunctionParameter argument,
                                                @Nullable String fallbackType,
                                                @NotNull TypeEvalContext context) {
    PyTypedElement typedElement = callExpression.getArgument(argument, PyTypedElement.class);
    if (typedElement != null) {
      PyClassType possibleResult = PyUtil.as(context.getType(typedElement), PyClassType.class);
      if (possibleResult != null) {
        return possibleResult;
      }
    }

    if (fallbackType == null) {
      return null;
    }
    return PyUtil.as(PyTypeParser.getTypeByName(callExpression, fallbackType, context), PyClassType.class);
  }

  /**
   * Needs both a formset type and a form class type; thanks to the fallbacks, each one fails only
   * when neither the argument nor its fallback yields a class type.
   */
  @Nullable
  private static Ref<PyType> getCallTypeForModelFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
    PyClassType formsetType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORMSET_FORMSET, "django.forms.models.BaseModelFormSet", context);
    if (formsetType == null) {
      return null;
    }

    PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM, FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), context);
    if (formType == null) {
      return null;
    }

    // The call site is stored under the same key on both the form element type and the formset
    // type, so it is present whichever of the two is inspected later.
    formType.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
    // The form type is used as the element type exactly as inferred, without being converted to an
    // instance.
    PyClassTypeImpl type = new PyCollectionTypeImpl(formsetType.getPyClass(), true, Collections.singletonList(formType));
    type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);

    return Ref.create(type);
  }

  /**
   * Builds a fresh class-level type of the form class that carries the call site, so two calls on
   * the same form class give types with different call sites.
   */
  @Nullable
  private static Ref<PyType> getCallTypeForModelFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
    PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM, FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), context);
    if (formType == null) {
      return null;
    }

    PyClassTypeImpl type = new PyClassTypeImpl(formType.getPyClass(), true);
    type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
    return Ref.create(type);
  }

  /**
   * The form argument has no fallback, so formset_factory without an inferable form class gives
   * null; the formset argument falls back to BaseFormSet.
   */
  @Nullable
  private static Ref<PyType> getCallTypeForFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
    PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORM, null, context);
    if (formType == null) {
      return null;
    }

    PyClassType formSetType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORMSET, "django.forms.formsets.BaseFormSet", context);
    if (formSetType == null) {
      return null;
    }

    // The false flag makes the element an instance of the form class, so a formset built from
    // ContactForm has ContactForm instances as its elements.
    List<PyType> elementTypes = Collections.singletonList(new PyClassTypeImpl(formType.getPyClass(), false));
    return Ref.create(new PyCollectionTypeImpl(formSetType.getPyClass(), true, elementTypes));
  }

  /**
   * Handles expressions such as form.fields['email']. The operand must infer to a class type, the
   * key must be a string literal, and the operand's qualifier (form here) must be a Django form.
   * The result is the type of the allowed field named by the key, or null if no field matches.
   */
  @Nullable
  private static PyType getCallTypeForSubscription(@NotNull PySubscriptionExpression callSite, @NotNull TypeEvalContext context) {
    PyClassType dictType = PyUtil.as(context.getType(callSite.getOperand()), PyClassType.class);
    if (dictType == null) {
      return null;
    }

    StringLiteralExpression keyExpression = PyUtil.as(callSite.getIndexExpression(), StringLiteralExpression.class);
    if (keyExpression == null) {
      return null;
    }

    String keyValue = keyExpression.getStringValue();
    if (keyValue == null) {
      return null;
    }

    // Steps from the subscription to its operand and then to that operand's own qualifier, so the
    // operand must be a qualified expression like form.fields.
    PyTypedElement qualifier = new PsiQuery<>(callSite).map(o -> o.getQualifier())
                                .map(new PsiQuery.PsiFilter<>(PyQualifiedExpression.class), o -> o.getQualifier())
                                .getFirstElement();
    if (qualifier == null) {
      return null;
    }

    PyClassType formType = PyUtil.as(context.getType(qualifier), PyClassType.class);
    if (formType == null) {
      return null;
    }

    DjangoFormWrapper formWrapper = DjangoFormWrapper.getInstanceIfForm(formType, context);
    if (formWrapper == null) {
      return null;
    }

    // Searches only the allowed fields, not all of them, and the first field whose name matches
    // wins.
    return formWrapper.getAllowedFields(context)
                      .stream()
                      .filter(o -> keyValue.equals(o.getName()))
                      .findFirst()
                      .map(DjangoField::getFieldType)
                      .orElse(null);
  }
}
