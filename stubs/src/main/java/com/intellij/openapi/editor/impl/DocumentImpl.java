// Stand-in for the IDE host's DocumentImpl: a text that can be made read-only; each change of the text counts.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;

public class DocumentImpl implements Document {
  private volatile String myText;
  private volatile boolean myReadOnly;
  private volatile long myModificationStamp;

  public DocumentImpl(CharSequence text) {
    myText = text.toString();
  }

  @Override public String getText() { return myText; }

  @Override
  public void setText(CharSequence text) {
    if (myReadOnly) throw new IllegalStateException("the document is read-only");
    myText = text.toString();
    myModificationStamp++;
  }

  @Override public long getModificationStamp() { return myModificationStamp; }

  @Override public boolean isWritable() { return !myReadOnly; }

  @Override public void setReadOnly(boolean isReadOnly) { myReadOnly = isReadOnly; }
}
