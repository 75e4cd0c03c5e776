// Stand-in for the IDE host's PsiFileImpl: a file whose AST is parsed, when first asked for and after its document
// changed, by the parser definition of its language.
package com.intellij.psi.impl.source;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.tree.CompositeElement;

public abstract class PsiFileImpl extends com.intellij.openapi.util.UserDataHolderBase implements PsiFile {
  private PsiFile myOriginalFile;

  /** A copy of a file (made for completion or a change) knows the file it was made from. */
  public void setOriginalFile(PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @Override
  public PsiFile getOriginalFile() {
    return myOriginalFile == null ? this : myOriginalFile;
  }

  /** No stubs here: every file is parsed. */
  public com.intellij.psi.stubs.StubElement getStub() {
    return null;
  }

  private final FileViewProvider myViewProvider;
  private final Language myLanguage;
  private CompositeElement myNode;
  private long myDocumentStamp;
  private final java.util.Map<ASTNode, Long> myTreeStamps = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());
  private com.intellij.psi.tree.IElementType myContentElementType;

  protected PsiFileImpl(FileViewProvider viewProvider, Language language) {
    myViewProvider = viewProvider;
    myLanguage = language;
  }

  /**
   * The root type of this file's tree when it is not its language's file type (a template's data-language tree).
   */
  public void setContentElementType(com.intellij.psi.tree.IElementType contentElementType) {
    myContentElementType = contentElementType;
  }

  @Override public FileViewProvider getViewProvider() { return myViewProvider; }

  @Override public Language getLanguage() { return myLanguage; }

  @Override public com.intellij.psi.PsiDirectory getParent() { return getContainingDirectory(); }

  @Override public PsiFile getContainingFile() { return this; }

  /** Parsed when first asked for, and again once the file's document has changed to another text (the commit). */
  @Override
  public ASTNode getNode() {
    com.intellij.openapi.vfs.VirtualFile file = myViewProvider.getVirtualFile();
    com.intellij.openapi.editor.Document document =
      file == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getCachedDocument(file);
    // In the IDE a tree takes its document's text only when PsiDocumentManager commits it; this
    // stub reparses in getNode whenever the cached document's text differs.
    if (myNode != null && document != null && document.getModificationStamp() != myDocumentStamp) {
      myDocumentStamp = document.getModificationStamp();
      if (!document.getText().contentEquals(myNode.getChars())) myNode = null;
      else myTreeStamps.put(myNode, myDocumentStamp);
    }
    if (myNode == null) {
      myDocumentStamp = document == null ? 0 : document.getModificationStamp();
      ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(myLanguage);
      com.intellij.lexer.Lexer lexer = definition.createLexer(getProject());
      if (myContentElementType instanceof com.intellij.psi.templateLanguages.TemplateDataElementType) {
        com.intellij.psi.templateLanguages.TemplateDataElementType type = (com.intellij.psi.templateLanguages.TemplateDataElementType)myContentElementType;
        ParserDefinition template = LanguageParserDefinitions.INSTANCE.forLanguage(type.getLanguage());
        if (template != null) lexer = type.createTemplateDataLexer(template.createLexer(getProject()), lexer);
      }
      PsiBuilderImpl builder = new PsiBuilderImpl(getProject(), definition, lexer, myViewProvider.getContents());
      myNode = (CompositeElement)definition.createParser(getProject()).parse(definition.getFileNodeType(), builder);
      myNode.setPsi(this);
      myTreeStamps.put(myNode, myDocumentStamp);
    }
    return myNode;
  }

  /** The document stamp a tree of this file (its root) last matched: the current tree's, or one it was parsed into before. */
  public Long getTreeStamp(ASTNode root) {
    getNode();
    return myTreeStamps.get(root);
  }

  /** The tree was changed in place (ASTNode.addChild, removeChild): the file's document takes its text. */
  public void subtreeChanged() {
    com.intellij.openapi.vfs.VirtualFile file = myViewProvider.getVirtualFile();
    com.intellij.openapi.editor.Document document =
      myNode == null || file == null ? null : com.intellij.openapi.fileEditor.FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return;
    document.setText(myNode.getChars());
    myDocumentStamp = document.getModificationStamp();
    myTreeStamps.put(myNode, myDocumentStamp);
  }

  @Override
  public com.intellij.openapi.project.Project getProject() {
    return getManager().getProject();
  }

  @Override
  public com.intellij.psi.PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }

  protected PsiFileImpl(com.intellij.psi.tree.IElementType elementType, com.intellij.psi.tree.IElementType contentElementType,
                        FileViewProvider provider) {
    this(provider, contentElementType.getLanguage());
    setContentElementType(contentElementType);
  }
}
