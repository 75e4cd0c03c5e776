/*
 * Supplies types for Python code that uses SQLAlchemy through four type-provider hooks: reference
 * targets, reference expressions, function return types and call types. Class attributes assigned
 * from Column calls get the Python type of the column's type class. Relationship attributes get
 * the related model's instance type, wrapped in a list when a secondary table is given, and
 * variables named like a session get a Session type. Calls of a model class get a constructor
 * signature built from its column and relationship attributes. Most checks rely on
 * resolvesToQualifiedNameOwner and isDeclarativeModelClass, and the static maps are immutable
 * lookup tables shared by every call.
 */
package com.jetbrains.sqlalchemy;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Sets;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.python.codeInsight.dataflow.scope.ScopeUtil;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.Property;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyCallSiteExpression;
import com.jetbrains.python.psi.PyCallable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyDecorator;
import com.jetbrains.python.psi.PyDecoratorList;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyPsiFacade;
import com.jetbrains.python.psi.PyQualifiedNameOwner;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveUtil;
import com.jetbrains.python.psi.stubs.PyClassNameIndex;
import com.jetbrains.python.psi.types.PyCallableParameter;
import com.jetbrains.python.psi.types.PyCallableParameterImpl;
import com.jetbrains.python.psi.types.PyCallableTypeImpl;
import com.jetbrains.python.psi.types.PyClassLikeType;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyCollectionTypeImpl;
import com.jetbrains.python.psi.types.PyInstantiableType;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeProviderBase;
import com.jetbrains.python.psi.types.PyTypeUtil;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SQLAlchemyTypeProvider extends PyTypeProviderBase {
  /**
   * Maps a column type class's simple name to the qualified name of the standard-library class its
   * values belong to; that class is found through the class index, so an entry yields no type when
   * the index has no such class.
   */
  private static final Map<String, String> ourQNameToClass = ImmutableMap
    .<String, String>builder()
    .put("Interval", "datetime.timedelta")
    .put("DateTime", "datetime.datetime")
    .put("Date", "datetime.date")
    .put("Time", "datetime.time")
    .build();

  /**
   * Maps the string given as create_engine's strategy keyword to the qualified name of the engine
   * class returned; a missing or non-literal strategy counts as plain, and a string absent from
   * the map gives no type.
   */
  private static final Map<String, String> ourEngineToClass = ImmutableMap
    .<String, String>builder()
    .put("plain", "sqlalchemy.engine.base.Engine")
    .put("threadlocal", "sqlalchemy.engine.threadlocal.TLEngine")
    .put("mock", "sqlalchemy.engine.strategies.MockEngineStrategy.MockConnection")
    .build();

  /**
   * Column type names whose values are builtins, turned into types through the builtin cache by
   * builtin name rather than by a class-index lookup.
   */
  private static final Map<String, String> ourQNameToBuiltin = ImmutableMap
    .<String, String>builder()
    .put("Integer", "int")
    .put("Numeric", "float")
    .put("Boolean", "bool")
    .build();

  /**
   * Assignment targets are tested in a fixed order: column definition, then relationship
   * definition, then a name containing session. Functions are checked only as hybrid properties.
   * Returning null leaves the reference to other providers.
   */
  @Override
  public PyType getReferenceType(@NotNull PsiElement referenceTarget, @NotNull TypeEvalContext context, @Nullable PsiElement anchor) {
    PyResolveContext resolveContext = PyResolveContext.noImplicits().withTypeEvalContext(context);
    if (referenceTarget instanceof PyTargetExpression) {
      PyTargetExpression target = (PyTargetExpression)referenceTarget;
      // The callee name is read here and used by the declarative_base check further down. That
      // check runs whenever the column or relationship branch ends without returning.
      QualifiedName calleeName = target.getCalleeName();
      PyFile pyFile = (PyFile)target.getContainingFile();
      if (isColumnDefinition(target, context)) {
        PyCallExpression call = PyUtil.as(target.findAssignedValue(), PyCallExpression.class);
        if (call != null) {
          PyExpression[] args = call.getArguments();
          // An explicit type_ keyword wins over any positional argument, wherever it appears in
          // the call.
          for (PyExpression arg : args) {
            if (arg instanceof PyKeywordArgument && "type_".equals(((PyKeywordArgument)arg).getKeyword())) {
              return getColumnType(((PyKeywordArgument)arg).getValueExpression());
            }
          }
          // A leading string argument is the column name; the type follows it
          int index = args.length > 0 && args[0] instanceof PyStringLiteralExpression ? 1 : 0;
          // Example: Column('name', String(50)) gives index 1, so String(50) is inspected;
          // Column(Integer) gives index 0. If there is no type argument, control falls through to
          // the declarative_base check.
          if (args.length > index) {
            return getColumnType(args[index]);
          }
        }
      }
      else if (isRelationshipDefinition(target, context)) {
        PyCallExpression call = PyUtil.as(target.findAssignedValue(), PyCallExpression.class);
        if (call != null) {
          PyBuiltinCache instance = PyBuiltinCache.getInstance(call);
          PyClass list = instance.getClass("list");
          // Without the builtin list class the many-to-many wrapper cannot be built, so the
          // relationship gets no type at all, even a one-to-many one.
          if (list == null) {
            return null;
          }
          // The first positional argument names the related model, either as a direct reference to
          // the class or as a string.
          PyExpression modelReference = call.getArgument(0, PyExpression.class);
          // A secondary keyword, the association table, is what marks the relationship as
          // many-to-many.
          boolean isManyToMany = call.getKeywordArgument("secondary") != null;
          StreamEx<PyType> modelReferenceTypes;
          if (modelReference instanceof PyReferenceExpression) {
            modelReferenceTypes = PyTypeUtil.toStream(context.getType(modelReference));
          }
          else if (modelReference instanceof PyStringLiteralExpression) {
            // A string such as "Address" or "models.Address" is split on dots and resolved as a
            // qualified name in this file; every typed element it resolves to contributes its
            // type.
            String stringValue = ((PyStringLiteralExpression)modelReference).getStringValue();
            QualifiedName referencedName = QualifiedName.fromDottedString(stringValue);
            modelReferenceTypes =
              StreamEx.of(PyResolveUtil.resolveQualifiedNameInFile(referencedName, pyFile, context))
                .select(PyTypedElement.class)
                .map(context::getType);
          }
          else {
            return null;
          }
          // Only class types of declarative models are kept. They are turned from class objects
          // into instances, wrapped as list[...] for many-to-many, and then joined into a union.
          // Example: relationship("Address", secondary=assoc) gives list[Address], and without
          // secondary it gives Address. If no model matches, the result is null.
          return modelReferenceTypes
            .select(PyClassType.class)
            .filter(x -> isDeclarativeModelClass(x.getPyClass(), context))
            .map(PyInstantiableType::toInstance)
            .map(x ->
                   isManyToMany
                   ? new PyCollectionTypeImpl(list, false, Collections.singletonList(x))
                   : x)
            .select(PyType.class)
            .foldLeft(PyUnionType::union)
            .orElse(null);
        }
      }
      else {
        String name = target.getName();
        // The name test ignores case, so db_session and Session both qualify. This branch always
        // returns, even when getSessionType finds nothing, so such targets never reach the
        // declarative_base check.
        if (name != null && StringUtil.containsIgnoreCase(name, "session")) {
          return getSessionType(target, resolveContext);
        }
      }
      // Example: Base = declarative_base() types Base as an instance of DeclarativeMeta, which is
      // itself a class.
      if (calleeName != null && resolvesToQualifiedNameOwner(calleeName, pyFile, context, PyFunction.class, "sqlalchemy.ext.declarative.api.declarative_base")) {
        return getDeclarativeMetaInstanceType(target);
      }
    }
    else if (referenceTarget instanceof PyFunction) {
      // Functions are typed only when they are hybrid properties; any other function gets null
      // here.
      return getHybridPropertyType((PyFunction)referenceTarget, resolveContext);
    }
    return null;
  }

  /**
   * A target qualifies only if its scope owner is a class body, so a Column assigned inside a
   * method does not count. Its callee must also resolve to the Column class by qualified name.
   */
  private static boolean isColumnDefinition(@NotNull PyTargetExpression target, TypeEvalContext context) {
    if (!(ScopeUtil.getScopeOwner(target) instanceof PyClass)) {
      return false;
    }
    QualifiedName calleeName = target.getCalleeName();
    PyFile pyFile = PyUtil.as(target.getContainingFile(), PyFile.class);
    return calleeName != null && pyFile != null && resolvesToQualifiedNameOwner(calleeName, pyFile, context, PyClass.class, "sqlalchemy.sql.schema.Column");
  }

  /**
   * Accepts both relation and relationship. The expected owner type is the general
   * PyQualifiedNameOwner, so the callee may resolve to either a function or a class.
   */
  private static boolean isRelationshipDefinition(@NotNull PyTargetExpression target, @NotNull TypeEvalContext context) {
    if (!(ScopeUtil.getScopeOwner(target) instanceof PyClass)) {
      return false;
    }
    QualifiedName calleeName = target.getCalleeName();
    PyFile pyFile = PyUtil.as(target.getContainingFile(), PyFile.class);
    return calleeName != null && pyFile != null && resolvesToQualifiedNameOwner(calleeName, pyFile, context, PyQualifiedNameOwner.class,
                                                                                "sqlalchemy.orm.relation",
                                                                                "sqlalchemy.orm.relationship");
  }

  /**
   * Covers two cases. A reference that is the callee of a call and resolves to a model class gets
   * a constructor type. A qualified reference on a model class object that resolves to a column
   * gets InstrumentedAttribute.
   */
  @Nullable
  @Override
  public PyType getReferenceExpressionType(@NotNull PyReferenceExpression referenceExpression, @NotNull TypeEvalContext context) {
    PyResolveContext resolveContext = PyResolveContext.noImplicits().withTypeEvalContext(context);
    PyCallExpression call = PyUtil.as(referenceExpression.getParent(), PyCallExpression.class);
    if (call != null) {
      // Calling a model class: build a constructor signature from its column and relationship attributes
      PyClass modelClass = findDeclarativeModelClass(referenceExpression.getReference(resolveContext), context);
      if (modelClass != null) {
        List<PyTargetExpression> allClassAttributes = modelClass.getClassAttributesInherited(context);
        PyElementGenerator generator = PyElementGenerator.getInstance(referenceExpression.getProject());
        // One None literal is shared as the default of every parameter, so every keyword in the
        // generated signature is optional.
        PyExpression defaultValue = generator.createExpressionFromText(LanguageLevel.forElement(referenceExpression), "None");
        // Example: a model with id = Column(Integer) and name = Column(String) gets the signature
        // (id: int = None, name: str = None). Each parameter's type comes from context.getType,
        // which can route back into getReferenceType, and inherited attributes are included.
        List<PyCallableParameter> parameters = StreamEx
          .of(allClassAttributes)
          .filter(target -> isColumnDefinition(target, context) || isRelationshipDefinition(target, context))
          .map(attr -> PyCallableParameterImpl.nonPsi(attr.getName(), context.getType(attr), defaultValue))
          .toList();
        // isDefinition false makes the call return a model instance rather than the class object.
        return new PyCallableTypeImpl(parameters, new PyClassTypeImpl(modelClass, false));
      }
    }
    PyExpression qualifier = referenceExpression.getQualifier();
    if (qualifier != null) {
      PyClassType qualifierType = PyUtil.as(context.getType(qualifier), PyClassType.class);
      // isDefinition is true only when the qualifier is the class itself, as in User.id. Instance
      // access such as user.id is left to getReferenceType, which gives the column's value type.
      if (qualifierType != null && qualifierType.isDefinition() && isDeclarativeModelClass(qualifierType.getPyClass(), context)) {
        List<PsiElement> resolved = PyUtil.multiResolveTopPriority(referenceExpression, resolveContext);
        // Works only if at least one resolved target is a column. Each column target is then
        // mapped to InstrumentedAttribute, other resolved elements keep their usual type, and
        // everything is unioned.
        if (StreamEx.of(resolved).select(PyTargetExpression.class).anyMatch(e -> isColumnDefinition(e, context))) {
          return Ref.deref(StreamEx.of(resolved).select(PyTypedElement.class).map(elem -> {
            if (elem instanceof PyTargetExpression && isColumnDefinition((PyTargetExpression) elem, context)) {
              return getClassType(elem, "sqlalchemy.orm.attributes.InstrumentedAttribute", false);
            }
            return context.getType(elem);
          }).collect(PyTypeUtil.toUnion()));
        }
      }
    }
    return null;
  }

  @Nullable
  private static PyClass findDeclarativeModelClass(@NotNull PsiPolyVariantReference reference, @NotNull TypeEvalContext context) {
    // Takes the first top-priority resolve result that is a declarative model class; null when
    // none is.
    return StreamEx.of(PyUtil.multiResolveTopPriority(reference))
      .select(PyClass.class)
      .findFirst(cls -> isDeclarativeModelClass(cls, context))
      .orElse(null);
  }

  /**
   * A class counts as a model when its metaclass, looked up with inheritance, is exactly the
   * DeclarativeMeta class found from this class. It also counts when any of its ancestor classes
   * is decorated with as_declarative.
   */
  public static boolean isDeclarativeModelClass(@NotNull PyClass pyClass, @NotNull TypeEvalContext context) {
    PyClassLikeType metaClass = pyClass.getMetaClassType(true, context);
    if (metaClass instanceof PyClassType && ((PyClassType)metaClass).getPyClass() == getDeclarativeMetaClass(pyClass)) {
      return true;
    }
    List<PyClass> ancestors = pyClass.getAncestorClasses(context);
    return ContainerUtil.exists(ancestors, ancestor -> isDecoratedWithAsDeclarative(ancestor, context));
  }

  private static boolean isDecoratedWithAsDeclarative(@NotNull PyClass pyClass, @NotNull TypeEvalContext context) {
    PyDecoratorList decoratorList = pyClass.getDecoratorList();
    PsiFile file = pyClass.getContainingFile();
    if (decoratorList != null && file instanceof PyFile) {
      // Each decorator's qualified name is resolved in the decorated class's own file and must
      // lead to the function as_declarative.
      return StreamEx
        .of(decoratorList.getDecorators())
        .map(PyDecorator::getQualifiedName)
        .anyMatch(qn -> resolvesToQualifiedNameOwner(qn, (PyFile) file, context, PyFunction.class, "sqlalchemy.ext.declarative.api.as_declarative"));
    }
    return false;
  }

  @Nullable
  @Override
  public Ref<PyType> getReturnType(@NotNull PyCallable callable, @NotNull TypeEvalContext context) {
    PyFunction function = PyUtil.as(callable, PyFunction.class);
    if (function == null) {
      return null;
    }
    if ("sqlalchemy.ext.declarative.api.declarative_base".equals(function.getQualifiedName())) {
      PyClassType type = getDeclarativeMetaInstanceType(callable);
      if (type != null) {
        return Ref.create(type);
      }
    }
    return null;
  }

  /**
   * Returns true when actual resolves, within the anchor file, to an element of expectedClass
   * whose qualified name is one of the expected dotted names.
   */
  private static boolean resolvesToQualifiedNameOwner(@NotNull QualifiedName actual,
                                                     @NotNull PyFile anchor,
                                                     @NotNull TypeEvalContext context,
                                                     @NotNull Class<? extends PyQualifiedNameOwner> expectedClass,
                                                     @NotNull String... expected) {
    List<QualifiedName> expectedQualified = ContainerUtil.map(expected, QualifiedName::fromDottedString);
    Set<String> expectedUnique = Sets.newHashSet(expected);
    // Cheap check on the last name component before resolving
    if (ContainerUtil.exists(expectedQualified, qualifiedName -> actual.endsWith(qualifiedName.getLastComponent()))) {
      return StreamEx
        .of(PyResolveUtil.resolveQualifiedNameInFile(actual, anchor, context))
        .select(expectedClass)
        .map(PyQualifiedNameOwner::getQualifiedName)
        .anyMatch(expectedUnique::contains);
    }
    return false;
  }

  @Nullable
  private static PyClassType getDeclarativeMetaInstanceType(@NotNull PsiElement anchor) {
    // isDefinition false gives an instance of the metaclass, so something assigned from
    // declarative_base is seen as a class produced by DeclarativeMeta.
    return getClassType(anchor, "sqlalchemy.ext.declarative.api.DeclarativeMeta", false);
  }

  @Nullable
  private static PyClass getDeclarativeMetaClass(@NotNull PsiElement anchor) {
    // The lookup is relative to anchor and returns null when no class with that qualified name can
    // be found from it.
    return PyPsiFacade.getInstance(anchor.getProject()).createClassByQName("sqlalchemy.ext.declarative.api.DeclarativeMeta", anchor);
  }

  @Nullable
  private static PyClassType getClassType(@NotNull PsiElement anchor, @NotNull String qualifiedName, boolean isDefinition) {
    PyPsiFacade facade = PyPsiFacade.getInstance(anchor.getProject());
    PyClass pyClass = facade.createClassByQName(qualifiedName, anchor);
    return pyClass != null ? facade.createClassType(pyClass, isDefinition) : null;
  }

  @Nullable
  private static PyType getHybridPropertyType(@NotNull PyFunction target, @NotNull PyResolveContext resolveContext) {
    PyDecoratorList decoratorList = target.getDecoratorList();
    if (decoratorList != null) {
      PyClass hybridPropertyClass = PyClassNameIndex.findClass("sqlalchemy.ext.hybrid.hybrid_property", target.getProject());
      // If hybrid_property is not in the class index, the function gets no type even when it is
      // decorated.
      if (hybridPropertyClass == null) {
        return null;
      }
      // Matches the decorator text by short name without resolving it, so this path is cheaper
      // than the one below.
      if (decoratorList.findDecorator("hybrid_property") != null) {
        return new PyClassTypeImpl(hybridPropertyClass, false);
      }
      // The last name component is filtered first, so only candidates like .setter or .expression
      // are resolved. The resolved callable's qualified name must then start with the
      // hybrid_property class name, for example sqlalchemy.ext.hybrid.hybrid_property.setter.
      boolean resolvesToHybridProperty =
        Arrays
          .stream(decoratorList.getDecorators())
          .filter(
            decorator -> {
              QualifiedName qualifiedName = decorator.getQualifiedName();
              return qualifiedName != null && ArrayUtil
                .contains(qualifiedName.getLastComponent(), "setter", "deleter", "getter", "expression", "comparator");
            })
          .flatMap(decorator -> decorator.multiResolveCalleeFunction(resolveContext).stream())
          .map(PyQualifiedNameOwner::getQualifiedName)
          .anyMatch(callableQName -> callableQName != null && callableQName.startsWith("sqlalchemy.ext.hybrid.hybrid_property"));
      if (resolvesToHybridProperty) {
        return new PyClassTypeImpl(hybridPropertyClass, false);
      }
    }
    return null;
  }

  /**
   * Follows the usual two steps, Session = sessionmaker(...) and then session = Session(). The
   * callee of the assigned call is resolved back to the target that holds the factory. That
   * target's value must be a call to sessionmaker that resolves to sessionmaker.__init__.
   */
  @Nullable
  private static PyType getSessionType(@NotNull PyTargetExpression target, @NotNull PyResolveContext resolveContext) {
    PyExpression value = target.findAssignedValue();
    if (value instanceof PyCallExpression) {
      PyExpression callee = ((PyCallExpression) value).getCallee();
      if (callee == null) return null;
      PsiReference reference = callee.getReference();
      if (reference == null) return null;
      PsiElement resolved = reference.resolve();
      if (resolved instanceof PyTargetExpression) {
        PyTargetExpression initialTarget = (PyTargetExpression)resolved;
        QualifiedName calleeName = initialTarget.getCalleeName();
        // The callee name is compared as a whole string, so only the bare name sessionmaker is
        // accepted here.
        if (calleeName != null && "sessionmaker".equals(calleeName.toString())) {
          PyExpression valueAssignedToInitialTarget = initialTarget.findAssignedValue();
          if (valueAssignedToInitialTarget instanceof PyCallExpression) {
            PyCallExpression sessionMakerCall = (PyCallExpression) valueAssignedToInitialTarget;
            boolean resolvesToSessionMakerInit = ContainerUtil
              .exists(sessionMakerCall.multiResolveCalleeFunction(resolveContext),
                      callable -> "sqlalchemy.orm.session.sessionmaker.__init__".equals(callable.getQualifiedName()));
            if (resolvesToSessionMakerInit) {
              // A class_ keyword that is a plain reference resolving to a class sets the session
              // type. In all other cases the type falls back to Session, provided the class index
              // holds it.
              PyExpression clazz = sessionMakerCall.getKeywordArgument("class_");
              PsiElement sessionClass = clazz instanceof PyReferenceExpression ? ((PyReferenceExpression) clazz).getReference().resolve() : null;
              if (sessionClass instanceof PyClass) {
                return new PyClassTypeImpl((PyClass)sessionClass, false);
              }
              PyClass defaultClass = PyClassNameIndex.findClass("sqlalchemy.orm.session.Session", value.getProject());
              if (defaultClass != null) {
                return new PyClassTypeImpl(defaultClass, false);
              }
            }
          }
        }
      }
    }
    return null;
  }

  @Nullable
  private static Ref<PyType> getEngineType(@NotNull PyCallExpression callExpr) {
    PyExpression argument = callExpr.getKeywordArgument("strategy");
    String strategy = argument instanceof PyStringLiteralExpression ? ((PyStringLiteralExpression) argument).getStringValue() : "plain";
    // Optional.map turns a null result from createTypeByQName into an empty Optional, so an
    // unresolvable class name also ends as null rather than as a Ref holding null.
    return Optional
      .ofNullable(ourEngineToClass.get(strategy))
      .map(className -> PyClassTypeImpl.createTypeByQName(callExpr, className, false))
      .map(Ref::<PyType>create)
      .orElse(null);
  }

  @Nullable
  @Override
  public Ref<PyType> getCallType(@NotNull PyFunction function, @Nullable PyCallSiteExpression callSite, @NotNull TypeEvalContext context) {
    PyDecoratorList decoratorList = function.getDecoratorList();
    if (decoratorList != null) {
      PyClass containingClass = function.getContainingClass();
      // A decorated function outside any class returns null at once, so the create_engine and
      // query rules are not reached for it.
      if (containingClass == null) {
        return null;
      }
      for (PyDecorator decorator : decoratorList.getDecorators()) {
        // The decorator's plain name is a cheap filter before resolving. The resolved qualified
        // name must be one of the two _generative functions, and then chained calls keep the
        // containing class's instance type.
        if ("_generative".equals(decorator.getName())) {
          PyResolveContext resolveContext = PyResolveContext.noImplicits().withTypeEvalContext(context);
          boolean resolvesToGenerative = decorator.multiResolveCalleeFunction(resolveContext).stream()
            .map(PyQualifiedNameOwner::getQualifiedName)
            .anyMatch(qName -> "sqlalchemy.sql.expression._generative".equals(qName) || "sqlalchemy.orm.query._generative".equals(qName));
          if (resolvesToGenerative) {
            return Ref.create(new PyClassTypeImpl(containingClass, false));
          }
        }
      }
    }
    // Only a call expression carries the keyword arguments that getEngineType reads the strategy
    // from.
    if (callSite instanceof PyCallExpression && "sqlalchemy.engine.create_engine".equals(function.getQualifiedName())) {
      return getEngineType((PyCallExpression) callSite);
    }
    if ("sqlalchemy.orm.session.Session.query".equals(function.getQualifiedName())) {
      return Ref.create(PyClassTypeImpl.createTypeByQName(function, "sqlalchemy.orm.query.Query", false));
    }
    return null;
  }

  @Nullable
  private static PyType getColumnType(PyExpression expression) {
    if (expression instanceof PyCallExpression) {
      expression = ((PyCallExpression)expression).getCallee();
    }
    if (!(expression instanceof PyReferenceExpression)) {
      return null;
    }
    PsiElement result = ((PyReferenceExpression)expression).getReference(PyResolveContext.noImplicits()).resolve();
    if (result instanceof PyFunction) {
      result = ((PyFunction)result).getContainingClass();
    }
    if (!(result instanceof PyClass)) {
      return null;
    }
    // The class declaring the python_type getter decides the column's Python type
    Property pythonType = ((PyClass)result).findProperty("python_type", true, null);
    // python_type is searched with inheritance, and the class that defines its getter is the one
    // passed on for the name lookup. A subclass without its own getter is therefore mapped by the
    // name of the ancestor that defines it.
    if (pythonType != null && pythonType.getGetter().isDefined()) {
      PyCallable value = pythonType.getGetter().value();
      if (!(value instanceof PyFunction)) {
        return null;
      }
      PyClass containingClass = ((PyFunction)value).getContainingClass();
      if (containingClass == null) {
        return null;
      }
      return getColumnType(containingClass);
    }
    return null;
  }

  @Nullable
  private static PyType getColumnType(PyClass columnClass) {
    PyBuiltinCache cache = PyBuiltinCache.getInstance(columnClass);
    String text = columnClass.getName();
    // The class comes from a defined getter's containing class and is expected to be named; an
    // anonymous class here would fail the assertion when assertions are enabled.
    assert text != null;
    if (text.equals("String")) {
      return cache.getStringType(LanguageLevel.forElement(columnClass));
    }
    if (text.equals("_Binary")) {
      return cache.getBytesType(LanguageLevel.forElement(columnClass));
    }
    String className = ourQNameToClass.get(text);
    if (className != null) {
      // The datetime class is found through the class index by qualified name; if it is absent,
      // the code still goes on to try the builtin table.
      PyClass aClass = PyClassNameIndex.findClass(className, columnClass.getProject());
      if (aClass != null) {
        return new PyClassTypeImpl(aClass, false);
      }
    }
    String builtinName = ourQNameToBuiltin.get(text);
    if (builtinName != null) {
      return cache.getObjectType(builtinName);
    }
    return null;
  }
}
