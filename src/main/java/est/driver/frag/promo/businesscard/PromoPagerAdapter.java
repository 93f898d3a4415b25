/*
 * Supplies the pages of a promo code slider for one business card type. The page count comes from
 * that type's slide enum. instantiateItem inflates the layout chosen by LayoutTable, styles its
 * texts with fonts from the current activity, spells the promo code one character per view and
 * shows the QR bitmap. It then adds the page to the container and returns the page as its own key,
 * which isViewFromObject and destroyItem rely on.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import est.auth.Media.utils.TypefaceProvider;
import est.driver.ESTActivity;
import est.driver.ESTApp;
import est.driver.R;

public class PromoPagerAdapter extends PagerAdapter {

    private Context context;
    private String code;
    private BusinessCardType type;
    private Bitmap qrCode;

    PromoPagerAdapter(Context context, String code, BusinessCardType type, Bitmap qrCode) {
        this.context = context;
        this.code = code;
        this.type = type;
        this.qrCode = qrCode;
    }

    private ESTActivity getActivity() {
        // Fonts come from whichever activity the app reports as current, not from the context
        // passed to the constructor.
        return ESTApp.instance.getCurrentActivity();
    }

    @Override
    public int getCount() {
        // Any type other than CLIENT uses the driver slide count; both enums have six constants,
        // so the pager shows six pages.
        return type == BusinessCardType.CLIENT ? ClientSlideLayout.values().length: DriverSlideLayout.values().length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false, so the page is added to the container explicitly at
        // the end of this method.
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(LayoutTable.getLayoutId(type, position), container, false);

        Typeface pfSquareSansProRegular = getActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProRegular);
        // This view, the enter-promo-code text, the plus label and the six letter views are used
        // without null checks, so every slide layout must contain them; the other texts and the QR
        // image are optional.
        TextView forFreeTaxiRides = layout.findViewById(R.id.txvForFreeTaxiRides);
        forFreeTaxiRides.setTypeface(pfSquareSansProRegular);

        TextView goToTheSite = layout.findViewById(R.id.txvGoToTheSite);
        if (goToTheSite != null) {
            goToTheSite.setTypeface(pfSquareSansProRegular);
        }

        TextView enterPromoCode = layout.findViewById(R.id.txvEnterPromoCode);
        enterPromoCode.setTypeface(pfSquareSansProRegular);

        TextView orReadQrCode = layout.findViewById(R.id.txvOrReadQrCode);
        if (orReadQrCode != null) {
            orReadQrCode.setTypeface(pfSquareSansProRegular);
        }

        TextView orVisitTheSite = layout.findViewById(R.id.txvOrVisitTheSite);
        if (orVisitTheSite != null) {
            orVisitTheSite.setTypeface(pfSquareSansProRegular);
        }

        Typeface pfSquareSansProLight = getActivity().getMediaHelper().getTypeface(TypefaceProvider.FontFamily.PFSquareSansProLight);
        TextView estPlus = layout.findViewById(R.id.txvEstPlus);
        estPlus.setTypeface(pfSquareSansProLight);

        TextView promoCodeLetterOne = layout.findViewById(R.id.txvPromoCodeLetterOne);
        promoCodeLetterOne.setTypeface(pfSquareSansProLight);
        // Each letter view shows one character of the code by index, so the code needs at least
        // six characters or charAt throws StringIndexOutOfBoundsException; for "AB12CD" the views
        // show A, B, 1, 2, C, D.
        promoCodeLetterOne.setText(String.valueOf(code.charAt(0)));

        TextView promoCodeLetterTwo = layout.findViewById(R.id.txvPromoCodeLetterTwo);
        promoCodeLetterTwo.setTypeface(pfSquareSansProLight);
        promoCodeLetterTwo.setText(String.valueOf(code.charAt(1)));

        TextView promoCodeLetterThree = layout.findViewById(R.id.txvPromoCodeLetterThree);
        promoCodeLetterThree.setTypeface(pfSquareSansProLight);
        promoCodeLetterThree.setText(String.valueOf(code.charAt(2)));

        TextView promoCodeLetterFour = layout.findViewById(R.id.txvPromoCodeLetterFour);
        promoCodeLetterFour.setTypeface(pfSquareSansProLight);
        promoCodeLetterFour.setText(String.valueOf(code.charAt(3)));

        TextView promoCodeLetterFive = layout.findViewById(R.id.txvPromoCodeLetterFive);
        promoCodeLetterFive.setTypeface(pfSquareSansProLight);
        promoCodeLetterFive.setText(String.valueOf(code.charAt(4)));

        TextView promoCodeLetterSix = layout.findViewById(R.id.txvPromoCodeLetterSix);
        promoCodeLetterSix.setTypeface(pfSquareSansProLight);
        promoCodeLetterSix.setText(String.valueOf(code.charAt(5)));

        ImageView imvQrCode = layout.findViewById(R.id.imvQrCode);
        if (imvQrCode != null) {
            imvQrCode.setImageBitmap(qrCode);
        }

        container.addView(layout);
        // Returning the page view itself lets isViewFromObject use a plain identity check.
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the addView
        // there.
        container.removeView((View) object);
    }
}
