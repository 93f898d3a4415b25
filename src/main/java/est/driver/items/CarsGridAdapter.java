/*
 * Feeds a grid of the driver's cars followed by one extra "add" cell, so getCount is cars.size() +
 * 1 and getItem returns null at the last position. getView draws the add icon and "+" for that
 * null item, otherwise the car's registration number. The cell at selectedPosition gets the view's
 * selected state and the car matching currentCarId gets the activated state, and the layout can
 * style both. setSelectedPosition redraws the grid so the highlight moves.
 */
package est.driver.items;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import est.driver.R;
import est.driver.json.DriverCar;

/**
 * Сетка автомобилей водителя: по ячейке на машину и последняя ячейка "добавить".
 * Выбранная ячейка выделена, текущая машина водителя отмечена.
 */
public class CarsGridAdapter extends BaseAdapter {

    private final Context context;
    private final List<DriverCar> cars;
    private final int[] images;
    private final Typeface typeface;
    private final Long currentCarId;
    /**
     * Starts at 0, the first car; with no cars position 0 is the add cell, which never shows as
     * selected.
     */
    private int selectedPosition = 0;

    public CarsGridAdapter(Context context, List<DriverCar> cars, int[] images, Typeface typeface, Long currentCarId) {
        this.context = context;
        this.cars = cars;
        this.images = images;
        this.typeface = typeface;
        this.currentCarId = currentCarId;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cars.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        return position < cars.size() ? cars.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_grid_h11, parent, false);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.ivCar);
        TextView text = (TextView) convertView.findViewById(R.id.tvCarNumber);
        text.setTypeface(typeface);
        DriverCar car = (DriverCar) getItem(position);
        if (car == null) {
            image.setImageResource(R.drawable.icon_add_car_h11);
            text.setText("+");
        } else {
            image.setImageResource(images[0]);
            text.setText(car.getRegnum());
        }
        // Both states are set on every bind, so a recycled cell never keeps another cell's
        // highlight. The add cell is excluded from both.
        convertView.setSelected(position == selectedPosition && car != null);
        convertView.setActivated(car != null && currentCarId != null && currentCarId == car.getId());
        return convertView;
    }
}
