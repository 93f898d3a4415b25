/*
 * Holds the list of service options. Options with a positive flag count as selected and are
 * reported by code, and a flag of -1 marks an option as pending.
 */
package est.driver.user;

import est.driver.model.ServiceOption;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ServiceList {
	
	ArrayList<ServiceOption> services;

	public void setServices(ArrayList<ServiceOption> values) {
		services = values;
	}
	
	public ArrayList<ServiceOption> getServices() {
		return services;
	}

	/**
	 * Returns an empty set when no list has been set.
	 */
	public Set<String> getSelectedNames() {
		Set<String> light = new HashSet<String>();
		if (services != null) {
			for (ServiceOption t : services) {
				if (t.flags > 0) {
					light.add(t.code);
				}
			}
		}
		return light;
	}

	public boolean hasPendingService() {
		for (ServiceOption s : services) {
			if (s.flags == -1) {
				return true;
			}
		}
		return false;
	}
}
