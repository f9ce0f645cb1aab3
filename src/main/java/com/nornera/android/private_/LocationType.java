/*
 * Ranks location modes by priority, from power saving up to smart tracking. max picks the
 * higher-ranked of two modes, and toString gives display labels.
 */
package com.nornera.android.private_;

public enum LocationType {

    POWER_SAVING(0, true),
    COARSE(1, true),
    CROWDSOURCING(2, true),
    FINE(3, true),

    SMART_TRACKING(4, true);

    private int priority;
    private boolean enabled;

    LocationType(int priority, boolean enabled) {
        this.priority = priority;
        this.enabled = enabled;
    }

    /**
     * A null argument yields the other one, and two nulls yield null. Example: max(COARSE, FINE)
     * takes priority 3 and returns FINE. Since the priorities are unique, the result is always one
     * of the arguments. A new constant needs its own case here and in toString.
     */
    public static LocationType max(LocationType a, LocationType b) {
        LocationType max;
        if (a == null) {
            max = b;
        } else if (b == null) {
            max = a;
        } else {
            switch (Math.max(a.priority, b.priority)) {
                case 0:
                    max = POWER_SAVING;
                    break;
                case 1:
                    max = COARSE;
                    break;
                case 2:
                    max = CROWDSOURCING;
                    break;
                case 3:
                    max = FINE;
                    break;
                case 4:
                    max = SMART_TRACKING;
                    break;
                default:
                    max = null;
            }
        }
        return max;
    }

    @Override
    public String toString() {
        String stringValue;
        switch (this) {
            case POWER_SAVING:
                stringValue = "Power Saving";
                break;
            case COARSE:
                stringValue = "Coarse";
                break;
            case CROWDSOURCING:
                stringValue = "CrowdSourcing";
                break;
            case FINE:
                stringValue = "Fine";
                break;
            case SMART_TRACKING:
                stringValue = "SmartTracking";
                break;
            default:
                stringValue = null;
        }
        return stringValue;
    }
}
