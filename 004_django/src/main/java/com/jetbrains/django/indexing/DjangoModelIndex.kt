/*
 * Indexes top-level Python classes that look like Django models, keyed by text offset and
 * qualified name, with null values. map first checks for the Django facet and that the content is
 * a PyFile, then keeps classes that mention "model" in their name or in a base. IndexKeyDescriptor
 * writes each key as an int followed by a UTF string.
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
class DjangoModelIndex : ScalarIndexExtension<DjangoModelIndex.ModelIndexed>(), DataIndexer<DjangoModelIndex.ModelIndexed, Void?, FileContent> {
  @ApiStatus.Internal
  data class ModelIndexed(val offsetInFile: Int, val modelFqn: String)

  override fun getName(): ID<ModelIndexed, Void?> = DJANGO_MODEL_INDEX_ID

  override fun getInputFilter(): FileBasedIndex.InputFilter = MODEL_PYTHON_FILE_FILTER

  override fun dependsOnFileContent(): Boolean = true

  override fun getVersion(): Int = 1

  override fun getIndexer(): DataIndexer<ModelIndexed, Void?, FileContent> = this

  override fun getKeyDescriptor(): KeyDescriptor<ModelIndexed> = IndexKeyDescriptor

  override fun map(inputData: FileContent): Map<ModelIndexed, Void?> {
    if (!DjangoFacet.isPresent(inputData.psiFile)) {
      return emptyMap()
    }

    val psiFile = inputData.psiFile as? PyFile ?: return emptyMap()
    // Keep top-level classes whose own name or any superclass name mentions "model"
    return psiFile.topLevelClasses.mapNotNull { pyClass ->
      val qualifiedName = pyClass.qualifiedName ?: return@mapNotNull null
      // Either test is enough, ignoring case: every class in a module such as shop.models passes
      // by its qualified name, and Order(Model) passes by its base.
      if (!qualifiedName.contains("model", ignoreCase = true) &&
          pyClass.superClassExpressions.none { it.name?.contains("model", ignoreCase = true) == true }) {
        return@mapNotNull null
      }
      // The offset keeps keys distinct when two classes share a qualified name in one file.
      return@mapNotNull ModelIndexed(pyClass.textOffset, qualifiedName) to null
    }.toMap()
  }

  private object IndexKeyDescriptor : KeyDescriptor<ModelIndexed> {
      override fun getHashCode(value: ModelIndexed): Int = value.hashCode()

      override fun isEqual(val1: ModelIndexed?, val2: ModelIndexed?): Boolean = val1 == val2

      override fun save(out: DataOutput, value: ModelIndexed) {
        out.writeInt(value.offsetInFile)
        out.writeUTF(value.modelFqn)
      }

      /**
       * Reads the offset before the name, mirroring save; swapping either order would misread
       * every stored key.
       */
      override fun read(input: DataInput): ModelIndexed {
        val offsetInFile = input.readInt()
        val modelFqn = input.readUTF()
        return ModelIndexed(offsetInFile, modelFqn)
      }
    }
}
