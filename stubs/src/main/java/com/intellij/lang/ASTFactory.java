// Stand-in for the IDE host's ASTFactory: the base of a language's factory of tree nodes and their PSI.
package com.intellij.lang;

public class ASTFactory {
}
