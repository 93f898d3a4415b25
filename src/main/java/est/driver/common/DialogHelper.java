/*
 * Every overload ends in showDialog, which passes the title, the text and up to two buttons to the
 * current activity's message box. The overloads that take int resource ids first resolve them to
 * text with the application's getString.
 */
package est.driver.common;

import android.view.View.OnClickListener;

import est.driver.ESTApp;

/**
 * Shows the activity's message box (ESTActivity.showMessage) from anywhere. The id names the
 * dialog (negative ids -1 ... -8 are the app's fixed dialogs); resource ids are resolved to text
 * first.
 */
public class DialogHelper {

    public static void showDialog(int id, String title, String text, String button1, OnClickListener listener1,
                                  String button2, OnClickListener listener2) {
        // The box is shown on whichever activity ESTApp reports as current when this is called.
        ESTApp.instance.getCurrentActivity().showMessage(title, text, button1, listener1, button2, listener2);
    }

    public static void show(int id, String title, String text, String button, OnClickListener listener) {
        // One button only: the second button and its listener are passed as null.
        showDialog(id, title, text, button, listener, null, null);
    }

    public static void showPrompt(int id, String title, String text, String button, OnClickListener listener) {
        // A prompt is shown the same way as a one-button message.
        show(id, title, text, button, listener);
    }

    public static void show(int id, int titleRes, String text, int buttonRes, OnClickListener listener) {
        show(id, ESTApp.instance.getString(titleRes), text, ESTApp.instance.getString(buttonRes), listener);
    }

    public static void showMessage(int id, int titleRes, String text, int buttonRes, OnClickListener listener) {
        show(id, titleRes, text, buttonRes, listener);
    }

    public static void show(int id, int titleRes, int textRes, int buttonRes, OnClickListener listener) {
        // Resolves the text here; the overload it calls then resolves the title and button ids.
        show(id, titleRes, ESTApp.instance.getString(textRes), buttonRes, listener);
    }
}
