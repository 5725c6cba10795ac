/*
 * Two helpers with no shared state: one unions two collections into an insertion-ordered set, and
 * one copies scopes into a ScopeSet while dropping nulls and Scope.Unset.
 */
package app.collections

import app.flags.Scope
import app.scopes.ScopeSet

/**
 * An empty second argument returns the first unchanged, even when it is null. A null first
 * argument returns the second argument itself.
 */
fun <T> merge(collection1: Collection<T>?, collection: Collection<T>): Collection<T>? {
    val isReadOnlyCollection = collection.isEmpty()
    if (isReadOnlyCollection) {
        return collection1
    } else {
        if (collection1 == null) {
            return collection
        }
        // A LinkedHashSet first argument is changed in place and returned. Any other collection is
        // copied first, and duplicates collapse in the copy.
        if (collection1 is LinkedHashSet<T>) {
            collection1.addAll(collection)
            return collection1
        }
        val linkedHashSet = LinkedHashSet<T>(collection1)
        linkedHashSet.addAll(collection)
        return linkedHashSet
    }
}

fun filterScopes(scopes: Iterable<Scope?>): ScopeSet {
    val result = ScopeSet()
    for (scope in scopes) {
        if (scope !== Scope.Unset && scope !== null) {
            result.add(scope)
        }
    }
    return result
}
