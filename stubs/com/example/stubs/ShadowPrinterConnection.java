package com.example.stubs;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * STAND-IN: a shadow of UsbDeviceConnection (registered in robolectric.properties) that hands every
 * bulk transfer to the attached StubUsbPrinter. Robolectric's own shadow never answers a read.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowPrinterConnection {

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return StubUsbPrinter.attached != null && !StubUsbPrinter.attached.busy;
    }

    /**
     * Always reports success, unlike the platform's releaseInterface, which returns false when the
     * release fails.
     */
    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    /**
     * Does nothing, while the platform's close releases the device connection.
     */
    @Implementation
    protected void close() {
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        StubUsbPrinter printer = StubUsbPrinter.attached;
        if (printer == null) {
            return -1;
        }
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            return printer.read(buffer, offset, length);
        }
        printer.write(Arrays.copyOfRange(buffer, offset, offset + length));
        return length;
    }
}
