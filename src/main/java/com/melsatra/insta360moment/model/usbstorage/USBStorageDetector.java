/*
 * Reports whether any attached USB device offers mass storage, using the device list from the
 * system UsbManager. It returns true on the first device whose class is mass storage. For a device
 * whose class is defined per interface, it returns true on the first mass-storage interface in any
 * of its configurations. An empty list gives false.
 */
package com.melsatra.insta360moment.model.usbstorage;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import com.melsatra.insta360moment.model.application.AirApplication;

import java.util.HashMap;
import java.util.Map;

public class USBStorageDetector {

    public static boolean isUSBStorageAttached() {
        UsbManager usbManager = (UsbManager) AirApplication.getInstance().getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> usbDeviceMaps = usbManager.getDeviceList();
        for (Map.Entry<String, UsbDevice> entry : usbDeviceMaps.entrySet()) {
            UsbDevice usbDevice = entry.getValue();
            if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                return true;
            } else if (usbDevice.getDeviceClass() == UsbConstants.USB_CLASS_PER_INTERFACE) {
                for (int i = 0; i < usbDevice.getConfigurationCount(); i++) {
                    UsbConfiguration usbConfiguration = usbDevice.getConfiguration(i);
                    for (int j = 0; j < usbConfiguration.getInterfaceCount(); j++) {
                        UsbInterface usbInterface = usbConfiguration.getInterface(j);
                        if (usbInterface.getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
