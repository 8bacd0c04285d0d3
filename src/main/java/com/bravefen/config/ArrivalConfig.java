/*
 * Holds the tuning values for trader arrivals as twenty public final fields that the constructor
 * sets once, with defaults() supplying the built-in set; nothing in the class reads, checks or
 * changes them afterwards.
 */
package com.bravefen.config;

public class ArrivalConfig {
    public final boolean enabled;
    public final int checkIntervalSeconds;
    public final int moveIntervalSeconds;
    public final double arrivalChancePerDay;
    public final int minDay;
    public final int maxNearbyTraders;
    public final int stayDays;
    public final int spawnMinDistance;
    public final int spawnMaxDistance;
    public final double arrivalRunDistance;
    public final double tooFarDistance;
    public final double returnDistance;
    public final double idleMinDistance;
    public final double idleMaxDistance;
    public final double arrivalRunSpeed;
    public final double returnWalkSpeed;
    public final double idleWalkSpeed;
    public final int idleWanderMinSeconds;
    public final int idleWanderRandomSeconds;
    public final boolean announceArrivals;

    /**
     * Arguments are positional and follow field order, and many neighbours share a type, such as
     * the run of double distances and speeds, so two swapped values still compile. Values are
     * stored as passed, so keeping spawnMinDistance at or below spawnMaxDistance is up to the
     * caller.
     */
    public ArrivalConfig(
            boolean enabled,
            int checkIntervalSeconds,
            int moveIntervalSeconds,
            double arrivalChancePerDay,
            int minDay,
            int maxNearbyTraders,
            int stayDays,
            int spawnMinDistance,
            int spawnMaxDistance,
            double arrivalRunDistance,
            double tooFarDistance,
            double returnDistance,
            double idleMinDistance,
            double idleMaxDistance,
            double arrivalRunSpeed,
            double returnWalkSpeed,
            double idleWalkSpeed,
            int idleWanderMinSeconds,
            int idleWanderRandomSeconds,
            boolean announceArrivals
    ) {
        this.enabled = enabled;
        this.checkIntervalSeconds = checkIntervalSeconds;
        this.moveIntervalSeconds = moveIntervalSeconds;
        this.arrivalChancePerDay = arrivalChancePerDay;
        this.minDay = minDay;
        this.maxNearbyTraders = maxNearbyTraders;
        this.stayDays = stayDays;
        this.spawnMinDistance = spawnMinDistance;
        this.spawnMaxDistance = spawnMaxDistance;
        this.arrivalRunDistance = arrivalRunDistance;
        this.tooFarDistance = tooFarDistance;
        this.returnDistance = returnDistance;
        this.idleMinDistance = idleMinDistance;
        this.idleMaxDistance = idleMaxDistance;
        this.arrivalRunSpeed = arrivalRunSpeed;
        this.returnWalkSpeed = returnWalkSpeed;
        this.idleWalkSpeed = idleWalkSpeed;
        this.idleWanderMinSeconds = idleWanderMinSeconds;
        this.idleWanderRandomSeconds = idleWanderRandomSeconds;
        this.announceArrivals = announceArrivals;
    }

    /**
     * Built-in set in constructor order. It keeps each min/max pair ordered (spawn distance 44 to
     * 64, idle distance 8.0 to 16.0) and returnDistance 20.0 below tooFarDistance 34.0, and the
     * three speeds fall from arrivalRunSpeed 0.82 to idleWalkSpeed 0.45.
     */
    public static ArrivalConfig defaults() {
        return new ArrivalConfig(
                true,
                30,
                2,
                0.35D,
                1,
                2,
                2,
                44,
                64,
                9.0D,
                34.0D,
                20.0D,
                8.0D,
                16.0D,
                0.82D,
                0.62D,
                0.45D,
                8,
                12,
                true
        );
    }
}
