/*
 * In-memory HTML text file whose class selects the interactive figure editor.
 */
package com.jetbrains.python.scientific.figures.interactive

import com.intellij.testFramework.LightVirtualFile

class InteractiveFigureVirtualFile(name: String, text: CharSequence) : LightVirtualFile(name, text)
