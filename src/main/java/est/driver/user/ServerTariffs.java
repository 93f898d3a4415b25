/*
 * Keeps the cars from the last FreeCars reply in a list. load replaces the list's contents and
 * getTariffs returns the list itself, so callers see later loads.
 */
package est.driver.user;

import est.driver.json.Car;
import est.driver.json.FreeCars;

import java.util.ArrayList;

public class ServerTariffs {
	
	ArrayList<Car> tariffs = new ArrayList<Car>();

	public void load(FreeCars carsList) {
		tariffs.clear();		
		Car[] cars = carsList.getFreeCars();
		if (cars == null)
			return;
		for (Car c : cars) {
			tariffs.add(c);
		}
	}
	
	public ArrayList<Car> getTariffs() {
		return tariffs;
	}

	public void clear() {
		tariffs.clear();
	}
}
