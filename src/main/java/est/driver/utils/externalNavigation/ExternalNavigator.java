package est.driver.utils.externalNavigation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

/**
 * Внешнее приложение-навигатор: строит маршрут до точки по интенту
 */
public class ExternalNavigator implements Parcelable {
    /** Не передаётся в Parcel: копия из списка только показывает название */
    private Context context;
    private final String title;
    /** Шаблон ссылки маршрута: широта, долгота */
    private final String uriFormat;
    /** Пакет приложения или null для любого, кто понимает ссылку */
    private final String packageName;

    public ExternalNavigator(Context context, String title, String uriFormat, String packageName) {
        this.context = context;
        this.title = title;
        this.uriFormat = uriFormat;
        this.packageName = packageName;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Открывает навигатор с маршрутом до точки
     */
    public void navigateTo(double latitude, double longitude) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, uriFormat, latitude, longitude)));
        if (packageName != null)
            intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(uriFormat);
        dest.writeString(packageName);
    }

    public static final Creator<ExternalNavigator> CREATOR = new Creator<ExternalNavigator>() {
        @Override
        public ExternalNavigator createFromParcel(Parcel in) {
            return new ExternalNavigator(null, in.readString(), in.readString(), in.readString());
        }

        @Override
        public ExternalNavigator[] newArray(int size) {
            return new ExternalNavigator[size];
        }
    };
}
