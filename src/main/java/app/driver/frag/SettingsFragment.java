/*
 * Shows the system settings page, where each row pairs a title with a value label and tapping a
 * row opens an action menu whose check mark follows the stored choice. Choices live in
 * SharedPreferences: night mode in "params", map source and cache mode in "AndDr", and map density
 * in "themap". When a map exists in the app's map controller, they are also applied to it
 * directly. updateLabels fills every value label from those stores when the view is built, and
 * afterwards each menu item updates its own label and setting together. Users with a status below
 * 3 lose the logout button, and the navigator row's disabler view is shown.
 */
package app.driver.frag;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Media.utils.TypefaceProvider.FontFamily;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import est.driver.items.menu.ActionMenu;
import est.driver.user.GraphicMode;
import est.driver.utils.externalNavigation.ExternalNavigator;
import est.map.projection.TileSource;
import est.map.view.MapSourceFactory;

import java.util.ArrayList;

public class SettingsFragment extends BaseFragment2 {

    public static SettingsFragment newInstance(){
        return new SettingsFragment();
    }

    TextView titleFirst, titleSecond;

    TextView itemTitle2, itemTitle3, itemTitle4, itemTitle5, itemTitle6, itemTitle7, itemTitle8, itemTitle9, itemTitle10;
    /**
     * Only some value labels carry descriptive names; they are bound to itemValue2 (graphics
     * level), itemValue4 (theme), itemValue6 (map source), itemValue7 (scale), itemValue8 (cache)
     * and itemValue10 (navigator).
     */
    TextView userLevelValue, itemValue3, nightModeValue,
            itemValue5, mapSourceValue, mapScaleValue, mapCacheValue, itemValue9,
            navigatorValue;

    TextView logoutButtonText;
    FrameLayout logoutButton, buttonPadding;
    FrameLayout button2, button3, button4,
            button5, button6, button7,
            button8, button9, button10;
    /**
     * Made VISIBLE when the user status is below 3 and INVISIBLE otherwise, in onCreateView.
     */
    FrameLayout itemDisabler10;

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_system, container, false);

        titleFirst = (TextView)view.findViewById(R.id.title1);
        titleSecond = (TextView)view.findViewById(R.id.title2);

        itemTitle2 = (TextView)view.findViewById(R.id.itemTitle2);
        itemTitle3 = (TextView)view.findViewById(R.id.itemTitle3);
        itemTitle4 = (TextView)view.findViewById(R.id.itemTitle4);
        itemTitle5 = (TextView)view.findViewById(R.id.itemTitle5);
        itemTitle6 = (TextView)view.findViewById(R.id.itemTitle6);
        itemTitle7 = (TextView)view.findViewById(R.id.itemTitle7);
        itemTitle8 = (TextView)view.findViewById(R.id.itemTitle8);
        itemTitle9 = (TextView)view.findViewById(R.id.itemTitle9);
        itemTitle10 = (TextView)view.findViewById(R.id.itemTitle10);

        userLevelValue = (TextView)view.findViewById(R.id.itemValue2);
        itemValue3 = (TextView)view.findViewById(R.id.itemValue3);
        nightModeValue = (TextView)view.findViewById(R.id.itemValue4);
        itemValue5 = (TextView)view.findViewById(R.id.itemValue5);
        mapSourceValue = (TextView)view.findViewById(R.id.itemValue6);
        mapScaleValue = (TextView)view.findViewById(R.id.itemValue7);
        mapCacheValue = (TextView)view.findViewById(R.id.itemValue8);
        itemValue9 = (TextView)view.findViewById(R.id.itemValue9);
        navigatorValue = (TextView)view.findViewById(R.id.itemValue10);

        logoutButtonText = (TextView)view.findViewById(R.id.logoutButtonText);

        logoutButton = (FrameLayout)view.findViewById(R.id.logoutButton);
        buttonPadding = (FrameLayout)view.findViewById(R.id.flButtonPadding);
        button2 = (FrameLayout)view.findViewById(R.id.flButton2);  // Level
        button3 = (FrameLayout)view.findViewById(R.id.flButton3);
        button4 = (FrameLayout)view.findViewById(R.id.flButton4);  // NM
        button5 = (FrameLayout)view.findViewById(R.id.flButton5);
        button6 = (FrameLayout)view.findViewById(R.id.flButton6);  // MapSource
        button7 = (FrameLayout)view.findViewById(R.id.flButton7);  // Scale
        button8 = (FrameLayout)view.findViewById(R.id.flButton8);  // Cache
        button9 = (FrameLayout)view.findViewById(R.id.flButton9);
        button10 = (FrameLayout)view.findViewById(R.id.flButton10);  // Navig

        itemDisabler10 = (FrameLayout)view.findViewById(R.id.itemDisabler10);  // Navig

        // Regular weight for titles and values, thin for the logout label. Both come from the host
        // activity's media helper, so a host must be present when the view is built.
        Typeface tf = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProRegular);
        Typeface tfLight = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProThin);

        titleFirst.setTypeface(tf);
        titleSecond.setTypeface(tf);
        logoutButtonText.setTypeface(tfLight);


        itemTitle2.setTypeface(tf);
        itemTitle3.setTypeface(tf);
        itemTitle4.setTypeface(tf);
        itemTitle5.setTypeface(tf);
        itemTitle6.setTypeface(tf);
        itemTitle7.setTypeface(tf);
        itemTitle8.setTypeface(tf);
        itemTitle9.setTypeface(tf);
        itemTitle10.setTypeface(tf);

        userLevelValue.setTypeface(tf);
        itemValue3.setTypeface(tf);
        nightModeValue.setTypeface(tf);
        itemValue5.setTypeface(tf);
        mapSourceValue.setTypeface(tf);
        mapScaleValue.setTypeface(tf);
        mapCacheValue.setTypeface(tf);
        itemValue9.setTypeface(tf);
        navigatorValue.setTypeface(tf);

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("fdsfsdf");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUserLevelMenu();
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showThemeMenu();
            }
        });
        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapSourceMenu();
            }
        });
        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScaleMenu();
            }
        });
        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCacheMenu();
            }
        });

        // The navigator list needs a user status of at least 3. Lower statuses get a short toast,
        // posted through runOnUi, instead.
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ESTApp.instance.auth.getUserStatus() < 3) {
                    runOnUi(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getHostActivity(),
                                    "Необходимо войти в учетную запись",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                } else {
                    showNavigatorList();
                }
            }
        });

        // A view keeps only its latest click listener, so this one replaces the listener set above
        // and tapping logout opens the logout screen.
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getHostActivity().showLogout(TransitionType.Standard);
            }
        });

        // For a status below 3, the logout button and its padding are set to GONE and take no
        // space. Otherwise the selected navigator's title is shown when one exists, and the
        // disabler becomes INVISIBLE, which hides it but keeps its layout space.
        if (ESTApp.instance.auth.getUserStatus() < 3) {
            logoutButton.setVisibility(View.GONE);
            buttonPadding.setVisibility(View.GONE);

            itemDisabler10.setVisibility(View.VISIBLE);
        } else {
            final ExternalNavigator prefNavigator = ESTApp.instance.navigators.getSelected();
            if (prefNavigator != null)
                navigatorValue.setText(prefNavigator.getTitle());

            itemDisabler10.setVisibility(View.INVISIBLE);
        }

        // Runs only after every value label has been bound, because it writes into them.
        updateLabels();

        return view;
    }


    /**
     * Reads each setting from its store and writes the matching label. The defaults are full
     * graphics ("Отличная"), day mode, map source 0 (OSM), density 2.0 and cache mode 1.
     */
    private void updateLabels(){
        String userLevel = "Отличная";
        if(GraphicMode.isPrimitiveGraphic())
            userLevel = "Попроще";
        userLevelValue.setText(userLevel);

        String nightMode = "Дневной режим";
        SharedPreferences pref = getHostActivity().getSharedPreferences("params", Context.MODE_PRIVATE);
        boolean bNightMode = pref.getBoolean("nightmode", false);
        if(bNightMode)
            nightMode = "Ночной режим";
        nightModeValue.setText(nightMode);

        // A stored source outside -1..4 falls to the default branch and leaves the label empty.
        String mapSourceLabel = "";
        int iSource = getHostActivity().getSharedPreferences("AndDr", Context.MODE_PRIVATE).getInt("mapSource", 0);
        switch (iSource)
        {
            case -1: //Disable
                mapSourceLabel = "Карта отключена";
                break;

            case 0:
                mapSourceLabel = "OSM";
                break;

            case 1:
                mapSourceLabel ="Google";
                break;

            case 2:
                mapSourceLabel = "Google Satelite";
                break;

            case 3:
                mapSourceLabel = "Yandex";
                break;

            case 4:
                mapSourceLabel = "TomTom";
                break;

            default:
                ;

        }
        mapSourceValue.setText(mapSourceLabel);

        // MapScale
        String mapScale = getHostActivity().getString(getDensityMode() == 0
                ? R.string.map_menu_scale_1
                : R.string.map_menu_scale_2);
        mapScaleValue.setText(mapScale);

        // Any cache mode other than 1, including 2 and a stored 0, shows the isolate string.
        String mapCache = getHostActivity().getString(getCacheSource() == 1
                ? R.string.map_cashe_onlynew
                : R.string.map_cache_isolate);
        mapCacheValue.setText(mapCache);
    }


    /**
     * Saves the previous source under "oldMapSource" and the new one under "mapSource" in one
     * synchronous commit. For any source except -1, it builds a tile source from the factory,
     * gives it the stored cache mode and hands it to the map when a map exists. A value of -1 only
     * updates the preferences.
     */
    public void setMapSource(int source)
    {

        SharedPreferences pref = getHostActivity().getSharedPreferences("AndDr", Context.MODE_PRIVATE);
        int oldSource = pref.getInt("mapSource", 0);
        pref.edit()
                .putInt("oldMapSource",oldSource)
                .putInt("mapSource",source)
                .commit();

        if (source != -1) { // -1 = map disabled
            TileSource src = MapSourceFactory.create(source);
            // A stored cache mode of 0 is raised to 1, so the tile source gets 1 when the key is
            // absent or 0 and keeps any other stored value, e.g. 2 stays 2.
            int mapSourceIU = pref.getInt("mapSourceIU", 1);
            if(mapSourceIU == 0)
                mapSourceIU = 1;
            src.cacheMode = mapSourceIU;

            if (getApp().mapController.map != null)
                getApp().mapController.map.setTileSource(src);

        }
    }

    /**
     * Maps the stored float to a menu index: 2.0, which is also the default when nothing is
     * stored, gives 1, and any other value, such as 1.0, gives 0. The exact float comparison
     * matches the values setDensity writes.
     */
    public int getDensityMode() {
        float density = getHostActivity().getSharedPreferences("themap", Context.MODE_PRIVATE).getFloat("density", 2.0f);
        return (density == 2.0f) ? 1 : 0;    //0 = 1x, 1 = 2x
    }


    /**
     * Reverses getDensityMode: type 0 stores 1.0 and any other type stores 2.0. The preference is
     * committed before the map is told, and when no map exists only the preference changes.
     */
    public void setDensity(int type) {

        // 1. выставляем настройку
        float dens = type == 0 ? 1.0f : 2.0f;

        getHostActivity()
                .getSharedPreferences("themap", Context.MODE_PRIVATE)
                .edit()
                .putFloat("density", dens)
                .commit();


        // 2. надо применить настройку на карте
        if (getApp().mapController.map != null)
            getApp().mapController.map.setDensityMode(type, getHostActivity());

    }

   /**
    * Stores the cache mode under "mapSourceIU", the key that setMapSource and getCacheSource read.
    * If a map exists, it sets the mode on the map's current projection and passes that projection
    * back through setTileSource.
    */
   public void setCacheSource(int source) {

        getHostActivity().getSharedPreferences("AndDr", Context.MODE_PRIVATE)
                    .edit()
                    .putInt("mapSourceIU", source)
                    .commit();
        if (getApp().mapController.map != null) {
            TileSource src = getApp().mapController.map.getProjection();
            src.cacheMode = source;
            getApp().mapController.map.setTileSource(src);
        }
    }

    /**
     * Defaults to 1 when nothing is stored; unlike setMapSource, it returns a stored 0 unchanged.
     */
    public int getCacheSource() {

        return getHostActivity()
                    .getSharedPreferences("AndDr", Context.MODE_PRIVATE)
                    .getInt("mapSourceIU", 1);

    }


    // region MENU2 selection handlers
    public void showUserLevelMenu() {
        // No menu opens while ESTApp has no session, and each menu method in this region starts
        // with the same check.
        if (ESTApp.instance.session == null)
            return;

        // Each menu marks the current choice with the m_check icon, where 0 means no icon. Each
        // item updates its label first and then the setting. Exceptions while building or showing
        // the menu are caught, passed to com.flurry.android.e.a with the app instance, and not
        // rethrown.
        try {
            ActionMenu menu = new ActionMenu(null, 0, null);

            // true means the simplified mode, so the check mark goes on the second item.
            boolean userLvl = GraphicMode.isPrimitiveGraphic();

            menu.add(
                    getString(R.string.menu_gr_super),
                    userLvl ? 0 : R.drawable.m_check,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            GraphicMode.setPrimitiveGraphic(false);
                            userLevelValue.setText("Отличная");
                            // The graphics flag is written before applyBackground runs, in both
                            // items.
                            getHostActivity().applyBackground();
                        }
                    });
            menu.add(
                    getString(R.string.menu_gr_normal),
                    userLvl ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            GraphicMode.setPrimitiveGraphic(true);
                            userLevelValue.setText("Попроще");
                            getHostActivity().applyBackground();
                        }
                    });
            getHostActivity().showMenu(menu.items);


        } catch (Exception e){
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    public void showThemeMenu() {
        if (ESTApp.instance.session == null)
            return;

        try {
            ActionMenu menu = new ActionMenu(null, 0, null);

            // Declared final so both item listeners can commit through this same preferences
            // object.
            final SharedPreferences pref = getHostActivity().getSharedPreferences("params", Context.MODE_PRIVATE);
            boolean nightMode = pref.getBoolean("nightmode", false);

            menu.add(
                    getString(R.string.menu_day),
                    nightMode ? 0 : R.drawable.m_check,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            pref.edit().putBoolean("nightmode", false).commit();
                            nightModeValue.setText("Дневной режим");
                            // The preference is committed before applyNightMode is called, the
                            // same order the night item uses.
                            getHostActivity().applyNightMode();
                        }
                    });


            menu.add(
                    getString(R.string.menu_night),
                    nightMode ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            pref.edit().putBoolean("nightmode", true).commit();
                            nightModeValue.setText("Ночной режим");
                            getHostActivity().applyNightMode();
                        }
                    });


            getHostActivity().showMenu(menu.items);


        } catch (Exception e){
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    public void showMapSourceMenu() {
        if (ESTApp.instance.session == null)
            return;

        try {
            ActionMenu menu = new ActionMenu(null, 0, null);

            // Only sources 0, 1 and 3 are offered here. With 2, 4 or -1 stored, no item is
            // checked, though updateLabels still shows a label for them.
            final int iSource = getHostActivity().getSharedPreferences("AndDr", Context.MODE_PRIVATE).getInt("mapSource", 0);

            menu.add(
                    "OSM",
                    iSource == 0 ? R.drawable.m_check: 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapSourceValue.setText("OSM");
                            setMapSource(0);
                        }
                    });


            menu.add(
                    "Google",
                    iSource == 1 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapSourceValue.setText("Google");
                            setMapSource(1);
                        }
                    });

            menu.add(
                    "Yandex",
                    iSource == 3 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapSourceValue.setText("Yandex");
                            setMapSource(3);
                        }
                    });

            getHostActivity().showMenu(menu.items);


        } catch (Exception e){
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    public void showScaleMenu() {
        if (ESTApp.instance.session == null)
            return;

        try {
            ActionMenu menu = new ActionMenu(null, 0, null);

            // Mode 0 stands for density 1.0 and mode 1 for density 2.0, which is how setDensity
            // maps it back.
            int mode = getDensityMode();

            menu.add(
                    getHostActivity().getString(R.string.map_menu_scale_1),
                    mode == 0 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapScaleValue.setText(getHostActivity().getString(R.string.map_menu_scale_1));
                            setDensity(0);
                        }
                    });


            menu.add(
                    getHostActivity().getString(R.string.map_menu_scale_2),
                    mode == 1 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapScaleValue.setText(getHostActivity().getString(R.string.map_menu_scale_2));
                            setDensity(1);
                        }
                    });


            getHostActivity().showMenu(menu.items);


        } catch (Exception e){
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }

    /**
     * Passes every known navigator to the host, not only the selected one, and opens the list with
     * a Next transition.
     */
    public void showNavigatorList(){
        final ArrayList<ExternalNavigator> lst = ESTApp.instance.navigators.getAll();

        getHostActivity().showNavigators(lst, TransitionType.Next);
    }


    public void showCacheMenu() {
        if (ESTApp.instance.session == null)
            return;

        try {
            ActionMenu menu = new ActionMenu(null, 0, null);

            // Only modes 1 and 2 get a check mark, so any other stored mode, such as 0, leaves
            // both items unchecked.
            final int mode = getCacheSource();

            menu.add(
                    getHostActivity().getString(R.string.map_cashe_onlynew),
                    mode == 1 ? R.drawable.m_check: 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapCacheValue.setText(getHostActivity().getString(R.string.map_cashe_onlynew));
                            setCacheSource(1);
                        }
                    });


            menu.add(
                    getHostActivity().getString(R.string.map_cache_isolate),
                    mode == 2 ? R.drawable.m_check : 0,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            mapCacheValue.setText(getHostActivity().getString(R.string.map_cache_isolate));
                            setCacheSource(2);
                        }
                    });

            // This item changes no setting; it always shows the m_cache icon and opens the cache
            // list for the host's current fragment.
            menu.add(
                    getHostActivity().getString(R.string.map_cache_modif),
                    R.drawable.m_cache,
                    new ActionMenu.ActionMenuItemListener() {
                        @Override
                        public void onClick() {
                            getHostActivity().showCashList(getHostActivity().getCurrentFragment(), TransitionType.Standard);
                    }
                });
            getHostActivity().showMenu(menu.items);


        } catch (Exception e){
            com.flurry.android.e.a(ESTApp.instance, e);
        }
    }
}
