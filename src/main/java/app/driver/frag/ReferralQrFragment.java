/*
 * Shows a referral screen: a site name, a six-character referral code spread over six
 * single-letter text views, and a QR code that encodes the referral URL. newInstance stores the
 * three strings in the arguments bundle, and private getters read them back while the view is
 * built. Back clears the stored promo item before switching screens.
 */
package app.driver.frag;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;

public class ReferralQrFragment extends BaseFragment2 {

    /**
     * The only way to supply the three strings. An instance from createInstance has no arguments,
     * so its site text is null and the letter views are left as they are.
     */
    public static ReferralQrFragment newInstance(String site, String code, String url) {
        Bundle args = new Bundle();
        args.putString("site", site);
        args.putString("referral_code", code);
        args.putString("referral_url", url);
        ReferralQrFragment fragment = new ReferralQrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.f_qr_code, container, false);

        Typeface regularTypeface = getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProItalic);
        getHostActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.Wingdings2);

        TextView forFreeTaxiRidesTitle = (TextView) view.findViewById(R.id.txvForFreeTaxiRides);
        forFreeTaxiRidesTitle.setTypeface(regularTypeface);

        TextView orVisitTheSiteTitle = (TextView) view.findViewById(R.id.txvOrVisitTheSite);
        orVisitTheSiteTitle.setTypeface(regularTypeface);

        TextView estPlusTitle = (TextView) view.findViewById(R.id.txvEstPlus);
        estPlusTitle.setTypeface(regularTypeface);
        estPlusTitle.setText(getSite());

        TextView enterPromoCodeTitle = (TextView) view.findViewById(R.id.txvEnterPromoCode);
        enterPromoCodeTitle.setTypeface(regularTypeface);

        TextView promoCodeLetterOneTxv = (TextView) view.findViewById(R.id.txvPromoCodeLetterOne);
        promoCodeLetterOneTxv.setTypeface(regularTypeface);
        // Indices 0 to 5 fill the six letter views left to right.
        setLetter(promoCodeLetterOneTxv, 0);

        TextView promoCodeLetterTwoTxv = (TextView) view.findViewById(R.id.txvPromoCodeLetterTwo);
        promoCodeLetterTwoTxv.setTypeface(regularTypeface);
        setLetter(promoCodeLetterTwoTxv, 1);

        TextView promoCodeLetterThreeTxv = (TextView) view.findViewById(R.id.txvPromoCodeLetterThree);
        promoCodeLetterThreeTxv.setTypeface(regularTypeface);
        setLetter(promoCodeLetterThreeTxv, 2);

        TextView promoCodeLetterFourTxv = (TextView) view.findViewById(R.id.txvPromoCodeLetterFour);
        promoCodeLetterFourTxv.setTypeface(regularTypeface);
        setLetter(promoCodeLetterFourTxv, 3);

        TextView promoCodeLetterFiveTxv = (TextView) view.findViewById(R.id.txvPromoCodeLetterFive);
        promoCodeLetterFiveTxv.setTypeface(regularTypeface);
        setLetter(promoCodeLetterFiveTxv, 4);

        TextView promoCodeLetterSixTxv = (TextView) view.findViewById(R.id.txvPromoCodeLetterSix);
        promoCodeLetterSixTxv.setTypeface(regularTypeface);
        setLetter(promoCodeLetterSixTxv, 5);

        ImageView qrCodeImg = (ImageView) view.findViewById(R.id.imvQrCode);
        // Null-checked because the QR image view may be absent from the inflated layout.
        if (qrCodeImg != null) {
            Bitmap qr = buildQrBitmap();
            qrCodeImg.setImageBitmap(qr);
        }


        return view;
    }

    /**
     * Only a code of exactly six characters is shown, which keeps charAt within range for indices
     * 0 to 5. A null code or one of another length leaves the view untouched. For example,
     * "AB12CD" at index 2 gives "1".
     */
    private void setLetter(TextView txv, int id) {
        String code = getReferralCode();
        if (code != null && code.length() == 6) {
            char ch = code.charAt(id);
            txv.setText(String.valueOf(ch));
        }
    }

    private String getReferralCode() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("referral_code");
        }

        return null;
    }

    private String getSite() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("site");
        }

        return null;
    }

    private String getReferralUrl() {
        Bundle args = getArguments();
        if (args != null) {
            return args.getString("referral_url");
        }

        return null;
    }

    /**
     * Builds a square bitmap 282 dp on each side, converted to pixels by the host, with black
     * modules on white. It uses error correction level H, the highest QR level, which tolerates
     * the most damage.
     */
    private Bitmap buildQrBitmap() {
        return net.glxn.qrgen.android.QRCode.from(getReferralUrl())
                .withSize(getHostActivity().dpToPx(282.0F), getHostActivity().dpToPx(282.0F))
                .withColor(Color.BLACK, Color.WHITE)
                .withErrorCorrection(ErrorCorrectionLevel.H)
                .bitmap();
    }

    @Override
    public BaseFragment2 createInstance() {
        return new ReferralQrFragment();
    }

    @Override
    public void applyOrientation() {
        // This screen is locked to portrait orientation.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void goBack() {
        // Clears the stored referral (promo item) before returning to the main screen.
        getHostActivity().clearPromoItem();
        getHostActivity().showYoutubeScreen(false, 0, TransitionType.Back);
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public BaseFragment2 createTabInstance() {
        return null;
    }
}
