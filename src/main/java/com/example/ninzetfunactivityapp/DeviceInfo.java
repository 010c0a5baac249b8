/*
 * Plain holder for four one-byte version values, each a public mutable field.
 */
package com.example.ninzetfunactivityapp;

public class DeviceInfo {
    public byte HardVersion;
    public byte SoftVersion;
    public byte ProductVersion;
    public byte ToolVersion;
}
