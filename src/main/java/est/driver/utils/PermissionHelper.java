/*
 * Runs the runtime-permission flow for one permission on behalf of a fragment. requestPermission
 * checks the grant and, on its first denial, asks the system; on later calls it shows either a
 * rationale snackbar or a snackbar leading to the app settings. The fragment's permission result
 * must be passed to onRequestPermissionsResult, which reports success only when the request code
 * matches and every result is granted. The shared requested flag decides whether a denial counts
 * as first or repeat.
 */
package est.driver.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import est.driver.ESTApp;

public class PermissionHelper
{
    /**
     * Generic texts; the constructor replaces all three for location, phone call and camera, and
     * keeps them for any other permission.
     */
    protected String rationaleMessage = "Необходимо дополнительное разрешение";
    protected String deniedMessage = "Разрешение не получено";
    protected String settingsMessage = "Откройте Разрешения";

    private Context context;
    private View view;
    private Fragment fragment;
    private int requestCode;
    String permission;
    /**
     * Set by requestFromSystem and never cleared, so after one request later requestPermission
     * calls take the snackbar branches.
     */
    private boolean requested = false;

    public PermissionHelper(Context context, View view, Fragment fragment, String permission, int requestCode)
    {
        this.context = context;
        this.view = view;
        this.fragment = fragment;
        this.permission = permission;
        this.requestCode = requestCode;

        // A switch on a String calls equals on it, so a null permission throws
        // NullPointerException here.
        switch (permission)
        {
            case Manifest.permission.ACCESS_FINE_LOCATION:
                this.rationaleMessage = "Необходимо разрешение на определение местоположения";
                this.deniedMessage = "Разрешение на определение местоположения не получено";
                this.settingsMessage = "Откройте Разрешения и разрешите определение местоположения";
                break;
            case Manifest.permission.CALL_PHONE:

                this.rationaleMessage = "Необходимо разрешение на осуществление звонков";
                this.deniedMessage = "Разрешение на звонки не получено";
                this.settingsMessage = "Откройте Разрешения и разрешите осуществление звонков (телефон)";
                break;
            case Manifest.permission.CAMERA:
                this.rationaleMessage = "Необходимо разрешение на использование камеры";
                this.deniedMessage = "Разрешение на использование камеры не получено";
                this.settingsMessage = "Откройте Разрешения и разрешите использование Камеры";
                break;
        }
    }

    /**
     * Обработчик результата запроса
     * @return true - если разрешение получено, false - иначе
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Check if this result from our request
        boolean succeed = (requestCode == this.requestCode);

        // Test if we got all required permissions
        for (int i : grantResults)
            succeed = succeed && (i == PackageManager.PERMISSION_GRANTED);

        // An empty array means the request was interrupted; an empty grantResults leaves succeed
        // true, so this check is what returns false.
        if (permissions.length <= 0)
        {
            return false;
        }

        if (succeed)
        {
            return true;
        }
        else
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                // Re-asks only if the system would show a rationale and nothing was requested yet;
                // any request through this helper sets requested and skips this.
                if( (fragment.shouldShowRequestPermissionRationale(this.permission) && !requested))
                    requestFromSystem();

            }
        }

        return false;
    }

    /**
     *
     * @return true, если разрешение уже получено, иначе false
     */
    public boolean requestPermission()
    {
        if (hasPermission())
        {
            // есть разрешение!
            return true;
        }
        else
        {
            // нет разрешения!

            if (!requested)
            {
                requestFromSystem();
            }
            else
            {
                // Повторно запрещено
                if (!fragment.shouldShowRequestPermissionRationale(this.permission))
                {
                    showSettingsSnackbar(); // предлагаем открыть настройки
                }
                else
                {
                    showRationale(); // надо объяснить зачем
                }

            }
            return false;
        }
    }

    public boolean hasPermission()
    {
        boolean isEnabled = true;
        String[] permissions = {this.permission};

        for (String permission : permissions)
        {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
            {
                isEnabled = false;
            }
        }
        return isEnabled;
    }

    /**
     * Поясняет пользователю, зачем нужно разрешение, и предлагает запросить его снова.
     */
    private void showRationale()
    {
        if (fragment.shouldShowRequestPermissionRationale(this.permission))
        {
            final String message = rationaleMessage;

            // Tapping the action sends a new system request, which sets requested again.
            Snackbar.make(view, message, Snackbar.LENGTH_LONG)
            .setAction("РАЗРЕШИТЬ", new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    requestFromSystem();
                }
            }).show();
        }
        else
        {
            // Не нужно пояснение, можно просто запросить!
            requestFromSystem();
        }
    }

    private void showSettingsSnackbar()
    {
        Snackbar.make(view, rationaleMessage, Snackbar.LENGTH_LONG)
                .setAction("НАСТРОЙКИ", new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // The permission-specific instruction appears as a toast right after the
                        // settings screen is launched.
                        openAppSettings();
                        Toast.makeText(context.getApplicationContext(), settingsMessage, Toast.LENGTH_LONG).show();
                    }
                }).show();
    }

    /**
     * Открывает настройки приложения, для включения разрешений
     */
    private void openAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + context.getPackageName()));
        // Started from the activity ESTApp reports as current, with this helper's request code, so
        // that activity receives the result, not the fragment.
        ESTApp.instance.getCurrentActivity().startActivityForResult(intent, this.requestCode);
    }

    private void requestFromSystem()
    {
        requested = true;
        String[] permissions = {this.permission};

        if (Build.VERSION.SDK_INT >= 23)
        {
            // A detached fragment cannot request permissions, so the call is skipped; requested is
            // already true here, as it is below API 23.
            if(!fragment.isAdded()) return;
            fragment.requestPermissions(permissions, this.requestCode);
        }
    }



}
