/*
 * Python class type for Cython classes that adds the class's Cython attributes to member
 * resolution and completion. Both methods reach those attributes through getCythonClass, which
 * yields null for a class that is not a CythonClass; in that case only the inherited Python
 * behaviour applies.
 */
package com.jetbrains.cython.types;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonNamedElement;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyClassTypeImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonClassType extends PyClassTypeImpl implements CythonType {

  public CythonClassType(@NotNull CythonClass cls, boolean isDefinition) {
    super(cls, isDefinition);
  }
  
  @Override
  public List<? extends RatedResolveResult> resolveMember(@NotNull String name,
                                                          @Nullable PyExpression location,
                                                          @NotNull AccessDirection direction,
                                                          @NotNull PyResolveContext resolveContext, 
                                                          boolean inherited) {
    final ResolveResultList results = new ResolveResultList();
    // Python results are gathered first; matching Cython attributes are then added with rating 0
    // via poke.
    results.addAll(super.resolveMember(name, location, direction, resolveContext, inherited));
    final CythonClass cls = getCythonClass();
    if (cls != null) {
      // Every attribute whose name equals the requested one is added, so two attributes with the
      // same name both appear.
      for (CythonNamedElement attr : cls.getCythonAttributes()) {
        if (name.equals(attr.getName())) {
          results.poke(attr, 0);
        }
      }
    }
    return results;
  }

  @Override
  public Object[] getCompletionVariants(String prefix, PsiElement location, ProcessingContext context) {
    final List<Object> results = new ArrayList<Object>();
    final CythonClass cls = getCythonClass();
    if (cls != null) {
      for (CythonNamedElement attr : cls.getCythonAttributes()) {
        String name = attr.getName();
        // Unnamed attributes are skipped because a lookup item needs a string.
        if (name != null) {
          // Each item shows a field icon and this class type's name as its type text.
          results.add(LookupElementBuilder.createWithSmartPointer(name, attr).withIcon(PlatformIcons.FIELD_ICON).withTypeText(getName()));
        }
      }
    }
    // Cython entries come before the Python variants in the returned array.
    results.addAll(Arrays.asList(super.getCompletionVariants(prefix, location, context)));
    return results.toArray();
  }

  @Nullable
  private CythonClass getCythonClass() {
    return myClass instanceof CythonClass ? (CythonClass)myClass : null;
  }
}
