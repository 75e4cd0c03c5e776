/*
 * Marker type for Mako tag-like PSI elements that can be navigated to.
 */
package com.jetbrains.mako.psi;

import com.intellij.psi.NavigatablePsiElement;

public interface MakoTagBlock extends NavigatablePsiElement {
}
