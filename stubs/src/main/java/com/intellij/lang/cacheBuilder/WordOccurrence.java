// Stand-in for the IDE host's WordOccurrence: a word of a file's text and the kind of text it stands in.
package com.intellij.lang.cacheBuilder;

public class WordOccurrence {
  public enum Kind { CODE, COMMENTS, LITERALS, FOREIGN_LANGUAGE }

  private final CharSequence myText;
  private final int myStart;
  private final int myEnd;
  private final Kind myKind;

  public WordOccurrence(CharSequence text, int start, int end, Kind kind) {
    myText = text;
    myStart = start;
    myEnd = end;
    myKind = kind;
  }

  public CharSequence getBaseText() { return myText; }

  public int getStart() { return myStart; }

  public int getEnd() { return myEnd; }

  public Kind getKind() { return myKind; }
}
