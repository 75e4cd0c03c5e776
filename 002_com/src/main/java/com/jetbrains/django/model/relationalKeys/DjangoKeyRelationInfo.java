package com.jetbrains.django.model.relationalKeys;

import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.QualifiedName;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyTypedElement;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.impl.PyPsiUtils;
import com.jetbrains.python.psi.types.PyClassType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoKeyRelationInfo {

  @NotNull
  private final String myUnqualifiedDestClassName;
  @NotNull
  private final DjangoRelationType myRelationType;
  @NotNull
  private final PyCallExpression myInitCall;


  @Nullable
  public static DjangoKeyRelationInfo create(@NotNull final PyTargetExpression targetExpression, @Nullable final TypeEvalContext context) {
    try {
      return new DjangoKeyRelationInfo(targetExpression, context);
    }
    catch (UnableToParseRelationException ignored) {
      return null;
    }
  }

  /**
   * Call to this constructor can be expensive because it needs to resolve init call to find what it is.
   * It could be either simple class like {@code ForeignKey} or descendant class like {@code ForeignKeyEx}.
   *
   * @param targetExpression target the relational field is assigned to
   * @param context          context
   */
  private DjangoKeyRelationInfo(@NotNull final PyTargetExpression targetExpression, @Nullable final TypeEvalContext context)
    throws UnableToParseRelationException {

    // A null context means index mode: no type evaluation or reference resolution may happen, so
    // only the text of the expressions is used.
    final boolean indexMode = context == null;
    PyCallExpression initCall = PyUtil.as(targetExpression.findAssignedValue(), PyCallExpression.class);
    if (initCall == null) {
      throw new UnableToParseRelationException("No init call");
    }

    final DjangoKeyCallInfo callInfo = new DjangoKeyCallInfo(initCall, context);
    myInitCall = initCall;

    myRelationType = callInfo.getRelationType();

    @Nullable
    PyExpression destClassExpression = callInfo.getDestClassExpression();

    // 'model' field can be any type, but we need to detect if it references model
    QualifiedName className = null;
    if (destClassExpression instanceof PyReferenceExpression) {
      if (indexMode) {
        // In index mode the reference text itself is taken as the class name, e.g. "models.Author"
        // gives "Author".
        className = PyPsiUtils.asQualifiedName(destClassExpression);
      }
      else {
        className = getClassFromExpression(destClassExpression);
      }
    }
    else if (destClassExpression instanceof PyStringLiteralExpression) {
      //noinspection ConstantConditions
      final String stringValue = ((PyStringLiteralExpression)destClassExpression).getStringValue();

      // May be "self"
      if (stringValue.equals("self")) {
        // "self" means the class the field is declared in; if that class or its qualified name is
        // missing, the string is handled like any other.
        PyClass containingClass = targetExpression.getContainingClass();
        if (containingClass != null) {
          String qualifiedName = containingClass.getQualifiedName();
          if (qualifiedName != null) {
            className = QualifiedName.fromDottedString(qualifiedName);
          }
        }
      }
      //String expression can reference app (myapp.MyModel) or have no app (MyModel)
      if ((className == null) && (!indexMode)) {
        // When several references resolve to a typed element, the last one wins.
        for (PsiReference possibleClassReference : destClassExpression.getReferences()) {

          final PyTypedElement possibleClass = PyUtil.as(possibleClassReference.resolve(), PyTypedElement.class);
          if (possibleClass != null) {
            className = getClassFromExpression(possibleClass);
          }
        }
      }

      if (className == null) {
        // Unresolved strings fall back to their dotted text, e.g. "myapp.Author" gives "Author" as
        // the last component.
        className = QualifiedName.fromDottedString(stringValue);
      }
    }

    if (className != null) {
      String lastComponent = className.getLastComponent();
      if (lastComponent != null) {
        myUnqualifiedDestClassName = lastComponent;
        return;
      }
    }

    // Last resorts: the expression's own name, then the empty string, so the field is never null.
    if (destClassExpression != null) {
      String name = destClassExpression.getName();
      if (name != null) {
        myUnqualifiedDestClassName = name;
        return;
      }
    }

    myUnqualifiedDestClassName = "";
  }

  /**
   * Returns {@code related_name} value for relations if one is specified in model class.
   * Otherwise returns formatted name of the model class containing the relation (lowercased name plus "_set") for one-to-many
   * and many-to-many relations and name of that class (lowercased name) for one-to-one relations.
   */
  @Nullable
  public String getRelatedName() {
    final String relatedName = PyUtil.getKeywordArgumentString(myInitCall, "related_name");
    if (relatedName != null) {
      return relatedName;
    }

    // return <model_name>_set or <model_name> field name on reference if related name not set
    final PyClass parent = PsiTreeUtil.getParentOfType(myInitCall, PyClass.class);
    if (parent == null) return null;
    final String className = parent.getName();
    if (className == null) return null;
    // Lowercased with the default locale, e.g. class "Book" gives "book_set" for ONE_TO_MANY and
    // MANY_TO_MANY and "book" for ONE_TO_ONE.
    final String classNameLowerCase = className.toLowerCase(Locale.getDefault());

    switch (myRelationType) {
      case MANY_TO_MANY:
      case ONE_TO_MANY:
        return String.format("%s%s", classNameLowerCase, "_set");
      case ONE_TO_ONE:
        return classNameLowerCase;
      default:
        return null;
    }
  }

  @NotNull
  public String getUnqualifiedDestClassName() {
    return myUnqualifiedDestClassName;
  }

  @NotNull
  public DjangoRelationType getRelationType() {
    return myRelationType;
  }

  @NotNull
  public PyCallExpression getInitCall() {
    return myInitCall;
  }

  @Nullable
  private static QualifiedName getClassFromExpression(@NotNull final PyTypedElement possibleClass) {
    // Uses a deep code insight context regardless of the caller's context, so this is only reached
    // outside index mode.
    final TypeEvalContext context = TypeEvalContext.deepCodeInsight(possibleClass.getProject());
    PyClassType destClass = PyUtil.as(context.getType(possibleClass), PyClassType.class);
    if (destClass != null) {
      final String qName = destClass.getClassQName();
      if (qName != null) {
        return QualifiedName.fromDottedString(qName);
      }
    }
    return null;
  }

}
