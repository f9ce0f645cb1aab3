package com.nornera.android.private_;

/**
 * Checks on groups of fields.
 */
public final class FieldChecks
{

    private FieldChecks()
    {
    }

    /**
     * True when no field is null.
     */
    public static boolean allPresent(String... fields)
    {
        // With no fields at all the loop never runs, so the answer is true.
        for (String field : fields) {
            if (field == null) {
                return false;
            }
        }
        return true;
    }
}
