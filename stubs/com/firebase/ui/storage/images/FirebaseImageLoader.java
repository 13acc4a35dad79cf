// Stand-in for FirebaseUI's Glide loader: streams the file that the Storage stand-in keeps for a StorageReference.
package com.firebase.ui.storage.images;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.google.firebase.FirebaseApp;
import com.google.firebase.storage.StorageReference;

import java.io.File;
import java.io.InputStream;

public class FirebaseImageLoader implements ModelLoader<StorageReference, InputStream> {
    private final ModelLoader<File, InputStream> fileLoader;

    private FirebaseImageLoader(ModelLoader<File, InputStream> fileLoader) {
        this.fileLoader = fileLoader;
    }

    @Override
    public LoadData<InputStream> buildLoadData(@NonNull StorageReference reference, int width, int height, @NonNull Options options) {
        // The image is read from disk, not from Cloud Storage as in FirebaseUI. For example, the
        // path /users/a.png gives files/storage/users/a.png under the app's files folder.
        File file = new File(FirebaseApp.getInstance().getApplicationContext().getFilesDir(), "storage" + reference.getPath());
        return fileLoader.buildLoadData(file, width, height, options);
    }

    @Override
    public boolean handles(@NonNull StorageReference reference) {
        return true;
    }

    public static class Factory implements ModelLoaderFactory<StorageReference, InputStream> {
        @NonNull
        @Override
        public ModelLoader<StorageReference, InputStream> build(@NonNull MultiModelLoaderFactory factory) {
            return new FirebaseImageLoader(factory.build(File.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
