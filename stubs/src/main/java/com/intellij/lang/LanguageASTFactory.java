// Stand-in for the IDE host's LanguageASTFactory (lang.ast.factory): the node factories of the languages.
package com.intellij.lang;

public final class LanguageASTFactory extends LanguageExtension<ASTFactory> {
  public static final LanguageASTFactory INSTANCE = new LanguageASTFactory();

  private LanguageASTFactory() {
    super("com.intellij.lang.ast.factory");
  }
}
