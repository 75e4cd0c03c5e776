// Stand-in for the IDE host's DocumentImpl: a text that can be made read-only; each change of the text counts, and
// where it was made is kept, so that a range of an earlier text can be followed to where it stands now.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

public class DocumentImpl implements Document {
  private volatile String myText;
  private volatile boolean myReadOnly;
  private volatile long myModificationStamp;
  private final java.util.List<long[]> myChanges = new java.util.concurrent.CopyOnWriteArrayList<>();   // {stamp after, offset, old length, new length}

  public DocumentImpl(CharSequence text) {
    myText = text.toString();
  }

  @Override public String getText() { return myText; }

  /** Kept as the change of the part between what the two texts share at their start and at their end. */
  @Override
  public void setText(CharSequence text) {
    String old = myText, now = text.toString();
    int start = 0, end = 0;
    while (start < Math.min(old.length(), now.length()) && old.charAt(start) == now.charAt(start)) start++;
    while (end < Math.min(old.length(), now.length()) - start && old.charAt(old.length() - 1 - end) == now.charAt(now.length() - 1 - end)) end++;
    replaceString(start, old.length() - end, now.substring(start, now.length() - end));
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    // A read-only document throws IllegalStateException here; the IDE throws its own
    // ReadOnlyModificationException.
    if (myReadOnly) throw new IllegalStateException("the document is read-only");
    myText = myText.substring(0, startOffset) + s + myText.substring(endOffset);
    myChanges.add(new long[]{++myModificationStamp, startOffset, endOffset - startOffset, s.length()});
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  /**
   * Where a range of the text as it stood at the stamp stands now: moved by the changes before it, grown or shrunk by
   * those inside it; null where a change since then crossed one of its ends.
   */
  public com.intellij.openapi.util.TextRange followRange(long stamp, com.intellij.openapi.util.TextRange range) {
    int start = range.getStartOffset(), end = range.getEndOffset();
    for (long[] change : myChanges) {
      if (change[0] <= stamp || change[1] >= end) continue;
      int delta = (int)(change[3] - change[2]);
      if (change[1] + change[2] <= start) start += delta;
      else if (change[1] < start) return null;
      else if (change[1] + change[2] > end) return null;
      end += delta;
    }
    return new com.intellij.openapi.util.TextRange(start, end);
  }

  @Override public long getModificationStamp() { return myModificationStamp; }

  @Override public boolean isWritable() { return !myReadOnly; }

  @Override public void setReadOnly(boolean isReadOnly) { myReadOnly = isReadOnly; }
}
