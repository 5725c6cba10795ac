/*
 * Builds a class scope's function list from the containing class descriptor's function kind,
 * yielding at most one descriptor.
 */
package app.descriptors

import app.flags.AbstractMemberScope
import storage.StorageManager

class FunctionClassMemberScope(
    storageManager: StorageManager,
    containingClass: ClassDescriptor
) : AbstractMemberScope(storageManager, containingClass) {

    override fun getFunctions(): List<FunctionDescriptor> {
        val descriptor = containingClass as ClassDescriptor
        // Plain and suspend kinds differ only in the create flag; other kinds give an empty list.
        return when (descriptor.getFunctionKind()) {
            FunctionKind.Function ->
                listOf(FunctionDescriptor.create(descriptor, false))
            FunctionKind.SuspendFunction ->
                listOf(FunctionDescriptor.create(descriptor, true))
            else -> emptyList()
        }
    }
}
