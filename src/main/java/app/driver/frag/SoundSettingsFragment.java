/*
 * Shows which notification sound is chosen for each of four order types and opens the picker for
 * one of them. onCreateView binds the title, item and button views and sets one regular typeface
 * on every text view. It also hooks the first four buttons to open the sound picker with screen
 * types 1 to 4. loadSoundValues reads the same four preference keys that SoundSelectFragment
 * writes and shows "Default" where none is saved. The values are read only while the view is being
 * created.
 */
package app.driver.frag;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

/**
 * Shows the selected notification sound for each order type.
 */
public class SoundSettingsFragment extends BaseFragment2 {


    TextView titleOne;
    TextView titleTwo;
    TextView itemTitle1;
    TextView itemTitle2;
    TextView itemTitle3;
    TextView itemTitle4;

    /**
     * loadSoundValues fills only itemValue1 to itemValue4; the other rows here receive just the
     * typeface in this class.
     */
    TextView itemTitle5;
    TextView itemTitle6;
    TextView itemTitle7;
    TextView itemTitle8;
    TextView itemValue1;
    TextView itemValue2;
    TextView itemValue3;
    TextView itemValue4;
    TextView itemValue5;
    TextView itemValue6;
    TextView itemValue7;
    TextView itemValue8;

    public static boolean sVisible = false;

    /**
     * Frames 1 to 4 each open the picker for the order type with the same number; buttonFrame5 is
     * looked up later in onCreateView.
     */
    FrameLayout buttonFrame1;
    FrameLayout buttonFrame2;
    FrameLayout buttonFrame3;
    FrameLayout buttonFrame4;
    FrameLayout buttonFrame5;

    /**
     * Creates new instance of SoundSettingsFragment.
     *
     * @return the sound settings fragment
     */
    public static SoundSettingsFragment newInstance() {

        // Needs no arguments, since everything the screen shows is read from preferences in
        // onCreateView.
        return new SoundSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_settings_sound, container, false);

        titleOne = (TextView) view.findViewById(R.id.title1);
        titleTwo = (TextView) view.findViewById(R.id.title2);
        itemTitle1 = (TextView) view.findViewById(R.id.itemTitle1);
        itemTitle2 = (TextView) view.findViewById(R.id.itemTitle2);
        itemTitle3 = (TextView) view.findViewById(R.id.itemTitle3);
        itemTitle4 = (TextView) view.findViewById(R.id.itemTitle4);

        itemTitle5 = (TextView) view.findViewById(R.id.itemTitle5);
        itemTitle6 = (TextView) view.findViewById(R.id.itemTitle6);
        itemTitle7 = (TextView) view.findViewById(R.id.itemTitle7);
        itemTitle8 = (TextView) view.findViewById(R.id.itemTitle8);
        itemValue1 = (TextView) view.findViewById(R.id.itemValue1);
        itemValue2 = (TextView) view.findViewById(R.id.itemValue2);
        itemValue3 = (TextView) view.findViewById(R.id.itemValue3);
        itemValue4 = (TextView) view.findViewById(R.id.itemValue4);

        itemValue5 = (TextView) view.findViewById(R.id.itemValue5);
        itemValue6 = (TextView) view.findViewById(R.id.itemValue6);
        itemValue7 = (TextView) view.findViewById(R.id.itemValue7);
        itemValue8 = (TextView) view.findViewById(R.id.itemValue8);

        buttonFrame1 = (FrameLayout) view.findViewById(R.id.flButton1);
        buttonFrame2 = (FrameLayout) view.findViewById(R.id.flButton2);
        buttonFrame3 = (FrameLayout) view.findViewById(R.id.flButton3);
        buttonFrame4 = (FrameLayout) view.findViewById(R.id.flButton4);

        // Takes the font from the host activity's media helper and applies the same regular face
        // to the two section titles and to all sixteen item views.
        TypefaceProvider tp = getHostActivity().getMediaHelper();
        Typeface regularFont = tp.getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        titleOne.setTypeface(regularFont);
        titleTwo.setTypeface(regularFont);
        itemTitle1.setTypeface(regularFont);
        itemTitle2.setTypeface(regularFont);
        itemTitle3.setTypeface(regularFont);
        itemTitle4.setTypeface(regularFont);
        itemTitle5.setTypeface(regularFont);
        itemTitle6.setTypeface(regularFont);
        itemTitle7.setTypeface(regularFont);
        itemTitle8.setTypeface(regularFont);
        itemValue1.setTypeface(regularFont);
        itemValue2.setTypeface(regularFont);
        itemValue3.setTypeface(regularFont);
        itemValue4.setTypeface(regularFont);
        itemValue5.setTypeface(regularFont);
        itemValue6.setTypeface(regularFont);
        itemValue7.setTypeface(regularFont);
        itemValue8.setTypeface(regularFont);

        // Each handler forwards to an openSoundType method whose number becomes the screen type
        // SoundSelectFragment reads; for example, the third frame opens the picker that stores
        // under sound_auto_assignment.
        buttonFrame1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSoundType1();
            }
        });

        buttonFrame2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSoundType2();
            }
        });

        buttonFrame3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSoundType3();
            }
        });

        buttonFrame4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSoundType4();
            }
        });

        // Runs only after the value views are bound, since it writes into itemValue1 to
        // itemValue4.
        loadSoundValues();

        buttonFrame5 = (FrameLayout) view.findViewById(R.id.flButton5);
        buttonFrame5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    /**
     * Reads the four keys from the app-wide preferences; a type the user has never picked falls
     * back to "Default", so on first launch all four rows show "Default".
     */
    private void loadSoundValues(){

        SharedPreferences prefs = ESTApp.instance.getPreferences();
        itemValue1.setText(prefs.getString("sound_current", "Default"));
        itemValue2.setText(prefs.getString("sound_predv", "Default"));
        itemValue3.setText(prefs.getString("sound_auto_assignment", "Default"));
        itemValue4.setText(prefs.getString("sound_auto_offer", "Default"));

    }

    private void openSoundType1(){
        // Screen type 1 makes SoundSelectFragment.saveSelection write sound_current, the key shown
        // in itemValue1.
        getHostActivity().showSoundSelect(1, TransitionType.Standard);
    }

    private void openSoundType2(){
        // Screen type 2 pairs with sound_predv, shown in itemValue2.
        getHostActivity().showSoundSelect(2, TransitionType.Standard);
    }

    private void openSoundType3(){
        // Screen type 3 pairs with sound_auto_assignment, shown in itemValue3.
        getHostActivity().showSoundSelect(3, TransitionType.Standard);
    }

    private void openSoundType4(){
        // Screen type 4 pairs with sound_auto_offer, shown in itemValue4.
        getHostActivity().showSoundSelect(4, TransitionType.Standard);
    }

    @Override
    public BaseFragment2 createInstance() {
        return null;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    @Override
    public boolean showsBackButton() {
        return true;
    }
}
