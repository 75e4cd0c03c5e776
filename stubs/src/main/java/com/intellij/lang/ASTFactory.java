// Stand-in for the IDE host's ASTFactory: the base of factories that make a language's PSI from its nodes.
package com.intellij.lang;

public abstract class ASTFactory {
}
