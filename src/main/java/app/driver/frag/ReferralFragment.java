/*
 * Screen that shows the user's referral code and link and offers several ways to pass the link on.
 * newInstance stores the link and code as arguments, and onCreateView reads them back. Once the
 * first layout gives them a width, it sizes the code box and the share icons, then fills the six
 * code cells and the split link text. Every button works from the same two fields: copy, share,
 * e-mail and SMS hand the link to the clipboard or to other apps, and the QR button passes site
 * name, code and link to the QR screen.
 */
package app.driver.frag;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class ReferralFragment extends BaseFragment2 {

    /**
     * Container whose height is set from promoCodeFrame's width once layout runs.
     */
    LinearLayout promoCodeLayout;
    FrameLayout promoCodeFrame;
    /**
     * One cell per character; showPromoCode fills these cells only for a six-character code.
     */
    TextView promoCodeChar1;
    TextView promoCodeChar2;
    TextView promoCodeChar3;
    TextView promoCodeChar4;
    TextView promoCodeChar5;
    TextView promoCodeChar6;

    TextView groupTitle;
    TextView siteText;
    TextView referralTipText;
    /**
     * The first part holds the link text before the code and the second part the code itself; the
     * QR button reads the first part back.
     */
    TextView linkPart1Text;
    TextView linkPart2Text;

    ImageView smsIcon;
    ImageView emailIcon;
    ImageView qrIcon;
    ImageView nfcIcon;

    TextView smsLabel;
    TextView emailLabel;
    TextView qrLabel;
    TextView nfcLabel;

    LinearLayout smsButton;
    LinearLayout emailButton;
    LinearLayout qrButton;
    LinearLayout nfcButton;
    LinearLayout copyButton;

    FrameLayout shareButton;

    /**
     * Both come from the arguments and may be null; copy does nothing while the link is null.
     */
    private String refcodeUrl = null;
    private String refCode = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.f_referral, container, false);

        // Must run before the texts are filled in below, since it supplies refCode and refcodeUrl.
        readArguments();

        promoCodeLayout = (LinearLayout) rootView.findViewById(R.id.llPromoCode);
        promoCodeFrame = (FrameLayout) rootView.findViewById(R.id.flPromoCode1);
        promoCodeChar1 = (TextView) rootView.findViewById(R.id.txvPromoCode1);
        promoCodeChar2 = (TextView) rootView.findViewById(R.id.txvPromoCode2);
        promoCodeChar3 = (TextView) rootView.findViewById(R.id.txvPromoCode3);
        promoCodeChar4 = (TextView) rootView.findViewById(R.id.txvPromoCode4);
        promoCodeChar5 = (TextView) rootView.findViewById(R.id.txvPromoCode5);
        promoCodeChar6 = (TextView) rootView.findViewById(R.id.txvPromoCode6);

        groupTitle = (TextView) rootView.findViewById(R.id.txvPromoCodeGroupTitle);
        siteText = (TextView) rootView.findViewById(R.id.txvPromoCodeSite);
        referralTipText = (TextView) rootView.findViewById(R.id.txvMyReferralLinkTip);
        linkPart1Text = (TextView) rootView.findViewById(R.id.tvReferralLinkPart1);
        linkPart2Text = (TextView) rootView.findViewById(R.id.tvReferralLinkPart2);

        smsIcon = (ImageView) rootView.findViewById(R.id.ivSendBySMS);
        emailIcon = (ImageView) rootView.findViewById(R.id.ivSendByEmail);
        qrIcon = (ImageView) rootView.findViewById(R.id.ivSendByQR);
        nfcIcon = (ImageView) rootView.findViewById(R.id.ivSendByNFC);

        smsLabel = (TextView) rootView.findViewById(R.id.tvSendBySMS);
        emailLabel = (TextView) rootView.findViewById(R.id.tvSendByEmail);
        qrLabel = (TextView) rootView.findViewById(R.id.tvSendByQR);
        nfcLabel = (TextView) rootView.findViewById(R.id.tvSendByNFC);

        smsButton = (LinearLayout) rootView.findViewById(R.id.llSendBySMSButton);
        emailButton = (LinearLayout) rootView.findViewById(R.id.llSendByEmailButton);
        qrButton = (LinearLayout) rootView.findViewById(R.id.llSendByQRButton);
        nfcButton = (LinearLayout) rootView.findViewById(R.id.llSendByNFCButton);
        copyButton = (LinearLayout) rootView.findViewById(R.id.llCopyButton);
        shareButton = (FrameLayout) rootView.findViewById(R.id.flShareButton);

        promoCodeFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Starts at 0, so the first layout with a real width applies the size and every later
            // layout is ignored.
            int lastWidth = 0;

            @Override
            public void onGlobalLayout() {
                // Applies the size once, on the first layout with a non-zero width
                if (lastWidth == 0 && promoCodeFrame.getWidth() != 0) {
                    lastWidth = promoCodeFrame.getWidth();

                    ViewGroup.LayoutParams params1 = promoCodeLayout.getLayoutParams();

                    // Keeps a 48:51 width-to-height ratio, so a frame 480 px wide makes the layout
                    // 510 px tall.
                    params1.height = lastWidth * 51 / 48;

                    promoCodeLayout.setLayoutParams(params1);
                }
            }
        });

        smsIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            int lastWidth = 0;

            @Override
            public void onGlobalLayout() {
                // Applies the size once, on the first layout with a non-zero width
                if (lastWidth == 0 && smsIcon.getWidth() != 0) {
                    lastWidth = smsIcon.getWidth();

                    ViewGroup.LayoutParams params1 = smsIcon.getLayoutParams();
                    // Makes the icons square, using the SMS icon's width.
                    params1.height = lastWidth;

                    smsIcon.setLayoutParams(params1);
                    // All four icons share this same params object, so they all take the SMS
                    // icon's size.
                    emailIcon.setLayoutParams(params1);
                    qrIcon.setLayoutParams(params1);
                    nfcIcon.setLayoutParams(params1);
                }
            }
        });

        Typeface regFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        Typeface lighFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        Typeface thinFont = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProThin);

        promoCodeChar1.setTypeface(thinFont);
        promoCodeChar2.setTypeface(thinFont);
        promoCodeChar3.setTypeface(thinFont);
        promoCodeChar4.setTypeface(thinFont);
        promoCodeChar5.setTypeface(thinFont);
        promoCodeChar6.setTypeface(thinFont);
        referralTipText.setTypeface(lighFont);
        groupTitle.setTypeface(lighFont);
        siteText.setTypeface(thinFont);
        linkPart1Text.setTypeface(lighFont);
        linkPart2Text.setTypeface(lighFont);
        smsLabel.setTypeface(regFont);
        emailLabel.setTypeface(regFont);
        qrLabel.setTypeface(regFont);
        nfcLabel.setTypeface(regFont);

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refcodeUrl != null) {
                    copyToClipboard(getHostActivity(), refcodeUrl);

                    Toast.makeText(getActivity(),"Ссылка скопирована в буфер обмена.", Toast.LENGTH_LONG).show();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareUrl(refcodeUrl);
            }
        });

        // The highlighter returns false, so these buttons still receive their click events; each
        // dims its own icon and label.
        smsButton.setOnTouchListener(createTouchHighlighter(smsIcon, smsLabel));
        emailButton.setOnTouchListener(createTouchHighlighter(emailIcon, emailLabel));
        qrButton.setOnTouchListener(createTouchHighlighter(qrIcon, qrLabel));
        // The NFC button gets no highlighter, and its label is given a fixed dark colour instead.
        nfcLabel.setTextColor(Color.parseColor("#404045"));
        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSms(null, refcodeUrl);
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the link inside a fixed invitation subject and message text.
                sendEmail(null, "Приглашение в EST", "Ссылка для регистрации " + refcodeUrl);
            }
        });

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads back the shown prefix and drops its last character: with the prefix "H/"
                // filled in below, this passes "H". The prefix must be at least one character long
                // for the substring call.
                String siteName = linkPart1Text.getText().toString();

                siteName = siteName.substring(0,siteName.length()-1);


                getHostActivity().showReferralQr(siteName, refCode,refcodeUrl, TransitionType.Next);
            }
        });

        // Removes any click listener, so tapping the NFC button does nothing.
        nfcButton.setOnClickListener(null);

        if (refCode != null) {
            showPromoCode(refCode);
        }

        // The site and the split link are shown only when both values exist; otherwise the
        // layout's default texts remain.
        if(refcodeUrl!=null && refCode!=null)
        {
            String linkCutted = refcodeUrl;

            linkCutted = linkCutted.replace("http://","");
            linkCutted = linkCutted.replace("https://","");


            String siteName = linkCutted;
            if(siteName.endsWith(refCode))
                siteName = siteName.substring(0, siteName.length()-1-refCode.length());

            siteText.setText(siteName.toUpperCase());

            String linkPrefix = linkCutted;
            if(linkPrefix.startsWith("www."))
                linkPrefix = linkPrefix.substring(4);

            if(linkPrefix.endsWith(refCode))
                linkPrefix = linkPrefix.substring(0,linkPrefix.length()-refCode.length());

            linkPart1Text.setText(linkPrefix.toUpperCase());
            linkPart2Text.setText(refCode);
        }

        return rootView;
    }

    /**
     * Opens the system chooser for a plain-text share, with the link as the body text.
     */
    private void shareUrl(String shareUrl) {

    /* Create the Intent */
        final Intent shareIntent=new Intent(android.content.Intent.ACTION_SEND);

    /* Set the MIME type */
        shareIntent.setType("text/plain");

    /* Add the URL to the intent */
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareUrl);

    /* Show the chooser */
        getHostActivity().startActivity(Intent.createChooser(shareIntent, "Поделиться реферальной ссылкой"));
    }

    /**
     * Opens a messaging app through the SMS/MMS MIME type, with an optional recipient and the link
     * as the body, or an empty body when the link is null. If no app handles it, a short toast is
     * posted on the UI thread.
     */
    private void sendSms(String phoneNo, String url) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        smsIntent.setType("vnd.android-dir/mms-sms");
        if (phoneNo != null) {
            smsIntent.putExtra("address", phoneNo);
        }
        smsIntent.putExtra("sms_body", url == null ? "" : url);
        try {
            getHostActivity().startActivity(smsIntent);
        } catch (ActivityNotFoundException e) {
            getHostActivity().runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getHostActivity(), "Не удалось отправить смс", Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Offers only apps that handle the message/rfc822 type. The recipient is set only when given,
     * and a null subject or text becomes an empty string. If no such app is installed, a toast is
     * shown.
     */
    private void sendEmail(String email, String subj, String msg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        if (email != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subj == null ? "" : subj);
        intent.putExtra(Intent.EXTRA_TEXT, msg == null ? "" : msg);
        try {
            getHostActivity().startActivity(Intent.createChooser(intent, "Send mail..."));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getHostActivity(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reads the keys written by newInstance; without arguments, both fields stay null.
     */
    private void readArguments() {
        Bundle b = getArguments();
        if (b != null) {
            refcodeUrl = b.getString("refcodeURL");
            refCode = b.getString("refcode");
        }
    }


    @Override
    public void goBack() {
        // Closes the side menu and then calls openSideMenu.
        ESTApp.instance.sideMenu.close();
        openSideMenu();
    }

    @Override
    public void applyOrientation() {
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ReferralFragment();
    }

    /**
     * The key names must match those in readArguments; either value may be null.
     */
    public static BaseFragment2 newInstance(String refcodeURL, String refCode) {
        BaseFragment2 f = new ReferralFragment();

        Bundle b = new Bundle();
        b.putString("refcodeURL", refcodeURL);
        b.putString("refcode", refCode);

        f.setArguments(b);

        return f;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }

    private void showPromoCode(String promoCode)
    {
        // Any other length leaves every cell unchanged, so a code of 5 or 7 characters is not
        // shown.
        if (promoCode.length()==6) {
            promoCodeChar1.setText("" + promoCode.charAt(0));
            promoCodeChar2.setText("" + promoCode.charAt(1));
            promoCodeChar3.setText("" + promoCode.charAt(2));
            promoCodeChar4.setText("" + promoCode.charAt(3));
            promoCodeChar5.setText("" + promoCode.charAt(4));
            promoCodeChar6.setText("" + promoCode.charAt(5));
        }
    }

    // Dims the given views while they are pressed
    private View.OnTouchListener createTouchHighlighter(final View ... views)
    {
        // Returns null when no views are given; passing that to setOnTouchListener simply removes
        // any listener.
        if(views == null || views.length == 0)
            return null;

        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                for (View view : views) {
                    if(view instanceof TextView)
                    {
                        TextView v1 = (TextView) view;
                        // Text views fade to alpha 180 of 255 while pressed and return to full
                        // opacity on release, cancel or an outside touch.
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                v1.setTextColor(v1.getTextColors().withAlpha(180));
                                v1.invalidate();
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                v1.setTextColor(v1.getTextColors().withAlpha(255));
                                v1.invalidate();
                                break;
                        }
                    }
                    else{
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // Any other view gets a half-transparent black tint over its
                                // background, so each such view needs a background drawable.
                                view.getBackground().setColorFilter(0x80000000, PorterDuff.Mode.SRC_ATOP);
                                view.invalidate();
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_OUTSIDE:
                                view.getBackground().clearColorFilter();
                                view.invalidate();
                                break;
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the view's click listener still
                // runs.
                return false;
            }
        };
    }

    private void copyToClipboard(Context context, String text) {
        // If the service is unavailable the copy is skipped, though the caller's toast still
        // appears.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
        }
    }

}
