// Stand-in for the IDE host's FileBasedIndex: the registered index extensions run on the project's files when asked
// (no index is kept: each query maps the files under the project folder that the extension's filter accepts; a file-type
// filter takes only files of its types).
package com.intellij.util.indexing;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class FileBasedIndex {
  private static final FileBasedIndex INSTANCE = new FileBasedIndex();

  @FunctionalInterface
  public interface InputFilter {
    boolean acceptInput(VirtualFile file);
  }

  @FunctionalInterface
  public interface ValueProcessor<V> {
    boolean process(VirtualFile file, V value);
  }

  public static FileBasedIndex getInstance() {
    return INSTANCE;
  }

  @SuppressWarnings("unchecked")
  private static <K, V> Map<VirtualFile, Map<K, V>> entries(ID<K, V> indexId, Project project) {
    Map<VirtualFile, Map<K, V>> result = new LinkedHashMap<>();
    for (FileBasedIndexExtension<?, ?> extension : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
      if (!extension.getName().getName().equals(indexId.getName())) continue;
      FileBasedIndexExtension<K, V> index = (FileBasedIndexExtension<K, V>)extension;
      // In this stub, only files under the project's base folder are scanned, and with no base
      // folder the result is empty, unlike the host, which also indexes library roots.
      VirtualFile base = project.getBaseDir();
      if (base == null) return result;
      VfsUtilCore.processFilesRecursively(base, file -> {
        FileBasedIndex.InputFilter filter = index.getInputFilter();
        // A file-type filter takes only its types, whatever its acceptInput adds.
        if (!file.isDirectory() && (!(filter instanceof DefaultFileTypeSpecificInputFilter typed) || typed.getFileTypes().contains(file.getFileType()))
            && filter.acceptInput(file)) {
          // The indexer runs again on every query in this stub, so each query costs a full walk of
          // the project.
          Map<K, V> map = index.getIndexer().map(FileContentImpl.createByFile(file, project));
          if (!map.isEmpty()) result.put(file, map);
        }
        return true;
      });
    }
    return result;
  }

  public <K> Collection<K> getAllKeys(ID<K, ?> indexId, Project project) {
    LinkedHashSet<K> keys = new LinkedHashSet<>();
    for (Map<K, ?> map : entries(indexId, project).values()) keys.addAll(map.keySet());
    return keys;
  }

  public <K, V> boolean processValues(ID<K, V> indexId, K dataKey, VirtualFile inFile, ValueProcessor<? super V> processor,
                                      GlobalSearchScope filter) {
    for (Map.Entry<VirtualFile, Map<K, V>> entry : entries(indexId, filter.getProject()).entrySet()) {
      if (inFile != null && !inFile.equals(entry.getKey()) || !filter.contains(entry.getKey())) continue;
      if (entry.getValue().containsKey(dataKey) && !processor.process(entry.getKey(), entry.getValue().get(dataKey))) return false;
    }
    return true;
  }

  /**
   * idFilter is ignored in this stub, while the host uses it to narrow the files searched.
   */
  public <K, V> boolean processFilesContainingAnyKey(ID<K, V> indexId, Collection<? extends K> dataKeys, GlobalSearchScope filter,
                                                     Object idFilter, Condition<? super V> valueChecker,
                                                     Processor<? super VirtualFile> processor) {
    List<VirtualFile> files = new ArrayList<>();
    for (Map.Entry<VirtualFile, Map<K, V>> entry : entries(indexId, filter.getProject()).entrySet()) {
      if (!filter.contains(entry.getKey())) continue;
      for (K key : dataKeys) {
        if (entry.getValue().containsKey(key) && (valueChecker == null || valueChecker.value(entry.getValue().get(key)))) {
          files.add(entry.getKey());
          break;
        }
      }
    }
    for (VirtualFile file : files) {
      if (!processor.process(file)) return false;
    }
    return true;
  }

  public <K> boolean getFilesWithKey(ID<K, ?> indexId, java.util.Set<? extends K> dataKeys, Processor<? super VirtualFile> processor,
                                     GlobalSearchScope filter) {
    @SuppressWarnings("unchecked") ID<K, Object> id = (ID<K, Object>)indexId;
    return processFilesContainingAnyKey(id, dataKeys, filter, null, null, processor);
  }
}
