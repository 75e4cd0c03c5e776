// Stand-in for the IDE host's XmlFile: a PSI file of XML or HTML.
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
}
