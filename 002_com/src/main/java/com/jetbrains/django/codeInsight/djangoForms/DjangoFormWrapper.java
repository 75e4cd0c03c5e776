/*
 * Recognises Python class types that are Django forms, or formsets whose item type is a form, and
 * wraps them to list the fields such a form exposes with inferred value types. getInstanceIfForm
 * is the only way to build a wrapper. getAllFields merges fields from a bound model (model forms
 * only) with fields declared on the form class, and getAllowedFields then narrows model-form
 * results by the "fields" and "exclude" settings. Those settings come from the first of the two
 * bindings that recognises the form, while declared fields get types from a table keyed by field
 * class name, with a fallback for typed choice fields.
 */
package com.jetbrains.django.codeInsight.djangoForms;

import com.google.common.collect.ImmutableMap;
import com.intellij.openapi.util.Key;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.model.modelApi.DjangoField;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyCollectionType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoFormWrapper {

  /**
   * Order matters: getFromBinding asks these in turn and uses the first non-null answer, so the
   * factory-based binding wins when both match.
   */
  private final static DjangoModelFormBinding[] FORM_BINDINGS = new DjangoModelFormBinding[]{
    new DjangoModelFactoryBasedBinding(),
    new DjangoModelFormClassBasedBinding()
  };

  static final String FIELDS_FIELD = "fields";
  static final String ERRORS_FIELD = "errors";
  static final String CLEANED_DATA_FIELD = "cleaned_data";
  static final String MODEL_FIELD = "model";
  static final Key<PyCallExpression> DJANGO_MODEL_CLASS_CALL_SITE = new Key<>("DJANGO_MODEL_CLASS_CALL_SITE");

  static final String LOCALIZED_FIELDS = "localized_fields";

  private static final String EXCLUDE_FIELD = "exclude";
  static final String[] META_FIELDS_DICT_FIELD_KEY = {
      "widgets",
      "labels",
      "help_texts",
      "error_messages",
      "field_classes"
  };
  static final String[] FIELD_BASED_META_FIELDS = {FIELDS_FIELD, EXCLUDE_FIELD, LOCALIZED_FIELDS};
  static final String[] FIELD_BASED_FORM_FIELDS = {FIELDS_FIELD, CLEANED_DATA_FIELD, ERRORS_FIELD};
  static final String FORM_ADD_ERROR_METHOD = "add_error";

  @NotNull private final PyClassType myFormType;

  private DjangoFormWrapper(@NotNull PyClassType form) {
    myFormType = form;
  }

  @Nullable
  static DjangoFormWrapper getInstanceIfForm(@NotNull PyTypedElement possibleForm, @NotNull TypeEvalContext context) {
    final PyType type = context.getType(possibleForm);
    return type instanceof PyClassType ? getInstanceIfForm((PyClassType)type, context) : null;
  }

  /**
   * Form subclasses are wrapped directly; formset subclasses are unwrapped to their iterated item
   * type and checked again, so a formset of forms yields a wrapper of the item form, not of the
   * formset. Anything else, or a formset type whose item is not a class type, gives null.
   */
  @Nullable
  static DjangoFormWrapper getInstanceIfForm(@NotNull PyClassType possibleFormOrModelFromSet, @NotNull TypeEvalContext context) {
    if (NameResolverTools.isSubclass(possibleFormOrModelFromSet.getPyClass(),
                                     DjangoFQNamesProvider.FORM_CLASS,
                                     context)) {
      return new DjangoFormWrapper(possibleFormOrModelFromSet);
    }
    else if (NameResolverTools.isSubclass(possibleFormOrModelFromSet.getPyClass(),
                                          DjangoFQNamesProvider.BASE_FORMSET_CLASS,
                                          context)) {
      // A formset type that is not a collection type carries no item type to inspect.
      if (!(possibleFormOrModelFromSet instanceof PyCollectionType)) return null;
      final PyType formType = ((PyCollectionType)possibleFormOrModelFromSet).getIteratedItemType();
      if (!(formType instanceof PyClassType)) return null;
      return getInstanceIfForm(((PyClassType)formType), context);
    }
    return null;
  }

  boolean isModelForm(@NotNull TypeEvalContext context) {
    return NameResolverTools.isSubclass(myFormType.getPyClass(), DjangoFQNamesProvider.MODEL_FORM_CLASS, context);
  }

  /**
   * Model fields go in first and declared form fields second, keyed by name, so a declared field
   * replaces a model field of the same name; e.g. model fields {title, body} plus a declared title
   * keep the declared title and the model body. Result order follows the HashMap, not declaration
   * order.
   */
  @NotNull
  Collection<DjangoField> getAllFields(@NotNull TypeEvalContext context) {
    final Map<String, DjangoField> result = new HashMap<>();
    if (isModelForm(context)) {
      getFieldsFromModel(context).forEach(f -> result.put(f.getName(), f));
    }
    DjangoModelApi
      .getFieldsWithTypes(context,
                          myFormType.getPyClass(),
                          expr -> getTypeForFormField(expr, context),
                          DjangoFQNamesProvider.FORM_FIELD)
      .forEach(f -> result.put(f.getName(), f));
    return result.values();
  }

  /**
   * Returns empty when no binding knows the form, the model entry does not resolve to a class, or
   * that class is not a Django model; fields whose real field class is named AutoField are
   * dropped.
   */
  @NotNull
  private Iterable<DjangoField> getFieldsFromModel(@NotNull TypeEvalContext context) {
    final DjangoModelFormBinding.DjangoModelFormFields fields = getFields();
    if (fields == null) {
      return Collections.emptyList();
    }
    final PyClass model = fields.getFieldAsClass(MODEL_FIELD, context);
    if (model == null) {
      return Collections.emptyList();
    }
    final DjangoModelClass modelWrapper = DjangoModelClass.createIfModel(model, context);
    if (modelWrapper == null) {
      return Collections.emptyList();
    }
    return modelWrapper.getFields(context).stream().filter(
      field -> !"AutoField".equals(field.getRealFieldClass().getName())).collect(Collectors.toList());
  }

  @Nullable
  private DjangoModelFormBinding.DjangoModelFormFields getFields() {
    return getFromBinding(it -> it.getFields(myFormType));
  }

  @NotNull
  Collection<DjangoField> getAllowedFields(@NotNull TypeEvalContext context) {
    final Collection<DjangoField> allFields = getAllFields(context);
    return isModelForm(context) ? filterAccordingToMeta(allFields, context) : allFields;
  }

  /**
   * Rules apply in order: "fields" equal to the string "__all__" keeps everything, a "fields" list
   * keeps only its names, otherwise an "exclude" list removes its names, and with none of these,
   * or no binding, nothing is allowed. E.g. fields ["name"] over {name, email} yields name, and
   * exclude ["email"] over the same set also yields name.
   */
  @NotNull
  private Collection<DjangoField> filterAccordingToMeta(@NotNull Collection<DjangoField> fields, @NotNull TypeEvalContext context) {
    final DjangoModelFormBinding.DjangoModelFormFields fieldsFlags = getFields();
    if (fieldsFlags == null) {
      return Collections.emptyList();
    }
    final String possibleAllFields = fieldsFlags.getFieldAsString(FIELDS_FIELD, context);
    if ("__all__".equals(possibleAllFields)) {
      return fields;
    }
    final List<String> allowedFields = fieldsFlags.getFieldAsList(FIELDS_FIELD, context);
    if (allowedFields != null) {
      return fields.stream().filter(field -> allowedFields.contains(field.getName())).collect(Collectors.toList());
    }
    final List<String> excludedFields = fieldsFlags.getFieldAsList(EXCLUDE_FIELD, context);
    if (excludedFields != null) {
      return fields.stream().filter(field -> !excludedFields.contains(field.getName())).collect(Collectors.toList());
    }
    return Collections.emptyList();
  }

  /**
   * Needs an assigned value whose type is a class type, such as a field constructor call; the
   * class name is looked up in FIELD_INSTANCE_TYPES, and only if absent and the value is a call
   * does getTypeFromCoerce get a chance. The chosen type string is parsed with the field as
   * context.
   */
  @Nullable
  private static PyType getTypeForFormField(@NotNull PyTargetExpression field, @NotNull TypeEvalContext context) {
    final PyExpression assignedValue = field.findAssignedValue();
    if (assignedValue == null) {
      return null;
    }
    final PyClassType fieldClassType = PyUtil.as(context.getType(assignedValue), PyClassType.class);
    if (fieldClassType == null) {
      return null;
    }
    final String className = fieldClassType.getPyClass().getName();
    if (className == null) {
      return null;
    }
    String fieldTypeName = FIELD_INSTANCE_TYPES.get(className);
    if (fieldTypeName == null && assignedValue instanceof PyCallExpression) {
      fieldTypeName = getTypeFromCoerce(context, (PyCallExpression)assignedValue, className);
    }
    if (fieldTypeName == null) {
      return null;
    }

    return PyTypeParser.parse(
      field, fieldTypeName, context
    ).getType();
  }

  /**
   * Coerce is read as argument 0 or by keyword and must be a reference; its type's name becomes
   * the element type, defaulting to "any" when absent or untyped. TypedChoiceField with a coerce
   * typed int gives "int", TypedMultipleChoiceField without coerce gives "list of any", any other
   * class name gives null.
   */
  @Nullable
  private static String getTypeFromCoerce(@NotNull TypeEvalContext context, @NotNull PyCallExpression fieldInitCallExpression, @NotNull String className) {
    final PyReferenceExpression coerce = fieldInitCallExpression.getArgument(0, "coerce", PyReferenceExpression.class);
    String typeName = "any";
    if (coerce != null) {
      PyType pyType = context.getType(coerce);
      typeName = pyType != null ? pyType.getName() : "any";
    }
    if ("TypedChoiceField".equals(className)) {
      return typeName;
    }
    else if ("TypedMultipleChoiceField".equals(className)) {
      return String.format("list of %s", typeName);
    }
    return null;
  }

  /**
   * Null when every binding returns null; findFirst stops the lazy stream, so later bindings are
   * not called once one answers.
   */
  @Nullable
  static <R> R getFromBinding(@NotNull Function<DjangoModelFormBinding, R> funcToCall) {
    return StreamEx.of(FORM_BINDINGS).map(funcToCall).nonNull().findFirst().orElse(null);
  }

  private static final String UPLOAD_FILE = "django.core.files.uploadedfile.UploadedFile";
  /**
   * Keys are simple class names, so a field class matches by name alone whatever its module;
   * values are type strings for PyTypeParser.
   */
  private static final Map<String, String> FIELD_INSTANCE_TYPES = new ImmutableMap.Builder<String, String>()
    .put("BooleanField", "bool")
    .put("CharField", "unicode")
    .put("ChoiceField", "unicode")
    .put("DateField", "datetime.date")
    .put("DateTimeField", "datetime.datetime")
    .put("DecimalField", "decimal.Decimal")
    .put("DurationField", "datetime.timedelta")
    .put("EmailField", "unicode")
    .put("FileField", UPLOAD_FILE)
    .put("FilePathField", "unicode")
    .put("FloatField", "float")
    .put("ImageField", UPLOAD_FILE)
    .put("IntegerField", "int")
    .put("GenericIPAddressField", "unicode")
    .put("MultipleChoiceField", "list of unicode")
    .put("NullBooleanField", "bool")
    .put("RegexField", "unicode")
    .put("SlugField", "unicode")
    .put("TimeField", "datetime.time")
    .put("URLField", "unicode")
    .put("UUIDField", "uuid.UUID")
    .build();
}
