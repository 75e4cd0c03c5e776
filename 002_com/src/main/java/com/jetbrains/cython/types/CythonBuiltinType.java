/*
 * Models a built-in C or Cython numeric type from the list of words that spelled it, such as
 * unsigned long. The constructor folds the words into a sign, a length modifier and a base name,
 * and getName rebuilds a normalized spelling from those three parts. The type has no members and
 * no completion variants.
 */
package com.jetbrains.cython.types;

import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;
import com.jetbrains.cython.CythonNames;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.impl.ResolveResultList;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonBuiltinType implements CythonType {

  public enum Longness {
    DEFAULT, SHORT, LONG
  }

  public enum Sign {
    DEFAULT, UNSIGNED, SIGNED
  }

  private final String myBaseName;
  private final boolean myIsDefaultName;
  private final Sign mySign;
  private final Longness myLongness;

  public CythonBuiltinType(List<String> typeFields) {
    String baseName = "int";
    boolean isDefaultName = true;
    Sign sign = Sign.DEFAULT;
    Longness longness = Longness.DEFAULT;
    // Later words overwrite earlier ones of the same kind, so signed then unsigned gives UNSIGNED;
    // words that are neither modifier keywords nor in either base-type set are ignored.
    for (String typeName : typeFields) {
      if ("unsigned".equals(typeName)) {
        sign = Sign.UNSIGNED;
      }
      else if ("signed".equals(typeName)) {
        sign = Sign.SIGNED;
      }
      else if ("short".equals(typeName)) {
        longness = Longness.SHORT;
      }
      else if ("long".equals(typeName)) {
        longness = Longness.LONG;
      }
      else if (CythonNames.BASE_C_TYPES.contains(typeName) || CythonNames.BASE_CYTHON_TYPES.contains(typeName)) {
        isDefaultName = false;
        baseName = typeName;
      }
    }
    myBaseName = baseName;
    myIsDefaultName = isDefaultName;
    mySign = sign;
    myLongness = longness;
  }

  @Override
  public List<? extends RatedResolveResult> resolveMember(@NotNull String name,
                                                          @Nullable PyExpression location,
                                                          @NotNull AccessDirection direction,
                                                          @NotNull PyResolveContext resolveContext) {
    return new ResolveResultList();
  }

  @Override
  public Object[] getCompletionVariants(String completionPrefix, PsiElement location, ProcessingContext context) {
    return new Object[0];
  }

  @Override
  public String getName() {
    String signedness;
    switch (mySign) {
      case UNSIGNED:
        signedness = "unsigned ";
        break;
      case SIGNED:
        signedness = "signed ";
        break;
      default:
        signedness = "";
    }

    String size;
    switch (myLongness) {
      case SHORT:
        size = "short ";
        break;
      case LONG:
        size = "long ";
        break;
      default:
        size = "";
    }

    // The implicit int is omitted and the trailing space trimmed: fields unsigned, long give
    // "unsigned " + "long " + nothing, hence unsigned long, and short alone gives "short ",
    // trimmed to short.
    return (signedness + size + (myIsDefaultName ? "" : myBaseName)).trim();
  }

  @Override
  public boolean isBuiltin() {
    return true;
  }

  @Override
  public void assertValid(String message) {
  }

  /**
   * Returns int when no base type word was seen, even though getName leaves it out.
   */
  public String getBaseName() {
    return myBaseName;
  }

  public Longness getLongness() {
    return myLongness;
  }

  public Sign getSign() {
    return mySign;
  }
}
