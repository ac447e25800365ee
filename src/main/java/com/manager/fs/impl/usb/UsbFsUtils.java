package com.manager.fs.impl.usb;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.manager.explorer.pop.FileExplorerApplication;

import java.io.File;
import java.util.List;

/**
 * USB drives attached to the device (USB OTG): the drive itself through UsbManager, and the
 * volume the system mounted from it through StorageManager. A path starting with "/" names the
 * volume holding it; any other USB path takes the first mounted removable volume.
 */
public class UsbFsUtils {

    /**
     * An attached USB mass storage device.
     */
    public static class UsbDrive {
        private final UsbDevice device;

        UsbDrive(UsbDevice device) {
            this.device = device;
        }

        /**
         * The product name the drive reports, or its device name when it has none.
         */
        public String getName() {
            String name = Build.VERSION.SDK_INT >= 21 ? device.getProductName() : null;
            return name != null && name.length() > 0 ? name : device.getDeviceName();
        }
    }

    /**
     * The volume the system mounted from a drive.
     */
    public static class UsbVolume {
        private final StorageVolume volume;
        private final File directory;

        UsbVolume(StorageVolume volume, File directory) {
            this.volume = volume;
            this.directory = directory;
        }

        public String getLabel() {
            return volume.getDescription(getContext());
        }

        public File getDirectory() {
            return directory;
        }
    }

    private static Context getContext() {
        return FileExplorerApplication.getInstance();
    }

    /**
     * The first attached mass storage device, or null when none is attached.
     */
    public static UsbDrive findUsbDevice(String path) {
        UsbManager manager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);
        if (manager == null || manager.getDeviceList() == null) {
            return null;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_MASS_STORAGE) {
                    return new UsbDrive(device);
                }
            }
        }
        return null;
    }

    /**
     * The mounted volume for the path, or null when the system has none.
     */
    public static UsbVolume getFileSystem(String path) {
        StorageManager manager = (StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE);
        if (manager == null || Build.VERSION.SDK_INT < 24) {
            return null;
        }
        if (path != null && path.startsWith("/")) {
            StorageVolume volume = manager.getStorageVolume(new File(path));
            File dir = volume == null ? null : directoryOf(volume);
            return volume != null && volume.isRemovable() && dir != null ? new UsbVolume(volume, dir) : null;
        }
        List<StorageVolume> volumes = manager.getStorageVolumes();
        for (StorageVolume volume : volumes) {
            File dir = directoryOf(volume);
            if (volume.isRemovable() && Environment.MEDIA_MOUNTED.equals(volume.getState()) && dir != null) {
                return new UsbVolume(volume, dir);
            }
        }
        return null;
    }

    private static File directoryOf(StorageVolume volume) {
        if (Build.VERSION.SDK_INT >= 30) {
            return volume.getDirectory();
        }
        String uuid = volume.getUuid();
        return uuid == null ? null : new File("/storage/" + uuid);
    }

    /**
     * Free and total bytes of the drive's volume: {free, total}.
     */
    public static long[] getUsageSizes(String path) throws UsbFsException {
        UsbVolume volume = getFileSystem(path);
        if (volume == null) {
            if (findUsbDevice(path) == null) {
                throw new UsbFsException(UsbFsException.ERROR_CODE.USB_ERROR_DEVICE_NOT_FOUND, "no USB drive for " + path);
            }
            throw new UsbFsException(UsbFsException.ERROR_CODE.USB_ERROR_TYPE_NOT_SUPPORTED, "no readable volume on the USB drive");
        }
        StatFs stat = new StatFs(volume.getDirectory().getAbsolutePath());
        return new long[]{stat.getAvailableBytes(), stat.getTotalBytes()};
    }
}
