/*
 * Callback pair for reporting whether a permission was granted or denied.
 */
package est.driver.utils;

public interface PermissionListener
{
    public void onGranted();

    public void onDenied();
}
