/*
 * Callback that is told whether counting an app install succeeded.
 */
package tv.superawesome.sdk.cpi;

public interface SAInstallEventInterface {
    void saDidCountAnInstall(boolean success);
}
