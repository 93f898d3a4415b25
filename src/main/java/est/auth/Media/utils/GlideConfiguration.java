/*
 * Glide module that makes ARGB_8888, four bytes per pixel, the default decode format for requests
 * and registers no extra components. Individual loads can still set a format themselves, as
 * ViewUtils does.
 */
package est.auth.Media.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
        System.out.println("sdfsdfsdfs");
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
    }
}
