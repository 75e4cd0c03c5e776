// Stand-in for the IDE host's StructureViewBuilder.
package com.intellij.ide.structureView;

public interface StructureViewBuilder {
}
