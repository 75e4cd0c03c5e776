/*
 * Supplies extra attributes for completion and resolution on any class that subclasses
 * pyramid.request.Request. getMembers returns a registry member typed as pyramid.registry.Registry
 * plus one member per DYNAMIC_ATTRS entry, built through createBuiltinAttribute. Any other class
 * gets an empty list.
 */
package com.jetbrains.pyramid.codeInsight;

import com.intellij.psi.PsiElement;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.impl.PyBuiltinCache;
import com.jetbrains.python.psi.types.PyClassMembersProviderBase;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class PyramidRequestClassMembersProvider extends PyClassMembersProviderBase {
  /**
   * Maps each attribute name to the type name used for it. Being a HashMap, it leaves the order in
   * which members are returned unspecified.
   */
  private static final Map<String, String> DYNAMIC_ATTRS = new HashMap<>();

  static {
    DYNAMIC_ATTRS.put("context", "context");
    DYNAMIC_ATTRS.put("root", "root");
    DYNAMIC_ATTRS.put("view_name", "str");
    DYNAMIC_ATTRS.put("subpath", "tuple");
    DYNAMIC_ATTRS.put("traversed", "tuple");
    DYNAMIC_ATTRS.put("virtual_root", "str");
    DYNAMIC_ATTRS.put("virtual_root_path", "tuple");
  }

  @NotNull
  @Override
  public Collection<PyCustomMember> getMembers(PyClassType clazz, PsiElement location, @NotNull TypeEvalContext context) {
    if (clazz.getPyClass().isSubclass("pyramid.request.Request", context)) {
      final List<PyCustomMember> result = new ArrayList<>();
      result.add(new PyCustomMember("registry", "pyramid.registry.Registry", false));
      for (Map.Entry<String, String> attr: DYNAMIC_ATTRS.entrySet()) {
        result.add(createBuiltinAttribute(attr.getKey(), attr.getValue(), clazz));
      }
      return result;
    }
    return Collections.emptyList();
  }

  /**
   * Looks up the type name in the builtin cache for the class's file and returns a member whose
   * type callback always yields that looked-up type. The member is also marked as resolving to the
   * class of the same name.
   */
  private static PyCustomMember createBuiltinAttribute(@NotNull final String name,
                                                       @NotNull final String typeName,
                                                       @NotNull final PyClassType clazz) {
    final PyClassType type = PyBuiltinCache.getInstance(clazz.getPyClass()).getObjectType(typeName);
    return new PyCustomMember(name, typeName, element -> type).resolvesToClass(
      typeName);
  }
}
