// Stand-in for the IDE host's HtmlSelectioner: only what this plug-in calls; the HTML ranges are none.
package com.intellij.codeInsight.editorActions;

import com.intellij.codeInsight.editorActions.wordSelection.AbstractWordSelectioner;

public class HtmlSelectioner extends AbstractWordSelectioner {
}
