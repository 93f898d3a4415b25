/*
 * Shows the user's tariffs in a list and opens the editor for a tapped row. A row holding a tariff
 * passes its number, and a row without one passes -1 so the editor creates a new tariff. The list
 * is reloaded from the tariff store on every resume, so changes saved in the editor appear on
 * return. Back goes to the settings tab when the arguments say the screen was opened from
 * settings, and otherwise to the main screen.
 */
package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import est.driver.R;
import app.driver.common.DiscretListView;
import est.driver.common.TransitionType;
import est.driver.items.TarifListAdapter;
import est.driver.user.UserSession;

public class TarifListFragment extends BaseFragment2 {
	DiscretListView list;
	TarifListAdapter tarifAdapter;
	private boolean fromSettings = false;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
		View v = inflater.inflate(R.layout.f_bombtarif_list, container, false);
		
		list = (DiscretListView) v.findViewById(R.id.dlvList);
		list.setClickable(true);
		
		tarifAdapter = new TarifListAdapter(inflater, getUser());
		list.setAdapter(tarifAdapter);
		
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's tag holds the adapter's view holder; a null tarif in it leads to -1,
                // the editor's create path.
                TarifListAdapter.TarifViewHolder vh = (TarifListAdapter.TarifViewHolder) view.getTag();
                if (vh.tarif!=null) {
                    getHostActivity().showTarifEdit(vh.tarif.number, TransitionType.Standard);
                } else {
                    getHostActivity().showTarifEdit(-1, TransitionType.Standard);
                }
            }});
		// Признак того, что пришли с окна настроек - для возможности автоматического возврата
		Bundle args = getArguments();
		if (args!=null) {
			// A missing key reads as false, so back then leads to the main screen.
			fromSettings = args.getBoolean("wentFromSettings");
		}
		
		setupActionBar(v, getString(R.string.actionbar_title_bombtariflist));
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Каждый раз при возврате показа заливаем данные
		UserSession user = getUser();
		// tarifAdapter already exists here because onCreateView runs before onResume. A null user
		// leaves the previous rows in place.
		if (user!=null) {
			tarifAdapter.setTarifs(user.tarifStore.getTariffs());
		}
	}
	
    @Override
    public BaseFragment2 createInstance() {
    	return new TarifListFragment();
    }
    
    @Override
    public void goBack() {
    	// Если пришли с окна настроек, возвращаемся к нему же
    	if (fromSettings) {
    		getHostActivity().showSettingsTab(2, TransitionType.Back); 
    	} else {
    		getHostActivity().showMainScreen(TransitionType.Back);
    	}
    }

	
	@Override
	public BaseFragment2 createTabInstance() {
		return null;
	}
}
