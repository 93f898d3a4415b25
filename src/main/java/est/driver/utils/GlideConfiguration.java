/*
 * Glide module that sets the default decode format for every request to ARGB_8888 and registers no
 * extra components.
 */
package est.driver.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideConfiguration implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Each pixel is decoded at four bytes with alpha, unless a single request overrides these
        // defaults.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_ARGB_8888));
        System.out.println("sdfsdfsdfs");
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {

    }
}
