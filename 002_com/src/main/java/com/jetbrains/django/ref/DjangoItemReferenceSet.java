package com.jetbrains.django.ref;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.sdk.PythonSdkUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The references of a dotted Django item path written in a string ("app.views.index", "app.models.Book"): one
 * {@link DjangoItemReference} per dotted segment, each resolved in what the one before it resolved to, the first in
 * the default contexts (the Django project root when asked for, the module's content and source roots, the
 * interpreter's library roots). A prefix (the first argument of the old {@code patterns()}) is put before the first
 * segment when it resolves.
 */
public class DjangoItemReferenceSet {
  private PsiElement myElement;
  private final DjangoItemFilter myFilter;
  /**
   * False by default. The project root is a lookup context only after
   * setShouldResolveDjangoRoot(true).
   */
  private boolean myShouldResolveDjangoRoot;
  @Nullable private String myPrefix;
  /**
   * Built lazily by getItemReferences. Null means rebuild, and setElement and getAllReferences set
   * it back to null.
   */
  private List<DjangoItemReference> myReferences;

  public DjangoItemReferenceSet(@NotNull PsiElement element, @NotNull DjangoItemFilter filter) {
    myElement = element;
    myFilter = filter;
  }

  @NotNull
  public static DjangoItemReferenceSet createClassesReferenceSet(@NotNull PsiElement element) {
    return new DjangoItemReferenceSet(element, DjangoItemFilter.CLASSES);
  }

  @NotNull
  public static DjangoItemReferenceSet createFunctionsReferenceSet(@NotNull PsiElement element) {
    return new DjangoItemReferenceSet(element, DjangoItemFilter.FUNCTIONS);
  }

  @NotNull
  public static DjangoItemReferenceSet createClassesAndFunctionsReferenceSet(@NotNull PsiElement element) {
    return new DjangoItemReferenceSet(element, DjangoItemFilter.CLASSES_AND_FUNCTIONS);
  }

  @NotNull
  public static DjangoItemReferenceSet createFilesReferenceSet(@NotNull PsiElement element) {
    return new DjangoItemReferenceSet(element, DjangoItemFilter.FILES);
  }

  @NotNull
  public static DjangoItemReferenceSet createPackagesReferenceSet(@NotNull PsiElement element) {
    return new DjangoItemReferenceSet(element, DjangoItemFilter.PACKAGES);
  }

  /** The reference of one segment; subclasses give the last segment a reference of their own. */
  protected DjangoItemReference createDjangoReference(TextRange textRange, int index, String itemName, boolean lastItem) {
    return new DjangoItemReference(this, textRange, index, itemName);
  }

  /** The segments of the path, split at dots, each with its range in the element. */
  @NotNull
  public List<DjangoItemReference> getItemReferences() {
    if (myReferences == null) {
      List<DjangoItemReference> references = new ArrayList<>();
      String text = getText();
      int start = getStartInElement();
      // The -1 limit keeps trailing empty segments: "app.views." gives three segments, the last
      // one empty, so the place after the dot still has a reference. An empty text gives one empty
      // segment.
      String[] segments = text.split("\\.", -1);
      int offset = 0;
      for (int i = 0; i < segments.length; i++) {
        // Ranges are relative to the element. With the value starting at 1, "app.views" gives 1..4
        // for "app" and 5..10 for "views".
        TextRange range = TextRange.from(start + offset, segments[i].length());
        references.add(createDjangoReference(range, i, segments[i], i == segments.length - 1));
        // One more for the dot between this segment and the next.
        offset += segments[i].length() + 1;
      }
      myReferences = references;
    }
    return myReferences;
  }

  @NotNull
  public PsiReference[] getAllReferences() {
    // Forces a fresh split, so the references match the element's current text.
    myReferences = null;
    return getItemReferences().toArray(PsiReference.EMPTY_ARRAY);
  }

  @NotNull
  public List<PsiReference> getAllReferencesAsList() {
    // A mutable copy, so callers may add to it.
    return new ArrayList<>(List.of(getAllReferences()));
  }

  public DjangoItemReference getReference(int index) {
    // The index is the segment position, and an index out of range throws.
    return getItemReferences().get(index);
  }

  public int getReferenceCount() {
    return getItemReferences().size();
  }

  /** The path as written (the element's value). */
  @NotNull
  public String getText() {
    // Only the value range, so the quotes are not part of the path.
    return ElementManipulators.getValueTextRange(myElement).substring(myElement.getText());
  }

  /** Where the value starts in the element (after the opening quote). */
  public int getStartInElement() {
    return ElementManipulators.getValueTextRange(myElement).getStartOffset();
  }

  @NotNull
  public PsiElement getElement() {
    return myElement;
  }

  public void setElement(@NotNull PsiElement element) {
    // References built for the old element held its ranges, so they are dropped.
    myElement = element;
    myReferences = null;
  }

  @NotNull
  public DjangoItemFilter getFilter() {
    return myFilter;
  }

  public boolean shouldResolveDjangoRoot() {
    return myShouldResolveDjangoRoot;
  }

  public void setShouldResolveDjangoRoot(boolean shouldResolveDjangoRoot) {
    myShouldResolveDjangoRoot = shouldResolveDjangoRoot;
  }

  @Nullable
  public String getPrefix() {
    return myPrefix;
  }

  public void setPrefix(@Nullable String prefix) {
    myPrefix = prefix;
  }

  /** The name with the prefix before it ("app.views" and "index" give "app.views.index"). */
  @NotNull
  public String withPrefix(@NotNull String name) {
    // A null or empty prefix leaves the name unchanged.
    return myPrefix == null || myPrefix.isEmpty() ? name : myPrefix + "." + name;
  }

  /** The folders the first segment is looked up in. */
  @NotNull
  public Collection<PsiFileSystemItem> getDefaultContexts() {
    // A linked set keeps the lookup order (project root, content roots, source roots, SDK roots)
    // and drops a folder met twice, such as a source root that is also a content root.
    LinkedHashSet<PsiFileSystemItem> result = new LinkedHashSet<>();
    PsiManager manager = myElement.getManager();
    if (myShouldResolveDjangoRoot) {
      PsiDirectory djangoRoot = DjangoCoreUtil.getProjectRoot(myElement);
      if (djangoRoot != null) result.add(djangoRoot);
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    List<VirtualFile> roots = new ArrayList<>();
    if (module != null) {
      roots.addAll(List.of(ModuleRootManager.getInstance(module).getContentRoots()));
      roots.addAll(List.of(ModuleRootManager.getInstance(module).getSourceRoots()));
    }
    else if (myElement.getProject().getBaseDir() != null) {
      roots.add(myElement.getProject().getBaseDir());
    }
    Sdk sdk = PythonSdkUtil.findPythonSdk(myElement);
    if (sdk != null) roots.addAll(List.of(sdk.getRootProvider().getFiles(OrderRootType.CLASSES)));
    for (VirtualFile root : roots) {
      // Roots that have no PSI directory are skipped.
      PsiDirectory directory = manager == null ? null : manager.findDirectory(root);
      if (directory != null) result.add(directory);
    }
    return result;
  }
}
