/*
 * Adds App Engine type inference for Python code: return types of db.Model query methods, the
 * types of webapp request and response attributes, and the value types of model property
 * attributes. The constructor registers callbacks keyed by class and method name. The gql callback
 * tags its GqlQuery result with the model class under MODEL_CLASS_KEY, and the fetch callback
 * reads that tag back to type the returned list. getReferenceType handles only assignment targets
 * in files where the App Engine facet is present.
 */
package com.jetbrains.appengine.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyPossibleClassMember;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeParser;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineTypeProvider extends PyTypeProviderBase {

  /**
   * Attached to the type built by the gql callback and read back by the fetch callback.
   */
  public static Key<PyClass> MODEL_CLASS_KEY = Key.create("AppEngine.modelClassKey");

  public AppEngineTypeProvider() {
    // These lookups are registered as returning the type of the model class they are called on, so
    // Greeting.get(key) is typed by Greeting.
    registerSelfReturnType("google.appengine.ext.db.Model",
                           ImmutableSet.of("get", "get_by_id", "get_by_key_name", "get_or_insert"));
    registerReturnType("google.appengine.ext.db.Model", ImmutableSet.of("gql"), new ReturnTypeCallback() {
      @Nullable
      @Override
      public PyType getType(@Nullable PyCallSiteExpression callSite,
                            @Nullable PyType qualifierType,
                            @NotNull TypeEvalContext context) {
        // The qualifier must be a class type, as in Greeting.gql(...). Its instance type becomes
        // the single element type, giving a GqlQuery of Greeting instances; a null call site or
        // any other qualifier gives no type.
        if (qualifierType instanceof PyClassType && callSite != null) {
          final List<PyType> elementTypes = Collections.singletonList(((PyClassType)qualifierType).toInstance());
          final PyCollectionTypeImpl type = PyCollectionTypeImpl.createTypeByQName(callSite, "google.appengine.ext.db.GqlQuery", false, elementTypes);
          if (type != null) {
            // fetch recovers the model from this tag, not from the element type.
            return type.withUserData(MODEL_CLASS_KEY, ((PyClassType)qualifierType).getPyClass());
          }
        }
        return null;
      }
    });

    registerReturnType("google.appengine.ext.db._BaseQuery", ImmutableSet.of("fetch"), new ReturnTypeCallback() {
      @Nullable
      @Override
      public PyType getType(@Nullable PyCallSiteExpression callSite,
                            @Nullable PyType qualifierType,
                            @NotNull TypeEvalContext context) {
        final PyClass listClass = PyBuiltinCache.getInstance(callSite).getClass("list");
        // The chain yields null when the qualifier is not a class type or carries no
        // MODEL_CLASS_KEY tag, and then no type is returned. With the tag it builds an instance
        // type of the model, so q.fetch(10) on a Greeting query becomes a list of Greeting.
        final List<PyType> elementTypes = Optional
          .ofNullable(PyUtil.as(qualifierType, PyClassType.class))
          .map(type -> (PyClass)type.getUserData(MODEL_CLASS_KEY))
          .map(modelClass -> (PyType)new PyClassTypeImpl(modelClass, false))
          .map(Collections::singletonList)
          .orElse(null);
        if (listClass != null && elementTypes != null) {
          return new PyCollectionTypeImpl(listClass, false, elementTypes);
        }
        return null;
      }
    });
  }


  /**
   * Maps fully qualified ndb property classes to type strings for PyTypeParser, where "or" forms a
   * union, so an IntegerProperty attribute reads as long, int or bool.
   */
  public static final Map<String, String> PROPERTIES_TYPES = new ImmutableMap.Builder<String, String>()
    .put("google.appengine.ext.ndb.model.IntegerProperty", "long or int or bool")
    .put("google.appengine.ext.ndb.model.FloatProperty", "float or long or int or bool")
    .put("google.appengine.ext.ndb.model.BooleanProperty", "bool")
    .put("google.appengine.ext.ndb.model.TextProperty", "str")
    .put("google.appengine.ext.ndb.model.StringProperty", "str")
    .put("google.appengine.ext.ndb.model.DateTimeProperty", "datetime.datetime")
    .build();


  @Override
  public PyType getReferenceType(@NotNull PsiElement referenceTarget, TypeEvalContext context, @Nullable PsiElement anchor) {
    if (referenceTarget instanceof PyTargetExpression && AppEngineFacet.isPresent(referenceTarget.getContainingFile())) {
      final PyClass pyClass = ((PyTargetExpression)referenceTarget).getContainingClass();
      final String name = ((PyTargetExpression)referenceTarget).getName();
      if (pyClass != null && ("request".equals(name) || "response".equals(name))) {
        final String qName = pyClass.getQualifiedName();
        if (qName != null) {
          final QualifiedName qualifiedName = QualifiedName.fromDottedString(qName);
          // The class must be exactly RequestHandler from webapp2 or google.appengine.ext.webapp.
          // The type is then that package plus the capitalized attribute name, so request in
          // webapp2.RequestHandler becomes webapp2.Request.
          if ("RequestHandler".equals(qualifiedName.getLastComponent())) {
            final QualifiedName packageName = qualifiedName.removeLastComponent();
            if (ArrayUtil.contains(packageName.toString(), new String[]{"webapp2", "google.appengine.ext.webapp"})) {
              final String typeClass = packageName + "." + StringUtil.capitalize(name);
              return PyClassTypeImpl.createTypeByQName(referenceTarget, typeClass, false);
            }
          }
        }
      }
      // Other targets are typed by their assigned call: a listed ndb property class gives the
      // mapped type, and otherwise each resolved callee is tried in turn.
      final PyExpression assignedValue = ((PyTargetExpression)referenceTarget).findAssignedValue();
      if (assignedValue instanceof PyCallExpression) {
        final PyCallExpression callExpression = (PyCallExpression)assignedValue;
        final PyClass calleeClass = PyCallExpressionHelper.resolveCalleeClass(callExpression);
        if (calleeClass != null) {
          final String clsName = calleeClass.getQualifiedName();
          if (PROPERTIES_TYPES.containsKey(clsName)) {
            return PyTypeParser.getTypeByName(referenceTarget, PROPERTIES_TYPES.get(clsName), context);
          }
        }
        for (PyCallable target : callExpression.multiResolveCalleeFunction(PyResolveContext.noImplicits().withTypeEvalContext(context))) {
          // For a method callee, the data_type attribute declared on its own class, not inherited,
          // is resolved to a class, and an instance of it becomes the result. The first callee
          // that resolves this way wins; a null anywhere in the chain moves on to the next callee.
          final Optional<PyClassType> optionalType = Optional.ofNullable(target.asMethod())
            .map(PyPossibleClassMember::getContainingClass)
            .map(cls -> cls.findClassAttribute("data_type", false, context))
            .map(PyTargetExpression::findAssignedValue)
            .map(PsiElement::getReference)
            .map(PsiReference::resolve)
            .map(element -> PyUtil.as(element, PyTypedElement.class))
            .map(context::getType)
            .map(element -> PyUtil.as(element, PyClassType.class));
          if (optionalType.isPresent()) {
            return PyPsiFacade.getInstance(referenceTarget.getProject()).createClassType(optionalType.get().getPyClass(), false);
          }
        }
      }
    }
    // Anything unmatched, including files without the facet, gets no type from this provider.
    return null;
  }
}
