/*
 * Collects the lookup names a Django query call accepts for a model, mapping each name to its type
 * and a weak reference to the element that defines it. A name can be a field, an "_id" column, a
 * reverse relation or a joined path such as "author__name". The public entry point first walks the
 * call chain to find the model. It then builds a short-lived instance that holds the type context
 * and directions. That instance gathers reverse relations, fields and direct relations, and
 * recurses into related models within two fixed limits.
 */
package com.jetbrains.django.model.fieldsAsArguments.fieldReferencesObtainer;

import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.Trinity;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoTypeProvider;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.model.modelApi.DjangoModelClass;
import com.jetbrains.django.model.relationalKeys.DjangoKeyRelationInfo;
import com.jetbrains.django.model.relationalKeys.DjangoRelationType;
import com.jetbrains.django.model.relationalKeys.UnableToParseRelationException;
import com.jetbrains.django.model.stubs.manager.DjangoManagerIndex;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.PyClassTypeImpl;
import com.jetbrains.python.psi.types.PyType;
import com.jetbrains.python.psi.types.PyUnionType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.jetbrains.django.codeInsight.DjangoTypeProvider.MODEL_CLASS_KEY;
import static com.jetbrains.django.codeInsight.DjangoTypeProvider.RELATED_KEY;
import static com.jetbrains.django.model.DjangoModel.getAttributesFromReverseForeignRelations;
import static com.jetbrains.django.model.DjangoModel.getNameNoPostfix;
import static com.jetbrains.django.model.DjangoModel.getRelatedInfo;
import static com.jetbrains.python.psi.PyUtil.as;
import static com.jetbrains.python.psi.types.PyTypeUtil.findData;

public final class DjangoFieldReferencesObtainer {

    // MAX_LOOKUP_LEVEL is the maximum amount of joins allowed
    private final static int MAX_LOOKUP_LEVEL = 2;
    // MAX_LOOKUPS_TO_DIG is a limit for number of possible lookups
    private final static int MAX_LOOKUPS_TO_DIG = 500;
    /**
     * Type context used by every type query in one collection run; set once in the constructor.
     */
    @NotNull private final TypeEvalContext myContext;
    /**
     * Decides which relation kinds are listed, followed or given an "_id" column, whether leaf
     * fields are kept, and whether reverse names lose their postfix.
     */
    @NotNull private final FieldReferencesDirections myDirections;

    /**
     * Private: instances are created only by getFieldReferencesForMethod, one per call.
     */
    private DjangoFieldReferencesObtainer(@NotNull final TypeEvalContext context, @NotNull final FieldReferencesDirections directions) {
        myContext = context;
        myDirections = directions;
    }

    // TODO: Refactor into something human-readable
    @NotNull
    public static Map<String, Pair<PyType, WeakReference<PsiElement>>> getFieldReferencesForMethod(@NotNull final PyReferenceExpression methodReference,
                                                                                                   @NotNull final TypeEvalContext context,
                                                                                                   @NotNull final FieldReferencesDirections directions) {
        // Starting at the method, e.g. "filter" in Book.objects.all().filter, each pass tries
        // getModel. If that fails and the qualifier is a call, that call's callee ("all") becomes
        // the next reference. The loop stops at the first model found or at a qualifier that is
        // not a call.
        PyReferenceExpression calledFQNReference = methodReference;
        PyClass model = null;
        while (calledFQNReference != null) {
            model = getModel(calledFQNReference, context);
            if (model != null) {
                break;
            }
            PyCallExpression child = as(calledFQNReference.getQualifier(), PyCallExpression.class);
            if (child == null) {
                break;
            }
            calledFQNReference = as(child.getCallee(), PyReferenceExpression.class);
        }
        // When no model is found anywhere on the chain, the result is an empty, immutable map.
        if (model == null) {
            return Collections.emptyMap();
        }
        final DjangoFieldReferencesObtainer obtainer = new DjangoFieldReferencesObtainer(context, directions);
        // Level 0 with nothing banned yields the model's own lookups plus joined lookups at most
        // two joins deep.
        return obtainer.getFieldReferencesForModel(model, 0, null);
    }

    @NotNull
    private Map<String, Pair<PyType, WeakReference<PsiElement>>> getFieldReferencesForModel(@NotNull final PyClass model,
                                                                                            final int level,
                                                                                            @Nullable final String bannedRelationName) {
        // First, let's get all attributes names and direct relations for the model
        final Map<String, FieldReference<?>> fieldReferences = new HashMap<>();
        // Reverse relations go in first, so a field or direct relation with the same name replaces
        // them.
        fieldReferences.putAll(getReverseRelations(model, bannedRelationName));
        fieldReferences.putAll(getFieldsAndDirectRelations(model, bannedRelationName));
        // Then transform them into the map of strings
        final Map<String, Pair<PyType, WeakReference<PsiElement>>> result = prepareResult(fieldReferences);
        // With MAX_LOOKUP_LEVEL 2, levels 0 and 1 dig and level 2 does not, so the longest keys
        // look like "a__b__c".
        if (level < MAX_LOOKUP_LEVEL) {
            // Finally, we add here the relations deeper than 1 join, dig in another level
            final Map<String, Pair<PyType, WeakReference<PsiElement>>> subEntries = getSubEntries(level, fieldReferences);
            result.putAll(subEntries);
        }
        return result;
    }

    @NotNull
    private static Map<String, Pair<PyType, WeakReference<PsiElement>>> prepareResult(@NotNull final Map<String, FieldReference<?>> fieldReferences) {
        // The map is returned mutable because getFieldReferencesForModel adds sub-entries into it.
        final Map<String, Pair<PyType, WeakReference<PsiElement>>> result = new HashMap<>();
        for (final Map.Entry<String, FieldReference<?>> lookupEntry : fieldReferences.entrySet()) {
            if (lookupEntry.getValue().isAddToResult()) {
                result.put(lookupEntry.getKey(), Pair.create(lookupEntry.getValue().getType(), lookupEntry.getValue().getElement()));
            }
        }
        return result;
    }

    @NotNull
    private Map<String, Pair<PyType, WeakReference<PsiElement>>> getSubEntries(final int level, @NotNull final Map<String, FieldReference<?>> fieldReferences) {
        final Map<String, Pair<PyType, WeakReference<PsiElement>>> result = new HashMap<>();
        for (Map.Entry<String, FieldReference<?>> entry : fieldReferences.entrySet()) {
            // Only relation entries can be dug; plain fields and "_id" entries are plain
            // FieldReference objects and fail this cast.
            final FieldReferenceWithRelation lookup = as(entry.getValue(), FieldReferenceWithRelation.class);
            if (lookup != null && lookup.isFollow()) {
                final PyType classType = lookup.getType();
                final String name = entry.getKey();
                // The target model comes from MODEL_CLASS_KEY data on the type, falling back to
                // the class of a plain class type. Either way it must pass the Django model check
                // below.
                PyClass modelClass = findData(classType, DjangoTypeProvider.MODEL_CLASS_KEY);
                if (modelClass == null && classType instanceof PyClassType) {
                    modelClass = ((PyClassType) classType).getPyClass();
                }
                // The limit is checked before each relation is dug, so one relation's sub-entries
                // can push the result past MAX_LOOKUPS_TO_DIG. Only the relations after that are
                // skipped.
                if (modelClass != null && DjangoModelClass.isModelClass(modelClass, null) && result.size() < MAX_LOOKUPS_TO_DIG) {
                    final Map<String, Pair<PyType, WeakReference<PsiElement>>> subModels =
                        getFieldReferencesForModel(modelClass, level + 1, lookup.getBackRelationNameToBan());
                    for (final Map.Entry<String, Pair<PyType, WeakReference<PsiElement>>> subEntry : subModels.entrySet()) {
                        // Sub-keys are joined with Django's "__" separator, e.g. "author" and
                        // "name" give "author__name".
                        result.put(name + "__" + subEntry.getKey(), subEntry.getValue());
                    }
                }
            }
        }
        return result;
    }

    @NotNull
    private Map<String, FieldReference<?>> getFieldsAndDirectRelations(@NotNull final PyClass model, @Nullable final String bannedRelation) {
        final Map<String, FieldReference<?>> result = new HashMap<>();
        final Set<DjangoRelationType> allowedBranches = myDirections.getBranchesToAllow();
        final Set<DjangoRelationType> directRelationsToFollow = myDirections.getDirectRelationsToFollow();

        // Inherited attributes are walked, so fields declared on parent classes appear as well.
        for (PyTargetExpression expression : model.getClassAttributesInherited(myContext)) {
            final String name = expression.getName();
            PyType type = DjangoTypeProvider.getReferenceTypeStatic(expression, myContext, null);
            // An attribute without a Django-provided type is kept only if its own class descends
            // from a Django field. It then gets the builtin "object" type so it still shows up as
            // a lookup.
            if (type == null) {
                final PyClassType attributeType = as(myContext.getType(expression), PyClassType.class);
                //noinspection ConstantConditions
                if (attributeType != null && DjangoModel.isDjangoFieldDescendant(attributeType.getPyClass(), myContext)) {
                    type = PyClassTypeImpl.createTypeByQName(model, "object", false);
                    assert type != null : "No object type";
                }
                else {
                    continue;
                }
            }
            // info is non-null only for attributes recognised as relation keys; only those can
            // become branches.
            DjangoKeyRelationInfo info = DjangoKeyRelationInfo.create(expression, myContext);
            if (type instanceof PyUnionType) {
                // A nullable relation is typed as a union with None; dropping None lets the class
                // type check below succeed.
                type = ((PyUnionType) type).excludeNull(myContext);
            }
            final boolean branch = info != null;
            // A relation whose type is still not a class type falls through to the leaf branch.
            if (branch && type instanceof PyClassType) {
                final DjangoRelationType relationType = info.getRelationType();
                // Ignore branch without a name or a banned one
                if(name == null || name.equals(bannedRelation)) {
                    continue;
                }
                final boolean followRelation = directRelationsToFollow.contains(relationType);
                final boolean branchAllowed = allowedBranches.contains(relationType);
                final boolean banned = name.equals(bannedRelation);
                // The entry is stored even when the branch is not allowed, with its add flag off,
                // so getSubEntries can still follow it if the directions ask.
                // info.getRelatedName() is the name banned on the far side.
                result.put(name,
                             new FieldReferenceWithRelation(type, expression,
                                                            branchAllowed && !banned,
                                                            relationType,
                                                            followRelation && !banned,
                                                            info.getRelatedName()));
                // If it's not a many-to-many relation, we can get foreign key directly, without joining
                if (branchAllowed && relationType != DjangoRelationType.MANY_TO_MANY) {
                    final PyType intType = PyBuiltinCache.getInstance(model).getIntType();
                    // For example, an allowed foreign key "author" also yields "author_id" typed
                    // as int. Without a builtin int type, this extra entry is skipped.
                    if (intType != null) {
                        result.put(name + "_id", new FieldReference<>(intType, expression, true));
                    }
                }
            }
            else if (myDirections.isAllowLeaves() && type != null) {
                result.put(name, new FieldReference<>(type, expression, true));
            }
        }
        return result;
    }

    @NotNull
    private Map<String, FieldReference<?>> getReverseRelations(@NotNull final PyClass model, @Nullable final String bannedRelation) {
        final Set<DjangoRelationType> allowedReverseRelations = myDirections.getReverseRelationsToFollow();
        final Map<String, FieldReference<?>> result = new HashMap<>();
        // Returning early avoids resolving any reverse members when no reverse relation kind is
        // wanted.
        if (allowedReverseRelations.isEmpty()) {
            return Collections.emptyMap();
        }
        // noImplicits keeps resolution to explicit targets, evaluated with the shared type
        // context.
        final PyResolveContext resolveContext = PyResolveContext.noImplicits().withTypeEvalContext(myContext);
        final Collection<PyCustomMember> relations = getAttributesFromReverseForeignRelations(model, null);
        for (PyCustomMember relation : relations) {
            // Reverse members that do not resolve to a typed element are skipped.
            final PyTypedElement resolve = as(relation.resolve(model, resolveContext), PyTypedElement.class);
            if (resolve == null) {
                continue;
            }
            final PyType type = myContext.getType(resolve);
            // second is the related name, later banned when digging into the related model. third
            // decides whether the name may lose its postfix.
            final Trinity<DjangoRelationType, String, Boolean> relatedInfo = getRelatedInfo(relation, model, resolveContext);
            if (relatedInfo == null || type == null) {
                continue;
            }
            // The relation kind is read from the member's type by getRelationType. An unknown kind
            // gives null and the member is skipped.
            final DjangoRelationType relationType = getRelationType(type, myContext);
            if (relationType != null && allowedReverseRelations.contains(relationType)) {
                final String relationName;
                // The postfix is removed only when third is false and the directions ask for it;
                // otherwise the member's own name is used.
                if (!relatedInfo.third && myDirections.isRemoveSetsFromReverse()) {
                    relationName = getNameNoPostfix(relation.getName());
                } else {
                    relationName = relation.getName();
                }
                // A banned name still goes into the map, but with both add and follow off, so it
                // neither appears in the result nor is dug into.
                final boolean banned = relationName.equals(bannedRelation);
                result.put(relationName, new FieldReferenceWithRelation(type, resolve, !banned, relationType,
                                                                        !banned, relatedInfo.second));
            }
        }
        return result;
    }

    @Nullable
    private static DjangoRelationType getRelationType(@NotNull final PyType type, @Nullable final TypeEvalContext context) {
        // Two sources are tried in order: related info carried by the type, then the relation's
        // init call stored under RELATED_KEY.
        final Trinity<DjangoRelationType, String, Boolean> relatedInfo = getRelatedInfo(type);
        if (relatedInfo != null) {
            return relatedInfo.first;
        }
        final PyCallExpression callExpression = findData(type, RELATED_KEY);
        //noinspection ConstantConditions
        if (callExpression == null) {
            return null;
        }
        // A call that cannot be parsed is treated as an unknown kind, not as an error.
        try {
            return DjangoRelationType.getTypeByInitCall(callExpression, context);
        }
        catch (UnableToParseRelationException ignored) {
            return null;
        }
    }

    @Nullable
    public static PyClass getModel(@NotNull PyReferenceExpression classMemberExpression, @NotNull TypeEvalContext context) {
        // Three strategies are tried in order and the first non-null wins. The first is model data
        // on a qualifier's type, the second a model that declares this manager, the third a
        // reference that resolves to a model class.
        final PyClass possibleModelByKey = getModelByKey(classMemberExpression, context);
        if (possibleModelByKey != null) {
            return possibleModelByKey;
        }
        final PyClass possibleModelByManagerIndex = getModelByManagerIndex(classMemberExpression, context);
        if (possibleModelByManagerIndex != null) {
            return possibleModelByManagerIndex;
        }
        return getModelDirectlyFromClass(classMemberExpression, context);
    }

    @Nullable
    @SuppressWarnings("ConstantConditions") //possibleManager is checked to be not null to get there
    private static PyClass getModelByManagerIndex(@NotNull PyReferenceExpression classMemberExpression, @NotNull TypeEvalContext context) {
        // The class enclosing the expression is treated as a possible manager, as for a call
        // written inside a manager method.
        final PyClass possibleManager = PsiTreeUtil.getParentOfType(classMemberExpression, PyClass.class);
        if (possibleManager == null) {
            return null;
        }
        final PyClassType managerClassType = as(context.getType(possibleManager), PyClassType.class);
        if (managerClassType == null) {
            return null;
        }
        final PyClass manager = managerClassType.getPyClass();
        final String name = manager.getName();
        if (name == null) {
            return null;
        }
        // The index is searched by class name alone, so each usage's type is compared with this
        // exact manager class before it is accepted.
        final Collection<PyTargetExpression> expressions = DjangoManagerIndex.findManagerUsages(classMemberExpression.getProject(), name);
        for (final PyTargetExpression expression : expressions) {
            final PyClassType classType = as(context.getType(expression), PyClassType.class);
            if (classType == null || !classType.getPyClass().equals(manager)) {
                continue;
            }
            // The first model class that declares an attribute of this manager type is returned.
            final PyClass possibleModel = expression.getContainingClass();
            if (possibleModel != null && DjangoModelClass.isModelClass(possibleModel, null)) {
                return possibleModel;
            }
        }
        return null;
    }

    @Nullable
    private static PyClass getModelByKey(@NotNull PyReferenceExpression classMemberExpression, @NotNull TypeEvalContext context) {
        // Direct calls on the model
        for (PyExpression qualifier = classMemberExpression.getQualifier();
             qualifier != null;
             qualifier = PsiTreeUtil.getChildOfType(qualifier, PyReferenceExpression.class)) {
            // The loop starts at the qualifier and then steps into its first child reference
            // expression. For "Book.objects.filter" it checks "Book.objects", then "Book"; for a
            // call qualifier, that child is the call's callee.
            final PyType type = context.getType(qualifier);
            if (type != null) {
                final PyClass possibleModel = findData(type, MODEL_CLASS_KEY);
                if (possibleModel != null && DjangoModelClass.isModelClass(possibleModel, null)) {
                    return possibleModel;
                }
            }
        }
        return null;
    }

    @Nullable
    private static PyClass getModelDirectlyFromClass(@NotNull PyReferenceExpression classMemberExpression, @NotNull TypeEvalContext context) {
        // Calls on classes
        PyClassType calleeClassType = null;
        // Climbs the qualifier chain, resolving each reference, until one is typed as a Django
        // model class. For "Book.objects.create" it resolves "create", then "objects", then
        // "Book".
        PyReferenceExpression callee = classMemberExpression;
        while (calleeClassType == null && callee != null) {
            final PyTypedElement typedElement = as(callee.getReference().resolve(), PyTypedElement.class);
            if (typedElement != null) {
                calleeClassType = as(context.getType(typedElement), PyClassType.class);
                // A class type that is not a model is reset to null, so the walk moves on to the
                // qualifier.
                if (calleeClassType != null && !DjangoModelClass.isModelClass(calleeClassType.getPyClass(), null)) {
                    calleeClassType = null;
                }
            }
            if (calleeClassType == null) {
                callee = as(callee.getQualifier(), PyReferenceExpression.class);
            }
        }
        if (calleeClassType != null && DjangoModelClass.isModelClass(calleeClassType.getPyClass(), null)) {
            return calleeClassType.getPyClass();
        }
        return null;
    }
}
