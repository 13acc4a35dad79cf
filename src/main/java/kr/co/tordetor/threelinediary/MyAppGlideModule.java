/*
 * Registers a Firebase StorageReference loader with Glide through the annotation-processed app
 * module, so image requests can take a storage reference as their model and load it as an
 * InputStream.
 */
package kr.co.tordetor.threelinediary;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.storage.StorageReference;

import java.io.InputStream;

import kr.co.tordetor.threelinediary.common.utils.TLog;

@GlideModule
public class MyAppGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // Register FirebaseImageLoader to handle StorageReference
        TLog.d("Glide", "registerComponents!");
        // append adds this loader after Glide's built-in loaders rather than replacing them.
        registry.append(StorageReference.class, InputStream.class, new FirebaseImageLoader.Factory());
    }
}
