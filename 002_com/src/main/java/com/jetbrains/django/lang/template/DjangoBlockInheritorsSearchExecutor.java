/*
 * Answers an inheritors search for a Jinja2 block name by reporting same-named blocks in other
 * templates whose hierarchy walk reaches the query's own file. Candidate files come from
 * DjangoBlockInheritanceIndex, looked up with the block name as key, and each one is turned into
 * PSI and walked by a fresh Visitor. Two sets shared by every visitor, one for files known to
 * reach the base and one for files known not to, let later walks end as soon as they meet a file
 * that is already classified. Any other kind of query parameter is ignored, and the search is
 * always allowed to go on.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;
import com.intellij.util.QueryExecutor;
import com.intellij.util.indexing.FileBasedIndex;
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateHierarchyVisitor;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritorsSearchExecutor implements QueryExecutor<PsiElement, PsiElement> {

  @Override
  public boolean execute(@NotNull final PsiElement queryParameters, @NotNull final Processor<PsiElement> consumer) {
    if (queryParameters instanceof Jinja2BlockNameImpl) {
      return processDirectInheritors(((Jinja2BlockNameImpl)queryParameters), consumer);
    }
    return true;
  }

  private static boolean processDirectInheritors(final Jinja2BlockNameImpl djangoBlockName,
                                                 final Processor<PsiElement> consumer) {
    // Index lookups, document loading and PSI walks all happen inside one read action.
    ApplicationManager.getApplication().runReadAction(() -> {
      final String name = djangoBlockName.getName();
      final Project project = djangoBlockName.getProject();
      final DjangoTemplateFileImpl djangoTemplateFile = (DjangoTemplateFileImpl)djangoBlockName.getContainingFile();
      if (djangoTemplateFile == null || djangoTemplateFile.getVirtualFile() == null) {
        return;
      }
      // Seeded with the query's own file, so any walk that reaches it marks its candidate as an
      // inheritor.
      Set<VirtualFile> inheritBaseFiles = Sets.newHashSet(djangoTemplateFile.getVirtualFile());
      Set<VirtualFile> otherFiles = Sets.newHashSet();
      FileBasedIndex.getInstance().getFilesWithKey(DjangoBlockInheritanceIndex.DJANGO_BLOCK_INHERITANCE_INDEX, Sets.newHashSet(name), file -> {
        // The file that holds the queried block is never reported as its own inheritor.
        if (!file.equals(djangoTemplateFile.getVirtualFile())) {
          final Document doc = FileDocumentManager.getInstance().getDocument(file);
          if (doc != null) {
            PsiFile psiFile = PsiDocumentManager.getInstance(project).getPsiFile(doc);
            if (psiFile != null) {
              // Each candidate gets its own visitor for found names and visited files, but the two
              // classification sets are shared across all candidates.
              final Visitor visitor = new Visitor(name, inheritBaseFiles, otherFiles);
              psiFile.accept(visitor);
              if (visitor.isInheritsBase()) {
                for (Jinja2BlockNameImpl blockName : visitor.getBlockNames()) {
                  consumer.process(blockName);
                }
                // Every file this walk passed through now counts as reaching the base. For
                // example, with the query in A and candidates handled as C then B, where C's walk
                // passes B before reaching A, B's own later walk stops at once with isInheritsBase
                // true.
                inheritBaseFiles.addAll(visitor.getVisited());
              }
              else {
                // Files from a walk that never reached the base are skipped by later visitors
                // without being descended into.
                otherFiles.addAll(visitor.getVisited());
              }
            }
          }
        }
        // Returning true keeps the index iterating over the remaining files.
        return true;
      }, GlobalSearchScope.allScope(project));
    });
    return true;
  }

  /**
   * Per-candidate walker that collects matching block names, records the files it enters, and
   * notes whether it met a file from the shared base set.
   */
  private static class Visitor extends DjangoTemplateHierarchyVisitor {
    private final List<Jinja2BlockNameImpl> myBlockNames = Lists.newArrayList();
    private final Set<VirtualFile> myVisited = Sets.newHashSet();
    private final Set<VirtualFile> myInheritBaseFiles;
    private final Set<VirtualFile> myOtherFiles;
    private final String myBlockName;
    private boolean myInheritsBase = false;

    private Visitor(String name, Set<VirtualFile> inheritBaseFiles, Set<VirtualFile> othersFiles) {
      myBlockName = name;
      myInheritBaseFiles = inheritBaseFiles;
      myOtherFiles = othersFiles;
    }

    /**
     * The base set is checked first, so meeting a known inheritor or the base itself ends this
     * branch with a positive result. A file already known not to inherit is dropped silently. Only
     * unclassified files are recorded and descended into.
     */
    @Override
    public void visitFile(PsiFile file) {
      final VirtualFile virtualFile = file.getVirtualFile();
      if (myInheritBaseFiles.contains(virtualFile)) {
        myInheritsBase = true;
        return;
      }
      if (myOtherFiles.contains(virtualFile)) {
        return;
      }
      myVisited.add(virtualFile);
      super.visitFile(file);
    }

    /**
     * Block tags without a name element, or with a different name, add nothing.
     */
    @Override
    public void visitBlockTag(Jinja2BlockTag blockTag) {
      final Jinja2BlockNameImpl blockName = blockTag.getBlockNameElement();
      if (blockName != null && myBlockName.equals(blockName.getName())) {
        myBlockNames.add(blockName);
      }
    }

    public List<Jinja2BlockNameImpl> getBlockNames() {
      return myBlockNames;
    }

    public boolean isInheritsBase() {
      return myInheritsBase;
    }

    public Set<VirtualFile> getVisited() {
      return myVisited;
    }
  }
}
