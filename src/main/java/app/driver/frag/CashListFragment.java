/*
 * Lists map cache files for the current map source and opens the one the user picks. onCreateView
 * reads the "mapSource" preference, shows that source's title and attaches a CashListAdapter. It
 * then writes a starter file for the user's city through createCashFiles and fills the list
 * through loadCashList; onResume reloads the list. Each cache is an XML file with a "region"
 * element, kept in a folder named "cash" plus the source number. The list always ends with an
 * entry of type 2 that opens the map, and tapping any other entry opens its file as a route.
 */
package app.driver.frag;

import android.content.Context;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import est.driver.R;
import app.driver.common.DiscretListView;
import est.driver.common.HeaderTextView;
import est.driver.common.TransitionType;
import est.driver.items.CashListAdapter;
import est.driver.items.CashListAdapter.MapCash;
import est.driver.items.menu.ActionMenu;
import est.driver.json.WorkProfile;
import est.driver.user.UserSession;
import est.map.data.MapStorage;
import est.map.projection.TileSource;
import est.map.view.MapSourceFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class CashListFragment extends BaseFragment2 {
	
	DiscretListView listView;
	CashListAdapter cashAdapter;
    /**
     * Screen that goBack shows; the caller sets it, and goBack passes it on unchecked.
     */
    public BaseFragment2 backTarget2;

    LinearLayout mainBackground;
	
	@Override
	public void updateTopPadding() {
        // The offset is scaled and truncated to int; a result of zero leaves the layout's own
        // padding in place.
        double dPadding = getTopOffset() * getScaleFactor();
        int padding = (int)dPadding;

        if (padding != 0) {
            mainBackground.setPadding(0, padding, 0, 0);
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.f_cashlist, container, false);

        int mapSource = getPreferences().getInt("mapSource", 0);
        TileSource ts = MapSourceFactory.create(mapSource);

		HeaderTextView htv = (HeaderTextView)view.findViewById(R.id.htvSource);
		htv.setText(" " + ts.title);

        mainBackground = (LinearLayout) view.findViewById(R.id.mainBG);
		
		listView = (DiscretListView) view.findViewById(R.id.dlvList);
		listView.setClickable(true);

		cashAdapter = new CashListAdapter(getHostActivity(), listView.snapHandler); 
		listView.setAdapter(cashAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row's tag holds its view holder, whose cash field is the MapCash that was
				// tapped.
				CashListAdapter.CashViewHolder holder = (CashListAdapter.CashViewHolder) view.getTag();
				onCashSelected(holder.cash);
			}
		});
		
		// The starter file is written before loading, so the user's city appears in the first
		// list.
		createCashFiles(mapSource);
		loadCashList(mapSource);
		
		return view;
	}
	
	@Override
	public BaseFragment2 createInstance() {
		return new CashListFragment();
	}
	
	@Override
	public void goBack() {
		getHostActivity().showFragment(backTarget2, TransitionType.Back);
	}
	
	@Override
	public void onItemSelected(Context context, ActionMenu menu) {}
	
	@Override
	public void onResume() {
		super.onResume();
        loadCashList(getPreferences().getInt("mapSource", 0));
	}
	
	/**
	 * Returns quietly when there is no user, profile or city, or when the file already exists, so
	 * an existing file and its counts are never overwritten. The name is "0" plus the city id,
	 * e.g. city 42 gives "042.cash"; loadCashList reads the leading zero as type 0.
	 */
	void createCashFiles(int mapSource) {
		UserSession user = getUser();
		if (user == null) {
			return;
		}

		WorkProfile info = user.profile;
		if (info == null) {
			return;
		}
		
		WorkProfile.City ci = info.getCity();
		
		if (ci == null) {
			return;
		}
		
		File folder = new File(MapStorage.rootPath, "cash"+mapSource);
		folder.mkdirs();
		File cash = new File(folder, "0"+ci.id+".cash");
		if (cash.exists()) {
			return;
		}
		
		// Write errors are swallowed; any partly written file stays in the folder and is read by
		// loadCashList.
		try (FileOutputStream fos = new FileOutputStream(cash)) {
			XmlSerializer ser = Xml.newSerializer();
			ser.setOutput(fos, "UTF-8");
			ser.startDocument(null, Boolean.valueOf(true));
			// Indentation is switched on after startDocument, so it applies to the elements that
			// follow.
			ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            
            ser.startTag(null, "region");
            ser.attribute(null, "name", ci.name);
            ser.attribute(null, "bottomLat", Double.toString(ci.bottomLat));
            ser.attribute(null, "topLat", Double.toString(ci.topLat));
            ser.attribute(null, "leftLon", Double.toString(ci.leftLon));
            ser.attribute(null, "rightLon", Double.toString(ci.rightLon));
            // A new region starts with zero total, loaded and error counts.
            ser.attribute(null, "totalNumber", Integer.toString(0));
            ser.attribute(null, "loadedNumber", Integer.toString(0));
            ser.attribute(null, "errorNumber", Integer.toString(0));
            ser.endTag(null, "region");
            
            ser.endDocument();
            ser.flush();
		} catch (Exception e) {
			return;
		} 
	}
	
	/**
	 * folder.list returns null when the folder is missing or unreadable, and then only the add
	 * entry is shown. A file that fails to parse is logged and skipped. A file with several region
	 * elements gives one entry per element, each with the file name as its id.
	 */
	void loadCashList(int mapSource) {
		File folder = new File(MapStorage.rootPath, "cash"+mapSource);
		String[] cashNames = folder.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(".cash");
			}
		});
		
		ArrayList<MapCash> caches = new ArrayList<CashListAdapter.MapCash>();
		
		if (cashNames != null) {
			for (String cashName : cashNames) {
				File cash = new File(folder, cashName);
				
				try {
					XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
					FileInputStream fis = new FileInputStream(cash);
					parser.setInput(fis, null);
					
					int event = parser.getEventType();
					while (event != XmlPullParser.END_DOCUMENT) {
						
						if (event == XmlPullParser.START_TAG) {
							String name = parser.getName();
							
							if (name.equals("region")) {
								String rName = parser.getAttributeValue(null, "name");
								String errorNum = parser.getAttributeValue(null, "errorNumber");
								String loadedNum = parser.getAttributeValue(null, "loadedNumber");
								String totalNum = parser.getAttributeValue(null, "totalNumber");
								
								// Files whose name starts with zero, like the city file from
								// createCashFiles, are type 0; all other names are type 1.
								int type = 1;
								if (cash.getName().startsWith("0")) {
									type = 0;
								}
								
								MapCash mapCash = new MapCash(type, cashName, rName, loadedNum, errorNum, totalNum);
								caches.add(mapCash);
							}
						}
						event = parser.next(); 
					}
					
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// Appended last, so the add entry sits at the end even when no files exist.
		caches.add(new MapCash(2));
		cashAdapter.setCashes(caches);
	}
	
	void onCashSelected(MapCash cash) {
		switch (cash.type) {
		case 2: // add new
			// Opens the map with this fragment passed as the first argument.
			getHostActivity().showMap(this, TransitionType.Standard);
			break;
		default:
			// Types 0 and 1 both open the file by its id, which loadCashList set to the file name.
			getHostActivity().showMapRouteFile(cash.id, TransitionType.Standard);
		}
	}

	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}
}
