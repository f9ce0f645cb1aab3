/*
 * Serializable value that holds a position in indoor terms (x, y, floor and angle within a retail)
 * and outdoor terms (latitude, longitude and address), plus entry and exit times. Its private
 * fields are set only through the builder, and the boxed types let any part stay null when it is
 * unknown.
 */
package com.nornera.android.models;

import java.io.Serializable;

/**
 * A location as the app sees it: the indoor position and the outdoor one with its address; built from a
 * LocationResult.
 */
public class Location implements Serializable
{

    /**
     * Boxed so that a missing coordinate stays null instead of reading as 0.
     */
    private Float x;
    private Float y;
    private Integer floor;
    private Float angle;
    private Double precision;
    private String retailId;
    private Double latitude;
    private Double longitude;
    /**
     * Serialized along with the Location, which works because SerializableAddress is itself
     * Serializable.
     */
    private SerializableAddress address;
    /**
     * Primitive, unlike the other fields, so an unset time reads as 0 rather than null.
     */
    private long inTimestamp;
    private long outTimestamp;

    public static class Builder
    {

        /**
         * Each setter writes into this one instance and build returns it unchanged, so setters
         * called after build still alter the built Location.
         */
        private final Location location = new Location();

        public Builder setX(Float x)
        {
            location.x = x;
            return this;
        }

        public Builder setY(Float y)
        {
            location.y = y;
            return this;
        }

        public Builder setFloor(Integer floor)
        {
            location.floor = floor;
            return this;
        }

        public Builder setAngle(Float angle)
        {
            location.angle = angle;
            return this;
        }

        public Builder setPrecision(Double precision)
        {
            location.precision = precision;
            return this;
        }

        public Builder setRetailId(String retailId)
        {
            location.retailId = retailId;
            return this;
        }

        public Builder setLatitude(Double latitude)
        {
            location.latitude = latitude;
            return this;
        }

        public Builder setLongitude(Double longitude)
        {
            location.longitude = longitude;
            return this;
        }

        public Builder setAddress(SerializableAddress address)
        {
            location.address = address;
            return this;
        }

        public Builder setInTimestamp(long inTimestamp)
        {
            location.inTimestamp = inTimestamp;
            return this;
        }

        public Builder setOutTimestamp(long outTimestamp)
        {
            location.outTimestamp = outTimestamp;
            return this;
        }

        public Location build()
        {
            return location;
        }
    }
}
