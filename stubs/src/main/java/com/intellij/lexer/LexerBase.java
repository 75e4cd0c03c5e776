// Stand-in for the IDE host's LexerBase.
package com.intellij.lexer;

public abstract class LexerBase extends Lexer {
}
