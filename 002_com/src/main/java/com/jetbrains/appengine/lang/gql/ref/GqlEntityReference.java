/*
 * Resolves a GQL entity class name to the model class of that name, found through the module's
 * ModelManager, and offers the name of every known model for completion.
 */
package com.jetbrains.appengine.lang.gql.ref;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.jetbrains.appengine.lang.gql.psi.GqlEntityClassName;
import com.jetbrains.python.psi.PyClass;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GqlEntityReference extends GqlReferenceBase {

  public GqlEntityReference(GqlEntityClassName element) {
    super(element);
  }

  @Override
  public PsiElement resolve() {
    String name = myElement.getText();
    // A null or empty text skips the model lookup and resolves to nothing.
    if (!StringUtil.isEmpty(name)) {
      return getManager().findModel(name);
    }
    return null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    // Collecting into a set means a name shared by two model classes is offered once.
    final Set<String> result = new HashSet<String>();
    for (PyClass model : getManager().getModels()) {
      result.add(model.getName());
    }
    return result.toArray();
  }
}
