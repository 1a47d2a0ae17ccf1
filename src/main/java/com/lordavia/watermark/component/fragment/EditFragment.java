/*
 * Lets the user lay image and text stickers over a picture or a blank canvas, then flattens them
 * into one image file that is added to the gallery. The background is decoded off the main thread
 * by ImageLoadTask, or made blank, and shown in photoView. The sticker container is then resized
 * to the picture's on-screen rectangle. Each sticker is a StickerView registered in the
 * StickerManager under its entity id, which is also the view's tag. The selectedSticker field
 * drives the edit, copy and alpha controls, and the manager's count listener shows the save
 * button. Saving redraws the picture and stickers in a background task, writes the file, inserts
 * it into the gallery, then deletes the written file.
 */
package com.lordavia.watermark.component.fragment;

import lib.core.image.GifDecoder;
import lib.core.image.sticker.StickerManager;
import lib.core.media.LocalImageRequestHandler;
import lib.core.media.MediaUtils;
import lib.core.util.BitmapUtils;
import lib.core.util.DimenUtils;
import lib.core.util.FileNameUtils;
import lib.core.util.LogUtils;
import lib.core.util.PermissionUtils;
import lib.core.util.StreamUtils;
import lib.core.util.TaskRunner;
import lib.core.util.ToastUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import lib.graphics.color.ColorUtils;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.OnValueChangedListener;
import com.lordavia.watermark.entity.ImageMark;
import com.lordavia.watermark.entity.TextMark;
import com.lordavia.watermark.entity.WaterMarkEntity;
import com.lordavia.watermark.widget.StickerView;
import com.lordavia.wordcloud.model.AlbumItem;
import com.lordavia.wordcloud.component.fragment.BaseStickerFragment;
import com.lordavia.wordclouds.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class EditFragment extends BaseStickerFragment implements View.OnClickListener, StickerView.StickerListener {
    private ImageView photoView;

    private View bitmapColorButton;

    private StickerManager stickerManager;
    private FrameLayout stickerContainer;

    private Uri imageUri;
    /**
     * The decoded background as loaded; onColorChanged draws it onto new bitmaps and never paints
     * into it, so a new colour choice never stacks on an earlier one.
     */
    private Bitmap sourceBitmap;
    private String outputFileName;
    private ToolbarHolder toolbarHolder;
    private Picasso imageLoader;
    /**
     * Held weakly; onPostExecute checks both the reference and its target before dismissing.
     */
    private WeakReference<ProgressDialog> progressDialog;

    /**
     * Routes the three toolbar buttons by view id; any other id does nothing.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.action_copy) {
                copySticker();
            } else if (v.getId() == R.id.action_edit) {
                editSticker();
            } else if (v.getId() == R.id.action_save) {
                saveImage();
            }
        }
    };

    /**
     * Set by the count listener the first time the count goes above zero; nothing in this code
     * sets it back to false.
     */
    private boolean hasStickers = false;
    private StickerView selectedSticker = null;
    /**
     * True only when the last save produced a file; confirmExit skips its prompt while this is
     * set.
     */
    private boolean saved = false;

    /**
     * The container is resized to the image's current display rectangle before the views and
     * manager entries are dropped. updateControls then sees a count of zero, clears the selection
     * and hides the alpha slider.
     */
    private void resetStickers() {
        updateContainerLayout();
        stickerContainer.removeAllViews();
        getStickerManager().clear();
        updateControls();
    }

    /**
     * The permission check runs only on API 16 and up; below that supportPermission stays true. A
     * missing permission is requested with request code 15, and this call returns without saving,
     * so the user has to tap save again after granting it.
     */
    private void saveImage() {
        boolean supportPermission = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            supportPermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!supportPermission) {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 15);
            }
        }

        if (!supportPermission) {
            //没有权限则不保存
            return;
        }

        if(getStickerManager().getCount() == 0){
            //什么都没做则直接退出
            return;
        }
        // The dialog is created here, shown in onPreExecute and dismissed in onPostExecute.
        progressDialog = new WeakReference<ProgressDialog>(new ProgressDialog(getContext()));
        progressDialog.get().setMessage(getString(R.string.loading));
        progressDialog.get().setIndeterminate(true);
        progressDialog.get().setCanceledOnTouchOutside(false);
        TaskRunner.execute(new AsyncTask<Object, Object, File>() {
            @Override
            protected void onPostExecute(File result) {
                // A null result means saveBitmapToFile failed, so saved is false and nothing is
                // inserted.
                saved = result != null;
                //关闭对话框
                if (progressDialog != null && progressDialog.get() != null) {
                    progressDialog.get().dismiss();
                }
                if (result == null) {
                    return;
                }
                try {
                    // The written file is deleted after the try block whether the gallery insert
                    // succeeded or threw.
                    Uri uri = MediaUtils.insertToGallery(result, getContext(), "WordCloud");
                    ToastUtils.show(getContext(), getString(R.string.msg_save_to_success) + "\n" + result.getAbsolutePath(), Toast.LENGTH_LONG);
                    if(getCallback() != null) {
                        getCallback().onImageSaved(uri, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils.show(getContext(), getString(R.string.save_failed), Toast.LENGTH_LONG);
                }
                result.delete();
            }

            @Override
            protected File doInBackground(Object... objects) {
                //写文件
                File folder = getOutputFolder();
                // A blank canvas never gets a name from loadSourceImage, so one is generated here
                // and reused for later saves.
                if (TextUtils.isEmpty(outputFileName)) {
                    outputFileName = FileNameUtils.generate(false);
                }
                File output = new File(folder, outputFileName);

                // A file that could not be written gives null.
                return saveBitmapToFile(output) ? output : null;
            }

            @Override
            protected void onPreExecute() {
                progressDialog.get().show();
            }
        });
    }

    /**
     * Must run after the view exists, because ToolbarHolder looks its views up in getView(). The
     * slider's 0 to 1 value becomes a 0 to 255 alpha; for example, 0.5 gives round(127.5) = 128.
     */
    private void setupControls() {
        toolbarHolder = new ToolbarHolder(getView());
        toolbarHolder.editButton.setOnClickListener(toolbarClickListener);
        toolbarHolder.copyButton.setOnClickListener(toolbarClickListener);
        toolbarHolder.saveButton.setOnClickListener(toolbarClickListener);
        toolbarHolder.alphaSlider.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        toolbarHolder.alphaSlider.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(float value) {
                if (selectedSticker != null) {
                    selectedSticker.setStickerAlpha(Math.round(value * 255));
                }
            }
        });

        updateControlVisibility(toolbarHolder);
    }

    private void bindViews() {
        stickerContainer = (FrameLayout) findView(R.id.sticker_container);

        // Tapping the workplace background goes to onClick, which deselects every sticker.
        findView(R.id.layout_workplace).setOnClickListener(this);
    }

    private void setupLayout() {
        setupControls();
        updateControls();
    }

    private void clearState() {
    }

    private void updateControls() {
      // The local variable is separate from the hasStickers field. With no stickers left, the
      // selection reference is dropped and the slider hidden before the edit and copy buttons are
      // refreshed.
      boolean hasStickers =  getStickerManager().getCount() > 0;
        if (!hasStickers) {
            selectedSticker = null;
            toolbarHolder.alphaSlider.setVisibility(View.INVISIBLE);
        }
        updateControlVisibility(toolbarHolder);
    }

    private ViewGroup.LayoutParams updateContainerLayout() {
        // The display rectangle is read as [left, top, width, height], so the container covers
        // exactly the area where the image is drawn.
        int[] size = BitmapUtils.getDisplayRect(photoView);

        //更新容器大小
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) stickerContainer.getLayoutParams();
        containerLayoutParams.width = size[2];
        containerLayoutParams.height = size[3];
        containerLayoutParams.leftMargin = size[0];
        containerLayoutParams.topMargin = size[1];
        stickerContainer.setLayoutParams(containerLayoutParams);

        LogUtils.debug("EditFragment", "sticker container:width,height,leftMargin,topMargin:" + size[2] + "," + size[3] + "," + size[0] + "," + size[1]);
        return containerLayoutParams;
    }

    /**
     * 计算原图片和控件的比例
     */
    private float calculateScale(Bitmap bitmap, int width, int height) {
        // Each side is padded by 90 px before fitting, and only a side that overflows shrinks the
        // sticker; if both fit, the scale stays 1.0, so it never enlarges. For example, a 500x300
        // bitmap in a 400x600 container is padded to 590x390; only the width overflows, so scale =
        // 400/590 ≈ 0.678.
        int intrinsicWidth = bitmap.getWidth() + 90;//增加宽
        int intrinsicHeight = bitmap.getHeight() + 90;//增加高

        float scaleWidth = 1.0f, scaleHeight = 1.0f;
        float scale = 1.0f;
        if (intrinsicWidth > width && intrinsicHeight < height) {
            //较窄
            scaleWidth = width / (float) intrinsicWidth;
            scale = scaleWidth;
        } else if (intrinsicWidth < width && intrinsicHeight > height) {
            scaleHeight = height / (float) intrinsicHeight;
            scale = scaleHeight;
        } else if (intrinsicWidth > width && intrinsicHeight > height) {
            scaleWidth = width / (float) intrinsicWidth;
            scaleHeight = height / (float) intrinsicHeight;
            scale = Math.min(scaleWidth, scaleHeight);
        }

        return scale;
    }

    private void createBlankBitmap(int width, int height) {
        // The new ARGB bitmap starts transparent, and onColorChanged(WHITE) shows it over white.
        // resetStickers runs 1000 ms later, so the container is sized from photoView's display
        // rectangle at that later time.
        sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        onColorChanged(Color.WHITE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetStickers();
            }
        }, 1000);

    }

    private void updateControlVisibility(ToolbarHolder toolbarHolder) {
        // Only an entity of type 0 (the text type, judging by copySticker's TextMark cast) gets
        // the edit button; copy shows whenever anything is selected.
        if (selectedSticker != null) {
            WaterMarkEntity waterMarkEntity = getStickerManager().getEntity(selectedSticker.getTag().toString());
            if (waterMarkEntity == null || waterMarkEntity.getType() != 0) {
                toolbarHolder.editButton.setVisibility(View.GONE);
            } else {
                toolbarHolder.editButton.setVisibility(View.VISIBLE);
            }
        } else {
            toolbarHolder.editButton.setVisibility(View.GONE);
        }
        toolbarHolder.copyButton.setVisibility(selectedSticker == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The new view goes on top of the container, and the manager's selection is cleared before the
     * entity is registered and selected.
     */
    private void addStickerView(WaterMarkEntity waterMarkEntitySet, final StickerView stickerView) {
        stickerContainer.addView(stickerView);
        clearStickerSelection();

        getStickerManager().add(stickerView, waterMarkEntitySet);
        selectSticker(stickerView);
    }

    /**
     * With a null uri no arguments are set, so initContent builds a blank 1024x1024 canvas.
     */
    public static Fragment newInstance(Uri imageUri) {
        Fragment fragment = new EditFragment();
        Bundle bd = null;
        if (imageUri != null) {
            bd = new Bundle();
            bd.putParcelable("arg_uri", imageUri);
            fragment.setArguments(bd);
        }
        return fragment;
    }

    private StickerView createStickerView(WaterMarkEntity waterMarkEntity) {
        // Each sticker view spans the whole container and is tagged with the entity id that every
        // later lookup uses. Its bitmap is centred at the scale from calculateScale.
        StickerView stickerView = new StickerView(getContext());
        ViewGroup.LayoutParams parentPar = stickerContainer.getLayoutParams();
        stickerView.setLayoutParams(new RelativeLayout.LayoutParams(parentPar.width, parentPar.height));

        stickerView.setTag(waterMarkEntity.getId());
        stickerView.setStickerListener(this);

        Bitmap bitmap = waterMarkEntity.getBitmap(getContext());

        float scale = calculateScale(bitmap, parentPar.width, parentPar.height);
        stickerView.setBitmapCentered(bitmap, parentPar.width, parentPar.height, scale);
        return stickerView;
    }

    private boolean confirmExit() {
        // Prompts when stickers exist, unless the last save wrote its file. Returning false stops
        // the back action.
        if (getStickerManager().getCount() != 0 && !saved) {
            new AlertDialog.Builder(getContext()).setMessage(R.string.confirm_to_exit_without_save)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The unsaved stickers are dropped, so the back press this sends
                            // passes the exit check.
                            getStickerManager().clear();
                            getActivity().onBackPressed();
                        }
                    }).show();
            return false;
        } else {
            clearState();
            return true;
        }
    }

    /**
     * A text mark is copied through TextMark's copy constructor. An image copy carries only the
     * URI, so when it reports type 1 with no bitmap, addSticker decodes it again through
     * loadImage.
     */
    private void copySticker() {
        if (selectedSticker == null) {
            return;
        }

        WaterMarkEntity waterMarkEntity = getStickerManager().getEntity(selectedSticker.getTag().toString());
        if (waterMarkEntity.getType() == 0) {
            //文字
            waterMarkEntity = new TextMark((TextMark) waterMarkEntity);
        } else {
            ImageMark imageEntity = new ImageMark();
            imageEntity.setUri(((ImageMark) waterMarkEntity).getUri());
            waterMarkEntity = imageEntity;
        }
        addSticker(waterMarkEntity);
    }

    /**
     * A text mark is given the container's current width before it is handed to the callback for
     * editing.
     */
    private void editSticker() {
        if (selectedSticker == null) {
            return;
        }
        String tag = selectedSticker.getTag().toString();
        WaterMarkEntity entity = getStickerManager().getEntity(tag);
        if (entity != null) {
            if (entity instanceof TextMark) {
                ((TextMark) entity).setContainerWidth(stickerContainer.getWidth());
            }
            getCallback().editWaterMark(entity);
        }
    }

    /**
     * 获取图片加载器
     */
    private Picasso getImageLoader() {
        // Built once on first use; the extra request handler serves local images, and load
        // failures are only printed.
        if (imageLoader == null) {
            Picasso.Builder imageLoaderBuilder = new Picasso.Builder(getContext());
            imageLoaderBuilder.listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso imageLoader, Uri uri, Exception e) {
                    e.printStackTrace();
                }
            });
            //加载本地图片
            imageLoaderBuilder.addRequestHandler(new LocalImageRequestHandler(getContext()));

            imageLoader = imageLoaderBuilder.build();
        }
        return imageLoader;
    }

    private StickerManager getStickerManager() {
        // Created lazily. The listener shows the save button only while the count is above zero,
        // and it dereferences toolbarHolder, so setupControls must run before the first count
        // change.
        if (stickerManager == null) {
            stickerManager = new StickerManager();
            stickerManager.setOnCountChangedListener(new StickerManager.OnCountChangedListener() {
                @Override
                public void onCountChanged(int count) {
                    if (!hasStickers && count > 0) {
                        hasStickers = true;
                    }
                    toolbarHolder.saveButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                }
            });
        }

        return stickerManager;
    }

    public void loadImage(Uri uri) {
        // The decode size is capped at 600 px per side, or at the view size when that is smaller.
        // For example, a 1080x1500 view gives 600x600, read on the calling thread before the task
        // starts.
        int width = photoView.getWidth();
        int height = photoView.getHeight();
        final int maxWidth = Math.min(width, 600);
        final int maxHeight = Math.min(height, 600);
        TaskRunner.execute(new AsyncTask<Uri, Object, ImageMark>() {
            @Override
            protected ImageMark doInBackground(Uri... uris) {
                Uri source = uris[0];
                Bitmap bitmap = null;
                try {
                    // A first path segment of android_asset is loaded by its full string. A first
                    // segment of android_drawable takes the last segment as a resource id. Any
                    // other URI falls through to BitmapUtils.
                    String root = source.getPathSegments().get(0);
                    RequestCreator request;
                    if (root.equals("android_asset")) {
                        request = getImageLoader().load(source.toString());
                    } else if (root.equals("android_drawable")) {
                        request = getImageLoader().load(Integer.parseInt(source.getLastPathSegment()));
                    } else {
                        request = null;
                    }
                    if (request != null) {
                        // centerInside with onlyScaleDown keeps the aspect ratio and never
                        // enlarges; the blocking get() is allowed because this runs in
                        // doInBackground.
                        request.resize(maxWidth, maxHeight);
                        request.centerInside();
                        request.onlyScaleDown();
                        bitmap = request.get();
                    } else {
                        bitmap = BitmapUtils.decodeBitmap(getContext(), source, maxWidth, maxHeight);
                    }
                } catch (IOException e) {
                    // On an IOException the bitmap stays null, and the mark is still returned with
                    // its URI.
                    e.printStackTrace();
                }
                ImageMark imageMark = new ImageMark(bitmap);
                imageMark.setUri(source);
                return imageMark;
            }

            @Override
            protected void onPostExecute(ImageMark imageMark) {
                // A mark without a bitmap is dropped here, so a failed decode adds nothing and
                // does not loop back into loadImage through addSticker.
                if (imageMark != null && imageMark.getBitmap(getContext()) != null) {
                    addSticker(imageMark);
                }
            }
        }, uri);
    }

    @Override
    @Nullable
    protected void initContent(Bundle arg) {
        // photoView must be bound before setupLayout and the image loading that follows, which
        // read it.
        photoView = (ImageView) findView(R.id.photo);

        bindViews();
        setupLayout();

        findView(R.id.btn_add_photo).setOnClickListener(this);
        findView(R.id.btn_add_text).setOnClickListener(this);
        bitmapColorButton = findView(R.id.btn_bitmap_color);
        bitmapColorButton.setOnClickListener(this);


        // The background-colour button is shown for a blank canvas or a URI path ending in "png"
        // in any case. With no dot, lastIndexOf gives -1 and the whole path is compared, so
        // "photo.JPG" or a path without a dot hides the button.
        boolean pngImg = true;//默认白色的底为true
        if (getArguments() != null && getArguments().containsKey("arg_uri")) {
            imageUri = getArguments().getParcelable("arg_uri");
            String path = imageUri.getPath();
            pngImg = "png".equalsIgnoreCase(path.substring(path.lastIndexOf(".") + 1));

            loadSourceImage(imageUri);
        } else {
            //空白画布背景
            createBlankBitmap(1024, 1024);
        }
        bitmapColorButton.setVisibility(pngImg ? View.VISIBLE : View.GONE);

        setupFloatAd((ViewGroup) findView(R.id.ad_float));//添加广告按钮
    }

    @Override
    public void onStickerSelected(View v) {
        clearStickerSelection();//清除选择

        String stickerId = v.getTag().toString();
        StickerView selectedSticker = getStickerManager().getStickerView(stickerId);
        if (selectedSticker != null) {
            selectedSticker.bringToFront();
            getStickerManager().bringToTop(stickerId);

            selectSticker(selectedSticker);
        }
    }

    /**
     * 增加水印贴纸
     */
    public void addSticker(WaterMarkEntity waterMarkEntity) {

        // An image mark whose bitmap is not loaded yet is decoded asynchronously and added from
        // loadImage's onPostExecute; any other mark gets its view at once.
        if (waterMarkEntity.getType() == 1
                && waterMarkEntity.getBitmap(getContext()) == null) {
            //图片，未加载
            loadImage(((ImageMark) waterMarkEntity).getUri());
        } else {
            addStickerView(waterMarkEntity, createStickerView(waterMarkEntity));
        }
    }

    /**
     * The slider is synced to the sticker's alpha before the same-tag check, so reselecting the
     * current sticker still refreshes it. Passing null deselects, hides the slider and updates the
     * toolbar.
     */
    void selectSticker(StickerView stickerView) {
        if (stickerView != null) {
            //重设透明
            toolbarHolder.alphaSlider.setValue(stickerView.getStickerAlpha() / 255f);
        }

        if (selectedSticker != null && stickerView != null
                && selectedSticker.getTag().equals(stickerView.getTag())) {
            return;
        }

        //清除选择
        if (stickerView != null) {
            stickerView.setSelected(true);
        }
        if (selectedSticker != null && !selectedSticker.equals(stickerView)) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = stickerView;
        toolbarHolder.alphaSlider.setVisibility(selectedSticker == null ? View.INVISIBLE : View.VISIBLE);

        updateControls();
    }

    boolean saveBitmapToFile(File output) {
        // The output has the displayed bitmap's own size. The image matrix's x and y scales are
        // averaged, and the canvas is scaled by the inverse for the stickers. For example, a 2000
        // px wide bitmap shown 1000 px wide gives scale 0.5 and ratio 2, so a sticker pixel at 100
        // lands at 200.
        float[] ms = new float[9];
        photoView.getImageMatrix().getValues(ms);
        float scale = (ms[Matrix.MSCALE_X] + ms[Matrix.MSCALE_Y]) / 2.0f;

        Bitmap imageViewBmp = BitmapUtils.toBitmap(photoView.getDrawable());
        LogUtils.debug("EditFragment", "imageView inner bitmap size:[" + imageViewBmp.getWidth() + "," + imageViewBmp.getHeight()
                + "] imageView size:[" + photoView.getWidth() + "," + photoView.getHeight()
                + "] inner bitmap scale:" + scale);

        float ratio = 1.0f / scale;//获取缩放比例
        Bitmap bitmap = Bitmap.createBitmap(imageViewBmp.getWidth(), imageViewBmp.getHeight(),
                Bitmap.Config.ARGB_8888);
        Paint zoomPaint = new Paint();
        zoomPaint.setAntiAlias(true);
        zoomPaint.setFilterBitmap(true);
        zoomPaint.setDither(true);
        Canvas can = new Canvas(bitmap);
        can.drawARGB(0, 0, 0, 0);
        can.drawBitmap(imageViewBmp, 0, 0, zoomPaint);

        List<StickerView> stickers = getStickerManager().getStickerViews();
        // Stickers are drawn in the manager's list order, each at the canvas origin, under the
        // scale that save and restore limit to this loop.
        can.save();
        can.scale(ratio, ratio);//图片缩放回原来的尺寸
        for (StickerView sticker : stickers) {
            Bitmap b = sticker.getBitmap();
            LogUtils.debug("EditFragment", "stickerView size:[" + sticker.getWidth()
                    + "x" + sticker.getHeight() + "] stickerView innerBitmap size:["
                    + b.getWidth() + "x" + b.getHeight() + "]");
            can.drawBitmap(b, 0, 0, zoomPaint);
        }

        can.restore();

        String filePath = output.getPath();
        // A png suffix writes PNG and anything else writes JPEG at quality 90, which PNG ignores;
        // a write error returns false, so the caller gets null.
        String suffix = filePath.substring(filePath.lastIndexOf(".") + 1);
        boolean isPng = suffix.equalsIgnoreCase("png");
        try (FileOutputStream out = new FileOutputStream(output)) {
            return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void loadSourceImage(Uri uri) {
        if (uri == null) {
            return;
        }

        // A provisional name; ImageLoadTask replaces it with one carrying the decoded image's
        // output suffix.
        outputFileName = FileNameUtils.generate(false);
        TaskRunner.execute(new ImageLoadTask(uri));
    }

    @Override
    public void onStickerDeleted(View v) {
        // The entity is removed from the manager and the view from its parent; the selection is
        // cleared only if the deleted sticker was the selected one.
        if (v == null || v.getTag() == null) {
            return;
        }
        String id = v.getTag().toString();
        getStickerManager().remove(id);
        ((ViewGroup) v.getParent()).removeView(v);

        if (selectedSticker != null && selectedSticker.getTag().equals(id)) {
            selectSticker(null);
        }
    }

    public void updateSticker(WaterMarkEntity waterMarkEntity) {
        // Acts only when the manager accepts the update. A new bitmap of the same size is swapped
        // in and keeps the sticker's current transform. Otherwise the sticker is refitted and
        // recentred.
        if (getStickerManager().update(waterMarkEntity)) {
            //更新
            StickerView stickerView = getStickerManager().getStickerView(waterMarkEntity.getId());
            Bitmap innerBitmap = stickerView.getInnerBitmap();
            Bitmap newBitmap = waterMarkEntity.getBitmap(getContext());
            if (innerBitmap.getWidth() == newBitmap.getWidth()
                    && innerBitmap.getHeight() == newBitmap.getHeight()) {
                stickerView.replaceBitmap(newBitmap);
            } else {
                float scale = calculateScale(newBitmap, stickerView.getWidth(),
                        stickerView.getHeight());
                StickerView.StickerOptions options = stickerView.getOptions()
                        .copy();
                // For example, a 1000x800 view with a new 400x200 bitmap pads to 490x290, which
                // fits, so scale 1. That gives deltaX = (1000 - 400) / 2 = 300 and deltaY = 300;
                // the other options are kept from the copy.
                float deltaX = (stickerView.getWidth() - newBitmap.getWidth() * scale) / 2f;
                float deltaY = (stickerView.getHeight() - newBitmap.getHeight() * scale) / 2f;
                options.setTranslateX(deltaX);
                options.setTranslateY(deltaY);
                options.setScale(scale);
                stickerView.setBitmapWithOptions(newBitmap, options);
            }
        }
    }

    @Override
    public void onColorChanged(int color) {
        // A fresh bitmap of the source's size and config is filled with the colour, and the source
        // is drawn over it, so the colour shows only through transparent pixels.
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(),
                sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
        photoView.setImageBitmap(bitmap);
        // The button's background stores the chosen colour; onClick reads it back as the picker's
        // starting colour.
        bitmapColorButton.setBackgroundColor(color);

        if (getView() != null) {
            // Colour 0 (fully transparent) is treated as opaque black for the
            // luminance check. Luminance of 0.80 or more picks the dark preview background.
            if (color == 0) {
                color = Color.BLACK;
            }
            int textBackground = ColorUtils.getLuminance(color) >= 0.80
                    ? R.color.preview_mark_background_dark : R.color.preview_mark_background_light;
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), textBackground, getContext().getTheme()));
        }
    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_gray;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_edit;
    }

    @Override
    public void onClick(View v) {
        // A background tap clears both the manager's selection and the selectedSticker field.
        if (v.getId() == R.id.layout_workplace) {
            clearStickerSelection();
            selectSticker(null);
        } else if (v.getId() == R.id.btn_add_photo) {
            //打开照片选择页面
            AlbumItem albumItem = new AlbumItem();
            albumItem.setName(getString(R.string.my_art_works));
            // Opens the album through the callback with request code 12.
            getCallback().openAlbum(albumItem, 12);
        } else if (v.getId() == R.id.btn_add_text) {
            //执行文字添加
            getCallback().addTextMark(0);
        } else if (v.getId() == R.id.btn_bitmap_color) {
            //修改图片的底色
            int color = 0;
            // The picker starts from the button's current ColorDrawable colour, or 0 when the
            // background is some other drawable.
            if (v.getBackground() instanceof ColorDrawable) {
                color = ((ColorDrawable) v.getBackground()).getColor();
            }
            getCallback().showColorPicker(color, "EditFragment");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With entries on the back stack, Home is a normal back press; otherwise it goes through
        // confirmExit. Either way the item is consumed.
        if (item.getItemId() == android.R.id.home) {

            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().onBackPressed();
            } else {
                confirmExit();
            }
            return true;
        }

        return false;
    }

    @Override
    public boolean onBackPressed2() {
        return confirmExit();
    }

    void clearStickerSelection() {
        getStickerManager().clearSelection();
    }

    /**
     * Looks the four toolbar views up once from the fragment root so later code can reach them
     * directly.
     */
    private static final class ToolbarHolder {
        View editButton;
        View copyButton;
        View saveButton;
        AlphaSlider alphaSlider;

        ToolbarHolder(View view) {
            editButton = view.findViewById(R.id.action_edit);
            copyButton = view.findViewById(R.id.action_copy);
            saveButton = view.findViewById(R.id.action_save);
            alphaSlider = (AlphaSlider) view.findViewById(R.id.v_alpha_slider);
        }
    }

    /**
     * 图片加载任务
     */
    private final class ImageLoadTask extends AsyncTask<Object, Object, Bitmap> {
        Uri uri;

        ImageLoadTask(Uri uri) {
            this.uri = uri;
        }

        @Override
        protected Bitmap doInBackground(Object... args) {
            // A GIF is decoded by reading the file at the URI's path, and only its first frame is
            // kept. Its output suffix is jpg, or png when the frame has transparency.
            String path = uri.getPath();
            String suffix = path.substring(path.lastIndexOf(".") + 1);
            boolean isGif = "gif".equalsIgnoreCase(suffix);
            String outSuffix = suffix;
            Bitmap bitmap = null;
            if (isGif) {
                outSuffix = "jpg";
                GifDecoder gifHelper = new GifDecoder();
                try {
                    int status = gifHelper.read(StreamUtils.readBytes(new FileInputStream(new File(uri.getPath()))));
                    //0 表示解析成功
                    if (status == 0) {
                        gifHelper.advance();//显示第一帧
                        bitmap = gifHelper.getFrame();
                        if (gifHelper.hasTransparency() && bitmap != null) {
                            outSuffix = "png";
                        }
                    }
                } catch (IOException e) {
                    LogUtils.error("EditFragment", "decode gif " + e.getMessage());
                }
            }

            // Non-GIF input, or a GIF whose decode gave no frame, is decoded through BitmapUtils
            // at screen size.
            if (bitmap == null) {
                int[] wh = DimenUtils.getScreenSize(getActivity());
                bitmap = BitmapUtils.decodeBitmap(getContext(), uri.toString(), wh[0], wh[1]);
            }

            // The suffix picks the save format in saveBitmapToFile. For example, "a.gif" with
            // transparency gives ".png", and "photo.jpeg" keeps ".jpeg", which is written as JPEG.
            outputFileName = FileNameUtils.generate(false, "." + outSuffix);

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A failed decode leaves the previous background and stickers in place; a success
            // replaces the background and clears all stickers.
            if (result != null) {
                sourceBitmap = result;
                photoView.setImageBitmap(sourceBitmap);
                resetStickers();
            }
        }
    }
}
