/*
 * Resolves a property name inside a GQL query to the matching field of the model class the query
 * targets, and completes with that model's mapped fields. Both resolve and getVariants first find
 * the kind through getKind, then look up the model class through the module's ModelManager. A
 * missing kind or an unknown model yields null or an empty array.
 */
package com.jetbrains.appengine.lang.gql.ref;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlProperty;
import com.jetbrains.appengine.lang.gql.psi.GqlQuery;
import com.jetbrains.appengine.model.ModelManager;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GqlPropertyReference extends GqlReferenceBase {

  public GqlPropertyReference(GqlProperty element) {
    super(element);
  }

  @Override
  public PsiElement resolve() {
    String kind = getKind();
    String property = ((GqlProperty)myElement).getPropertyName();
    if (!StringUtil.isEmpty(kind) && !StringUtil.isEmpty(property)) {
      PyClass entityClass = getManager().findModel(kind);
      if (entityClass != null) {
        return ModelManager.findField(entityClass, property);
      }
    }
    return null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    String kind = getKind();
    if (!StringUtil.isEmpty(kind)) {
      PyClass entityClass = getManager().findModel(kind);
      if (entityClass != null) {
        Set<String> fields = ModelManager.getMappedFields(entityClass);
        return fields.toArray();
      }
    }
    return ArrayUtil.EMPTY_OBJECT_ARRAY;
  }

  @Nullable
  private String getKind() {
    // The kind written in the enclosing query comes first. A query with no kind of its own falls
    // back to the entity class that AppEngineUtil derives from the Python string literal hosting
    // the injected GQL.
    GqlQuery query = PsiTreeUtil.getParentOfType(myElement, GqlQuery.class);
    if (query != null) {
      final String kind = query.getKind();
      if (kind != null) return kind;
      final PsiLanguageInjectionHost host =
        InjectedLanguageManager.getInstance(myElement.getProject()).getInjectionHost(myElement);
      // Only a Python string literal host is handled; any other host, or an element with no
      // enclosing query, gives no kind.
      if (host instanceof PyStringLiteralExpression) {
        PyStringLiteralExpression str = (PyStringLiteralExpression)host;
        final PyClass entityClass = AppEngineUtil.getEntityClass(str);
        return entityClass != null ? entityClass.getName() : null;
      }
    }
    return null;
  }
}
