/*
 * Type of a Cython struct or union value, backed by its declaring element. Member resolution and
 * completion both walk the element's fields: resolveMember returns each field whose name matches,
 * and completion returns one lookup item per named field. The type's name is the element's name,
 * and assertValid throws once that element is no longer valid.
 */
package com.jetbrains.cython.types;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiInvalidElementAccessException;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonStructType implements CythonType {
  private final CythonStructOrUnion myElement;

  public CythonStructType(CythonStructOrUnion element) {
    myElement = element;
  }

  @NotNull
  @Override
  public List<? extends RatedResolveResult> resolveMember(@NotNull String name,
                                                          @Nullable PyExpression location,
                                                          @NotNull AccessDirection direction,
                                                          @NotNull PyResolveContext resolveContext) {
    final ResolveResultList results = new ResolveResultList();
    for (CythonVariable field : myElement.getFields()) {
      if (name.equals(field.getName())) {
        // Each match is added with rating 0; the list is empty when no field has the name.
        results.poke(field, 0);
      }
    }
    return results;
  }

  @Override
  public Object[] getCompletionVariants(String prefix, PsiElement location, ProcessingContext context) {
    final List<LookupElement> results = new ArrayList<LookupElement>();
    for (CythonVariable field : myElement.getFields()) {
      String name = field.getName();
      if (name != null) {
        // A smart pointer lets the lookup item follow the field after edits; the type text shows
        // the struct's own name.
        results.add(
          LookupElementBuilder.createWithSmartPointer(name, field).withIcon(PlatformIcons.FIELD_ICON).withTypeText(getName()));
      }
    }
    return results.toArray();
  }

  @Override
  public String getName() {
    return myElement.getName();
  }

  @Override
  public boolean isBuiltin() {
    return false;
  }

  @Override
  public void assertValid(String message) {
    if (!myElement.isValid()) {
      // Throws PsiInvalidElementAccessException for the stored element, so callers learn that the
      // struct's PSI is stale.
      throw new PsiInvalidElementAccessException(myElement);
    }
  }
}
