package app.driver.frag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import est.driver.R;

/**
 * Pop-up notice, shown once per process: isShown stays set until ESTActivity.resetFlags() on finish.
 * The warning, banner and stand-in pop-ups are this page with their own text and flag.
 */
public class NoticeFragment extends TransientFragment {

    public static boolean isShown = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isShown = true;
        return notice(inflater, container, R.string.notice_text);
    }

    /** The notice page with the given text; its close button goes back. */
    protected View notice(LayoutInflater inflater, ViewGroup container, int textId) {
        View v = inflater.inflate(R.layout.f_notice, container, false);
        ((TextView) v.findViewById(R.id.tvNoticeText)).setText(textId);
        v.findViewById(R.id.tvNoticeClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        return v;
    }

    @Override
    public void goBack() {
        getHostActivity().hidePopUpFragment();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new NoticeFragment();
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
