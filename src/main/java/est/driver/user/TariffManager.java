/*
 * Keeps the driver's tariffs in shared preferences, one key set per tariff, with the tariff number
 * appended to each key. Numbers 0–5 are built-in slots, loaded unless flagged deleted. Custom
 * tariffs get 100 plus a counter stored in "tarifNums" and are loaded only while their "inited"
 * flag holds. reloadTariffs rebuilds the in-memory list sorted by weight. Changes are written to
 * preferences first, and deletes and moves then reload so the list order follows the stored
 * weights.
 */
package est.driver.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import est.driver.ESTApp;
import est.driver.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TariffManager {
	
	/**
	 * One tariff's settings; each field matches a preference key that save writes.
	 */
	public class Tariff {
		
		public int number;
		
		public boolean initialized;
		public boolean selected;
		public String name;
		
		public float prepay;
		public float prepayDistance;
		public float prepayTime;
		
		public float baseTaxDistance;
		public float baseTaxTime;
		
		public boolean locked;
		public boolean lockedMeter;
		public boolean orderStateOn;
		
		public int weight;
		
		/**
		 * An unsaved tariff: number -1 makes save assign a fresh custom number.
		 */
		public Tariff() {
			number = -1;
			name = "";
		}
		
		/**
		 * Missing keys fall back to locks and order state on and a weight equal to the number, so
		 * untouched slots sort by number.
		 */
		Tariff(Context context, int number) {
			this.number = number;
			SharedPreferences prefs = ESTApp.instance.getPreferences();
			initialized = prefs.getBoolean("inited" + number, false);
			prepay = prefs.getFloat("prepay" + number, 0.0f);
			prepayDistance = prefs.getFloat("prepayDistance_km" + number, 0.f);
			prepayTime = prefs.getFloat("prepayTime_min" + number, 0.f);
			baseTaxDistance = prefs.getFloat("baseTaxDistance_km" + number, 0.f);
			baseTaxTime = prefs.getFloat("baseTaxTime_min" + number, 0.f);
			locked = prefs.getBoolean("lock" + number, true);
			lockedMeter = prefs.getBoolean("lockM" + number, true);
			orderStateOn = prefs.getBoolean("orState" + number, true);			
			selected = prefs.getBoolean("selected" + number, false);
			name = prefs.getString("name" + number, "");
			weight = prefs.getInt("weight" + number, number);
		}
		
		/**
		 * Number assignment example: with "tarifNums" at 2 the tariff gets 102 and the counter
		 * becomes 3. The weight starts equal to the new number.
		 */
		void save(Context context) {
			SharedPreferences prefs = ESTApp.instance.getPreferences();
			if (number == -1) {
				number = prefs.getInt("tarifNums", 0);
				prefs.edit().putInt("tarifNums", number + 1).commit();
				number += 100;
				weight = number;
			}
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("inited" + number, true);
			editor.putFloat("prepay" + number, prepay);
			editor.putFloat("prepayDistance_km" + number, prepayDistance);
			editor.putFloat("prepayTime_min" + number, prepayTime);
			editor.putFloat("baseTaxDistance_km" + number, baseTaxDistance);
			editor.putFloat("baseTaxTime_min" + number, baseTaxTime);
			editor.putBoolean("lock" + number, locked);
			editor.putBoolean("lockM" + number, lockedMeter);
			editor.putBoolean("orState" + number, orderStateOn);
			editor.putBoolean("selected" + number, selected);
			editor.putString("name" + number, name);
			editor.putInt("weight" + number, weight);
			editor.commit();
		}
		
		/**
		 * Writes only the weight, which is what the move methods swap.
		 */
		void saveWeight(Context context) {
			SharedPreferences prefs = ESTApp.instance.getPreferences();
			prefs.edit().putInt("weight" + number, weight).commit();
		}
		
		/**
		 * A built-in slot (number 0–99) with no name uses the resource array entry at its number.
		 * Other tariffs return their stored name, which may be empty.
		 */
		public String getDisplayName(Context context) {
			if (number >= 0 && number < 100 && (name == null ||name.equals(""))) {
				String[] tariffNames = context.getResources().getStringArray(R.array.bt_tarifnames);				
				return tariffNames[number];
			} else {
				return name;
			}
		}
	}
	
	public TariffManager(Context context) {
		reloadTariffs(context);
	}
	
	private ArrayList<Tariff> tariffs = new ArrayList<Tariff>();

	/**
	 * Built-in slots 0–5 are loaded first unless deleted, then custom numbers 100 to 99+tarifNums
	 * whose "inited" flag is set. The list is then sorted ascending by weight; ties keep their
	 * load order because Collections.sort is stable.
	 */
	public void reloadTariffs(Context context) {
		tariffs.clear();
		SharedPreferences prefs = ESTApp.instance.getPreferences();
		for (int i = 0; i < 6; i++) {
			if (!prefs.getBoolean("deleted" + i, false)) {
				Tariff t = new Tariff(context, i);
				tariffs.add(t);
			}
		}
		int tarifNums = prefs.getInt("tarifNums", 0);
		if (tarifNums > 0) {
			for (int i = 0; i < tarifNums; i++) {
				int n = i + 100;
				if (prefs.getBoolean("inited" + n, false)) {
					Tariff t = new Tariff(context, n);
					tariffs.add(t);
				}				
			}
		}
		Collections.sort(tariffs, new Comparator() {

			@Override
			public int compare(Object object1, Object object2) {
				return compareTariffs((Tariff) object1, (Tariff) object2);
			}

			public int compareTariffs(Tariff lhs, Tariff rhs) {
				Log.i("anddr", "compare " + lhs.weight + " - " + rhs.weight);
				if (lhs.weight < rhs.weight)
					return -1;
				else if (lhs.weight > rhs.weight) {
					return 1;
				}
				return 0;
			}
			
		});
	}
	
	/**
	 * Marks only the matching number as selected and saves just the tariffs whose flag changed. An
	 * unknown number clears every selection.
	 */
	public void selectTariff(Context context, int tarifNum) {
		for (Tariff t : tariffs) {
			boolean old = t.selected;
			t.selected = t.number == tarifNum;
			if (old != t.selected) {
				t.save(context);
			}
		}
	}
	
	/**
	 * The inited check runs before the update, so the first tariff ever saved becomes selected. A
	 * new tariff (number -1) is added to the list before save assigns its number. The name is
	 * stored only when it differs from the current display name, so keeping a built-in slot's
	 * resource name leaves its stored name empty.
	 */
	public void saveTariff(Context context, Tariff tariff, 
			float prepay, float prepayDistance, float prepayTime, 
			float baseTaxDistance, float baseTaxTime, 
			boolean locked, boolean lockedMeter, boolean orderStateOn, String name) {
		boolean anyTariffsInited = false;
		for (Tariff tt : tariffs) {
			anyTariffsInited |= tt.initialized;
		}
		if (tariff.number == -1) {
			tariffs.add(tariff);
		}
		tariff.prepay = prepay;
		tariff.prepayDistance = prepayDistance;
		tariff.prepayTime = prepayTime;
		tariff.baseTaxDistance = baseTaxDistance;
		tariff.baseTaxTime = baseTaxTime;
		tariff.locked = locked;
		tariff.lockedMeter = lockedMeter;
		tariff.orderStateOn = orderStateOn;
		tariff.initialized = true;
		if (!tariff.getDisplayName(context).equals(name))
			tariff.name = name;
		tariff.save(context);
		if (!anyTariffsInited) {
			selectTariff(context, tariff.number);
		}
	}

	/**
	 * Returns the first selected tariff in weight order, or null if none is selected.
	 */
	public Tariff getSelectedTariff() {
		for (Tariff t : tariffs) {
			if (t.selected)
				return t;
		}
		return null;
	}
	
	public Tariff createTariff() {
		return new Tariff();
	}

	public Tariff getTariffByNumber(int tarifNum) {
		for (Tariff t : tariffs) {
			if (t.number == tarifNum)
				return t;
		}
		return null;
	}
	
	/**
	 * Returns the position in the sorted list, or -1 if the number is not found.
	 */
	public int indexOfTariff(int number) {
		int index = 0;
		for (Tariff t : tariffs) {
			if (t.number == number) {
				return index;
			}
			index++;
		}		
		return -1;
	}

	public ArrayList<Tariff> getTariffs() {
		return tariffs;
	}

	/**
	 * Sets both flags: "deleted" hides built-in slots 0–5 on reload, and the cleared "inited"
	 * hides custom tariffs.
	 */
	public void deleteTariff(int tarifNum, Context context) {
		SharedPreferences prefs = ESTApp.instance.getPreferences();
			prefs.edit().
			putBoolean("inited" + tarifNum, false).
			putBoolean("deleted" + tarifNum, true).
			commit();
		reloadTariffs(context);
	}

	/**
	 * Swaps weights with the previous entry and reloads so the list re-sorts; for example, weights
	 * 3 and 5 become 5 and 3. The first entry or an unknown number does nothing.
	 */
	public void moveTariffUp(int tarifNum, Context context) {
		int index = indexOfTariff(tarifNum);
		if (index > 0) {
			Tariff t = tariffs.get(index);
			Tariff e = tariffs.get(index - 1);
			int oldWeight = t.weight;
			t.weight = e.weight;
			e.weight = oldWeight;
			t.saveWeight(context);
			e.saveWeight(context);
			reloadTariffs(context);
		}
	}
	
	/**
	 * Same as moveTariffUp but swaps with the next entry. The last entry or an unknown number does
	 * nothing.
	 */
	public void moveTariffDown(int tarifNum, Context context) {
		int index = indexOfTariff(tarifNum);
		if (index >= 0 && index < tariffs.size() - 1) {
			Tariff t = tariffs.get(index);
			Tariff e = tariffs.get(index + 1);
			int oldWeight = t.weight;
			t.weight = e.weight;
			e.weight = oldWeight;
			t.saveWeight(context);
			e.saveWeight(context);
			reloadTariffs(context);
		}		
	}
}
