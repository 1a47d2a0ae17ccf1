package com.lordavia.wordcloud.component.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.a.a.e;
import com.a.a.u;
import com.lordavia.wordcloud.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Needs a "photoUri" Parcelable argument, which initViews reads.
 */
public abstract class PhotoFragment extends BaseFragment{
    protected ImageViewTouch photoView;
    protected Uri photoUri;

    protected abstract void showLoading();
    protected abstract void hideLoading();

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        photoUri = getArguments().getParcelable("photoUri");
        photoView = (ImageViewTouch) findViewByIdCompat(R.id.photo);
    }

    /**
     * showLoading runs first, and both callbacks below call hideLoading, so the indicator is
     * cleared on either outcome.
     */
    protected void loadPhoto(Uri imageUri) {
        this.showLoading();
        u instance = u.a(this.getContext());
        // For a drawable URI, the last segment must parse as an int, or parseInt throws
        // NumberFormatException.
        final String uri = imageUri.toString();

        instance.b(uri);
        // drawable resources are addressed as file:///android_drawable/<resId>
        (uri.startsWith("file:///android_drawable")
                ? instance.a(Integer.parseInt(uri.substring(uri.lastIndexOf("/") + 1)))
                : instance.a(uri)).a().d().a(this.photoView, new e() {
            @Override
            public void a() {
                hideLoading();
            }
            @Override
            public void b() {
                hideLoading();
            }
        });
    }
}
