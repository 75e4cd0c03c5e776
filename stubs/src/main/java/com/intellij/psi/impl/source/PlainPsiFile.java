// Stand-in for the IDE host's PSI file of a file of no language: a plain text file (its text as one leaf), or a binary
// one (no text) where the file type is binary or the file's first bytes hold a NUL byte.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;

import java.io.IOException;
import java.io.InputStream;

public final class PlainPsiFile extends PsiFileImpl {
  public static final Language TEXT = new Language("TEXT") {};
  private static final IElementType PLAIN_TEXT = new IElementType("PLAIN_TEXT", TEXT);
  private static final IFileElementType PLAIN_TEXT_FILE = new IFileElementType("PLAIN_TEXT_FILE", TEXT);
  private static final IFileElementType BINARY_FILE = new IFileElementType("BINARY_FILE", Language.ANY);
  private FileElement myNode;

  public PlainPsiFile(FileViewProvider viewProvider) {
    super(viewProvider, viewProvider.getBaseLanguage());
  }

  /** The language of a file of no language: plain text, or none (Language.ANY) for a binary file. */
  public static Language languageOf(VirtualFile file) {
    if (file.getFileType().isBinary()) return Language.ANY;
    try (InputStream in = file.getInputStream()) {
      for (byte b : in.readNBytes(1024)) {
        if (b == 0) return Language.ANY;
      }
    }
    catch (IOException e) {
      return Language.ANY;
    }
    return TEXT;
  }

  public boolean isBinary() {
    return getLanguage() != TEXT;
  }

  @Override
  public FileType getFileType() {
    return getVirtualFile().getFileType();
  }

  @Override
  public ASTNode getNode() {
    if (myNode == null) {
      CharSequence text = isBinary() ? "" : getViewProvider().getContents();
      myNode = new FileElement(isBinary() ? BINARY_FILE : PLAIN_TEXT_FILE, text);
      if (text.length() > 0) myNode.rawAddChild(new LeafPsiElement(PLAIN_TEXT, text));
      myNode.setPsi(this);
    }
    return myNode;
  }

  @Override
  public String toString() {
    return (isBinary() ? "PsiBinaryFile:" : "PsiPlainTextFile:") + getName();
  }
}
