/*
 * Infers Python types for Django code so the IDE knows what model attributes, view arguments and
 * manager or query set calls produce. getReferenceTypeStatic types class-level field assignments,
 * getParameterType types the first argument of view functions, getCallType types calls on managers
 * and query sets plus get_object_or_404, and getReferenceExpressionType types references named
 * model or matching a strategy function. Each entry point first consults
 * DjangoModelApi.notDjangoModule and returns null when it has no answer. Query set types built in
 * getCallType carry the model class under MODEL_CLASS_KEY, and later calls chained on that value
 * read it back from the qualifier type.
 */
package com.jetbrains.django.codeInsight;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer.DjangoFieldReferencesObtainer;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.python.PyCustomType;
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoTypeProvider extends PyTypeProviderBase {
  /**
   * Tried in array order: getCallType keeps the first strategy that yields a type, and
   * getReferenceExpressionType stops at the first strategy whose function name matches.
   */
  @NotNull
  private static final DjangoReturnCustomTypeStrategy[] QUERY_SET_AS_MANAGER_STRATEGIES = {new DjangoManagerStrategy(), new DjangoQuerySetStrategy()};

  /**
   * Looked up by the exact qualified name of the field class; the values are handed to
   * PyTypeParser, so they follow its type-string syntax, as in "bool or None".
   */
  public static final Map<String, String> FIELD_INSTANCE_TYPES = new ImmutableMap.Builder<String, String>()
    .put("django.db.models.fields.AutoField","int")
    .put("django.db.models.fields.BigIntegerField","int")
    .put("django.db.models.fields.BooleanField","bool")
    .put("django.db.models.fields.CharField","unicode")
    .put("django.db.models.fields.CommaSeparatedIntegerField","unicode")
    .put("django.db.models.fields.DateField","datetime.date")
    .put("django.db.models.fields.DateTimeField","datetime.datetime")
    .put("django.db.models.fields.DecimalField","decimal.Decimal")
    .put("django.db.models.fields.EmailField","unicode")
    .put("django.db.models.fields.files.FileField","django.db.models.fields.files.FieldFile")
    .put("django.db.models.fields.FilePathField","unicode")
    .put("django.db.models.fields.FloatField","float")
    .put("django.db.models.fields.files.ImageField","django.db.models.fields.files.ImageFieldFile")
    .put("django.db.models.fields.IntegerField","int")
    .put("django.db.models.fields.IPAddressField","unicode")
    .put("django.db.models.fields.NullBooleanField","bool or None")
    .put("django.db.models.fields.PositiveIntegerField","int")
    .put("django.db.models.fields.PositiveSmallIntegerField","int")
    .put("django.db.models.fields.SlugField","unicode")
    .put("django.db.models.fields.SmallIntegerField","int")
    .put("django.db.models.fields.TextField","unicode")
    .put("django.db.models.fields.TimeField","datetime.time")
    .put("django.db.models.fields.URLField","unicode")
    .put("django.db.models.fields.XMLField","unicode")
    .build();
  /**
   * For these names getCallType can still return a plain QuerySet when no model can be found;
   * names known only through findQuerySetMethod get no such fallback.
   */
  private static final ImmutableSet<String> QUERYSET_RETURNING_METHODS =
    ImmutableSet.of("all", "filter", "exclude", "order_by", "annotate", "reverse", "distinct", "select_related", "extra", "defer",
                    "only", "get_queryset", "using");

  /**
   * Attached to QuerySet types produced in getCallType so a chained call such as
   * Book.objects.filter().exclude() still finds Book from the type of its qualifier.
   */
  public static Key<PyClass> MODEL_CLASS_KEY = Key.create("django.ModelTypeKey");
  public static Key<PyCallExpression> RELATED_KEY = Key.create("django.Related");


  @Override
  @Nullable
  public PyType getReferenceType(@NotNull final PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
    return getReferenceTypeStatic(referenceTarget, context, anchor);
  }

  /**
   * Types only targets assigned inside a class body whose assigned value is a call resolving to a
   * class. Foreign key and one-to-one fields yield the target model, many-to-many fields a
   * multi-relation type built around that model, and other fields go through getToPythonType,
   * first on the class and then on each ancestor.
   */
  @Nullable
  public static PyType getReferenceTypeStatic(@NotNull final PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
    if (anchor != null && DjangoModelApi.notDjangoModule(anchor)) return null;

    if (referenceTarget instanceof PyTargetExpression) {
      if (!DjangoFacet.isInProject(referenceTarget)) return null;
      PyTargetExpression target = (PyTargetExpression)referenceTarget;
      // A module-level or function-local assignment is skipped, because only class attributes are
      // treated as model fields.
      if (!(ScopeUtil.getScopeOwner(target) instanceof PyClass)) return null;
      PyExpression value = target.findAssignedValue();
      if (value instanceof PyCallExpression) {
        PyCallExpression fieldInitCall = (PyCallExpression)value;
        final PyClass cls = PyCallExpressionHelper.resolveCalleeClass(fieldInitCall);
        if (cls != null) {
          final String name = cls.getQualifiedName();
          if (name != null) {
            if (NameResolverTools.isName(cls, DjangoFQNamesProvider.RELATION_FOREIGN_KEY,
                        DjangoFQNamesProvider.RELATION_ONE_TO_ONE_KEY)) {
              return getForeignKeyType(fieldInitCall);
            }
            if (NameResolverTools.isName(cls, DjangoFQNamesProvider.RELATION_MANY_TO_MANY_KEY)) {
              PyClassType fkType = getForeignKeyType(fieldInitCall);
              return DjangoModel.createMultiRelationType(fkType, fieldInitCall);
            }

            PyType type = getToPythonType(cls, context);
            if (type != null) return type;

            // Reached only when the class itself gave null, meaning it is not in
            // FIELD_INSTANCE_TYPES and isDjangoFieldDescendant did not accept it; the first
            // ancestor with a type wins.
            for (PyClass ancestor : cls.getAncestorClasses(context)) {
              type = getToPythonType(ancestor, context);
              if (type != null) return type;
            }
          }
        }
      }
    }
    return null;
  }

  @Override
  @Nullable
  public Ref<PyType> getParameterType(@NotNull final PyNamedParameter param,
                                      @NotNull final PyFunction func,
                                      @NotNull final TypeEvalContext context) {
    if (DjangoModelApi.notDjangoModule(param)) return null;

    final PsiFile file = func.getContainingFile();
    if (file instanceof PyFile) {
      if (!"views.py".equals(file.getName()) && !underViewsModule(file)) return null;
      if (func.getContainingClass() != null) return null;
      if (!(func.getParameterList().getParameters().length > 0)) return null;
      if (!(func.getParameterList().getParameters()[0] == param)) return null;
      // The WSGIRequest type is passed through createWeakType, so it is offered as a weak guess
      // rather than a certain type.
      return Ref.create(PyUnionType.createWeakType(PyTypeParser.getTypeByName(param, "django.core.handlers.wsgi.WSGIRequest", context)));


    }

    return null;
  }

  /**
   * Walks from the item up through every parent, so app/views/user.py matches on its views
   * directory; views.py itself does not match here because getName includes the extension, which
   * is why the caller also checks the file name.
   */
  private static boolean underViewsModule(PsiFileSystemItem f) {
    while (f != null) {
      if ("views".equals(f.getName())) return true;
      f = f.getParent();
    }
    return false;
  }

  @Nullable
  private static PyType getToPythonType(PyClass cls, TypeEvalContext context) {
    // Cached on the field class and dropped on any PSI modification; this is sound because
    // getTypeByField does not depend on the evaluation context.
    PyType typeByField = CachedValuesManager.getCachedValue(cls, () -> CachedValueProvider.Result
      .create(getTypeByField(cls), PsiModificationTracker.MODIFICATION_COUNT));

    if (typeByField != null) return typeByField;

    if (DjangoModel.isDjangoFieldDescendant(cls, context)) {
      // For a field class outside the table, the result joins what its own to_python returns with
      // an instance of the field class itself.
      return PyUnionType.union(getToPythonFunctionReturnType(cls, context), new PyClassTypeImpl(cls, false));
    }

    return null;
  }

  private static PyType getTypeByField(@NotNull PyClass fieldClass) {
    final String name = fieldClass.getQualifiedName();
    if (name == null) return null;

    final String typeName = FIELD_INSTANCE_TYPES.get(name);
    if (typeName != null)
      return PyTypeParser.getTypeByName(fieldClass, typeName);

    return null;
  }

  @Nullable
  private static PyType getToPythonFunctionReturnType(PyClass clazz, TypeEvalContext context) {
    // Passing false keeps the search to methods defined directly in this class, so an inherited
    // to_python is not seen here.
    final PyFunction toPython = clazz.findMethodByName("to_python", false, null);
    if (toPython != null) {
      return toPython.getReturnStatementType(context);
    }
    return null;
  }

  @Nullable
  private static PyClassType getForeignKeyType(PyCallExpression fieldCall) {
    // The to argument may be a class reference, which is resolved directly, or a string naming the
    // model.
    PyExpression foreignKeyClass = fieldCall.getArgument(DjangoFunctionParams.FOREIGN_KEY_TO, PyExpression.class);
    if (foreignKeyClass instanceof PyReferenceExpression) {
      final PsiElement foreignKeyResult = ((PyReferenceExpression)foreignKeyClass).getReference().resolve();
      if (foreignKeyResult instanceof PyClass) {
        return new PyClassTypeImpl((PyClass)foreignKeyResult, false);
      }
    } 
    else if (foreignKeyClass instanceof PyStringLiteralExpression) {
      String fkModelName = ((PyStringLiteralExpression) foreignKeyClass).getStringValue();
      // The string "self" points at the class that contains the field call.
      if (fkModelName.equals("self")) {
        PyClass containingClass = PsiTreeUtil.getParentOfType(fieldCall, PyClass.class);
        return containingClass != null ? new PyClassTypeImpl(containingClass, false) : null;
      }
      // For "shop.Product" the index is searched for Product and candidates are compared against
      // "shop.Product"; for a bare "Product" the expected name is built by getAppModelName from
      // the calling file, and each candidate's name is built the same way from its own file.
      String shortName = fkModelName;
      int pos = fkModelName.lastIndexOf('.');
      if (pos < 0) {
        fkModelName = DjangoModel.getAppModelName(fieldCall.getContainingFile(), fkModelName);
      }
      else {
        shortName = fkModelName.substring(pos + 1);
      }

      final Collection<PyClass> classes = PyClassNameIndex.find(shortName, fieldCall.getProject(), true);
      for (PyClass aClass : classes) {
        if (DjangoModel.getAppModelName(aClass.getContainingFile(), aClass.getName()).equals(fkModelName)) {
          return new PyClassTypeImpl(aClass, false);
        }
      }

      // Fallback when no indexed class matched: resolves the references carried by the string
      // literal and takes the first one that is a class.
      for (PsiReference classReference : foreignKeyClass.getReferences()) {
        final PyClass foreignClass = PyUtil.as(classReference.resolve(), PyClass.class);
        if (foreignClass != null) {
          return new PyClassTypeImpl(foreignClass, false);
        }
      }
    }
    return null;
  }

  @Override
  @Nullable
  public final Ref<PyType> getCallType(@NotNull PyFunction function, @Nullable PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
    // Only real call expressions are handled; other call sites such as operators return null.
    if (!(callSite instanceof PyCallExpression) || DjangoModelApi.notDjangoModule(callSite)) return null;
    final PyCallExpression callExpr = (PyCallExpression) callSite;

    // Each strategy is run on the call; the first non-null type is wrapped in a Ref and returned
    // before any name-based rules are tried.
    final Optional<Ref<PyType>> optionalResult =
      Arrays.stream(QUERY_SET_AS_MANAGER_STRATEGIES)
            .map(strategy -> getTypeFromStrategy(context, callExpr, strategy))
            .filter(Objects::nonNull)
            .findFirst()
            .map(Ref::create);
    if (optionalResult.isPresent()) return optionalResult.get();

    String functionName = function.getName();
    final DjangoQuerySetMethod querySetMethod = DjangoQuerySetMethodsKt.findQuerySetMethod(functionName);
    // Applies to names in QUERYSET_RETURNING_METHODS or known to findQuerySetMethod, but only when
    // the function is declared in Manager, a class matching MANAGER_CLASS, or QuerySet.
    if (QUERYSET_RETURNING_METHODS.contains(functionName) || querySetMethod != null) {
      PyClass containingClass = function.getContainingClass();
      if (containingClass != null) {
        if ("django.db.models.manager.Manager".equals(containingClass.getQualifiedName()) ||
          NameResolverTools.isName(containingClass, DjangoFQNamesProvider.MANAGER_CLASS) ||
          "django.db.models.query.QuerySet".equals(containingClass.getQualifiedName())) {
          // We also assume that any call of Manager.get_queryset() returns QuerySet parametrized with the model
          PyExpression callee = callExpr.getCallee();
          if (!(callee instanceof PyQualifiedExpression)) return null;
          PyExpression qualifier = ((PyQualifiedExpression)callee).getQualifier();
          if (qualifier == null) return null;
          // For Book.objects.filter() this is the type of Book.objects; if an earlier call in the
          // chain tagged it with MODEL_CLASS_KEY, the model is read straight from it.
          PyType type = context.getType(qualifier);

          PyClass modelClass = null;
          if (type instanceof PyClassTypeImpl) {
            modelClass = ((PyClassTypeImpl)type).getUserData(MODEL_CLASS_KEY);
          }
          // Without a tag, the model is recovered from the callee reference itself.
          if (modelClass == null && callee instanceof PyReferenceExpression) {
            modelClass = DjangoFieldReferencesObtainer.getModel((PyReferenceExpression)callee, context);
          }
          if (modelClass != null) {
            PyClassTypeImpl modelClassType = new PyClassTypeImpl(modelClass, false);

            // A known query set method describes its own return type in terms of the model type;
            // other names yield QuerySet parameterized with the model and tagged so that later
            // chained calls keep it.
            if (querySetMethod != null) {
              return Ref.create(querySetMethod.getReturns().getReturnTypeByModelType(modelClassType));
            }
            else {
              List<PyType> elementTypes = Collections.singletonList(modelClassType);
              final PyCollectionTypeImpl result =
                PyCollectionTypeImpl.createTypeByQName(modelClass, "django.db.models.query.QuerySet", false, elementTypes);
              if (result != null) {
                return Ref.create(result.withUserData(MODEL_CLASS_KEY, modelClass));
              }
            }
          }
          // Model unknown: names from the fixed set still get an unparameterized QuerySet;
          // anything else falls through to the checks below.
          if (QUERYSET_RETURNING_METHODS.contains(functionName)) {
            return Ref.create(PyClassTypeImpl.createTypeByQName(function, "django.db.models.query.QuerySet", false));
          }
        }
      }
    }
    // get_object_or_404(Book, pk=1) yields a Book instance; when the first argument is a call or
    // does not resolve to a class, the result is null.
    if ("get_object_or_404".equals(functionName)) {
      // We process only positional arguments
      return Optional.ofNullable(callExpr.getArgument(0, PyReferenceExpression.class))
                     .map(modelClassRef -> modelClassRef.getReference().resolve())
                     .map(element -> PyUtil.as(element, PyClass.class))
                     .map(pyClass -> (PyType)new PyClassTypeImpl(pyClass, false))
                     .map(Ref::create)
                     .orElse(null);
    }
    return null;
  }


  /**
   * Works only for a call whose callee is a qualified reference with a class-typed qualifier and
   * is the strategy's own function; the strategy's classes are wrapped in a PyCustomType carrying
   * its filter and instance flag.
   */
  @Nullable
  private static PyClassLikeType getTypeFromStrategy(@NotNull TypeEvalContext context,
                                                     @NotNull PyCallExpression callExpression,
                                                     @NotNull DjangoReturnCustomTypeStrategy strategy) {
    PyReferenceExpression callee = PyUtil.as(callExpression.getCallee(), PyReferenceExpression.class);
    if (callee == null) return null;
    final PyExpression qualifier = callee.getQualifier();
    if (qualifier == null) return null;

    final PyType type = context.getType(qualifier);

    final PyClassType classType = PyUtil.as(type, PyClassType.class);
    if (classType == null) return null;

    if (callExpression.isCallee(strategy.getFunction())) {
      final PyClassLikeType[] result = strategy.getTypes(callExpression, classType.getPyClass(), context);
      if (result != null) {
        return new PyCustomType(null, strategy.getFilter(), strategy.isInstance(), result);
      }
    }

    return null;
  }

  @Override
  @Nullable
  public final PyType getReferenceExpressionType(@NotNull PyReferenceExpression referenceExpression, @NotNull TypeEvalContext context) {
    if (DjangoModelApi.notDjangoModule(referenceExpression)) return null;

    String name = referenceExpression.getName();
    if (name == null) return null;

    // A reference named model is typed as the model class object itself, as the true flag asks for
    // the definition rather than an instance.
    if ("model".equals(referenceExpression.getName())) {
      PyClass model = DjangoFieldReferencesObtainer.getModel(referenceExpression, context);
      if (model != null) return new PyClassTypeImpl(model, true);
    }

    for (DjangoReturnCustomTypeStrategy strategy : QUERY_SET_AS_MANAGER_STRATEGIES) {
      // The bare name is matched against the strategy function first, and only then is the
      // expression itself checked with isName; it must be the callee of a call, and the result
      // wraps whatever getTypeFromStrategy returns, null included.
      if (NameResolverTools.isContainsName(name, strategy.getFunction())) {
        if (NameResolverTools.isName(referenceExpression, strategy.getFunction())) {
          if (referenceExpression.getParent() instanceof PyCallExpression) {
            PyCallExpression callExpression = (PyCallExpression) referenceExpression.getParent();
            return new PyCustomType(null, null, false, getTypeFromStrategy(context, callExpression, strategy));
          }
        }
      }
    }
    return null;
  }
}
