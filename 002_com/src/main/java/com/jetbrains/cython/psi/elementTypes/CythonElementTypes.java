/*
 * Declares the Cython parser's node types as constants, each pairing a debug name with a
 * constructor reference that builds its PSI element from the node. Several PSI classes serve more
 * than one type: CythonStatement backs the cimport, from-cimport, property and both macro
 * statements, CythonBaseTypeDecl backs both base-type shapes, and CythonExpression backs address
 * and sizeof. Code that must tell such nodes apart compares element types, as CythonCImportElement
 * and CythonReferenceExpression do with FROM_CIMPORT_STATEMENT.
 */
package com.jetbrains.cython.psi.elementTypes;

import com.jetbrains.cython.psi.CythonBaseTypeDecl;
import com.jetbrains.cython.psi.CythonCImportElement;
import com.jetbrains.cython.psi.CythonCdefBlock;
import com.jetbrains.cython.psi.CythonClass;
import com.jetbrains.cython.psi.CythonEnum;
import com.jetbrains.cython.psi.CythonExpression;
import com.jetbrains.cython.psi.CythonFunction;
import com.jetbrains.cython.psi.CythonFusedType;
import com.jetbrains.cython.psi.CythonIncludeStatement;
import com.jetbrains.cython.psi.CythonNameDecl;
import com.jetbrains.cython.psi.CythonNewExpression;
import com.jetbrains.cython.psi.CythonReferenceExpression;
import com.jetbrains.cython.psi.CythonStatement;
import com.jetbrains.cython.psi.CythonStructOrUnion;
import com.jetbrains.cython.psi.CythonTypeCastExpression;
import com.jetbrains.cython.psi.CythonTypedefStatement;
import com.jetbrains.cython.psi.CythonVariable;
import com.jetbrains.cython.psi.CythonVariableList;
import com.jetbrains.python.psi.PyElementType;

/**
 * The node types the Cython parser builds, each with the PSI class it makes. Nodes that only group tokens
 * (declarator parts, exception clauses, the Cython for-part) get the plain Python element.
 */
public final class CythonElementTypes {
  /**
   * The class holds only constants, and the private constructor keeps it from being instantiated.
   */
  private CythonElementTypes() {
  }

  public static final PyElementType CDEF_BLOCK = new PyElementType("CDEF_BLOCK", CythonCdefBlock::new);
  /**
   * The string is the debug name; four of them, this one, FUNCTION_DECLARATION,
   * REFERENCE_EXPRESSION and FOR_PART, carry a CYTHON_ prefix that the constant name lacks.
   */
  public static final PyElementType CLASS_DECLARATION = new PyElementType("CYTHON_CLASS_DECLARATION", CythonClass::new);
  public static final PyElementType FUNCTION_DECLARATION = new PyElementType("CYTHON_FUNCTION_DECLARATION", CythonFunction::new);
  public static final PyElementType STRUCT_OR_UNION_DECLARATION = new PyElementType("STRUCT_OR_UNION_DECLARATION", CythonStructOrUnion::new);
  public static final PyElementType ENUM_DECLARATION = new PyElementType("ENUM_DECLARATION", CythonEnum::new);
  public static final PyElementType FUSED_TYPE_DECLARATION = new PyElementType("FUSED_TYPE_DECLARATION", CythonFusedType::new);
  public static final PyElementType TYPEDEF_STATEMENT = new PyElementType("TYPEDEF_STATEMENT", CythonTypedefStatement::new);
  public static final PyElementType PROPERTY_DECLARATION = new PyElementType("PROPERTY_DECLARATION", CythonStatement::new);
  /**
   * Variables get their own PSI, but CythonPsiUtil.collectNamedElements and CythonEnum.getItems
   * reach them only through their list's getVariables.
   */
  public static final PyElementType VARIABLE_LIST = new PyElementType("VARIABLE_LIST", CythonVariableList::new);
  public static final PyElementType VARIABLE = new PyElementType("VARIABLE", CythonVariable::new);
  /**
   * CythonPsiUtil reads each named declaration's name, identifier and name offset from this node,
   * and CythonFunction also takes its parameter list from it.
   */
  public static final PyElementType NAME_DECL = new PyElementType("NAME_DECL", CythonNameDecl::new);
  public static final PyElementType SIMPLE_BASE_TYPE_DECL = new PyElementType("SIMPLE_BASE_TYPE_DECL", CythonBaseTypeDecl::new);
  /**
   * Both shapes share CythonBaseTypeDecl, whose getType first looks for a nested base type, so a
   * complex base type that wraps another takes its type from the nested one.
   */
  public static final PyElementType COMPLEX_BASE_TYPE_DECL = new PyElementType("COMPLEX_BASE_TYPE_DECL", CythonBaseTypeDecl::new);
  public static final PyElementType ARRAY_DECL = new PyElementType("ARRAY_DECL");
  public static final PyElementType CALLING_CONVENTION_DECL = new PyElementType("CALLING_CONVENTION_DECL");
  public static final PyElementType EXCEPTION_DECL = new PyElementType("EXCEPTION_DECL");
  public static final PyElementType ELLIPSIS_DECL = new PyElementType("ELLIPSIS_DECL");
  /**
   * The one constant with its own element-type class; CythonTokenSetContributor returns it as the
   * parameter set.
   */
  public static final CythonParameterElementType NAMED_PARAMETER = new CythonParameterElementType();

  public static final PyElementType CIMPORT_STATEMENT = new PyElementType("CIMPORT_STATEMENT", CythonStatement::new);
  /**
   * Both statement kinds build a CythonStatement, so the PSI class cannot tell them apart;
   * CythonCImportElement and CythonReferenceExpression check for FROM_CIMPORT_STATEMENT by element
   * type.
   */
  public static final PyElementType FROM_CIMPORT_STATEMENT = new PyElementType("FROM_CIMPORT_STATEMENT", CythonStatement::new);
  public static final PyElementType CIMPORT_ELEMENT = new PyElementType("CIMPORT_ELEMENT", CythonCImportElement::new);
  /**
   * A star cimport gets a plain node rather than a CythonCImportElement, so it takes no part in
   * that class's name resolution.
   */
  public static final PyElementType STAR_CIMPORT_ELEMENT = new PyElementType("STAR_CIMPORT_ELEMENT");
  public static final PyElementType INCLUDE_STATEMENT = new PyElementType("INCLUDE_STATEMENT", CythonIncludeStatement::new);
  public static final PyElementType MACRO_DEF_STATEMENT = new PyElementType("MACRO_DEF_STATEMENT", CythonStatement::new);
  public static final PyElementType MACRO_IF_STATEMENT = new PyElementType("MACRO_IF_STATEMENT", CythonStatement::new);
  public static final PyElementType FOR_PART = new PyElementType("CYTHON_FOR_PART");

  /**
   * Building CythonReferenceExpression here lets names inside cimport statements get a
   * CythonImportReference instead of the Python reference.
   */
  public static final PyElementType REFERENCE_EXPRESSION = new PyElementType("CYTHON_REFERENCE_EXPRESSION", CythonReferenceExpression::new);
  public static final PyElementType TYPECAST_EXPRESSION = new PyElementType("TYPECAST_EXPRESSION", CythonTypeCastExpression::new);
  public static final PyElementType ADDRESS_EXPRESSION = new PyElementType("ADDRESS_EXPRESSION", CythonExpression::new);
  public static final PyElementType SIZEOF_EXPRESSION = new PyElementType("SIZEOF_EXPRESSION", CythonExpression::new);
  public static final PyElementType NEW_EXPRESSION = new PyElementType("NEW_EXPRESSION", CythonNewExpression::new);
}
