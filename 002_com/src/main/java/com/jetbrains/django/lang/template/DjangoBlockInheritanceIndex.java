/*
 * Builds a file-based index whose keys are the names of Django template blocks and whose values
 * are empty. The input filter admits HTML and XML files that are not inside jar archives. For each
 * admitted file, the indexer gets the Django template view of its PSI and runs a recursive visitor
 * that gathers the name of every named block tag. getItemsByName is a separate lookup: it runs a
 * definitions search from a given block name and keeps only block-name results.
 */
package com.jetbrains.django.lang.template;

import com.google.common.collect.Lists;
import com.intellij.ide.highlighter.HtmlFileType;
import com.intellij.ide.highlighter.XmlFileType;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.searches.DefinitionsScopedSearch;
import com.intellij.util.indexing.DataIndexer;
import com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter;
import com.intellij.util.indexing.FileBasedIndex;
import com.intellij.util.indexing.FileContent;
import com.intellij.util.indexing.ID;
import com.intellij.util.indexing.ScalarIndexExtension;
import com.intellij.util.io.EnumeratorStringDescriptor;
import com.intellij.util.io.KeyDescriptor;
import com.jetbrains.django.lang.template.psi.impl.DjangoBlockNameImpl;
import com.jetbrains.django.lang.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.django.lang.template.tags.DjangoBlockTag;

import gnu.trove.THashMap;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class DjangoBlockInheritanceIndex extends ScalarIndexExtension<String> {
  public static final ID<String, Void> DJANGO_BLOCK_INHERITANCE_INDEX = ID.create("DjangoBlockInheritanceIndex");
  /**
   * Changing this number makes the platform discard stored data and rebuild the index with the
   * current indexer.
   */
  private static final int INDEX_VERSION = 2;
  private final DataIndexer<String, Void, FileContent> myIndexer = new MyDataIndexer();

  @Override
  @NotNull
  public ID<String, Void> getName() {
    return DJANGO_BLOCK_INHERITANCE_INDEX;
  }

  @Override
  public int getVersion() {
    return INDEX_VERSION;
  }

  @Override
  public boolean dependsOnFileContent() {
    // Keys come from parsing the template text, so the index must be rebuilt whenever a file's
    // content changes.
    return true;
  }

  @Override
  @NotNull
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(HtmlFileType.INSTANCE, XmlFileType.INSTANCE) {
      // files inside jars are not indexed
      @Override
      public boolean acceptInput(@NotNull VirtualFile file) {
        // Runs on top of the HTML/XML file-type filter: any such file on the jar file system is
        // rejected, everything else is indexed.
        return !(file.getFileSystem() instanceof JarFileSystem);
      }
    };
  }

  @Override
  @NotNull
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return myIndexer;
  }

  private static class MyDataIndexer implements DataIndexer<String, Void, FileContent> {
    @Override
    @NotNull
    public Map<String, Void> map(@NotNull FileContent inputData) {
      PsiFile psiFile = inputData.getPsiFile();
      // Block names are map keys with null values, so repeated names collapse; a template with two
      // `content` blocks yields one key.
      Map<String, Void> result = new THashMap<>();
      PsiFile templateFile = DjangoTemplateLanguage.getDjangoTemplateFile(psiFile);
      // Files with no Django template view, or a view of another kind, produce an empty map and
      // add nothing to the index.
      if (templateFile instanceof DjangoTemplateFileImpl){
        List<String> blockNames = getBlockNames((DjangoTemplateFileImpl)templateFile);
        for (String blockName : blockNames) {
          result.put(blockName, null);
        }
      }
      return result;
    }
  }

  public static List<DjangoBlockNameImpl> getItemsByName(DjangoBlockNameImpl blockName) {
    List<DjangoBlockNameImpl> result = Lists.newArrayList();
    // The processor returns true so the search continues over all results; results that are not
    // block names are dropped.
    DefinitionsScopedSearch.search(blockName).forEach(element -> {
        if (element instanceof DjangoBlockNameImpl) {
            result.add((DjangoBlockNameImpl)element);
        }
        return true;
    });
    return result;
  }

  private static List<String> getBlockNames(@NotNull DjangoTemplateFileImpl djangoTemplateFile) {
    Visitor v = new Visitor();
    djangoTemplateFile.accept(v);
    return v.getBlockNames();
  }

  private static class Visitor extends DjangoTemplateRecursiveVisitor {
    private final List<String> myBlockNames = Lists.newArrayList();

    @Override
    public void visitBlockTag(DjangoBlockTag blockTag) {
      String name = blockTag.getBlockName();
      // Block tags with no name are skipped, so the index never holds a null key.
      if(name != null) {
        myBlockNames.add(name);
      }
    }

    public List<String> getBlockNames() {
      return myBlockNames;
    }
  }
}
