package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath

/**
 * Thread safe map that supports searching for the entries with keys that are
 * children of the specified [JupyterRemotePath].
 */
@VisibleForTesting
class JupyterRemotePathMap<V : Any> {
  /**
   * Sorted order keeps a path's descendants after it in tailMap, which directValuesOf and valuesOf
   * rely on to stop scanning early.
   */
  private val delegate = sortedMapOf<JupyterRemotePath, V>()
  /**
   * Every access to delegate must hold this lock; results are returned as copies so callers never
   * iterate the map unlocked.
   */
  private val mutex = Any()

  fun clear() {
    synchronized(mutex) {
      delegate.clear()
    }
  }

  fun putIfAbsent(key: JupyterRemotePath, value: V) =
    synchronized(mutex) {
      delegate.putIfAbsent(key, value)
    }

  operator fun get(key: JupyterRemotePath) =
    synchronized(mutex) {
      delegate[key]
    }

  operator fun set(key: JupyterRemotePath, value: V) =
    synchronized(mutex) {
      delegate.put(key, value)
    }

  fun remove(key: JupyterRemotePath) =
    synchronized(mutex) {
      delegate.remove(key)
    }

  fun remove(key: JupyterRemotePath, value: V) {
    synchronized(mutex) {
      delegate.remove(key, value)
    }
  }

  fun removeAll(condition: (JupyterRemotePath) -> Boolean) =
    synchronized(mutex) {
      // Removes every entry whose key matches, e.g. a whole subtree when the condition is a parent
      // check.
      delegate.keys.removeIf(condition)
    }

  fun contains(key: JupyterRemotePath) =
    synchronized(mutex) {
      // Values are non-null by the V : Any bound, so a null lookup means the key is absent.
      delegate[key] != null
    }

  /**
   * @return list of values for the paths that have [key] as a direct parent.
   */
  fun directValuesOf(key: JupyterRemotePath) =
    synchronized(mutex) {
      // Searching for all the entries that start with parent path.
      delegate.tailMap(key).entries
        .asSequence()
        // Exiting at the moment when we found the key that is shorter than the parent path.
        .takeWhile {
          it.key.fullPathParts.size >= key.fullPathParts.size
        }
        // Filtering entries that have [key] as a direct parent.
        .filter {
          // Only children exactly one level deeper count: for key a/b, a/b/c matches but a/b/c/d
          // and a/b itself do not.
          key.isParentForOrEqual(it.key) && key.fullPathParts.size + 1 == it.key.fullPathParts.size
        }
        .map {
          it.value
        }
        .toList()
    }

  /**
   * @return list of values for the paths that have [key] as a parent or are equal to it.
   */
  fun valuesOf(key: JupyterRemotePath) =
    synchronized(mutex) {
      // Searching for all the entries that start with parent path.
      delegate.tailMap(key).entries
        .asSequence()
        // Exiting at the moment when we found the key that does not start with parent path.
        .takeWhile {
          key.isParentForOrEqual(it.key)
        }
        .map {
          it.value
        }
        .toList()
    }
}
