/*
 * Element type constants shared by the GQL PSI tree; GqlParser closes its markers with them.
 * GQL_FILE is the root type, bound to GqlLanguage.GQL, and the others mark clauses, conditions and
 * leaf tokens. Several of them serve more than one role.
 */
package com.jetbrains.appengine.lang.gql.psi;

import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.appengine.lang.gql.GqlLanguage;
import com.jetbrains.appengine.lang.gql.parsing.GqlElementType;

public interface GqlElementTypes  {
    IFileElementType GQL_FILE = new IFileElementType("GQL_FILE", GqlLanguage.GQL);

    IElementType QUERY = new GqlElementType("QUERY");
    IElementType SELECT = new GqlElementType("SELECT");
    IElementType SELECT_FIELDS = new GqlElementType("select_fields");
    IElementType FROM = new GqlElementType("FROM");
    IElementType WHERE = new GqlElementType("WHERE");
    IElementType ORDER = new GqlElementType("ORDER");
    IElementType LIMIT = new GqlElementType("LIMIT");
    IElementType OFFSET = new GqlElementType("OFFSET");
    IElementType CLASS_NAME = new GqlElementType("class_name");
    IElementType PROPERTY = new GqlElementType("property");
    IElementType ASC = new GqlElementType("ASC");
    IElementType DESC = new GqlElementType("DESC");
    IElementType AND = new GqlElementType("AND");
    IElementType COMPARE = new GqlElementType("compare");
    /**
     * Used for the EQ operator and also for the IN keyword; NEQ covers every other comparison
     * operator.
     */
    IElementType EQ = new GqlElementType("eq");
    IElementType NEQ = new GqlElementType("neq");
    IElementType IN = new GqlElementType("IN");
    IElementType ANCESTOR = new GqlElementType("ANCESTOR");
    IElementType BINDING = new GqlElementType(":");
    IElementType PARAM_NAME = new GqlElementType("param_name");
    /**
     * Also used as the node for positional bindings such as :1 and for LIMIT and OFFSET values.
     */
    IElementType INT_LITERAL = new GqlElementType("int");
    IElementType FLOAT_LITERAL = new GqlElementType("float");
    IElementType STRING_LITERAL = new GqlElementType("string");
    IElementType BOOLEAN_LITERAL = new GqlElementType("boolean");
    IElementType NULL_LITERAL = new GqlElementType("NULL");
    IElementType OBJECT_LITERAL = new GqlElementType("object");
    IElementType OBJECT_LITERAL_TYPE = new GqlElementType("object_literal_type");
}
