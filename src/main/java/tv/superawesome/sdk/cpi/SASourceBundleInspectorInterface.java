/*
 * Callback that receives the package name of an app found on the device.
 */
package tv.superawesome.sdk.cpi;

public interface SASourceBundleInspectorInterface {
    void saDidFindAppOnDevice(String packageName);
}
