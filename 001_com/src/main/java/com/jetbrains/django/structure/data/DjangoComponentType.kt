/*
 * Kinds of structure component; each component class here reports exactly one.
 */
package com.jetbrains.django.structure.data

enum class DjangoComponentType {
  ADMIN,
  MODEL,
  VIEW
}
