/*
 * Indexes top-level Python classes that look like Django admin classes, keyed by text offset and
 * qualified name, with every value null. The platform runs map on files that pass
 * ADMIN_PYTHON_FILE_FILTER, and map returns nothing unless the file has a Django facet and is a
 * PyFile. Keys are stored through IndexKeyDescriptor, whose save and read must keep the same field
 * order.
 */
package com.jetbrains.django.indexing

import com.intellij.util.indexing.DataIndexer
import com.intellij.util.indexing.FileBasedIndex
import com.intellij.util.indexing.FileContent
import com.intellij.util.indexing.ID
import com.intellij.util.indexing.ScalarIndexExtension
import com.intellij.util.io.KeyDescriptor
import com.jetbrains.django.facet.DjangoFacet
import com.jetbrains.python.psi.PyFile
import org.jetbrains.annotations.ApiStatus
import java.io.DataInput
import java.io.DataOutput

@ApiStatus.Internal
class DjangoModelAdminIndex : ScalarIndexExtension<DjangoModelAdminIndex.ModelAdminIndexed>(), DataIndexer<DjangoModelAdminIndex.ModelAdminIndexed, Void?, FileContent> {
  @ApiStatus.Internal
  data class ModelAdminIndexed(val offsetInFile: Int, val modelAdminFqn: String)

  override fun getName(): ID<ModelAdminIndexed, Void?> = DJANGO_MODEL_ADMIN_INDEX_ID

  override fun getInputFilter(): FileBasedIndex.InputFilter = ADMIN_PYTHON_FILE_FILTER

  override fun dependsOnFileContent(): Boolean = true

  /**
   * The platform discards stored entries built under a different version number, so data written
   * with another key layout is not reused.
   */
  override fun getVersion(): Int = 1

  override fun getIndexer(): DataIndexer<ModelAdminIndexed, Void?, FileContent> = this

  override fun getKeyDescriptor(): KeyDescriptor<ModelAdminIndexed> = IndexKeyDescriptor

  override fun map(inputData: FileContent): Map<ModelAdminIndexed, Void?> {
    if (!DjangoFacet.isPresent(inputData.psiFile)) {
      return emptyMap()
    }

    val psiFile = inputData.psiFile as? PyFile ?: return emptyMap()
    // Keep top-level classes whose own name or any superclass name mentions "admin"
    return psiFile.topLevelClasses.mapNotNull { pyClass ->
      val qualifiedName = pyClass.qualifiedName ?: return@mapNotNull null
      // A class is kept if either test matches, ignoring case: shop.admin.Book passes by its own
      // name and Book(ModelAdmin) by its base. A base expression with no name never counts.
      if (!qualifiedName.contains("admin", ignoreCase = true) &&
          pyClass.superClassExpressions.none { it.name?.contains("admin", ignoreCase = true) == true }) {
        return@mapNotNull null
      }
      // The offset keeps keys distinct when two top-level classes in one file share a qualified
      // name.
      return@mapNotNull ModelAdminIndexed(pyClass.textOffset, qualifiedName) to null
    }.toMap()
  }

  private object IndexKeyDescriptor : KeyDescriptor<ModelAdminIndexed> {
    override fun getHashCode(value: ModelAdminIndexed): Int = value.hashCode()

    override fun isEqual(val1: ModelAdminIndexed?, val2: ModelAdminIndexed?): Boolean = val1 == val2

    override fun save(out: DataOutput, value: ModelAdminIndexed) {
      // Each key is written as a four-byte int followed by a writeUTF string, and read consumes
      // them in that same order.
      out.writeInt(value.offsetInFile)
      out.writeUTF(value.modelAdminFqn)
    }

    override fun read(input: DataInput): ModelAdminIndexed {
      val offsetInFile = input.readInt()
      val modelAdminFqn = input.readUTF()
      return ModelAdminIndexed(offsetInFile, modelAdminFqn)
    }
  }
}
