package est.driver.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

public class GlideConfiguration implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Decode bitmaps as 32-bit ARG B with alpha rather than Glide's smaller 16-bit default.
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
        System.out.println("sdfsdfsdfs");
    }

    @Override
    public void registerComponents(Context context, Glide registry)
    {

    }
}
