// Stand-in for Realm's Sort: the order of a sorted result list.
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
