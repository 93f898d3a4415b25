/*
 * Gives a picker the car years from the current year down to 1970, newest first, each shown as its
 * plain digits.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Список годов выпуска автомобиля: от текущего года назад до 1970-го, с поиском по цифрам
 */
public class YearAdapter extends PickerAdapter<Integer> {

    private static final int FIRST_YEAR = 1970;

    public YearAdapter(Context context, Typeface typeface) {
        super(context, years(), typeface);
    }

    private static ArrayList<Integer> years() {
        ArrayList<Integer> years = new ArrayList<Integer>();
        // Built once at construction, so the list does not change if the year changes later; for
        // current year N there are N − 1969 entries.
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year >= FIRST_YEAR; year--) {
            years.add(year);
        }
        return years;
    }

    @Override
    protected String nameOf(Integer year) {
        return String.valueOf(year);
    }

    public Integer getYear(int position) {
        return getItem(position);
    }
}
