/*
 * Wraps a Python class that subclasses django.db.models.Model and produces the attributes Django
 * adds to it at runtime, so code insight can complete and resolve them. Class-level members
 * (objects, _meta, DoesNotExist, MultipleObjectsReturned) are fixed constants. Instance members
 * are built in collectMembers by scanning class attributes assigned from calls: an implicit id,
 * <field>_id keys, get_<field>_display, get_next_by/get_previous_by, and reverse-relation
 * accessors found through the foreign key stub index. The instance member set is cached on the
 * class and dropped on any PSI or project root change. Reverse accessor types carry a
 * RELATION_INFO triple that getRelatedInfo reads back.
 */
package com.jetbrains.django.model;

import com.google.common.collect.Lists;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.ProjectScope;
import com.intellij.psi.stubs.StubIndex;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.ParameterizedCachedValue;
import com.intellij.psi.util.ParameterizedCachedValueProvider;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.Function;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.DjangoFQNamesProvider;
import com.jetbrains.django.DjangoFunctionParams;
import com.jetbrains.django.codeInsight.DjangoTypeProvider;
import com.jetbrains.django.model.applications.DjangoApplicationModel;
import com.jetbrains.django.model.modelApi.DjangoModelApi;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.django.model.relationalKeys.DjangoKeyRelationInfo;
import com.jetbrains.django.model.relationalKeys.DjangoRelationType;
import com.jetbrains.django.model.stubs.DjangoForeignKeyIndex;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.PyNames;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.nameResolver.NameResolverTools;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralUtil;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.impl.PyCallExpressionHelper;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.search.PyClassInheritorsSearch;
import com.jetbrains.python.psi.types.PyCallableParameter;
import com.jetbrains.python.psi.types.PyCallableParameterImpl;
import com.jetbrains.python.psi.types.PyCallableType;
import com.jetbrains.python.psi.types.PyCallableTypeImpl;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyTypeUtil;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Represents a Django model, a class derived from django.db.models.Model on some level.
 */
public final class DjangoModel {
  /**
   * Suffix added to the lowercased referencing class name for reverse many-side accessors, e.g.
   * class Comment with a key to Post gives Post.comment_set; getNameNoPostfix strips it again.
   */
  public static final String SET_POSTFIX = "_set";
  /**
   * Suffix for the raw key attribute of a ForeignKey or OneToOneField, e.g. a field author gives
   * author_id.
   */
  public static final String ID_POSTFIX = "_id";
  private final PyClass myClass;
  private static final Key<ParameterizedCachedValue<Set<PyCustomMember>, TypeEvalContext>> DJANGO_DYNAMIC_MEMBERS = new Key<>("DJANGO_DYNAMIC_MEMBERS");
  /**
   * Triple stored in type user data for reverse accessors: relation type, the forward attribute
   * name on the referencing class, and whether related_name was given explicitly.
   */
  private static final Key<Trinity<DjangoRelationType, String, Boolean>> RELATION_INFO = new Key<>("RELATION_INFO");
  /**
   * Types objects as a Manager and tags it with the model class; the element passed in is cast to
   * PyClass, so it must be the model class.
   */
  private static final Function<PsiElement, PyType> OBJECTS_TYPE_PROVIDER = element -> {
    final PyClass modelClass = (PyClass) element;
    final PyClassTypeImpl type = PyClassTypeImpl.createTypeByQName(modelClass, "django.db.models.manager.Manager", false);
    // The type is null when the Manager class is not found by name; tagging is then skipped and
    // null is returned.
    if (type != null) {
      type.putUserData(DjangoTypeProvider.MODEL_CLASS_KEY, modelClass);
    }
    return type;
  };
  /**
   * The resolvesTo chain sends navigation to the add_to_class("objects") call inside
   * ensure_default_manager.
   */
  private static final PyCustomMember OBJECTS = new PyCustomMember("objects", "django.db.models.manager.Manager", OBJECTS_TYPE_PROVIDER).
    resolvesTo("django.db.models.manager").toFunction("ensure_default_manager").toCall("add_to_class", "objects");
  /**
   * Typed as the builtin int; getMembersFast adds it only when no field sets primary_key=True.
   */
  private static final PyCustomMember ID = new PyCustomMember("id", "django.db.models.fields.AutoField", element -> PyBuiltinCache.getInstance(element).getIntType()).
    resolvesTo("django.db.models.options").toClass("Options").toFunction("_prepare").toCall("add_to_class", "id");
  public static final PyCustomMember META = new PyCustomMember("_meta", "django.db.models.options.Options", true).
    resolvesTo("django.db.models.base").toClass("ModelBase").toFunction("__new__").toCall("add_to_class", "_meta");
  /**
   * The two exception members resolve to their add_to_class calls in ModelBase.__new__.
   */
  private static final PyCustomMember DOES_NO_EXIST = new PyCustomMember("DoesNotExist", "django.db.models.base.ModelBase", true).
    resolvesTo("django.db.models.base").toClass("ModelBase").toFunction("__new__").toCall("add_to_class", "DoesNotExist");
  private static final PyCustomMember MULTIPLE_OBJECTS_RETURNED = new PyCustomMember("MultipleObjectsReturned", "django.db.models.base.ModelBase", true).
    resolvesTo("django.db.models.base").toClass("ModelBase").toFunction("__new__").toCall("add_to_class", "MultipleObjectsReturned");

  /**
   * Instances come only from createFromClass or collectMembers.
   */
  private DjangoModel(PyClass clazz) {
    myClass = clazz;
  }

  /**
   * Null unless the class subclasses django.db.models.base.Model under the given context, so
   * callers must check.
   */
  @Nullable
  public static DjangoModel createFromClass(@NotNull PyClass clazz, final TypeEvalContext typeEvalContext) {
    if (isDjangoModelDescendant(clazz, typeEvalContext))
      return new DjangoModel(clazz);
    return null;
  }

  /**
   * A new list of the four class-level members on each call; ID is left out because it is per
   * instance and conditional.
   */
  public static Collection<PyCustomMember> getClassMembers() {
    List<PyCustomMember> result = new ArrayList<>();
    result.add(OBJECTS);
    result.add(MULTIPLE_OBJECTS_RETURNED);
    result.add(DOES_NO_EXIST);
    result.add(META);
    return result;
  }

  /**
   * Returns the cached full instance member set for this class, computing it with the given
   * context when no valid value is stored.
   */
  public Collection<PyCustomMember> getInstanceMembers(@Nullable TypeEvalContext context) {
    final Project project = myClass.getProject();
    return CachedValuesManager.getManager(project).getParameterizedCachedValue(
      myClass, DJANGO_DYNAMIC_MEMBERS,
      new ParameterizedCachedValueProvider<Set<PyCustomMember>, TypeEvalContext>() {
        @Override
        @NotNull
        public CachedValueProvider.Result<Set<PyCustomMember>> compute(TypeEvalContext param) {
          Set<PyCustomMember> result = collectMembers(myClass, param);
          // Depends on the global PSI modification count and project roots, because reverse
          // relations can come from any file in the project.
          return CachedValueProvider.Result.create(result,
                                                   PsiModificationTracker.MODIFICATION_COUNT,
                                                   ProjectRootManager.getInstance(myClass.getProject()));
        }
      },
      false,
      context
    );
  }

  @NotNull
  private static Set<PyCustomMember> collectMembers(@NotNull PyClass aClass, @NotNull TypeEvalContext context) {
    // A wrapper built without the descendant check, used only to reach the instance helpers.
    DjangoModel model = new DjangoModel(aClass);
    final Set<PyCustomMember> result = new HashSet<>();
    result.addAll(model.getMembersFast());
    result.addAll(model.getFieldDerivedAttributes());
    result.addAll(getAttributesFromReverseForeignRelations(aClass, context));
    result.addAll(getFooDisplayFunctions(aClass));
    result.addAll(getNextAndPreviousByFoo(aClass));
    return result;
  }

  /**
   * For each DateField or DateTimeField that is not nullable, adds get_next_by_<name> and
   * get_previous_by_<name> methods that navigate to the field; e.g. created =
   * models.DateTimeField() gives get_next_by_created.
   */
  private static Collection<? extends PyCustomMember> getNextAndPreviousByFoo(PyClass aClass) {
    final List<PyCustomMember> res = Lists.newArrayList();
    iterateClassAttributesAssignedCalls(aClass, new AssignedCallsProcessor() {
      public boolean process(PyTargetExpression attr, PyCallExpression value) {
        String name = value.getCallee() != null ? value.getCallee().getName() : null;
        // Matches only a suffix of the unqualified callee name; the callee is not resolved.
        if (name != null && (name.endsWith("DateTimeField") || name.endsWith("DateField"))) {
          final PyArgumentList argumentList = value.getArgumentList();
          if (argumentList != null) {
            final PyKeywordArgument pk = argumentList.getKeywordArgument("null");
            // The field qualifies when null is absent or its value text is False; null=True or any
            // other value adds no methods.
            if (pk == null || "False".equals(PyStringLiteralUtil.getText(pk.getValueExpression()))) {
              res.add((PyCustomMember)(new PyCustomMember("get_next_by_" + attr.getReferencedName()).toPsiElement(attr)).asFunction());
              res.add((PyCustomMember)(new PyCustomMember("get_previous_by_" + attr.getReferencedName()).toPsiElement(attr)).asFunction());
            }
          }
        }
        return true;
      }
    });
    return res;
  }

  /**
   * Every attribute whose call passes choices= gets get_<name>_display, e.g. status =
   * CharField(choices=...) gives get_status_display; the callee type is not checked.
   */
  private static Collection<? extends PyCustomMember> getFooDisplayFunctions(PyClass aClass) {
    final List<PyCustomMember> displayFoos = Lists.newArrayList();
    iterateClassAttributesAssignedCalls(aClass, new AssignedCallsProcessor() {
      public boolean process(PyTargetExpression attr, PyCallExpression value) {
        final PyArgumentList argumentList = value.getArgumentList();
        if (argumentList != null) {
          final PyKeywordArgument pk = argumentList.getKeywordArgument("choices");
          if (pk != null) {
            displayFoos.add((PyCustomMember)(new PyCustomMember("get_" + attr.getReferencedName() + "_display").toPsiElement(attr)).asFunction());
          }
        }
        return true;
      }
    });
    return displayFoos;
  }

  /**
   * @return members that should be reported when model deriviation is found by naming convention, like <class>.objects.
   */
  private Collection<PyCustomMember> getMembersFast() {
    Collection<PyCustomMember> result = new ArrayList<>();
    if (!hasPrimaryKey()) result.add(ID);
    result.addAll(getClassMembers());
    return result;
  }

  /**
   * Looks for any call with primary_key whose value text is exactly True, stopping at the first
   * hit by returning false.
   */
  private boolean hasPrimaryKey() {
    final Ref<Boolean> res = Ref.create(false);
    iterateClassAttributesAssignedCalls(myClass, new AssignedCallsProcessor() {
      public boolean process(PyTargetExpression attr, PyCallExpression value) {
        final PyArgumentList argumentList = value.getArgumentList();
        if (argumentList != null) {
          final PyKeywordArgument pk = argumentList.getKeywordArgument("primary_key");
          if (pk != null) {
            final PyExpression pkValue = pk.getValueExpression();
            if (pkValue != null && pkValue.getText().equals("True")) {
              res.set(true);
              return false;
            }
          }
        }
        return true;
      }
    });
    return res.get();
  }

  /**
   * Callback for iterateClassAttributesAssignedCalls; returning false ends the whole iteration.
   */
  private interface AssignedCallsProcessor {
    boolean process(PyTargetExpression attr, PyCallExpression value);
  }

  /**
   * Visits the attributes from getClassAttributes that have a callee name and whose assigned value
   * is a call; plain constants are skipped.
   */
  private static void iterateClassAttributesAssignedCalls(PyClass aClass, AssignedCallsProcessor processor) {
    List<PyTargetExpression> attrs = aClass.getClassAttributes();
    for (PyTargetExpression attr : attrs) {
      if (attr.getCalleeName() != null) {
        PyExpression value = attr.findAssignedValue();
        if (value instanceof PyCallExpression) {
          if (!processor.process(attr, (PyCallExpression)value)) return;
        }
      }
    }
  }

  /**
   * Matches the name exactly against the four class members; null when none matches.
   */
  @Nullable
  public PsiElement resolveClassMember(String name, @NotNull PyResolveContext resolveContext) {
    for (PyCustomMember member : getClassMembers()) {
      if (member.getName().equals(name)) return member.resolve(myClass, resolveContext);
    }
    return null;
  }

  /**
   * Tries the cheap members first, then the cached full set, which also holds them; the first name
   * match wins and null means no match.
   */
  @Nullable
  public PsiElement resolveInstanceMember(String name, @NotNull PyResolveContext resolveContext) {
    for (PyCustomMember member : getMembersFast()) {
      if (member.getName().equals(name)) return member.resolve(myClass, resolveContext);
    }
    for (PyCustomMember member : getInstanceMembers(resolveContext.getTypeEvalContext())) {
      if (member.getName().equals(name)) return member.resolve(myClass, resolveContext);
    }
    return null;
  }

  /**
   * Handles attributes derived from model fields which are not themselves fields:
   * <label>_id for ForeignKey and OneToOneField.
   *
   * @return all attributes that the model defines in this sense.
   */
  public Collection<PyCustomMember> getFieldDerivedAttributes() {
    // Each attribute passes two checks, a by-name callee test and then a test on the resolved
    // callee class; e.g. author = ForeignKey(User) gives author_id, typed int and resolving to the
    // author attribute.
    List<PyCustomMember> result = new ArrayList<>();
    for (PyTargetExpression e : myClass.getClassAttributes()) {
      PyCallExpression initCall = PyUtil.as(e.findAssignedValue(), PyCallExpression.class);
      if (initCall == null || !initCall.isCallee(
        DjangoFQNamesProvider.RELATION_ONE_TO_ONE_KEY,
        DjangoFQNamesProvider.RELATION_FOREIGN_KEY)
        ) {
        continue;
      }
      PyClass fieldClass = PyCallExpressionHelper.resolveCalleeClass(initCall);
      // An unresolved callee class gives no member.
      if (fieldClass == null) {
        continue;
      }
      if (!NameResolverTools
        .isName(fieldClass, DjangoFQNamesProvider.RELATION_ONE_TO_ONE_KEY, DjangoFQNamesProvider.RELATION_FOREIGN_KEY)) {
        continue;
      }
      String fieldName = e.getName() + ID_POSTFIX;
      PyClassType type = PyBuiltinCache.getInstance(myClass).getIntType();
      // When the int type is unavailable, the member is built with a null type name.
      String typeName = type != null ? type.getClassQName() : null;
      String qualifiedName = myClass.getQualifiedName();
      // Classes without a qualified name get no _id members.
      if (qualifiedName != null) {
        result.add(new PyCustomMember(fieldName, typeName, false).resolvesToClass(qualifiedName).toClassAttribute(e.getName()));
      }
    }
    return result;
  }

  /**
   * Returns members that appear in a foreign model that references given model, like <refToClass>.somemodel_set.
   *
   * @return all members derived from reverse foreign relations.
   */
  @NotNull
  public static Collection<PyCustomMember> getAttributesFromReverseForeignRelations(@NotNull PyClass refToClass, @Nullable TypeEvalContext context) {
    // Collects accessors for the class and then each ancestor, stopping at Model, so keys that
    // target an ancestor also yield accessors here.
    Set<PyCustomMember> res = ContainerUtil.newHashSet();
    findForeignKeyAttributes(refToClass, res, context);
    for (PyClass cls : refToClass.getAncestorClasses(context)) {
      if ("django.db.models.base.Model".equals(cls.getQualifiedName())) break;
      findForeignKeyAttributes(cls, res, context);
    }
    return res;
  }

  /**
   * Finds key attributes by the simple class name in the foreign key index over all project scope;
   * classes with the same name in other apps also match.
   */
  private static void findForeignKeyAttributes(PyClass toClass, Set<PyCustomMember> res, TypeEvalContext context) {
    final String className = toClass.getName();
    if (className == null) return;
    final Project project = toClass.getProject();
    // Each referencing class is handled once even when it holds several keys, since all of its
    // attributes are scanned in one pass.
    final Set<PyClass> visited = ContainerUtil.newHashSet();
    final Collection<PyTargetExpression> fields = StubIndex.getElements(DjangoForeignKeyIndex.KEY, className, project,
                                                                        ProjectScope.getAllScope(project), PyTargetExpression.class);
    for (PyTargetExpression field : fields) {
      final PyClass fromClass = PsiTreeUtil.getStubOrPsiParentOfType(field, PyClass.class);
      if (fromClass != null && !visited.contains(fromClass)) {
        visited.add(fromClass);
        final DjangoMeta meta = DjangoMeta.fromModelClass(fromClass);
        // For an abstract referencing model, each non-abstract inheritor gets members built from
        // the abstract class's attributes but named after the inheritor, which sets the default
        // accessor name and %(class)s.
        if (meta != null && meta.isAbstract()) {
          PyClassInheritorsSearch.search(fromClass, true).forEach(aClass -> {
            final DjangoMeta m = DjangoMeta.fromModelClass(aClass);
            if (m == null || !m.isAbstract()) {
              getForeignKeyAttributes(aClass, toClass, res, fromClass.getClassAttributes(), context);
            }
            return true;
          });
        }
        else {
          getForeignKeyAttributes(fromClass, toClass, res, context);
        }
      }
    }
    // If toClass was not among the referencing classes, its own attributes are still scanned so a
    // key from the model to itself is found.
    if (!visited.contains(toClass)) {
      getForeignKeyAttributes(toClass, toClass, res, context);
    }
  }

  public static void getForeignKeyAttributes(@NotNull PyClass refFromClass, @NotNull PyClass refToClass,
                                             @NotNull Collection<PyCustomMember> res, @Nullable TypeEvalContext context) {
    List<PyTargetExpression> attributes = refFromClass.getClassAttributes();
    getForeignKeyAttributes(refFromClass, refToClass, res, attributes, context);
  }

  /**
   * The attributes may belong to a different class than refFromClass, such as an abstract parent.
   */
  private static void getForeignKeyAttributes(PyClass refFromClass, PyClass refToClass,
                                              Collection<PyCustomMember> res, List<PyTargetExpression> attributes,
                                              @Nullable TypeEvalContext context) {
    for (PyTargetExpression targetExpression : attributes) {
      DjangoKeyRelationInfo info = DjangoKeyRelationInfo.create(targetExpression, context);
      String forwardName = targetExpression.getName();
      if (info == null || forwardName == null) {
        continue;
      }
      // works with same named models
      if (!info.getUnqualifiedDestClassName().equals(refToClass.getName())) {
        continue;
      }
      addForeignKeyAttribute(refFromClass, res, info.getInitCall(), forwardName, info.getRelationType());
    }
  }

  /**
   * Uses the label of the first application whose root folder contains the model's file, else the
   * containing directory name; null when no model API exists or the file is not a Python file.
   */
  @Nullable
  public static String getAppNameByModelClass(@NotNull PyClass modelClass) {
    DjangoModelApi api = DjangoModelApi.create(modelClass);
    if (api == null) return null;

    PyFile pyFile = ObjectUtils.tryCast(modelClass.getContainingFile(), PyFile.class);
    if (pyFile == null) return null;
    final Optional<DjangoApplicationModel> appWithModel = api.getApplications().stream()
      .filter(app -> PsiTreeUtil.isAncestor(app.getApplicationRootFolder(), pyFile, false))
      .findFirst();
    if (appWithModel.isPresent()) return appWithModel.get().getLabel();
    // Fallback: use the name of the containing directory

    final PsiDirectory parent = pyFile.getParent();
    return parent != null ? parent.getName() : null;
  }

  /**
   * Return application model name in module context
   * In our case is '<app name>.<ClassName>'
   */
  public static String getAppModelName(PsiFile modelsFile, String className) {
    // E.g. a file in directory blog with class Post gives blog.Post; just Post when the file has
    // no parent directory.
    PsiDirectory parentDir = modelsFile.getParent();
    return parentDir == null ? className : parentDir.getName() + "." + className;
  }

  /**
   * Builds one reverse accessor: related_name with %(class)s replaced by the lowercased class name
   * and %(app_label)s by its directory name, else the lowercased name plus _set for non
   * one-to-one; e.g. Comment gives comment_set, or comment for one-to-one.
   */
  private static void addForeignKeyAttribute(@NotNull PyClass refFromClass, @NotNull Collection<PyCustomMember> res,
                                             @NotNull PyCallExpression fieldInitCall, @NotNull String forwardName,
                                             @NotNull DjangoRelationType relationType) {
    String refFromClassName = refFromClass.getName();
    if (refFromClassName != null) {
      String relatedName = PyUtil.getKeywordArgumentString(fieldInitCall, "related_name");
      boolean relatedNameProvided = relatedName != null;
      if (relatedNameProvided) {
        relatedName = relatedName.replace("%(class)s", refFromClassName.toLowerCase());
        PsiDirectory app = refFromClass.getContainingFile().getParent();
        if (app != null) {
          relatedName = relatedName.replace("%(app_label)s", app.getName());
        }
      }
      String qualifiedName = refFromClass.getQualifiedName();
      final Trinity<DjangoRelationType, String, Boolean> relationInfo = Trinity.create(relationType, forwardName, relatedNameProvided);
      // Names that are not identifiers after substitution, such as related_name='+', add no
      // member.
      if (qualifiedName != null && (relatedName == null || PyNames.isIdentifierString(relatedName))) {
        // A one-to-one reverse accessor is a single object typed as the referencing class.
        if (relationType == DjangoRelationType.ONE_TO_ONE) {
          res.add(new PyCustomMember(relatedNameProvided ? relatedName : refFromClassName.toLowerCase(), qualifiedName,
                                     psiElement -> {
                                       final PyClassTypeImpl type = new PyClassTypeImpl(refFromClass, false);
                                       return type.withUserData(RELATION_INFO, relationInfo);
                                     }).resolvesToClass(qualifiedName));
        }
        else {
          res.add(createForeignRelatedDynamicMember(
            relatedNameProvided ? relatedName : refFromClassName.toLowerCase() + SET_POSTFIX, refFromClass, fieldInitCall, qualifiedName,
            relationInfo));
        }
      }
    }
  }

  private static PyCustomMember createForeignRelatedDynamicMember(@NotNull String name,
                                                                  @NotNull PyClass refFromClass,
                                                                  @NotNull PyCallExpression fieldInitCall,
                                                                  @NotNull String qualifiedName,
                                                                  @NotNull Trinity<DjangoRelationType, String, Boolean> relationInfo) {
    // The type is a Manager over the referencing model, tagged with the model class, the key's
    // init call and the relation triple.
    return new PyCustomMember(name, qualifiedName, param -> {
      PyClassTypeImpl classType =
        PyClassTypeImpl.createTypeByQName(refFromClass, "django.db.models.manager.Manager", false);
      if (classType == null) return null;
      PyClassTypeImpl managerClassType = classType
        .withUserData(DjangoTypeProvider.MODEL_CLASS_KEY, refFromClass)
        .withUserData(DjangoTypeProvider.RELATED_KEY, fieldInitCall)
        .withUserData(RELATION_INFO, relationInfo);
      DjangoModelApi api = DjangoModelApi.create(fieldInitCall);
      // Only when the Django package requirement of at least 1.7 matches is the callable form
      // added.
      if (api != null && api.isDjangoPackageMatches(DjangoCoreUtil.createRequirementAtLeast(1, 7), false)) {
        // the related manager can also be called with a named "manager" parameter, like:
        //    user.followers_set(manager="b")
        final PyType strType = PyBuiltinCache.getInstance(fieldInitCall).getStringType(LanguageLevel.forElement(fieldInitCall));
        PyCallableParameter managerParam = PyCallableParameterImpl.nonPsi("manager", strType);
        PyCallableType managerCallableType = new PyCallableTypeImpl(Collections.singletonList(managerParam),
                                                      PyUnionType.union(managerClassType, null));
        // the member is either the callable manager or the manager itself
        return PyUnionType.union(Arrays.asList(new PyType[]{managerCallableType, managerClassType, null}));
      }
      return managerClassType;
    }).resolvesToClass(qualifiedName);
  }


  /**
   * Resolves the member, gets the type of the resolved element and reads the triple from it; null
   * when no typed element or no type results.
   */
  @Nullable
  public static Trinity<DjangoRelationType, String, Boolean> getRelatedInfo(@NotNull PyCustomMember member,
                                                                            @NotNull PsiElement anchor,
                                                                            @NotNull PyResolveContext resolveContext) {
    PyTypedElement typedElement = PyUtil.as(member.resolve(anchor, resolveContext), PyTypedElement.class);
    if (typedElement == null) return null;
    PyType type = resolveContext.getTypeEvalContext().getType(typedElement);
    return type == null ? null : getRelatedInfo(type);
  }

  @Nullable
  public static Trinity<DjangoRelationType, String, Boolean> getRelatedInfo(@NotNull PyType classType) {
    return PyTypeUtil.findData(classType, RELATION_INFO);
  }

  @Nullable
  public static PyClassType createMultiRelationType(@Nullable PyClassType elementType, PyCallExpression fieldInitCall) {
    // If through= names a model whose objects comes from a manager class with
    // use_for_related_fields set to True, that manager's type is returned.
    PyExpression through = fieldInitCall.getArgument(DjangoFunctionParams.MANY_TO_MANY_THROUGH, PyExpression.class);
    if (through instanceof PyReferenceExpression) {
      final PsiElement throughModel = ((PyReferenceExpression)through).getReference().resolve();
      if (throughModel instanceof PyClass) {
        final PyTargetExpression objects = ((PyClass)throughModel).findClassAttribute("objects", false, null);
        if (objects != null) {
          final PyExpression assignedValue = objects.findAssignedValue();
          if (assignedValue instanceof PyCallExpression) {
            final PyClass manager = PyCallExpressionHelper.resolveCalleeClass((PyCallExpression) assignedValue);
            if (manager != null) {
              final PyTargetExpression attr = manager.findClassAttribute("use_for_related_fields", false, null);
              if (attr != null) {
                final PyExpression value = attr.findAssignedValue();
                // A text comparison, so only the literal True counts.
                if (value != null && value.getText().equals("True")) {
                  return new PyClassTypeImpl(manager, false).withUserData(DjangoTypeProvider.RELATED_KEY, fieldInitCall);
                }
              }
            }
          }
        }
      }
    }
    // Otherwise the generic Manager is used, tagged with the model class when elementType's class
    // is a model; null when elementType is null or Manager is not found.
    PyClassTypeImpl type = PyClassTypeImpl.createTypeByQName(fieldInitCall, getMultiRelationTypeName(), false);
    if (type != null && elementType != null) {
      PyClassTypeImpl result = type.withUserData(DjangoTypeProvider.RELATED_KEY, fieldInitCall);
      PyClass possibleModel = elementType.getPyClass();
      if (DjangoModelClass.isModelClass(possibleModel, null)) {
        result.putUserData(DjangoTypeProvider.MODEL_CLASS_KEY, possibleModel);
      }
      return result;
    }
    else {
      return null;
    }
  }

  public static String getMultiRelationTypeName() {
    return "django.db.models.manager.Manager";
  }

  public static boolean isDjangoModelDescendant(@Nullable PyClass clazz, final TypeEvalContext typeEvalContext) {
    return clazz != null && clazz.isSubclass("django.db.models.base.Model", typeEvalContext);
  }

  public static boolean isDjangoFieldDescendant(@Nullable PyClass clazz, final TypeEvalContext typeEvalContext) {
    return clazz != null && clazz.isSubclass("django.db.models.fields.Field", typeEvalContext);
  }


  /**
   * Maps each class attribute with a callee name to the last part of that name, e.g. title =
   * models.CharField() gives title to CharField; non-Django calls are included too.
   */
  public static Map<String, String> getFields(@NotNull final PyClass pyClass) {
    Map<String, String> result = new HashMap<>();
    List<PyTargetExpression> classAttributes = pyClass.getClassAttributes();
    for (final PyTargetExpression expression : classAttributes) {
      String fieldName = expression.getName();
      final QualifiedName calleeName = expression.getCalleeName();
      if (fieldName != null && calleeName != null) {
        String typeName = calleeName.getLastComponent();
        result.put(fieldName, typeName);
      }
    }
    return result;
  }

  /**
   * E.g. comment_set gives comment; names without the suffix come back unchanged.
   */
  public static String getNameNoPostfix(@NotNull final String relationName) {
    if (!relationName.endsWith(SET_POSTFIX)) return relationName;

    return relationName.substring(0, relationName.length() - SET_POSTFIX.length());
  }
}
