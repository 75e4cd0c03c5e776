package com.jetbrains.appengine.ref;

import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import org.jetbrains.yaml.psi.YAMLKeyValue;

/**
 * Registers the App Engine reference providers: app.yaml script values, and the webapp2 handler strings and handler
 * methods in Python strings (each provider picks its own elements among these).
 */
public class AppEngineReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(PsiReferenceRegistrar registrar) {
    // Registered for every YAML key-value; the provider picks out the script values itself.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(YAMLKeyValue.class), new AppHandlerScriptReferenceProvider());
    // Both Python providers see every string literal, so each must give no references for strings
    // it does not handle.
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyStringLiteralExpression.class),
                                        new AppEngineLazyHandlerReferenceProvider());
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(PyStringLiteralExpression.class),
                                        new AppEngineHandlerMethodReferenceProvider());
  }
}
