package est.auth.Media.utils;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpGlideModule implements com.bumptech.glide.e.a_2 {

    @Override
    public void a(Context context, h_2 builder) {
    }

    @Override
    public void a(Context context, g_2 glide) {
        // Image loads go through the shared client from OkHttpClientProvider, so they use the same
        // HTTP configuration as the rest of the app.
        OkHttpClient client = OkHttpClientProvider.getClient();
        glide.a(com.bumptech.glide.load.c.d_2.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.b_2.a_2(client));
    }
}
