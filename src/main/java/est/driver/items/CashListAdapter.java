/*
 * Feeds a list widget with account entries (MapCash), plus one trailing invisible row. Entries of
 * type 0 or 1 show the name, the good and bad counts over the total, and the good share as a
 * percent split into whole and tenths parts. The percent is coloured by whether it is 0, 100 or in
 * between. Other types only switch to the alternative plate. MapCash parses its counts from
 * strings and turns anything unparsable into 0.
 */
package est.driver.items;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import est.driver.R;
import est.driver.common.HeaderTextView;

import java.util.ArrayList;

/**
 * Адаптер списка лицевых счетов
 */
public class CashListAdapter extends HandlerAdapter {
    /**
     * Набор счетов
     */
    public ArrayList<MapCash> cashes = new ArrayList<>();

    /**
     * Activity passed to the constructor; handler is a field inherited from HandlerAdapter.
     */
    Activity activity;

    /**
     * Создаёт адаптер
     *
     * @param activity главное активити
     * @param handler  обработчик для отправки событий
     */
    public CashListAdapter(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * Устанавливает набор счетов
     *
     * @param cashes набор счетов
     */
    public void setCashes(ArrayList<MapCash> cashes) {
        // Copies the given entries into the adapter's own list and redraws.
        this.cashes.clear();
        this.cashes.addAll(cashes);
        notifyDataSetChanged();
    }

    /**
     * @see BaseAdapter#getCount()
     */
    @Override
    public int getCount() {
        // One more than the entry count; the extra last position has no item and is drawn
        // invisible.
        return cashes == null ? 0 : cashes.size() + 1;
    }

    /**
     * @see BaseAdapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return position == cashes.size() ? null : cashes.get(position);
    }

    /**
     * @see BaseAdapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * @see BaseAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CashViewHolder holder;
        // Child views are looked up once and kept in a holder set as the view tag, for reuse when
        // rows are recycled.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cashlist_item, parent, false);
            holder = new CashViewHolder();
            holder.nameView = (HeaderTextView) convertView.findViewById(R.id.htvName);
            holder.goodCountView = (HeaderTextView) convertView.findViewById(R.id.htvGoodCount);
            holder.badCountView = (HeaderTextView) convertView.findViewById(R.id.htvBadCount);
            holder.allCountView = (HeaderTextView) convertView.findViewById(R.id.htvAllCount);
            holder.percentHighView = (HeaderTextView) convertView.findViewById(R.id.htvPercentH);
            holder.percentLowView = (HeaderTextView) convertView.findViewById(R.id.htvPercentL);
            holder.plateNewView = (FrameLayout) convertView.findViewById(R.id.flPlateNew);
            holder.plateOldView = (FrameLayout) convertView.findViewById(R.id.flPlateOld);
            holder.areaTypeView = (ImageView) convertView.findViewById(R.id.ivAreaType);
            convertView.setTag(holder);
        } else {
            holder = (CashViewHolder) convertView.getTag();
        }

        MapCash cash = (MapCash) getItem(position);
        // The holder keeps the bound entry (null for the blank last row), so it can be read back
        // from the view's tag.
        holder.cash = cash;

        if (cash == null) {
            convertView.setVisibility(View.INVISIBLE);
        } else {
            convertView.setVisibility(View.VISIBLE);
            // Types 0 and 1 use the old plate with every text filled. Any other type only switches
            // to the new plate and sets no text.
            if (cash.type == 1 || cash.type == 0) {
                holder.plateOldView.setVisibility(View.VISIBLE);
                holder.plateNewView.setVisibility(View.GONE);
                holder.nameView.setText(cash.name);

                // With no total, the good-count view shows the cache_begin string. The bad and
                // total texts are cleared, since a recycled row may still hold old text.
                if (cash.allCount == 0) {
                    holder.goodCountView.setText(R.string.cache_begin);
                    holder.badCountView.setText("");
                    holder.allCountView.setText("");
                } else {
                    holder.goodCountView.setText("" + cash.goodCount);
                    // The bad count appears in parentheses only when it is nonzero: good 7, bad 2,
                    // total 9 reads 7 (2) /9.
                    if (cash.badCount != 0) {
                        holder.badCountView.setText("(" + cash.badCount + ")");
                    } else {
                        holder.badCountView.setText("");
                    }

                    holder.allCountView.setText("/" + cash.allCount);
                }
                // Share of good in the total as a float, with 0 when the total is 0 so there is no
                // division by zero. high is the whole part and low the first decimal digit. For 7
                // of 9 the share is 77.77..., so high is 77 and low is (int)777.7 % 10 = 7, shown
                // as 77 and .7%. For 1 of 2 the share is 50.0 and low is 0, shown as 50 and %.
                float percent = (cash.allCount != 0) ? cash.goodCount * 100.0f / cash.allCount : 0.0f;
                int high = (int) percent;
                int low = (int) (percent * 10) % 10;
                holder.percentHighView.setText("" + high);
                if (low == 0) {
                    holder.percentLowView.setText("%");
                } else {
                    holder.percentLowView.setText("." + low + "%");
                }
                // Exact float comparisons: 100 is reached when good equals the total (9 of 9), and
                // 0 when good is 0 or the total is 0. Everything else takes the middle colours.
                if (percent == 100.0f) {
                    holder.percentHighView.setColors(0xffa0da86, 0xff3b7b25);
                    holder.percentLowView.setColors(0xffa0da86, 0xff3b7b25);
                } else if (percent == 0.0f) {
                    holder.percentHighView.setColors(0xffe47612, 0xff8c2a06);
                    holder.percentLowView.setColors(0xffe47612, 0xff8c2a06);
                } else {
                    holder.percentHighView.setColors(0xfff8e512, 0xffe79609);
                    holder.percentLowView.setColors(0xfff8e512, 0xffe79609);
                }
                // Type 1 gets the area icon; type 0, the only other type reaching here, gets the
                // city icon.
                holder.areaTypeView.setImageResource((cash.type == 1) ? R.drawable.ch_area : R.drawable.ch_city);
            } else {
                holder.plateOldView.setVisibility(View.GONE);
                holder.plateNewView.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * Лицевой счет на карте
     */
    public static class MapCash {
        /** Тип лицевого счета */
        public int type;
        /** Идентификатор */
        public String id;
        /** Название */
        public String name;
        /** Хорошие очереди */
        int goodCount;
        /** Плохие очереди */
        int badCount;
        /** Всего очередей */
        int allCount;

        /**
         * Создает лицевой счет
         *
         * @param type тип лиц. сета
         */
        public MapCash(int type) {
            // Only the type is set; id and name stay null and the counts 0. A type 0 or 1 entry
            // built this way shows the cache_begin text and 0%.
            this.type = type;
        }

        /**
         * Создает лицев. сет
         * @param type тип лиц. счета
         * @param id идентификатор
         * @param name название
         * @param good хорошие очереди
         * @param bad плохие очереди
         * @param all всего очередей
         */
        public MapCash(int type, String id, String name, String good, String bad, String all) {
            this.type = type;
            this.id = id;
            this.name = name;

            // Each count is parsed on its own, so one bad string such as null or letters zeroes
            // only that count: good "5", bad "x", all "9" gives 5, 0, 9.
            try {
                goodCount = Integer.parseInt(good);
            } catch (Exception e) {
                goodCount = 0;
            }
            try {
                badCount = Integer.parseInt(bad);
            } catch (Exception e) {
                badCount = 0;
            }
            try {
                allCount = Integer.parseInt(all);
            } catch (Exception e) {
                allCount = 0;
            }
        }
    }

    /**
     * Холдер элемента списка лиц. счетов
     */
    public static class CashViewHolder {
        /**
         * Счёт
         */
        public MapCash cash;
        /**
         * Название счёта
         */
        public HeaderTextView nameView;
        /**
         * Хорошие очереди
         */
        public HeaderTextView goodCountView;
        /**
         * Плохие очереди
         */
        public HeaderTextView badCountView;
        /**
         * Всего очередей
         */
        public HeaderTextView allCountView;
        /**
         * Новая табличка
         */
        public FrameLayout plateNewView;
        /**
         * Старая табличка
         */
        public FrameLayout plateOldView;
        /**
         * Целая часть процента
         */
        public HeaderTextView percentHighView;
        /**
         * Дробная часть процента
         */
        public HeaderTextView percentLowView;
        /**
         * Иконка типа зоны
         */
        public ImageView areaTypeView;
    }
}
