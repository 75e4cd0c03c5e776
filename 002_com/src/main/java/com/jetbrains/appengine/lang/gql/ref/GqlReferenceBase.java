/*
 * Shared base for GQL references that gives subclasses the ModelManager of the module containing
 * the referenced element, so model lookups stay within that module.
 */
package com.jetbrains.appengine.lang.gql.ref;

import com.intellij.openapi.module.ModuleUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlElement;
import com.jetbrains.appengine.model.ModelManager;
import com.jetbrains.python.BaseReference;

abstract class GqlReferenceBase extends BaseReference {

  public GqlReferenceBase(GqlElement element) {
    super(element);
  }

  protected ModelManager getManager() {
    return ModelManager.getInstance(ModuleUtil.findModuleForPsiElement(myElement));
  }
}
