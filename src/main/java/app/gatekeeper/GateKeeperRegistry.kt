package app.gatekeeper

import java.util.concurrent.ConcurrentHashMap

/**
 * Caches gate keepers per app id.
 */
class GateKeeperRegistry {

    /**
     * Map: app id -> map gate keeper keys to gate keepers.
     */
    private val gateKeepersByApp = ConcurrentHashMap<String, ConcurrentHashMap<String, GateKeeper>>()

    /**
     * Get the gate keepers for a given app id, or null if none were set.
     */
    fun getGateKeepers(appId: String): List<GateKeeper>? {
        return gateKeepersByApp[appId]?.entries?.map { it.value }
    }

    /**
     * Replace the gate keepers for a given app id.
     */
    fun setGateKeepers(appId: String, gateKeeperList: List<GateKeeper>) {
        val map = ConcurrentHashMap<String, GateKeeper>()

        for (gateKeeper in gateKeeperList) {
            // With duplicate keys, the later gate keeper wins.
            map[gateKeeper.key] = gateKeeper
        }

        // The whole map is swapped in one put, so readers see the old set or the new one, never a
        // partial one.
        gateKeepersByApp[appId] = map
    }

}
