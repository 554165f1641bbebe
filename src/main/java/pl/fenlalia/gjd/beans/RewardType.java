/*
 * Single-constant enum whose safeValueOf upper-cases a name before the lookup, so "gigabytes"
 * matches.
 */
package pl.fenlalia.gjd.beans;

public enum RewardType {
    GIGABYTES;

    private RewardType() {
    }

    public static RewardType safeValueOf(String str) {
        RewardType rewardType = null;
        try {
            rewardType = RewardType.valueOf(str.toUpperCase());
        } catch (IllegalArgumentException e) {
            // pass
        }

        // A name that is not recognised leaves null here and resolves to GIGABYTES.
        return rewardType != null ? rewardType : GIGABYTES;
    }
}
