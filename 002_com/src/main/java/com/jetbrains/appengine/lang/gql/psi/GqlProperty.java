package com.jetbrains.appengine.lang.gql.psi;

public interface GqlProperty extends GqlElement {
    /**
     * inWhere reports whether this property sits inside a WHERE clause.
     */
    boolean inWhere();

    /**
     * Выдает название свойства сущности.
     */
    String getPropertyName();
}
