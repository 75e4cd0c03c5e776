/*
 * Resolves one segment of a dotted Django-style path string, such as a module path followed by a
 * class or function name, to Python files, package directories, the Django root directory or
 * module members. Segments live in a shared DjangoItemReferenceSet and are addressed by index: the
 * first segment resolves against the set's default contexts or a prefixed file search, and each
 * later segment resolves inside the files and directories the previous segment resolved to, so
 * resolution cascades from left to right. The set's filter decides which kinds of elements count
 * as matches, both for resolution and for completion variants. Renaming and binding rewrite the
 * host text through its element manipulator and store the resulting element back in the set.
 */
package com.jetbrains.django.ref;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionProcess;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.daemon.EmptyResolveMessageProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulator;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.impl.source.resolve.reference.impl.CachingReference;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper;
import com.intellij.psi.impl.source.resolve.reference.impl.providers.PsiFileSystemItemUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.refactoring.rename.BindablePsiReference;
import com.intellij.util.ArrayUtil;
import com.intellij.util.CommonProcessors;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.completion.DjangoItemCompletionLookup;
import com.jetbrains.django.util.DjangoCoreUtil;
import com.jetbrains.python.PythonStringUtil;
import com.jetbrains.python.psi.PsiReferenceEx;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;
import com.jetbrains.python.psi.types.PyModuleType;
import com.jetbrains.python.psi.types.TypeEvalContext;

import gnu.trove.THashSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoItemReference implements PsiPolyVariantReference, EmptyResolveMessageProvider, BindablePsiReference,
        PsiReferenceEx
{
  /**
   * Owner of all segments of this string; it supplies the host element, the filter, default
   * contexts, the prefix and sibling segments by index.
   */
  @NotNull
  protected final DjangoItemReferenceSet myReferenceSet;
  /**
   * Zero-based position in the set; index 0 is the first segment, which has no context reference.
   */
  private final int myIndex;
  private final String myText;
  /**
   * Not final because handleElementRename replaces it so the range length matches the new name.
   */
  private TextRange myRangeInElement;

  public DjangoItemReference(@NotNull DjangoItemReferenceSet djangoItemReferenceSet, TextRange rangeInElement, int index, String subreferenceText)
  {
    myReferenceSet = djangoItemReferenceSet;
    myIndex = index;
    myText = subreferenceText;
    myRangeInElement = rangeInElement;
  }

  @NotNull
  protected Collection<PsiFileSystemItem> getContexts()
  {
    // A segment after the first takes its contexts from the previous segment's results, keeping
    // only files and directories, so a segment following one that resolved to a class or function
    // gets no contexts and resolves to nothing.
    final DjangoItemReference contextRef = getContextReference();
    if(contextRef == null)
    {
      return myReferenceSet.getDefaultContexts();
    }
    final ResolveResult[] resolveResults = contextRef.multiResolve(false);
    final ArrayList<PsiFileSystemItem> result = new ArrayList<PsiFileSystemItem>();
    for(ResolveResult resolveResult : resolveResults)
    {
      if(resolveResult.getElement() != null && resolveResult.getElement() instanceof PsiFileSystemItem)
      {
        result.add((PsiFileSystemItem) resolveResult.getElement());
      }
    }
    return result;
  }

   protected ResolveResult[] innerResolve(boolean caseSensitive)
   {
     final Collection<PsiFileSystemItem> contexts = getContexts();
     // A set, so equal results reached through several contexts are kept once.
     Collection<ResolveResult> result = Sets.newHashSet();
     // With a prefix, the first segment ignores contexts: the prefixed text is looked up as a file
     // or folder, and if none exists the part after the last dot is treated as a member name
     // inside the file or folder named by the rest, e.g. "pkg.views.index" is tried as a whole,
     // then as member "index" of "pkg.views".
     if(isFirst() && myReferenceSet.getPrefix() != null)
     {
       String text = myReferenceSet.withPrefix(getText());
       PsiFileSystemItem fileOrDir = DjangoCoreUtil.searchFileOrFolder(text, getElement());
       if(fileOrDir == null)
       {
         String func = PythonStringUtil.getLastSuffix(text, ".");
         String path = PythonStringUtil.removeLastSuffix(text, ".");
         // An empty remaining path leaves no enclosing file to search, so the result stays empty.
         if(!StringUtil.isEmpty(path))
         {
           fileOrDir = DjangoCoreUtil.searchFileOrFolder(path, getElement());
           if(fileOrDir != null)
           {
             innerResolveInContext(func, fileOrDir, result, caseSensitive);
           }
         }
       }
       else
       {
         result.add(createResolveResult(fileOrDir));
       }
     }
     else
     {
       for(PsiFileSystemItem context : contexts)
       {
         if(context != null)
         {
           innerResolveInContext(getText(), context, result, caseSensitive);
         }
       }
     }
     final int resultCount = result.size();
     return resultCount > 0 ? result.toArray(new ResolveResult[resultCount]) : ResolveResult.EMPTY_ARRAY;
   }

   protected void innerResolveInContext(@NotNull String text, @NotNull PsiFileSystemItem context, Collection<ResolveResult> result,
                                        boolean caseSensitive)
   {
     boolean membersAllowed = shouldResolveClasses() || shouldResolveFunctions();
     // A package directory is searched through its init module so names defined there can match;
     // when turnDirIntoInit gives null the context itself is searched.
     PsiElement fsi = PyUtil.turnDirIntoInit(context);
     if(fsi == null)
       fsi = context;
     // The flag derived from the filter is passed so the lookup knows whether class or function
     // members are wanted at all.
     PsiElement child = ResolveImportUtil.resolveChild(fsi, text, null, !membersAllowed, false, false);
     // isAllowed rejects null, so createResolveResult never receives a missing child here.
     if(isAllowed(child))
     {
       result.add(createResolveResult(child));
     }
   }

  @Override
  @Nullable
  public HighlightSeverity getUnresolvedHighlightSeverity(TypeEvalContext context)
  {
    // Unresolved segments are always reported as warnings, whatever the type context.
    return HighlightSeverity.WARNING;
  }

  @Override
  @Nullable
  public String getUnresolvedDescription()
  {
    return null;
  }

   protected static PsiElementResolveResult createResolveResult(PsiElement child)
  {
    // Both callers pass only non-null elements: innerResolve checks fileOrDir and
    // innerResolveInContext passes only what isAllowed accepted.
    assert child != null;
    return new PsiElementResolveResult(child);
  }

  protected boolean isAllowed(@Nullable PsiElement child)
  {
    // Package directories are always accepted; Python files, the Django root, functions and
    // module-level targets, and classes each depend on their own filter or set flag.
    return (child instanceof PyFile && shouldResolveFiles()) ||
          (child instanceof PsiDirectory && PyUtil.isPackage((PsiDirectory) child, null)) ||
          ((child instanceof PsiDirectory && isDjangoRoot((PsiDirectory) child) && shouldResolveDjangoRoot())) ||
          ((child instanceof PyFunction || child instanceof PyTargetExpression ) && shouldResolveFunctions()) ||
          (child instanceof PyClass && shouldResolveClasses());
  }

  private boolean isDjangoRoot(PsiDirectory child)
  {
    // Identity comparison against the directory DjangoReferenceUtil reports as the Django root for
    // the host element.
    return child == DjangoReferenceUtil.getDjangoRoot(getElement());
  }

  @NotNull
  public Object[] getVariants()
  {
    final CompletionProcess completionProcess = CompletionService.getCompletionService().getCurrentCompletion();
    // Autopopup completion yields nothing for soft references; isSoft in this class returns false.
    if(completionProcess != null && completionProcess.isAutopopupCompletion() && isSoft())
    {
      return ArrayUtil.EMPTY_OBJECT_ARRAY;
    }
    if(isFirst() && myReferenceSet.getPrefix() != null)
    {
      String text = myReferenceSet.getPrefix();
      PsiFileSystemItem fileOrDir = DjangoCoreUtil.searchFileOrFolder(text, getElement());
      if(fileOrDir != null)
      {
        return getVariantsFromContext(fileOrDir).toArray();
      }
      else
      {
        return ArrayUtil.EMPTY_OBJECT_ARRAY;
      }
    }
    final List<LookupElement> allResults = new ArrayList<LookupElement>();
    final Collection<PsiFileSystemItem> contexts = getContexts();
    for(PsiFileSystemItem context : contexts)
    {
      if(context != null)
      {
        allResults.addAll(getVariantsFromContext(context));
      }
    }
    return allResults.toArray();
  }

  @NotNull
  private List<LookupElement> getVariantsFromContext(@NotNull PsiFileSystemItem context)
  {
    final PsiElement init = PyUtil.turnDirIntoInit(context);
    // Without an init module, or when the filter wants no classes or functions, variants are the
    // context's direct children that pass isAllowed, de-duplicated by the collector.
    if(init == null || !(shouldResolveFunctions() || shouldResolveClasses()))
    {
      CommonProcessors.CollectUniquesProcessor<PsiElement> collector = new CommonProcessors.CollectUniquesProcessor<PsiElement>();
      for(PsiElement child : context.getChildren())
      {
        if(isAllowed(child))
          collector.process(child);
      }
      return createLookupElements(collector);
    }

    List<LookupElement> result = new ArrayList<LookupElement>();
    if(init instanceof PyFile)
    {
      // Module members come from the module type's completion variants; each is kept only if its
      // PSI element passes isAllowed, so variants without a PSI element are dropped, and a
      // non-Python init yields an empty list.
      PyModuleType moduleType = new PyModuleType((PyFile) init);
      TypeEvalContext typeEvalContext = TypeEvalContext.codeCompletion(init.getProject(), (PyFile) init);
      final List<LookupElement> elements = moduleType.getCompletionVariantsAsLookupElements(getElement(),
              new ProcessingContext(), true, true, typeEvalContext);
      for(LookupElement element : elements)
      {
        if(isAllowed(element.getPsiElement()))
        {
          result.add(element);
        }
      }
    }
    return result;
  }

  private static List<LookupElement> createLookupElements(CommonProcessors.CollectUniquesProcessor<PsiElement> collector)
  {
    // The hash set removes duplicates again before each candidate is wrapped as a completion
    // lookup element.
    final THashSet<PsiElement> set = new THashSet<PsiElement>(collector.getResults());
    final PsiElement[] candidates = PsiUtilCore.toPsiElementArray(set);
    final List<LookupElement> result = new ArrayList<LookupElement>();
    for(PsiElement candidate : candidates)
    {
      result.add(DjangoItemCompletionLookup.create(candidate));
    }
    return result;
  }

  @Override
  public boolean isSoft()
  {
    return false;
  }

  @NotNull
  public String getUnresolvedMessagePattern()
  {
    // Class and function wording is used only for the last segment, since earlier segments name
    // modules or packages.
    if(isLast())
    {
      if(shouldResolveClasses() && shouldResolveFunctions())
      {
        return "Can't resolve class or function '" + myText + "'";
      }
      else if(shouldResolveClasses())
      {
        return "Can't resolve class '" + myText + "'";
      }
      else if(shouldResolveFunctions())
      {
        return "Can't resolve function '" + myText + "'";
      }
    }
    return "Can't resolve '" + myText + "'";
  }

  @Override
  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode)
  {
    // Resolution is always case-sensitive; the incompleteCode flag is ignored.
    return innerResolve(true);
  }

  private boolean shouldResolveFunctions()
  {
    return myReferenceSet.getFilter().shouldResolveFunctions();
  }

  private boolean shouldResolveClasses()
  {
    return myReferenceSet.getFilter().shouldResolveClasses();
  }

  private boolean shouldResolveFiles()
  {
    return myReferenceSet.getFilter().shouldResolveFiles();
  }

  private boolean shouldResolveDjangoRoot()
  {
    return myReferenceSet.shouldResolveDjangoRoot();
  }

  @Nullable
  public DjangoItemReference getContextReference()
  {
    // The previous segment in the set, or null for the first.
    return !isFirst() ? myReferenceSet.getReference(myIndex -1) : null;
  }

  protected boolean isFirst()
  {
    return myIndex == 0;
  }

  protected boolean isLast()
  {
    return myIndex == myReferenceSet.getReferenceCount() - 1;
  }

  @Override
  public PsiElement getElement()
  {
    return myReferenceSet.getElement();
  }

  @Override
  public TextRange getRangeInElement()
  {
    return myRangeInElement;
  }

  @Override
  public PsiElement resolve()
  {
    final ResolveResult[] resolveResults = multiResolve(false);
    // Ambiguous or empty resolution yields null, so callers of resolve see a target only when
    // exactly one element matched.
    return resolveResults.length == 1 ? resolveResults[0].getElement(): null;
  }

  @Override
  @NotNull
  public String getCanonicalText()
  {
    return myText;
  }

  @Override
  public PsiElement handleElementRename(String newElementName) throws IncorrectOperationException
  {
    final ElementManipulator<PsiElement> manipulator = CachingReference.getManipulator(getElement());
    // The manipulator replaces just this segment's range; the returned element becomes the set's
    // element because the old one may be replaced.
    myReferenceSet.setElement(manipulator.handleContentChange(getElement(), getRangeInElement(), newElementName));
    int delta = newElementName.length() - myRangeInElement.getLength();
    // The range keeps its start and takes the new name's length, e.g. start 4 with name "views"
    // gives 4 to 9.
    myRangeInElement = new TextRange(getRangeInElement().getStartOffset(), getRangeInElement().getStartOffset() + newElementName.length());
    myReferenceSet.getAllReferences();
    return myReferenceSet.getElement();
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException
  {
    PsiFileSystemItem fileSystemItem;
    String name;
    // A file or directory is bound by path alone; a named element is bound as its containing
    // file's path plus the element's name.
    if(element instanceof PsiFileSystemItem)
    {
      fileSystemItem = (PsiFileSystemItem) element;
      name = null;
    }
    else if(element instanceof PsiNamedElement)
    {
      fileSystemItem = element.getContainingFile();
      name = ((PsiNamedElement) element).getName();
    }
    else
    {
      fileSystemItem = null;
      name = null;
    }
    if(fileSystemItem == null)
    {
      throw new IncorrectOperationException("Element is not in file");
    }

    final VirtualFile dstVFile = fileSystemItem.getVirtualFile();
    if(dstVFile == null)
    {
      throw new IncorrectOperationException("Cannot bind to non-physical element:" + element);
    }

    PsiFile file = getElement().getContainingFile();
    // For text injected into another file, paths are computed from the host file that contains the
    // injection.
    final PsiElement contextPsiFile = InjectedLanguageManager.getInstance(file.getProject()).getInjectionHost(file);
    if(contextPsiFile != null)
    {
      file = contextPsiFile.getContainingFile();
    }


    final VirtualFile curVFile = file.getVirtualFile();
    if(curVFile == null)
    {
      throw new IncorrectOperationException("Cannot bind from non-physical element:" + file);
    }

    PsiFileSystemItem curItem = null;
    PsiFileSystemItem dstItem = null;

    List<PsiFileSystemItem> contexts = new ArrayList<PsiFileSystemItem>(myReferenceSet.getDefaultContexts());
    // Longest path first, so when nested roots both contain the target the most specific one
    // produces the shortest dotted path.
    sortByLongestPathFirst(contexts);
    // With no contexts the switch breaks and the method throws below; with exactly one context it
    // jumps straight to case 1, skipping the context search.
    switch(contexts.size())
    {
      case 0:
        break;

      default:
        for(PsiFileSystemItem context : contexts)
        {
          final VirtualFile contextFile = context.getVirtualFile();
          assert contextFile != null;
          // Strict ancestry is required, so a context equal to the target itself is skipped.
          if(VfsUtilCore.isAncestor(contextFile, dstVFile, true))
          {
            // For a later segment, the context must also contain the directory or file named by
            // the first segment, so the rewritten path stays rooted where the existing text was.
            if(myIndex == 0 || (contextFile.findChild(myReferenceSet.getReference(0).getText()) != null))
            {
              final String path = VfsUtilCore.getRelativePath(dstVFile, contextFile, '/');
              if(path != null)
              {
                // Example: target "app/views.py" under a context gives "app.views", and with name
                // "home" the text becomes "app.views.home".
                return rename(toDjangoQualifiedPath(path), name);
              }
            }
          }
        }
        // no context contains the target: fall through to a path relative to the current file
      case 1:
        // Both files must map to PSI file-system items; otherwise curItem stays null and an
        // exception follows.
        final PsiFileSystemItem _dstItem = FileReferenceHelper.getPsiFileSystemItem(file.getManager(), dstVFile);
        final PsiFileSystemItem _curItem = FileReferenceHelper.getPsiFileSystemItem(file.getManager(), curVFile);
        if(_dstItem != null && _curItem != null)
        {
          curItem = _curItem;
          dstItem = _dstItem;
        }
    }

    if(curItem == null)
    {
      throw new IncorrectOperationException(
              "Cannot find path between files; src = " + curVFile.getPresentableUrl() + "; dst = " + dstVFile.getPresentableUrl() + "; Contexts: " + contexts);
    }

    // Binding to the file holding the reference: an already matching segment is left as is,
    // otherwise the segment becomes the file's name.
    if(curItem.equals(dstItem))
    {
      if(getCanonicalText().equals(dstItem.getName()))
      {
        return getElement();
      }
      return ElementManipulators.getManipulator(getElement())
          .handleContentChange(getElement(), getRangeInElement(), file.getName());
    }

    String newFileName = PsiFileSystemItemUtil.findRelativePath(curItem, dstItem);
    // No relative path between the two items leaves the text unchanged.
    if(newFileName == null)
    {
      return getElement();
    }
    newFileName = toDjangoQualifiedPath(newFileName);
    return rename(newFileName, name);
  }

  private static void sortByLongestPathFirst(List<PsiFileSystemItem> contexts)
  {
    Collections.sort(contexts, (o1, o2) -> {
      final VirtualFile file1 = o1.getVirtualFile();
      final VirtualFile file2 = o2.getVirtualFile();
      // Descending by path length; items without a virtual file count as length 0 and sort last.
      return (file2 == null ? 0 : file2.getPath().length()) - (file1 == null ? 0 : file1.getPath().length());
    });
  }

  private static String toDjangoQualifiedPath(String newName)
  {
    // Both separators become dots and a trailing ".py" is dropped, e.g. "app/views.py" becomes
    // "app.views"; ".py" elsewhere is kept.
    newName = newName.replace('/', '.').replace('\\', '.');
    newName = StringUtil.trimEnd(newName, ".py");
    return newName;
  }

  protected PsiElement rename(@NotNull String fileName, @Nullable String elementName) throws IncorrectOperationException
  {
    // The range runs from the set's start to this segment's end, so this segment and all earlier
    // ones are replaced by the new qualified path.
    TextRange range = new TextRange(myReferenceSet.getStartInElement(), getRangeInElement().getEndOffset());
    final ElementManipulator<PsiElement> manipulator = CachingReference.getManipulator(getElement());
    return manipulator.handleContentChange(getElement(), range, elementName != null ? fileName + '.' + elementName : fileName);
  }

  @Override
  public boolean isReferenceTo(PsiElement element)
  {
    if(element instanceof PsiNamedElement)
    {
      String name = ((PsiNamedElement) element).getName();
      // Cheap name check before resolving: only names equal to the segment text, the segment text
      // plus ".py", or "__init__.py" can match; elements without a name go straight to the resolve
      // comparison.
      if(name == null || (!name.equals(myText) && !name.equals("__init__.py") && !name.equals(myText + ".py")))
      {
        return false;
      }
    }
    // Identity against resolve(), so an ambiguous segment is a reference to nothing.
    return element == resolve();
  }

  public String getText()
  {
    return myText;
  }
}
