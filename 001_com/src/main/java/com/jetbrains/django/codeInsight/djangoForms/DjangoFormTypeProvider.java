/*
 * Infers types for Django forms and formsets that Python type inference cannot work out alone. It
 * types the "form" parameter of form_valid/form_invalid from the class's form_class attribute. It
 * types the results of formset_factory, modelform_factory and modelformset_factory from their
 * arguments, using default base classes when an argument is missing. It types subscripts such as
 * form.cleaned_data["x"] from the matching form field. The model-factory results carry their call
 * site as DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE user data, and prepareCalleeTypeForCall
 * returns such types unchanged as the callee so calling them keeps that data.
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
import com.jetbrains.python.nameResolver.NameResolverTools;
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
import com.jetbrains.python.psi.types.PyCallableType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionType;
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

public final class DjangoFormTypeProvider extends PyTypeProviderBase {
  /**
   * Method names whose "form" parameter is typed from the view's form_class.
   */
  private static final String[] FORM_VIEW_METHODS = {"form_valid", "form_invalid"};

  @Override
  public @Nullable Ref<PyType> getParameterType(@NotNull PyNamedParameter param,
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
    // Searches inherited classes too, so form_class set on a base view still applies.
    PyTargetExpression formClassAttribute = aClass.findClassAttribute("form_class", true, context);
    if (formClassAttribute == null) {
      return null;
    }

    PyExpression formClassValue = formClassAttribute.findAssignedValue();
    if (formClassValue == null) {
      return null;
    }

    // form_class holds a class, while the parameter receives an instance, hence toInstance:
    // form_class = ContactForm gives form the type of a ContactForm instance.
    PyClassType type = PyUtil.as(context.getType(formClassValue), PyClassType.class);
    if (type == null) {
      return null;
    }
    return Ref.create(type.toInstance());
  }

  @Override
  public PyType getReferenceType(@NotNull PsiElement referenceTarget, @NotNull TypeEvalContext context, @Nullable PsiElement anchor) {
    if (!(referenceTarget instanceof PyTargetExpression)) {
      return null;
    }
    // Only answers when the context may not switch to AST for the target; otherwise returns null
    // and leaves the target to other inference.
    if (context.maySwitchToAST(referenceTarget)) {
      return null;
    }
    // For a target assigned from a call, e.g. MyFormSet = formset_factory(...), the last component
    // "formset_factory" selects the branch below.
    QualifiedName calleeName = ((PyTargetExpression)referenceTarget).getCalleeName();
    if (calleeName == null) {
      return null;
    }
    String lastComponent = calleeName.getLastComponent();
    if (lastComponent == null) {
      return null;
    }

    PyPsiFacade psiFacade = PyPsiFacade.getInstance(referenceTarget.getProject());

    String modelFormName = FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS);
    // Null when the ModelForm class cannot be found from the target, which ends inference for
    // every branch.
    PyClass modelFormClass = psiFacade.createClassByQName(modelFormName, referenceTarget);
    if (modelFormClass == null) {
      return null;
    }
    PyClassType modelFormClassType = PyUtil.as(context.getType(modelFormClass), PyClassType.class);
    if (modelFormClassType == null) {
      return null;
    }

    // The element type of both formset branches is a ModelForm instance; modelform_factory uses
    // the class itself.
    modelFormClassType = (PyClassType)modelFormClassType.toInstance();
    if ("formset_factory".equals(lastComponent)) {
      String formSetName = FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.BASE_FORMSET_CLASS);
      PyClass formSet = psiFacade.createClassByQName(formSetName, referenceTarget);
      if (formSet == null) {
        return null;
      }
      return new DjangoFormSetClassType(formSet, modelFormClassType);
    }
    else if ("modelform_factory".equals(lastComponent)) {
      return new DjangoFormClassType(modelFormClass);
    }
    else if ("modelformset_factory".equals(lastComponent)) {
      // Unknown factory names fall through to the final null.
      PyClass modelFormSet = psiFacade.createClassByQName("django.forms.models.BaseModelFormSet", referenceTarget);
      if (modelFormSet == null) {
        return null;
      }
      return new DjangoFormSetClassType(modelFormSet, modelFormClassType);
    }
    else {
      return null;
    }
  }

  @Override
  public @Nullable Ref<PyType> getCallType(@NotNull PyFunction function, @NotNull PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
    String functionName = function.getName();
    // A subscription call of __getitem__ gets the field type joined with null in a union; a
    // missing field type gives null.
    if ("__getitem__".equals(functionName) && callSite instanceof PySubscriptionExpression) {
      PyType type = getCallTypeForSubscription((PySubscriptionExpression)callSite, context);
      return type == null ? null : new Ref(PyUnionType.union(type, null));
    }
    if (callSite instanceof PyCallExpression) {
      PyCallExpression callExpression = (PyCallExpression)callSite;
      if ("formset_factory".equals(functionName)) {
        return getCallTypeForFormSetFactory(callExpression, context);
      }
      if ("modelform_factory".equals(functionName)) {
        return getCallTypeForModelFactory(callExpression, context);
      }
      if ("modelformset_factory".equals(functionName)) {
        return getCallTypeForModelFormSetFactory(callExpression, context);
      }
    }
    return null;
  }

  /**
   * Uses the argument's inferred type if it is a class type; otherwise parses fallbackType by name
   * at the call. Returns null if there is no fallback or the fallback does not give a class type.
   */
  private static @Nullable PyClassType getArgumentAsClass(@NotNull PyCallExpression callExpression,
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

  private static @Nullable Ref<PyType> getCallTypeForModelFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
    PyClassType formsetType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORMSET_FORMSET,
                                                 "django.forms.models.BaseModelFormSet", context);
    if (formsetType == null) {
      return null;
    }
    PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM,
                                              FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), context);
    if (formType == null) {
      return null;
    }

    // The element is a form instance (definition false) and the collection is the formset class
    // (definition true); both carry the call site so later inference can reach the factory's
    // arguments.
    PyClassTypeImpl elementType = new PyClassTypeImpl(formType.getPyClass(), false);
    elementType.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);

    PyClassTypeImpl type = new PyCollectionTypeImpl(formsetType.getPyClass(), true, Collections.singletonList(elementType));
    type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
    return Ref.create(type);
  }

  private static @Nullable Ref<PyType> getCallTypeForModelFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
    PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.MODEL_FORM_FORMSET_FORM,
                                              FQNamesProviderExtKt.getFirstName(DjangoFQNamesProvider.MODEL_FORM_CLASS), context);
    if (formType == null) {
      return null;
    }

    // modelform_factory returns a class, so the type is a class definition tagged with its call
    // site.
    PyClassTypeImpl type = new PyClassTypeImpl(formType.getPyClass(), true);
    type.putUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE, callSite);
    return Ref.create(type);
  }

  private static @Nullable Ref<PyType> getCallTypeForFormSetFactory(@NotNull PyCallExpression callSite, @NotNull TypeEvalContext context) {
    // There is no fallback for the form argument: without a form class the call stays untyped.
    PyClassType formType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORM, null, context);
    if (formType == null) {
      return null;
    }
    PyClassType formSetType = getArgumentAsClass(callSite, DjangoFunctionParams.FORMSET_FACTORY_FORMSET,
                                                 "django.forms.formsets.BaseFormSet", context);
    if (formSetType == null) {
      return null;
    }
    // Unlike the model factories, no call site is attached here.
    List<PyType> elementTypes = Collections.singletonList(new PyClassTypeImpl(formType.getPyClass(), false));
    return Ref.create(new PyCollectionTypeImpl(formSetType.getPyClass(), true, elementTypes));
  }

  private static @Nullable PyType getCallTypeForSubscription(@NotNull PySubscriptionExpression callSite, @NotNull TypeEvalContext context) {
    // The operand only has to have a class type; that type is not used further.
    PyClassType dictType = PyUtil.as(context.getType(callSite.getOperand()), PyClassType.class);
    if (dictType == null) {
      return null;
    }
    StringLiteralExpression keyExpression = PyUtil.as(callSite.getIndexExpression(), StringLiteralExpression.class);
    if (keyExpression == null) {
      return null;
    }
    String keyValue = keyExpression.getStringValue();
    // Skips one level of qualification: for form.cleaned_data["email"] the subscript's qualifier
    // is form.cleaned_data, and its qualifier form is the typed element taken.
    PyTypedElement qualifier = (PyTypedElement)new PsiQuery<>(callSite)
      .map(PySubscriptionExpression::getQualifier)
      .map(new PsiQuery.PsiFilter<>(PyQualifiedExpression.class), PyQualifiedExpression::getQualifier).getFirstElement();
    if (qualifier == null) {
      return null;
    }
    PyClassType formType = PyUtil.as(context.getType(qualifier), PyClassType.class);
    if (formType == null) {
      return null;
    }
    // Null when the qualifier's type is not a form, so ordinary dict subscripts are left alone.
    DjangoFormWrapper formWrapper = DjangoFormWrapper.getInstanceIfForm(formType, context);
    if (formWrapper == null) {
      return null;
    }
    // Only allowed fields are searched; the first one whose name equals the key gives its field
    // type, else null.
    return formWrapper.getAllowedFields(context).stream()
      .filter(o -> keyValue.equals(o.getName()))
      .findFirst()
      .map(DjangoField::getFieldType)
      .orElse(null);
  }

  @Override
  public @Nullable Ref<@Nullable PyCallableType> prepareCalleeTypeForCall(@Nullable PyType type,
                                                                          @NotNull PyCallExpression call,
                                                                          @NotNull TypeEvalContext context) {
    // Types tagged by the model factories are returned unchanged as the callee, so calling them
    // keeps their call-site data.
    if (type instanceof PyClassType && ((PyClassType)type).getUserData(DjangoFormWrapper.DJANGO_MODEL_CLASS_CALL_SITE) != null) {
      return Ref.create((PyClassType)type);
    }
    // Formset collection types are likewise kept as their own callee type.
    if (type instanceof PyCollectionType && NameResolverTools.isSubclass(((PyCollectionType)type).getPyClass(),
                                                                         DjangoFQNamesProvider.BASE_FORMSET_CLASS,
                                                                         context)) {
      return Ref.create((PyCollectionType)type);
    }

    // Anything else gets the default handling.
    return super.prepareCalleeTypeForCall(type, call, context);
  }
}
