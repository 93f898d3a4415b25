/*
 * Shows a swipeable slider of business-card designs for one card type, with dot indicators, a
 * print button and a share button. The arguments bundle supplies the referral URL, referral code
 * and card type; onCreateView reads them into fields and builds one QR bitmap from the URL. The
 * pager adapter, the print adapter and the PDF cards all reuse that bitmap. The page listener
 * keeps selectedPage current, and it decides which dot is highlighted and which slide layout is
 * printed or shared. Sharing draws a grid of twelve copies of the current card into a one-page
 * PDF, writes it to external storage and offers it through a FileProvider URI; printing and
 * sharing both need API 19 or higher.
 */
package est.driver.frag.promo.businesscard;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintManager;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import est.auth.Media.utils.TypefaceProvider.FontFamily;
import est.driver.ESTApp;
import est.driver.R;
import est.driver.common.TransitionType;
import app.driver.frag.BaseFragment2;
import est.driver.frag.promo.landings.CardLandingFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BusinessCardSliderFragment extends BaseFragment2 {
    /**
     * Read from the arguments in onCreateView. A null value counts as the driver type in
     * getDotCount and getTitleResId2, because both only test for CLIENT.
     */
    private BusinessCardType cardType;
    private LinearLayout dotsLayout;
    /**
     * Built once per onCreateView and reused by the slider adapter, the print adapter and every
     * card on the PDF page.
     */
    private Bitmap qrBitmap;
    /**
     * Every card needs at least six characters here, because fillCardViews reads charAt(0) through
     * charAt(5).
     */
    private String promoCode;
    /**
     * Index of the slide the user is on. LayoutTable uses it to choose the card layout for the
     * PDF, and it also names the shared file and goes to the print adapter.
     */
    private int selectedPage;

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        //Тут отображаются индикаторы
        @Override
        public void onPageSelected(int position) {
            // The position is used directly as an index into the dots array, so every pager
            // position must be below getDotCount().
            updateDots(position);

            selectedPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * The three keys written here must match the ones the private getters read back; a mismatch
     * makes those getters return null.
     */
    public static BusinessCardSliderFragment newInstance(String referralUrl, String referralCode, BusinessCardType cardType) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("business_card_type", cardType);
        bundle.putString("referral_url", referralUrl);
        bundle.putString("referral_code", referralCode);

        BusinessCardSliderFragment fragment = new BusinessCardSliderFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public BaseFragment2 createInstance() {
        // This instance gets no arguments, so getCardType, getReferralCode and getReferralUrl
        // return null for it.
        return new BusinessCardSliderFragment();
    }

    //Тут грузим статично данные и выходим на слайдер на кнопку печать или поделиться
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.f_business_card_slider, container, false);

        setupActionBar(view);

        // These fields must be set before updateDots and createQrBitmap run below, because both
        // read them.
        cardType = getCardType();
        promoCode = getReferralCode();
        qrBitmap = createQrBitmap();

        dotsLayout = (LinearLayout) view.findViewById(R.id.llSliderDots);
        // Reset because a fresh pager starts at position 0; this keeps print and share in step
        // with the dots drawn on the next line.
        selectedPage = 0;

        PromoPagerAdapter adapter;

        // dotsLayout must already be set, because updateDots clears and refills it.
        updateDots(0);

        ViewPager slider = (ViewPager) view.findViewById(R.id.vpBusinessCardSlider);

        //Тут задаем значения слайдера
        adapter = new PromoPagerAdapter(getActivity(), getReferralCode(), cardType, qrBitmap);
        slider.setAdapter(adapter);

        slider.addOnPageChangeListener(pageChangeListener);

        //Кнока печати
        Button printBtn = (Button) view.findViewById(R.id.btnPrintFile);
        printBtn.setTypeface(getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProThin));
        printBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                printCards();
            }
        });

        // Posted so it runs after layout; getHitRect only gives real bounds once the button has
        // been laid out.
        view.post(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();

                //Кнопка поделиться с увеличенной областью нажатия
                ImageButton shareButton = (ImageButton) view.findViewById(R.id.imbStandardShareDialog);
                shareButton.setEnabled(true);
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sharePdf();
                    }
                });

                shareButton.getHitRect(hitRect);
                // The hit area grows by 57 raw pixels on each side. A button at
                // (100,200)-(148,248) takes touches in (43,143)-(205,305).
                hitRect.top -= 57;
                hitRect.right += 57;
                hitRect.left -= 57;
                hitRect.bottom += 57;
                TouchDelegate touchDelegate = new TouchDelegate(hitRect, shareButton);
                // A TouchDelegate only works when it is set on the parent view, so nothing is set
                // when the parent is not a View.
                if (View.class.isInstance(shareButton.getParent())) {
                    ((View)shareButton.getParent()).setTouchDelegate(touchDelegate);
                }
            }
        });

        return view;
    }

    //Поделиться нельзя на версиях ниже 19
    private void sharePdf() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                // The caller owns this document and must close it; that happens right after its
                // bytes are copied into memory.
                PdfDocument pdf = createPdfDocument();

                ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
                pdf.writeTo(baos);
                pdf.close();

                // The name depends on the card label and the slide index, so sharing the same card
                // and slide again maps to the same file name, ending in "_2.pdf" for slide 2.
                // An existing file of that name is overwritten with the current card before it is
                // shared.
                String pdfName = "Business card #" +
                        cardType.getLabel() + "_" + selectedPage + ".pdf";

                // The file goes in the root of external storage. The FileProvider used in
                // shareFile must expose that directory, or getUriForFile throws
                // IllegalArgumentException.
                File pdfFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), pdfName);
                FileOutputStream fos = new FileOutputStream(pdfFile);
                // The stream is closed even if the write fails. The IOException still reaches the
                // outer catch, which only prints it, so nothing is shared.
                try {
                    fos.write(baos.toByteArray());
                } finally {
                    fos.close();
                }

                shareFile(pdfFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.this_android_version_do_not_support_this_action), Toast.LENGTH_LONG).show();
        }
    }

    //Поделиться с фалом .pdf перечисляются все возможные приложения
    public void shareFile(File pdfFile) {
        // The chooser lists every app that accepts an ACTION_SEND of type application/pdf.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("application/pdf");
        // Lets the receiving app read the content URI without storage permission. setFlags
        // replaces any flags set earlier.
        share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The authority string must match a provider declared for this app; otherwise
        // getUriForFile throws.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getHostActivity(),
                "est.driver.provider", pdfFile));

        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_businesscard)));
    }

    private PdfDocument createPdfDocument() {
        // Page size is whatever dpToPx returns for 1000 by 1335. Page number 1 is the only page.
        int width = getHostActivity().dpToPx((float) 1000);
        int height = getHostActivity().dpToPx((float) 1335);

        PdfDocument.PageInfo info = new PdfDocument.PageInfo.Builder(width, height, 1).create();
        PdfDocument document = new PdfDocument();

        PdfDocument.Page page = document.startPage(info);
        Canvas canvas = page.getCanvas();

        // The page view is never attached to a window, so it is measured and laid out by hand at
        // the origin before drawing. Without that step it would draw nothing.
        View cardsPage = createCardsPage();
        cardsPage.measure(width, height);
        cardsPage.layout(0, 0, cardsPage.getMeasuredWidth(), cardsPage.getMeasuredHeight());
        cardsPage.draw(canvas);

        document.finishPage(page);

        return document;
    }

    //Горизонтальная пунктирная линия между рядами визиток
    private View createDashedLine() {
        ImageView line = new ImageView(getActivity());
        // Width -1 is MATCH_PARENT, so the line spans the column; height is dpToPx(2).
        line.setLayoutParams(new LinearLayout.LayoutParams(-1, getHostActivity().dpToPx((float) 2)));
        line.setImageResource(R.drawable.horizontal_dashed_line);

        return line;
    }

    //Тут создаются визитки на PDF
    private View createCardsPage() {

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Picks the layout matching the current slide, so the PDF shows the design the user is
        // looking at.
        int pageLayoutId = LayoutTable.getLayoutId(cardType, selectedPage);

        LinearLayout view = new LinearLayout(getActivity());
        view.setLayoutParams(createCellParams());
        view.setOrientation(LinearLayout.VERTICAL);

        // Four dashed lines frame three rows: one above, two between, one below. Each row holds
        // four cards, so the page has twelve.
        view.addView(createDashedLine());
        view.addView(createCardColumn(inflater, pageLayoutId));
        view.addView(createDashedLine());
        view.addView(createCardColumn(inflater, pageLayoutId));
        view.addView(createDashedLine());
        view.addView(createCardColumn(inflater, pageLayoutId));
        view.addView(createDashedLine());

        view.setGravity(Gravity.CENTER);

        int padding = getHostActivity().dpToPx((float) 25);
        view.setPadding(padding, padding, padding, padding);

        return view;
    }

    // Создаем 4 визитки
    private View createCardColumn(LayoutInflater inflater, int cardDetailsLayoutId) {
        LinearLayout cellOne = new LinearLayout(getActivity());
        cellOne.setOrientation(LinearLayout.VERTICAL);
        cellOne.setLayoutParams(createCellParams());
        // Passing the cell as root attaches the inflated card to it, so fillCardViews can find its
        // views inside the cell.
        inflater.inflate(cardDetailsLayoutId, cellOne);
        // The first three cells get only a left dashed edge, so neighbouring cells do not draw a
        // doubled border.
        cellOne.setBackgroundResource(R.drawable.frame_dashed_left);
        fillCardViews(cellOne);

        LinearLayout cellTwo = new LinearLayout(getActivity());
        cellTwo.setOrientation(LinearLayout.VERTICAL);
        cellTwo.setLayoutParams(createCellParams());
        inflater.inflate(cardDetailsLayoutId, cellTwo);
        cellTwo.setBackgroundResource(R.drawable.frame_dashed_left);
        fillCardViews(cellTwo);

        LinearLayout cellThree = new LinearLayout(getActivity());
        cellThree.setOrientation(LinearLayout.VERTICAL);
        cellThree.setLayoutParams(createCellParams());
        inflater.inflate(cardDetailsLayoutId, cellThree);
        cellThree.setBackgroundResource(R.drawable.frame_dashed_left);
        fillCardViews(cellThree);

        LinearLayout cellFour = new LinearLayout(getActivity());
        cellFour.setOrientation(LinearLayout.VERTICAL);
        cellFour.setLayoutParams(createCellParams());
        inflater.inflate(cardDetailsLayoutId, cellFour);
        // Only the last cell gets both left and right dashed edges, which closes the row on the
        // right.
        cellFour.setBackgroundResource(R.drawable.frame_dashed_left_right);
        fillCardViews(cellFour);

        LinearLayout row = new LinearLayout(getActivity());
        row.setLayoutParams(createCellParams());
        row.setOrientation(LinearLayout.HORIZONTAL);

        row.addView(cellOne);
        row.addView(cellTwo);
        row.addView(cellThree);
        row.addView(cellFour);

        return row;
    }

    //Тут заполняется PDF текстом и картинками
    private void fillCardViews(LinearLayout parentView) {
        // This view, txvEnterPromoCode, txvEstPlus, the six letter views and
        // rlBusinessCardContainer are used without null checks. Every layout from LayoutTable must
        // contain them, or a NullPointerException follows.
        TextView txvForFreeTaxiRides =  (TextView) parentView.findViewById(R.id.txvForFreeTaxiRides);
        Typeface bTf = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProRegular);
        txvForFreeTaxiRides.setTypeface(bTf);

        TextView txvGoToTheSite =  (TextView) parentView.findViewById(R.id.txvGoToTheSite);
        // Null-checked because this view and the other checked ones are optional: some slide
        // layouts omit them.
        if(txvGoToTheSite != null) {
            txvGoToTheSite.setTypeface(bTf);
        }

        TextView txvEnterPromoCode =  (TextView) parentView.findViewById(R.id.txvEnterPromoCode);
        txvEnterPromoCode.setTypeface(bTf);

        TextView txvOrReadQrCode =  (TextView) parentView.findViewById(R.id.txvOrReadQrCode);
        if(txvOrReadQrCode != null) {
            txvOrReadQrCode.setTypeface(bTf);
        }

        TextView txvOrVisitTheSite =  (TextView) parentView.findViewById(R.id.txvOrVisitTheSite);
        if(txvOrVisitTheSite != null) {
            txvOrVisitTheSite.setTypeface(bTf);
        }

        Typeface wTf = getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProLight);

        // EST Plus text view
        TextView txvEstPlus =  (TextView) parentView.findViewById(R.id.txvEstPlus);
        txvEstPlus.setTypeface(wTf);

        TextView txvPromoCodeLetterOne =  (TextView) parentView.findViewById(R.id.txvPromoCodeLetterOne);
        txvPromoCodeLetterOne.setTypeface(wTf);
        // Each letter view shows one character of the code. A code of "ABC123" puts 'A' in the
        // first view and '3' in the sixth; a shorter code throws StringIndexOutOfBoundsException
        // and a null code throws NullPointerException.
        txvPromoCodeLetterOne.setText(String.valueOf(promoCode.charAt(0)));

        TextView txvPromoCodeLetterTwo =  (TextView) parentView.findViewById(R.id.txvPromoCodeLetterTwo);
        txvPromoCodeLetterTwo.setTypeface(wTf);
        txvPromoCodeLetterTwo.setText(String.valueOf(promoCode.charAt(1)));

        TextView txvPromoCodeLetterThree =  (TextView) parentView.findViewById(R.id.txvPromoCodeLetterThree);
        txvPromoCodeLetterThree.setTypeface(wTf);
        txvPromoCodeLetterThree.setText(String.valueOf(promoCode.charAt(2)));

        TextView txvPromoCodeLetterFour =  (TextView) parentView.findViewById(R.id.txvPromoCodeLetterFour);
        txvPromoCodeLetterFour.setTypeface(wTf);
        txvPromoCodeLetterFour.setText(String.valueOf(promoCode.charAt(3)));

        TextView txvPromoCodeLetterFive =  (TextView) parentView.findViewById(R.id.txvPromoCodeLetterFive);
        txvPromoCodeLetterFive.setTypeface(wTf);
        txvPromoCodeLetterFive.setText(String.valueOf(promoCode.charAt(4)));

        TextView txvPromoCodeLetterSix =  (TextView) parentView.findViewById(R.id.txvPromoCodeLetterSix);
        txvPromoCodeLetterSix.setTypeface(wTf);
        txvPromoCodeLetterSix.setText(String.valueOf(promoCode.charAt(5)));

        ImageView qrCode = (ImageView) parentView.findViewById(R.id.imvQrCode);
        if(qrCode != null) {
            // The one shared bitmap is set on every card with a QR slot, so each of the twelve
            // cards shows the same code.
            qrCode.setImageBitmap(qrBitmap);
        }

        // Set card width, height and padding
        RelativeLayout cardContainer =  (RelativeLayout) parentView.findViewById(R.id.rlBusinessCardContainer);
        // Fixed size, dpToPx(236) by dpToPx(424), so all twelve cards in the grid have equal
        // dimensions whatever their text is.
        cardContainer.setLayoutParams(createCardParams());
        int padding = getHostActivity().dpToPx((float) 3);
        cardContainer.setPadding(padding, padding, padding, padding);
    }

    private Bitmap createQrBitmap() {
        String url = getReferralUrl();

        int dimension = getHostActivity().dpToPx((float) 215);

        // Builds a square black-on-white QR code of dpToPx(215) pixels per side with the QRGen
        // library. Level H is the highest ZXing error-correction level, which keeps the code
        // readable even when part of it is damaged.
        return net.glxn.qrgen.android.QRCode.from(url).withSize(dimension, dimension).withColor(Color.BLACK, Color.WHITE).withErrorCorrection(ErrorCorrectionLevel.H).bitmap();
    }

    private ViewGroup.LayoutParams createCellParams() {
        // -2 is WRAP_CONTENT in both directions, so rows and cells take their size from the
        // fixed-size cards inside them.
        LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(-2, -2);

        return cellParams;
    }

    private ViewGroup.LayoutParams createCardParams() {
        int width = getHostActivity().dpToPx((float) 236);
        int height = getHostActivity().dpToPx((float) 424);

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(width, height);
        cardParams.gravity = Gravity.CENTER_VERTICAL;

        return cardParams;
    }

    //Обновляем индикаторы страниц слайдера
    private void updateDots(int selDotIndex) {
        // The count depends on cardType, so the field must be set before the first call.
        int dotCount = getDotCount();
        TextView[] dots = new TextView[dotCount];

        int inactiveColor =
                getResources().getColor(R.color.color_drivercard_gray);
        int activeColor =
                getResources().getColor(R.color.color_est_orange);

        // All dots are rebuilt on every call; without clearing first, each page change would add
        // another full set.
        dotsLayout.removeAllViews(); // removing all the child views of the LinearLayout
        for (int index = 0; index < dotCount; index++) {
            dots[index] = new TextView(getActivity());
            // The HTML entity goes through Html.fromHtml so the text view shows the rendered
            // character.
            dots[index].setText(Html.fromHtml("&#8226;"));
            dots[index].setTextSize(25); // dot size
            dots[index].setGravity(Gravity.CENTER);
            dots[index].setTypeface(getHostActivity().getMediaHelper().getTypeface(
                    FontFamily.PFSquareSansProThin));
            dots[index].setTextColor(inactiveColor); // default color
            dots[index].setLayoutParams(createDotParams());

            dotsLayout.addView(dots[index]); // add it to the parent view
        }

        // checking if at least one dot is added
        if (dotCount > 0) {
            // Changing the color for the active dot
            dots[selDotIndex].setTextColor(activeColor);
        }
    }

    private ViewGroup.LayoutParams createDotParams() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        int dotMargin = getHostActivity().dpToPx((float) 6);
        int topMargin = getHostActivity().dpToPx((float) 0);
        params.setMargins(dotMargin, topMargin, dotMargin, topMargin);

        return params;
    }

    /**
     * Returns null when the fragment has no arguments or the key is missing.
     */
    private String getReferralCode() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            return arguments.getString("referral_code");
        }

        return null;
    }

    private String getReferralUrl() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            return arguments.getString("referral_url");
        }

        return null;
    }

    /**
     * Returns null when there are no arguments. The cast fails if something other than a
     * BusinessCardType was stored under this key.
     */
    private BusinessCardType getCardType() {
        Bundle arguments = getArguments();
        if(arguments != null) {
            return (BusinessCardType) arguments.getSerializable("business_card_type");
        }

        return null;
    }

    //Тут создается принтер и отправляется на аппарат если андройд не ниже 19
    private void printCards() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getActivity() must be non-null here, so this only works while the fragment is
            // attached.
            PrintManager printManager =
                    (PrintManager) getActivity().getSystemService(Context.PRINT_SERVICE);

            if (null != printManager) {
                // Card type and code are read again from the arguments rather than taken from the
                // fields; both give the same values. The null attributes leave page settings to
                // the print dialog.
                printManager.print("Print Business Cards",
                        new CardPrintAdapter(getActivity(), getReferralCode(), getCardType(),
                                selectedPage, qrBitmap), null);
            }
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.this_android_version_do_not_support_this_action), Toast.LENGTH_LONG).show();
        }
    }

    private int getDotCount() {
        // CLIENT uses the client slide count. Every other value, including null, uses the driver
        // count.
        if (cardType == BusinessCardType.CLIENT) {
            return ClientSlideLayout.values().length;
        } else {
            return DriverSlideLayout.values().length;
        }
    }

    @Override
    public BaseFragment2 createTabInstance() {
        // Returns null, so there is no tab variant of this screen.
        return null;
    }

    //Тут задаем верхний текст (Кнопку назад с кандиджем и надпись Driver или Client
    public void setupActionBar(View parentView) {
        TextView tv = (TextView) parentView.findViewById(R.id.actionBarTitle);
        // The title follows the card type: client text for CLIENT, driver text for anything else.
        tv.setText(getTitleResId2());
        tv.setTextSize(18);
        // The left margin of dpToPx(60) moves the title to the right, past the back button's
        // space.
        tv.setLayoutParams(createTitleParams());
        tv.setTextColor(getResources().getColor(R.color.est_text_light));

        tv.setTypeface(getHostActivity().getMediaHelper().getTypeface(FontFamily.PFSquareSansProLight));
        FrameLayout ivBackButton = (FrameLayout) parentView.findViewById(R.id.ivBackButton);

        // The back button is optional in the layout; when it is missing, the only ways back are
        // those the base class provides.
        if (ivBackButton != null) {
            ivBackButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });
        }
    }

    private int getTitleResId2() {
        BusinessCardType type = getCardType();

        if(type == BusinessCardType.CLIENT) {
            return R.string.business_cards_for_clients;
        }

        return R.string.business_cards_for_drivers;
    }

    private ViewGroup.LayoutParams createTitleParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);

        int lMargin = getHostActivity().dpToPx((float) 60);
        int tMargin = getHostActivity().dpToPx((float) 10);
        int rMargin = getHostActivity().dpToPx((float) 0);
        int bMargin = getHostActivity().dpToPx((float) 0);

        params.setMargins(lMargin, tMargin, rMargin, bMargin);
        return params;
    }

    @Override
    public boolean isBusy() {
        return true;
    }

    @Override
    public void goBack() {
        // Closes the side menu before returning to the promo card with the same URL and code,
        // shown with the Back transition.
        ESTApp.instance.sideMenu.close();
        getHostActivity().showPromoCard(getReferralUrl(), getReferralCode(), TransitionType.Back);
    }

    @SuppressWarnings("WrongConstant")
    @Override
    public void applyOrientation() {
        // Locks the screen to portrait whenever the base class asks this fragment to apply its
        // orientation.
        getHostActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
