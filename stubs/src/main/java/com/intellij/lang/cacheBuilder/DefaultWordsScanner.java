// Stand-in for the IDE host's DefaultWordsScanner: lexes the text and gives the words of the identifier, comment and
// literal tokens (identifiers whole, comments and literals split into runs of letters, digits and '_').
package com.intellij.lang.cacheBuilder;

import com.intellij.lexer.Lexer;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.util.Processor;

public class DefaultWordsScanner implements WordsScanner {
  private final Lexer myLexer;
  private final TokenSet myIdentifiers;
  private final TokenSet myComments;
  private final TokenSet myLiterals;

  public DefaultWordsScanner(Lexer lexer, TokenSet identifierTokenSet, TokenSet commentTokenSet, TokenSet literalTokenSet) {
    myLexer = lexer;
    myIdentifiers = identifierTokenSet;
    myComments = commentTokenSet;
    myLiterals = literalTokenSet;
  }

  @Override
  public void processWords(CharSequence fileText, Processor<? super WordOccurrence> processor) {
    myLexer.start(fileText, 0, fileText.length(), 0);
    for (IElementType type; (type = myLexer.getTokenType()) != null; myLexer.advance()) {
      int start = myLexer.getTokenStart();
      int end = myLexer.getTokenEnd();
      if (myIdentifiers.contains(type)) {
        if (!processor.process(new WordOccurrence(fileText, start, end, WordOccurrence.Kind.CODE))) return;
      }
      else if (myComments.contains(type) || myLiterals.contains(type)) {
        WordOccurrence.Kind kind = myComments.contains(type) ? WordOccurrence.Kind.COMMENTS : WordOccurrence.Kind.LITERALS;
        for (int i = start; i < end; ) {
          if (!isWordChar(fileText.charAt(i))) {
            i++;
            continue;
          }
          int wordEnd = i;
          while (wordEnd < end && isWordChar(fileText.charAt(wordEnd))) wordEnd++;
          if (!processor.process(new WordOccurrence(fileText, i, wordEnd, kind))) return;
          i = wordEnd;
        }
      }
    }
  }

  private static boolean isWordChar(char c) {
    return Character.isLetterOrDigit(c) || c == '_';
  }
}
