/*
 * Configures the structure-view model for a Cython file: the root node is a
 * CythonStructureViewElement for the file, entries are sorted alphabetically, and only functions,
 * classes, structs or unions, typedefs, enums, fused types and Cython variables count as suitable
 * element classes.
 */
package com.jetbrains.cython.structureView;

import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.openapi.editor.Editor;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonFile;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypedefStatement;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.structureView.PyStructureViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CythonStructureViewModel extends PyStructureViewModel {
  public CythonStructureViewModel(@NotNull CythonFile file, @Nullable Editor editor) {
    // The root must be the Cython node so that its children follow the Cython inclusion rules.
    super(file, editor, new CythonStructureViewElement(file));
    withSorters(Sorter.ALPHA_SORTER);
    withSuitableClasses(PyFunction.class, PyClass.class, CythonStructOrUnion.class, CythonTypedefStatement.class, CythonEnum.class,
                        CythonFusedType.class, CythonVariable.class);
  }
}
