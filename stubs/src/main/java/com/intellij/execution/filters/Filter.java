// Stand-in for the IDE host's console Filter: only its type (this plug-in passes none).
package com.intellij.execution.filters;

/**
 * No methods in this stub; the IDE's Filter declares applyFilter.
 */
public interface Filter {
}
