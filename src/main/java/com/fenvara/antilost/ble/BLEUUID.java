/*
 * Fixed UUIDs for the GATT connection: the standard client characteristic configuration descriptor
 * (held twice, once as a reassignable field), a service UUID and two characteristic UUIDs.
 */
package com.fenvara.antilost.ble;

import java.util.UUID;

public class BLEUUID {

    public final static UUID UUID_DESCRIPTOR_DEF = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static UUID DESC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final UUID SERVICE_UUID = UUID.fromString("00002800-0000-1000-8000-00805f9b34fb");
    public static final UUID[] CHARACTERISTIC_UUID_ARRAY = new UUID[]{UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ff03-0000-1000-8000-00805f9b34fb")};
}
