/*
 * Resolves a path written after a static or media URL prefix in a Django template into file
 * references rooted at the module's static or media folders. The prefix string picks the root list
 * in getRoots, and each path segment becomes a DjangoStaticFileReference. When a root is a
 * PrefixedVirtualDirectory whose prefix starts the path, getPsiDirectory wraps the real directory
 * in synthetic items. These are a nameless wrapper whose only child is a chain of
 * DjangoStaticPrefix nodes, one per prefix segment, the last of which lists the real directory's
 * children. Renaming any node in that chain rewrites the string literal that defined the prefix.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.impl.SyntheticFileSystemItem;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReference;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.django.model.DjangoTemplateManager;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.templateLanguages.TemplateFileReference;
import com.jetbrains.python.templateLanguages.TemplateFileReferenceSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoStaticFileReferenceSet extends TemplateFileReferenceSet {
  private static final String GET_STATIC_PREFIX = "get_static_prefix";
  private static final String GET_MEDIA_PREFIX = "get_media_prefix";
  /**
   * Names accepted by isUrlPrefix; matching is exact after trimming, so a lower-case "static_url"
   * is not a prefix.
   */
  private final static Set<String> PREFIXES = Sets.newHashSet("STATIC_URL",
                                                              "MEDIA_URL",
                                                              GET_STATIC_PREFIX,
                                                              GET_MEDIA_PREFIX);

  /**
   * Defaults to STATIC_URL with no provider, so getRoots returns the static folder list.
   */
  public DjangoStaticFileReferenceSet(final String str, @NotNull PsiElement element) {
    this(str, "STATIC_URL", element, null);
  }

  /**
   * The prefix is stored untrimmed; getRoots trims it before comparing, so " MEDIA_URL " still
   * selects the media folders.
   */
  public DjangoStaticFileReferenceSet(final String str, final String prefix, @NotNull PsiElement element,
                                      @Nullable final PsiReferenceProvider provider) {
    super(str, element, provider);
    myPrefix = prefix;
  }

  @Nullable
  @Override
  protected PsiFileSystemItem getPsiDirectory(@NotNull final Module module, @NotNull final VirtualFile file) {
    if (file instanceof DjangoTemplateManager.PrefixedVirtualDirectory) {
      DjangoTemplateManager.PrefixedVirtualDirectory virtualDirectory = (DjangoTemplateManager.PrefixedVirtualDirectory)file;
      // The wrapped real directory is looked up first and may be null, in which case the default
      // lookup below is used.
      final PsiFileSystemItem result = super.getPsiDirectory(module, virtualDirectory.getVirtualFile());
      final String pathString = getPathString();
      // With prefix "admin/" and path "css/x.css" this root contributes nothing (null, not the
      // default lookup); with path "admin/css/x.css" it goes on to build the synthetic chain.
      if (!pathString.startsWith(((DjangoTemplateManager.PrefixedVirtualDirectory)file).getPrefix())) {
        return null;
      }
      // Splits the prefix text into FileReferences placed at this set's start offset in the
      // element; each becomes one DjangoStaticPrefix level.
      final List<FileReference> list = reparse(virtualDirectory.getPrefix(), getStartInElement());
      // An empty prefix split or a missing real directory falls through to the default lookup of
      // the prefixed file itself.
      if (!list.isEmpty() && result != null) {
        return createPrefixSyntheticFileSystemItem(result, list, virtualDirectory.getPrefixElement());
      }
    }
    return super.getPsiDirectory(module, file);
  }

  @NotNull
  @Override
  public Collection<PsiFileSystemItem> computeDefaultContexts() {
    // Paths starting with a dot, such as "../img.png", get no default contexts, so no static or
    // media root is offered for them.
    if (getPathString().startsWith(".")) {
      return ContainerUtil.newArrayList();
    }
    return super.computeDefaultContexts();
  }

  /**
   * The wrapper has no virtual file, no parent and a fixed name; its single child is the first
   * DjangoStaticPrefix, fed through processFileSystemItem.
   */
  private PsiFileSystemItem createPrefixSyntheticFileSystemItem(@NotNull final PsiFileSystemItem input,
                                                                @NotNull final List<FileReference> references,
                                                                @NotNull final PyStringLiteralExpression navigationElement) {
    return new SyntheticFileSystemItem(input.getProject()) {
      @Nullable
      @Override
      public VirtualFile getVirtualFile() {
        return null;
      }

      @Override
      public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
        // A fresh first-level node is built on every call, with this wrapper as its parent.
        return processFileSystemItem(processor, new DjangoStaticPrefix(input, this, references, navigationElement));
      }

      @Nullable
      @Override
      public PsiFileSystemItem getParent() {
        return null;
      }

      @NotNull
      @Override
      public String getName() {
        return "<wrapped DjangoStaticPrefix>";
      }
    };
  }

  /**
   * A directory node named after the first of its references. With more than one reference it has
   * no virtual file and its only child is a node for the remaining references; with exactly one it
   * shares the real root's virtual file and children. For references ["admin", "css"], node
   * "admin" has child "css", whose children are those of the root.
   */
  public static class DjangoStaticPrefix extends SyntheticFileSystemItem {
    private final PsiFileSystemItem myRoot;
    private final PsiFileSystemItem myParent;
    private final List<FileReference> myReferences;
    private final String myName;
    private final PyStringLiteralExpression myNavigationElement;

    private DjangoStaticPrefix(PsiFileSystemItem root,
                               PsiFileSystemItem parent,
                               List<FileReference> references,
                               final PyStringLiteralExpression navigationElement) {
      super(root.getProject());
      myRoot = root;
      myParent = parent;
      myReferences = references;
      // The list must be non-empty, or get(0) throws; callers pass at least one element, since
      // getPsiDirectory checks isEmpty and processChildren recurses only when size is above one.
      myName = references.get(0).getText();
      myNavigationElement = navigationElement;
    }

    @Override
    public boolean isValid() {
      // Reports valid regardless of whether the navigation literal still exists.
      return true;
    }

    @NotNull
    @Override
    public PsiElement getNavigationElement() {
      return myNavigationElement;
    }

    @Override
    public boolean isDirectory() {
      return true;
    }

    @Nullable
    @Override
    public VirtualFile getVirtualFile() {
      if (myReferences.size() > 1) {
        return null;
      }
      return myRoot.getVirtualFile();
    }

    @Override
    public boolean processChildren(PsiElementProcessor<PsiFileSystemItem> processor) {
      if (myReferences.size() > 1) {
        // Copies before removing the head so this node's own list stays intact for later calls.
        final ArrayList<FileReference> list = Lists.newArrayList(myReferences);
        list.remove(0);
        return processFileSystemItem(processor, new DjangoStaticPrefix(myRoot, this, list, myNavigationElement));
      }
      return myRoot.processChildren(processor);
    }

    @Nullable
    @Override
    public PsiFileSystemItem getParent() {
      return myParent;
    }

    @Override
    public String getText() {
      return myName;
    }

    @NotNull
    @Override
    public String getName() {
      return myName;
    }

    @Override
    public PsiElement setName(@NonNls @NotNull String name) throws IncorrectOperationException {
      // Renaming any level replaces the entire navigation string literal with one built from the
      // new name, not just this segment, and returns the inserted element.
      return myNavigationElement.replace(PyElementGenerator.getInstance(getProject()).createStringLiteral(myNavigationElement, name));
    }

    @Override
    public void checkSetName(String name) throws IncorrectOperationException {
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
      // Two prefix nodes are equivalent when they share a navigation literal, whatever their name
      // or depth.
      if (another instanceof DjangoStaticPrefix) {
        return another.getNavigationElement().equals(getNavigationElement());
      }
      return false;
    }
  }

  public static boolean isUrlPrefix(String prefix) {
    // Null or empty input is never a prefix; surrounding whitespace is ignored.
    if (StringUtil.isEmpty(prefix)) return false;
    prefix = prefix.trim();
    return PREFIXES.contains(prefix);
  }

  @NotNull
  @Override
  protected List<VirtualFile> getRoots(@NotNull final Module module) {
    // An unrecognised prefix yields an empty root list, so no segment can resolve.
    final String prefix = myPrefix.trim();
    if ("STATIC_URL".equals(prefix) ||
        GET_STATIC_PREFIX.equals(prefix)) {
      return DjangoTemplateManager.getInstance(module).getStaticFolderList();
    }
    else if ("MEDIA_URL".equals(prefix) ||
             GET_MEDIA_PREFIX.equals(prefix)) {
      return DjangoTemplateManager.getInstance(module).getMediaFolderList();
    }
    return Lists.newArrayList();
  }

  @Override
  protected final boolean isSoft() {
    // References are soft, so unresolved ones are not flagged as errors, when the element has no
    // module or the manager reports the static files directory as unresolved.
    final Module module = ModuleUtilCore.findModuleForPsiElement(getElement());
    return module == null || DjangoTemplateManager.getInstance(module).isStaticFilesDirUnresolved();
  }

  private final String myPrefix;

  @Override
  public FileReference createFileReference(final TextRange range, final int index, final String text) {
    // Called once per path segment, so each segment gets its own unresolved message.
    return new DjangoStaticFileReference(this, range, index, text);
  }

  public static class DjangoStaticFileReference extends TemplateFileReference {

    public DjangoStaticFileReference(@NotNull TemplateFileReferenceSet fileReferenceSet,
                                     TextRange range, int index,
                                     String text) {
      super(fileReferenceSet, range, index, text);
    }

    @Override
    @Nullable
    public String getUnresolvedDescription() {
      // For an unresolved segment "app.css" the message reads: Static file 'app.css' not found.
      return "Static file '" + getCanonicalText() + "' not found";
    }
  }
}
