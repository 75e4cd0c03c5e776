/*
 * Lookups over YAML PSI: the key that owns a sequence item, the keys of a mapping or document, and
 * the items of a key's sequence value. AppEngineUtil relies on getSequenceValue never returning
 * null when it walks the libraries list.
 */
package com.jetbrains.appengine.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;
import org.jetbrains.yaml.psi.YAMLValue;

public class YamlUtil {
    private YamlUtil() {
    }

    /**
     * Normally the tree runs item, then sequence, then key-value. Otherwise the method walks back
     * over earlier siblings to the nearest key-value, and gives null if there is none.
     */
    public static YAMLKeyValue getParent(YAMLSequenceItem sequenceElem) {
        PsiElement parent = sequenceElem.getParent();
        if (parent instanceof YAMLSequence) {
            parent = parent.getParent();
            if (parent instanceof YAMLKeyValue) {
                return (YAMLKeyValue) parent;
            }
        }
        parent = sequenceElem.getPrevSibling();
        while (parent != null && !(parent instanceof YAMLKeyValue)) {
            parent = parent.getPrevSibling();
        }
        return (YAMLKeyValue)parent;
    }

    /**
     * A document is replaced by the first mapping found under it; anything else that is not a
     * mapping gives an empty set.
     */
    public static Set<String> getChildKeys(PsiElement parent) {
        Set<String> result = new HashSet<String>();
        if (parent instanceof YAMLDocument) {
            parent = PsiTreeUtil.findChildOfType(parent, YAMLMapping.class);
        }
        if (!(parent instanceof YAMLMapping)) {
            return result;
        }
        for (YAMLKeyValue keyValue : ((YAMLMapping)parent).getKeyValues()) {
            result.add(keyValue.getKeyText());
        }
        return result;
    }

    /**
     * Empty list for a scalar, mapping or missing value.
     */
    @NotNull
    public static List<YAMLSequenceItem> getSequenceValue(YAMLKeyValue keyValue) {
        final YAMLValue value = keyValue.getValue();
        if (value instanceof YAMLSequence) {
            return ((YAMLSequence)value).getItems();
        }
        return Collections.emptyList();
    }
}
