/*
 * GATT identifiers for the thermometer's command service: one characteristic for sending commands,
 * one for reading replies, and the standard Client Characteristic Configuration descriptor
 * (0x2902), which is written to turn on notifications.
 */
package com.aldatix.thermometer_sdk_4.constant;

import java.util.UUID;

public class UUIDS {
    public static UUID SERVICE_COMMAND = UUID.fromString("00005500-D102-11E1-9B23-00025B00A5A5");
    public static UUID CHARACTERISTICS_COMMAND_READ_DATA = UUID.fromString("00005502-D102-11E1-9B23-00025B00A5A5");
    public static UUID CHARACTERISTICS_COMMAND_SEND_DATA = UUID.fromString("00005501-D102-11E1-9B23-00025B00A5A5");
    public static UUID DESCRIPTOR_COMMAND_NOTIFICATION = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");
}
