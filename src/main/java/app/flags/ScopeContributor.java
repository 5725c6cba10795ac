/*
 * Declares a contract for finding a classifier by name and location and for collecting descriptors
 * under a filter and a name filter. Defaults holds a static helper that fills in omitted arguments
 * and then calls the contract.
 */
package app.flags;

import java.util.Collection;

import descriptors.Classifier;
import functions.UnaryFunction;
import lookup.Location;
import names.Identifier;

public interface ScopeContributor {
    Classifier findClassifier(Identifier name, Location location);

    Collection getContributedDescriptors(Name filter, UnaryFunction nameFilter);

    abstract class Defaults {
        // Bit 0 of mask selects the default filter, bit 1 the default name filter.
        public static Collection getContributedDescriptors$default(ScopeContributor contributor, Name filter, UnaryFunction nameFilter, int mask, Object marker) {
            // Any non-null marker throws, so callers of this helper must pass null.
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getContributedDescriptors");
            } else {
                // E.g. mask 3 replaces both arguments, and mask 0 passes both through unchanged.
                if ((mask & 1) != 0) {
                    filter = Name.ROOT;
                }

                if ((mask & 2) != 0) {
                    nameFilter = Scope.Filters.nameFilter();
                }

                return contributor.getContributedDescriptors(filter, nameFilter);
            }
        }
    }
}
