/*
 * Holds fixed sets of annotation class identifiers and checks a compiled class for one marker
 * annotation.
 */
package annotations

import binary.BinaryClass
import ids.ClassIdentifier
import names.AbiNames
import names.AnnotationNames
import source.SourceElement

object AnnotationInfo {

    /**
     * mapTo builds a linked set, so iteration follows the listed order; each name becomes a
     * top-level class identifier.
     */
    val annotationClassIds: Set<ClassIdentifier> = listOf(
        AnnotationNames.TARGET_ANNOTATION,
        AnnotationNames.RETENTION_ANNOTATION,
        AnnotationNames.DOCUMENTED_ANNOTATION,
        AnnotationNames.KOTLIN_TARGET_ANNOTATION,
        AnnotationNames.KOTLIN_RETENTION_ANNOTATION,
        AnnotationNames.KOTLIN_REPEATABLE_ANNOTATION
    ).mapTo(linkedSetOf()) { ClassIdentifier.topLevel(it) }

    val repeatableClassId: ClassIdentifier = ClassIdentifier.topLevel(AnnotationNames.REPEATABLE_ANNOTATION)

    /**
     * Sets result when any class annotation matches the marker id. Returning null from
     * visitAnnotation skips that annotation's arguments. result is read only after
     * loadClassAnnotations returns.
     */
    fun hasMarkerAnnotation(klass: BinaryClass): Boolean {
        var result = false
        klass.loadClassAnnotations(
            object : BinaryClass.AnnotationVisitor {
                override fun visitEnd() {}

                override fun visitAnnotation(classId: ClassIdentifier, source: SourceElement): BinaryClass.AnnotationArgumentVisitor? {
                    if (classId == AbiNames.markerAnnotationId) {
                        result = true
                    }
                    return null
                }
            },
            null
        )
        return result
    }
}
