package com.nornera.android.private_;

/**
 * A sensor of the device, as sent with a location request.
 */
public class Sensor
{

    private final int type;
    private final String name;

    public Sensor(android.hardware.Sensor sensor)
    {
        this.type = sensor.getType();
        this.name = sensor.getName();
    }

    public LocationDataProto.Sensor toProto()
    {
        LocationDataProto.Sensor.Builder builder = LocationDataProto.Sensor.newBuilder().setType(type);
        // The name is optional in the message. A null name is left unset, as protobuf builders
        // throw on null.
        if (name != null) {
            builder.setName(name);
        }
        return builder.build();
    }
}
