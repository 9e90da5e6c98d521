package touch;

/**
 * Identifies the device to the capture launcher.
 */
public final class DeviceFingerprint {
}
