/*
 * Maps each Code to a fixed two-byte command built once at class load; EasyService compares a
 * request's payload with these bytes to open or free its port.
 */
package com.tortebex.easylink.protocol;

import java.util.EnumMap;
import java.util.Map;

/**
 * Command defines the commands sent to the target.
 *
 */
public class Command {
    public enum Code {
        CMD_COMM_CONNECT,
        CMD_COMM_DISCONNECT
    }

    /**
     * getCommands returns this map itself, not a copy.
     */
    private static final Map<Code, Command> COMMANDS = new EnumMap<>(Code.class);

    static {
        COMMANDS.put(Code.CMD_COMM_CONNECT, new Command(new byte[]{0x01, 0x01}));
        COMMANDS.put(Code.CMD_COMM_DISCONNECT, new Command(new byte[]{0x01, 0x02}));
    }

    private final byte[] bytes;

    private Command(byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * @return every command by its code
     */
    public static Map<Code, Command> getCommands() {
        return COMMANDS;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getLength() {
        return bytes.length;
    }
}
