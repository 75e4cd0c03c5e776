/*
 * Resolves one loaded name inside a Jinja2 load tag to the tag or filter that a Django tag library
 * file registers under that name. It relies on DjangoLoadTagsReference to resolve the library
 * file, and only a PyFile result is scanned, through DjangoTagLibrary.processRegisteredTags with a
 * TagProcessor. A match is wrapped in LoadedTag, which records whether it came from processTag or
 * processFilter.
 */
package com.jetbrains.django.lang.template.ref;

import com.jetbrains.jinja2.tags.Jinja2TagLibrary;
import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;
import com.jetbrains.jinja2.template.psi.impl.Jinja2MemberNameImpl;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;
import com.jetbrains.django.model.DjangoTagLibrary;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoLoadedNameReference extends BaseReference {
  private final Jinja2MemberNameImpl myMember;
  private final DjangoLoadTagsReference myTagLibReference;

  public DjangoLoadedNameReference(@NotNull Jinja2LoadTag element, @NotNull Jinja2MemberNameImpl member, @NotNull DjangoLoadTagsReference tagLibReference) {
    super(element);
    myMember = member;
    myTagLibReference = tagLibReference;
  }

  @Override
  public TextRange getRangeInElement() {
    // The reference belongs to the load tag, so the member's offsets are shifted by the tag's text
    // offset to make the range relative to the tag.
    final int startOffset = getMemberNode().getStartOffset() - myElement.getTextOffset();
    final int endOffset = getMemberNode().getTextRange().getEndOffset() - myElement.getTextOffset();
    return new TextRange(startOffset, endOffset);
  }

  public ASTNode getMemberNode() {
    return myMember.getNode();
  }

  @Override
  public PsiElement resolve() {
    final LoadedTag tag = resolveLoadedTag();
    return tag != null ? tag.getDeclaration() : null;
  }

  @Nullable
  public LoadedTag resolveLoadedTag() {
    final PsiElement tagsFile = myTagLibReference.resolve();
    // Ref lets the anonymous processor hand the match back out; it stays null when the library
    // file does not resolve, is not a PyFile, or registers no such name.
    final Ref<LoadedTag> res = Ref.create(null);
    if (tagsFile instanceof PyFile) {
      DjangoTagLibrary.processRegisteredTags((PyFile)tagsFile, new Jinja2TagLibrary.TagProcessor() {
        @Override
        public void processTag(String name, PyElement declaration) {
          doProcess(name, declaration, true);
        }

        @Override
        public void processFilter(String name, PyElement declaration) {
          doProcess(name, declaration, false);
        }

        private void doProcess(String name, PyElement declaration, boolean isTag) {
          // Exact, case-sensitive text match against the member; a match is stored and
          // setDone(true) marks the processor as finished.
          if (name.equals(myMember.getText())) {
            res.set(new LoadedTag(name, declaration, isTag));
            setDone(true);
          }
        }
      });
    }
    return res.get();
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final PsiElement tagsFile = myTagLibReference.resolve();
    final List<Object> res = Lists.newArrayList();
    if (tagsFile instanceof PyFile) {
      DjangoTagLibrary.processRegisteredTags((PyFile)tagsFile, new Jinja2TagLibrary.TagProcessor() {
        @Override
        public void processTag(String name, PyElement declaration) {
          doProcess(name, declaration);
        }

        @Override
        public void processFilter(String name, PyElement declaration) {
          doProcess(name, declaration);
        }

        private void doProcess(String name, PyElement declaration) {
          // Tags and filters are offered alike, each lookup item carrying its Python declaration
          // as its object.
          res.add(LookupElementBuilder.create(declaration, name));
        }
      });
    }

    return res.toArray();
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Replaces only the member element with a generated loaded-name reference and leaves the rest
    // of the load tag as it is.
    return myMember.replace(Jinja2TemplateElementGenerator.Companion.getInstance(myMember.getProject()).createLoadedNameReference(newElementName));
  }

  /**
   * Immutable result of resolveLoadedTag: the registered name, its Python declaration, and whether
   * it was registered as a tag (true) or as a filter (false).
   */
  public static class LoadedTag {
    private final String myName;
    private final PyElement myDeclaration;
    private final boolean myTag;

    public LoadedTag(String name, PyElement declaration, boolean isTag) {
      myName = name;
      myDeclaration = declaration;
      myTag = isTag;
    }

    public String getName() {
      return myName;
    }

    public PyElement getDeclaration() {
      return myDeclaration;
    }

    public boolean isTag() {
      return myTag;
    }
  }
}
