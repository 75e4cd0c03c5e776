/*
 * Types calls on Django QuerySets: a fixed table maps each method name to whether it takes field
 * names as plain keywords and to a return kind, and each return kind turns the model's class type
 * into the call's result type. findQuerySetMethod is the lookup into that table. The QuerySet type
 * that QUERY_SET builds also stores the model class as user data, so getModelTypeByReturnType can
 * recover the model either from the element type or from that stored value.
 */
package com.jetbrains.django.codeInsight

import com.jetbrains.python.psi.PyClass
import com.jetbrains.python.psi.impl.PyBuiltinCache
import com.jetbrains.python.psi.types.PyClassType
import com.jetbrains.python.psi.types.PyClassTypeImpl
import com.jetbrains.python.psi.types.PyCollectionType
import com.jetbrains.python.psi.types.PyCollectionTypeImpl
import com.jetbrains.python.psi.types.PyType

/**
 * createTypeByQName may return null for this name, and then the safe call makes QUERY_SET return
 * null as well.
 */
private const val QUERY_SET_CLASS = "django.db.models.query.QuerySet"

/**
 * What a QuerySet method returns, given the model the QuerySet is of.
 */
enum class DjangoQuerySetReturns {
  QUERY_SET {
    override fun getReturnTypeByModelType(modelType: PyClassType): PyType? {
      val model = modelType.pyClass
      // Builds the QuerySet type with the model type as its only element type, anchored at the
      // model class, and tags it with that class under MODEL_CLASS_KEY, which gives
      // getModelTypeByReturnType a second way to find the model.
      return PyCollectionTypeImpl.createTypeByQName(model, QUERY_SET_CLASS, false, listOf<PyType>(modelType))
        ?.withUserData(DjangoTypeProvider.MODEL_CLASS_KEY, model)
    }
  },
  MODEL {
    // The given model type is passed through unchanged.
    override fun getReturnTypeByModelType(modelType: PyClassType): PyType = modelType
  },
  INT {
    // The builtin types come from the cache for the model class's context, and each getter here
    // may yield null.
    override fun getReturnTypeByModelType(modelType: PyClassType): PyType? = PyBuiltinCache.getInstance(modelType.pyClass).intType
  },
  BOOL {
    override fun getReturnTypeByModelType(modelType: PyClassType): PyType? = PyBuiltinCache.getInstance(modelType.pyClass).boolType
  },
  DICT {
    override fun getReturnTypeByModelType(modelType: PyClassType): PyType? = PyBuiltinCache.getInstance(modelType.pyClass).dictType
  };

  /**
   * Each constant supplies its own body; null means no result type could be produced.
   */
  abstract fun getReturnTypeByModelType(modelType: PyClassType): PyType?

  /**
   * The model of the QuerySet the method is called on: its element type, or the model the type carries.
   */
  fun getModelTypeByReturnType(querySetType: PyClassType): PyClass? {
    // The element type is checked first: for the QuerySet built by QUERY_SET it is the model type,
    // and its class is returned.
    if (querySetType is PyCollectionType) {
      val element = querySetType.elementTypes.firstOrNull()
      if (element is PyClassType) return element.pyClass
    }
    // Falls back to the user data that QUERY_SET attached; a type that is not a PyClassTypeImpl,
    // or has no such data, gives null.
    return (querySetType as? PyClassTypeImpl)?.getUserData(DjangoTypeProvider.MODEL_CLASS_KEY)
  }
}

/**
 * A QuerySet method: its name, whether it takes the model's field names as plain keyword arguments (as create does;
 * filter, exclude and get take field lookups), and what it returns.
 */
class DjangoQuerySetMethod(val name: String, val acceptsKeyword: Boolean, val returns: DjangoQuerySetReturns)

/**
 * associateBy keys the entries by name; only create and update have acceptsKeyword set. For
 * example findQuerySetMethod("count") returns the entry that gives INT, while
 * findQuerySetMethod("values") and findQuerySetMethod(null) return null.
 */
private val QUERY_SET_METHODS: Map<String, DjangoQuerySetMethod> = listOf(
  DjangoQuerySetMethod("filter", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("exclude", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("annotate", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("order_by", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("reverse", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("distinct", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("all", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("none", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("union", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("intersection", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("difference", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("select_related", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("prefetch_related", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("select_for_update", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("defer", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("only", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("using", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("extra", false, DjangoQuerySetReturns.QUERY_SET),
  DjangoQuerySetMethod("get", false, DjangoQuerySetReturns.MODEL),
  DjangoQuerySetMethod("create", true, DjangoQuerySetReturns.MODEL),
  DjangoQuerySetMethod("earliest", false, DjangoQuerySetReturns.MODEL),
  DjangoQuerySetMethod("latest", false, DjangoQuerySetReturns.MODEL),
  DjangoQuerySetMethod("first", false, DjangoQuerySetReturns.MODEL),
  DjangoQuerySetMethod("last", false, DjangoQuerySetReturns.MODEL),
  DjangoQuerySetMethod("count", false, DjangoQuerySetReturns.INT),
  DjangoQuerySetMethod("update", true, DjangoQuerySetReturns.INT),
  DjangoQuerySetMethod("exists", false, DjangoQuerySetReturns.BOOL),
  DjangoQuerySetMethod("aggregate", false, DjangoQuerySetReturns.DICT),
  DjangoQuerySetMethod("in_bulk", false, DjangoQuerySetReturns.DICT)
).associateBy { it.name }

/**
 * The QuerySet method of that name, null for a name the table does not know.
 */
fun findQuerySetMethod(name: String?): DjangoQuerySetMethod? = name?.let { QUERY_SET_METHODS[it] }
