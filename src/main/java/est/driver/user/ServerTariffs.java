package est.driver.user;

import est.driver.command.CarInfo;
import est.driver.command.CarsList;

import java.util.ArrayList;

public class ServerTariffs {
	
	ArrayList<CarInfo> tariffs = new ArrayList<CarInfo>();

	/**
	 * Replaces the list with the current free cars; a null array leaves it empty.
	 */
	public void load(CarsList carsList) {
		tariffs.clear();		
		CarInfo[] cars = carsList.getFreeCars();
		if (cars == null)
			return;
		for (CarInfo c : cars) {
			tariffs.add(c);
		}
	}
	
	public ArrayList<CarInfo> getTariffs() {
		return tariffs;
	}

	public void clear() {
		tariffs.clear();
	}
}
