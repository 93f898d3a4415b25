package est.auth.Media.utils;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

public class GlideConfiguration implements com.bumptech.glide.e.a_2 {

    @Override
    public void a(Context context, h_2 builder) {
        // Requests ARGB_8888 decoding, which keeps full colour and alpha for each pixel.
        builder.a(com.bumptech.glide.load.a_2.PREFER_ARGB_8888);
        System.out.println("sdfsdfsdfs");
    }

    @Override
    public void a(Context context, g_2 registry) {
    }
}
