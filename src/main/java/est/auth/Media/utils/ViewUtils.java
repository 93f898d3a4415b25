/*
 * Static helpers for the UI layer: formatting second-based timestamps, turning indexes into letter
 * labels, converting dp to pixels, rendering HTML into a TextView, and loading images through
 * Glide. The image loaders share one pattern: skip when the context is null, decode a
 * centre-cropped bitmap, then bind it directly, bind it only if a recycled holder still wants the
 * same url, or wrap it in a circular drawable.
 */
package est.auth.Media.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.text.HtmlCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import est.auth.Media.adapter.ThumbnailViewHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ViewUtils {

    public static String formatDate(long timestamp) {
        // Timestamps arrive in seconds and are scaled to milliseconds; with a UTC time zone, 86400
        // formats as 02 Jan 1970, with month names from the default locale.
        Date date = new Date(timestamp * 1000);
        String dateString = new SimpleDateFormat("dd MMM yyyy").format(date);
        if (timestamp == 0) {
            dateString = "XXX";
        }

        return dateString;
    }

    public static String formatDateTime(long timestamp) {
        Date date = new Date(timestamp * 1000);
        Date today = new Date();

        DateFormat df = new DateFormat();

        String dateString = df.format("dd MMM", date).toString();
        String timeString = df.format("HH:mm", date).toString();

        // A date on the same local calendar day as now gives only the time, such as в 14:05; any
        // other day prefixes the date, as in 03 Mar в 14:05.
        if (date.getDate() == today.getDate()
                && date.getMonth() == today.getMonth()
                && date.getYear() == today.getYear()) {
            return "в " + timeString;
        }

        return dateString + " в " + timeString;
    }

    public static String toLetters(int number, boolean doubleLetters) {
        if (doubleLetters) {
            StringBuilder sb = new StringBuilder();
            // Zero-based bijective base 26: 0 is A, 25 is Z, 26 is AA. For 26, number becomes 27,
            // the first pass takes 26 % 26 = 0 for A and leaves 1, the second takes 0 for A and
            // ends.
            for (number += 1; number > 0; number /= 26) {
                sb.insert(0, (char)('A' + (--number % 26)));
            }

            return sb.toString();
        } else {
            String letters = "";
            // Single-letter mode covers 0 to 25; every higher index collapses to Z.
            if (number < 26)
                letters = letters + (char)('A' + number);
            else
                letters = "Z";

            return letters;
        }
    }

    public static float dpToPx(float dp, Context context){
        // Scales by the display density, so 8 dp is 16 px on a screen with density 2.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static void setHtmlText(TextView tv, String html) {
        html = html.replace("esp-editor-image", "image");
        // 63: compact HTML mode flags
        Spanned spanned = HtmlCompat.fromHtml(html, 63);
        SpannableStringBuilder rawString = new SpannableStringBuilder(spanned);
        CharSequence text = rawString;
        // Only one trailing newline is removed; a second one, or trailing spaces, stays in the
        // text.
        if (text.toString().endsWith("\n")) {
            text = text.subSequence(0, text.length() - 1);
            System.out.println("fsdfsdf");
        }
        tv.setText(text);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static CharSequence trimTrailingWhitespace(CharSequence source) {

        if(source == null)
            return "";

        int i = source.length();

        // loop back to the first non-whitespace character
        while(--i >= 0 && Character.isWhitespace(source.charAt(i))) {
        }

        // i stops at the last non-whitespace index, or -1 when every character is whitespace, so
        // "ab  " gives "ab" and an all-space string gives an empty one.
        return source.subSequence(0, i+1);
    }

    public static void loadImage(String url, ImageView imageView, Context context) {
        if (context == null || imageView == null) return;
        Glide.with(context)
            .asBitmap()
            .load(url)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .centerCrop()
            .into(imageView);
    }

    public static void loadBitmap(final String url, final ThumbnailViewHolder holder, final Context context) {
        if (context == null || holder.image == null) return;

        Glide.with(context)
            .asBitmap()
            .load(url)
            .format(DecodeFormat.PREFER_ARGB_8888)
            .centerCrop()
            .into(new SimpleTarget<Bitmap>() {
                @Override public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (holder.image == null) return;

                    // The target is not bound to a view, so a result can arrive after the holder
                    // was rebound; it is applied only when the holder still expects this url.
                    if (url.equals(holder.url)) {
                        holder.image.setImageBitmap(resource);
                        holder.title = url;
                    }
                }
            });
    }

    public static void loadRoundedImage(String url, ImageView imageView, final Context context) {
        if (context == null) return;
        Glide.with(context)
                .asBitmap()
                .load(url)
                .centerCrop()
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        // Replaces the default bitmap binding with a drawable clipped to a circle.
                        RoundedBitmapDrawable roundDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        roundDrawable.setCircular(true);
                        imageView.setImageDrawable(roundDrawable);
                    }
                });
    }


}
