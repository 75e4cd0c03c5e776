/*
 * Builds a file-based index that maps each template file to the names of the block tags it
 * declares. The framework indexes HTML, XML and Django template files that are not inside a JAR.
 * For each such file, MyDataIndexer gets the Django template view of the PSI file, and the
 * recursive Visitor collects every named block tag into a list. The names become keys with no
 * values, so a name appears once per file. getItemsByName is the lookup the line marker provider
 * uses: it runs a definitions search on a block name and keeps only the block-name results.
 */
package com.jetbrains.django.lang.template;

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
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.DjangoTemplateRecursiveVisitor;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.jinja2.template.psi.impl.Jinja2BlockNameImpl;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("ComponentNotRegistered")
public final class DjangoBlockInheritanceIndex
  extends ScalarIndexExtension<String> {
  /**
   * The ID that other code uses to query this index.
   */
  public static final ID<String, Void> DJANGO_BLOCK_INHERITANCE_INDEX = ID.create("DjangoBlockInheritanceIndex");
  /**
   * The framework rebuilds stored data when this number changes, so it has to be raised whenever
   * map produces different keys.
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
    // Keys come from the parsed template, so the file is re-indexed whenever its content changes.
    return true;
  }

  @NotNull
  @Override
  public KeyDescriptor<String> getKeyDescriptor() {
    return EnumeratorStringDescriptor.INSTANCE;
  }

  @NotNull
  @Override
  public FileBasedIndex.InputFilter getInputFilter() {
    return new DefaultFileTypeSpecificInputFilter(HtmlFileType.INSTANCE,
                                                  XmlFileType.INSTANCE,
                                                  DjangoTemplateFileType.INSTANCE) {

      @Override
      public boolean acceptInput(@NotNull VirtualFile file) {
        // Files that the default filter accepts are still excluded when they live in a JAR file
        // system.
        return !(file.getFileSystem() instanceof JarFileSystem);
      }
    };
  }

  @NotNull
  @Override
  public DataIndexer<String, Void, FileContent> getIndexer() {
    return myIndexer;
  }

  private static class MyDataIndexer implements DataIndexer<String, Void, FileContent> {
    @NotNull
    @Override
    public Map<String, Void> map(@NotNull FileContent inputData) {
      PsiFile psiFile = inputData.getPsiFile();
      Map<String, Void> result = new HashMap<>();
      // Files with no Django template view, or one of another class, skip the branch and yield an
      // empty map.
      PsiFile file = DjangoTemplateLanguage.getDjangoTemplateFile(psiFile);
      if (file instanceof DjangoTemplateFileImpl) {
        final List<String> blockNames = DjangoBlockInheritanceIndex.getBlockNames((DjangoTemplateFileImpl)file);
        // Map keys collapse repeats, so blocks named content, content and title give the keys
        // content and title.
        for (String blockName : blockNames) {
          result.put(blockName, null);
        }
      }
      return result;
    }
  }

  /**
   * The block names found by the definitions search are returned in the order it reports them;
   * other element types are skipped.
   */
  public static List<Jinja2BlockNameImpl> getItemsByName(Jinja2BlockNameImpl definition) {
    final List<Jinja2BlockNameImpl> result = new ArrayList<>();
    DefinitionsScopedSearch.search(definition).forEach(element -> {
      if (element instanceof Jinja2BlockNameImpl) {
        result.add((Jinja2BlockNameImpl)element);
      }
      // Returning true keeps the search going through all results.
      return true;
    });
    return result;
  }

  private static List<String> getBlockNames(@NotNull final DjangoTemplateFileImpl djangoTemplateFile) {
    final DjangoBlockInheritanceIndex.Visitor v = new DjangoBlockInheritanceIndex.Visitor();
    djangoTemplateFile.accept(v);
    return v.getBlockNames();
  }

  /**
   * Only block tags are handled here; other tags get the default recursive behaviour.
   */
  private static class Visitor extends DjangoTemplateRecursiveVisitor {
    private final List<String> myBlockNames = new ArrayList<>();

    @Override
    public void visitBlockTag(final Jinja2BlockTag blockTag) {
      String name = blockTag.getBlockName();
      // Block tags without a name are left out of the list.
      if (name != null) {
        myBlockNames.add(name);
      }
    }

    public List<String> getBlockNames() {
      return myBlockNames;
    }
  }
}
