/*
 * Base for zoomable photo pages: initViews takes the photo URI from the "photoUri" argument and
 * binds the image view, and loadPhoto shows the subclass's loading state, loads the image with
 * Picasso fitted and centred inside the view, then hides the loading state on success or error
 * alike. Subclasses supply the layout and the loading indicators.
 */
package com.lordavia.wordcloud.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lordavia.wordcloud.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public abstract class PhotoFragment extends BaseFragment{
    protected ImageViewTouch photoView;
    protected Uri photoUri;

    protected abstract void showLoading();
    protected abstract void hideLoading();

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Requires arguments holding a Parcelable Uri under "photoUri"; photoView must be an
        // ImageViewTouch with id photo.
        photoUri = getArguments().getParcelable("photoUri");
        photoView = (ImageViewTouch) findViewByIdCompat(R.id.photo);
    }

    protected void loadPhoto(Uri imageUri) {
        this.showLoading();
        Picasso instance = Picasso.with(this.getContext());
        final String uri = imageUri.toString();

        // Removes Picasso's cached copy for this URI so the image is decoded again rather than
        // served from its memory cache.
        instance.invalidate(uri);
        // drawable resources are addressed as file:///android_drawable/<resId>
        (uri.startsWith("file:///android_drawable")
                ? instance.load(Integer.parseInt(uri.substring(uri.lastIndexOf("/") + 1)))
                : instance.load(uri)).fit().centerInside().into(this.photoView, new Callback() {
            @Override
            public void onSuccess() {
                hideLoading();
            }
            @Override
            public void onError() {
                hideLoading();
            }
        });
    }
}
