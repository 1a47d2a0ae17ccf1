/*
 * Loads one photo into an ImageViewTouch and tells subclasses when loading starts and ends.
 * initView reads the photo Uri argument and finds the view, and loadImage draws into the photoView
 * set there, so initView must run first. loadImage calls onLoadStart before building the request,
 * and both the success and the error callbacks call onLoadEnd.
 */
package com.lordavia.wordcloud.component.fragment;

import lib.image.loader.ImageLoadCallback;
import lib.image.loader.ImageLoader;
import lib.image.loader.ImageRequest;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lordavia.wordclouds.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Base for showing one photo from the "photoUri" argument. Subclasses react to load start and end
 * through onLoadStart and onLoadEnd.
 */
public abstract class BasePhotoFragment extends BaseFragment {
    protected ImageViewTouch photoView;
    protected Uri photoUri;

    protected void loadImage(Uri imgUri) {
        Log.d("loadImage", "uri:" + imgUri);
        onLoadStart();
        ImageLoader loader = ImageLoader.with(getContext());
        String uri = imgUri.toString();
        String url = uri;
        ImageRequest request = loader.load(url);
        // drawable resources are addressed as file:///android_drawable/<resource id>
        if (url.startsWith("file:///android_drawable")) {
            request = loader.loadResource(Integer.parseInt(uri.substring(uri.lastIndexOf("/") + 1)));
        } else {
            request = loader.loadUri(imgUri);
        }
        request.noPlaceholder();
        request.startLoading();
        request.into(photoView, new ImageLoadCallback() {
            @Override
            public void onSuccess() {
                onLoadEnd();
            }

            @Override
            public void onError() {
                onLoadEnd();
            }
        });
    }

    @Nullable
    @Override
    protected void initView(Bundle savedInstanceState) {
        // getArguments() must be non-null, and a missing photoUri key leaves photoUri null.
        photoUri = getArguments().getParcelable("photoUri");
        photoView = (ImageViewTouch) findView(R.id.photo);
    }

    protected abstract void onLoadEnd();

    protected abstract void onLoadStart();
}
