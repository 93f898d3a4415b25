/*
 * Caches the server's addresses in a static list: resolve looks the host up once and returns the
 * head, and rotate moves the head to the end so the next resolve returns another address.
 */
package est.driver.gps;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class ServerResolver {
	private static List<InetAddress> addresses = new ArrayList<InetAddress>();
	
	public static InetAddress resolve() {
		InetAddress res = null;
		
		if (!addresses.isEmpty())
			res = addresses.get(0);
		else {
			// Any lookup failure leaves the list empty and returns null, so the next call looks up
			// again.
			try {
				InetAddress[] ia = InetAddress.getAllByName("localapi.dispatch.example");
				
				for (InetAddress inetAddress: ia)
			    	addresses.add(inetAddress);
				
				res = addresses.get(0);					
			} catch (Exception e) {
				// ошибка 
				addresses.clear();
			}
		}
		
		return res;
	}
	
	public static void rotate() {
		if (addresses.size() >= 2) {
			InetAddress ia = addresses.remove(0);
			addresses.add(ia);
		}
	}
}
