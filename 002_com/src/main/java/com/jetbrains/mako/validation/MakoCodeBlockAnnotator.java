/*
 * Scans each Mako code block's text for '*' characters and marks, with a one-character error,
 * every star whose preceding text, once trimmed, ends with "import".
 */
package com.jetbrains.mako.validation;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.mako.psi.impl.MakoCodeBlock;

public class MakoCodeBlockAnnotator extends MakoAnnotator {
    @Override
    public void visitMakoCodeBlock(MakoCodeBlock node) {
        super.visitMakoCodeBlock(node);
        String codeText = node.getText();
        int fromIdx = codeText.indexOf("*");
        // prevIdx holds the absolute index in codeText of the star being checked.
        int prevIdx = fromIdx;
        while(fromIdx != -1){

            String substring = codeText.substring(0,prevIdx).trim();
            if(StringUtil.endsWith(substring,"import")){
                registerProblem(node.getTextOffset() + prevIdx);
            }
            // The search resumes just past the current star and yields an index relative to that
            // point; when none is left it is -1, which stops the loop.
            fromIdx = StringUtil.indexOf(codeText.subSequence(prevIdx+1,codeText.length()),'*');
            // Converts back to an absolute index; e.g. for "a*b*" the first star is at 1, the next
            // search over "b*" returns 1, and prevIdx becomes 1+1+1 = 3.
            prevIdx += fromIdx+1;
        }
    }

    private void registerProblem(int idx) {
        getHolder().createErrorAnnotation(new TextRange(idx, idx+1), "'import *' is not supported in Mako templates");
    }
}
