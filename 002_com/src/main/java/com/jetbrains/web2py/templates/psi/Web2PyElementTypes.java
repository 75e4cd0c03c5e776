/*
 * Shared element-type constants for web2py templates: the file root type, a template-data type
 * that splits outer markup from embedded code, and two named types for tags and references.
 */
package com.jetbrains.web2py.templates.psi;

import com.intellij.psi.templateLanguages.TemplateDataElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.web2py.templates.Web2PyElementType;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;

public interface Web2PyElementTypes {
    IFileElementType FILE = new IFileElementType(Web2PyLanguage.INSTANCE);

    /**
     * TEMPLATE_CHARACTERS is the token kind gathered as template data, and
     * WEB2PY_INJECTION_IN_HTML is the kind that stands in for embedded web2py fragments inside
     * that data.
     */
    TemplateDataElementType TEMPLATE_DATA = new TemplateDataElementType("WEB2PY_TEMPLATE_DATA", Web2PyLanguage.INSTANCE,
                                                                        Web2PyTokenTypes.TEMPLATE_CHARACTERS, Web2PyTokenTypes.WEB2PY_INJECTION_IN_HTML);

    Web2PyElementType WEB2PY_TAG = new Web2PyElementType("WEB2PY_TAG");
    Web2PyElementType WEB2PY_REFERENCE = new Web2PyElementType("WEB2PY_REFERENCE");
}
