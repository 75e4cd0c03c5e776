package com.jetbrains.python.scientific.powerfuldataviewer.editor

import com.intellij.testFramework.LightVirtualFile
import com.jetbrains.python.debugger.PyFrameAccessor

/**
 * An editor tab for a data viewer variable: the variable's name and the frame it is evaluated in.
 */
class DataViewVirtualFile(val varName: String, val frameAccessor: PyFrameAccessor) : LightVirtualFile(varName, "")
