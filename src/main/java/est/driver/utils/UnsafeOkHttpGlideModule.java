/*
 * Glide module that routes Glide's URL loading through an OkHttp client and leaves the default
 * options untouched.
 */
package est.driver.utils;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpGlideModule implements GlideModule
{
    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {

    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry)
    {
        OkHttpClient client = new OkHttpClient();
        // replace drops the loaders registered earlier for GlideUrl to InputStream, so every
        // network image fetch uses this OkHttpClient with its default settings.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

}
