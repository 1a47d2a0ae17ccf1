/*
 * Lets the user place picture and text marks as stickers over a base image and save the result to
 * a file. The base image comes from a URI argument, decoded in the background (a GIF gives one
 * frame), or from a blank 1024x1024 canvas whose fill color can be changed. Each mark gets a
 * StickerView whose tag is the mark id, and WidgetManager maps that id to both the view and its
 * entity. Selection is held in selectedSticker and drives the edit, copy and alpha controls.
 * Saving draws the shown bitmap, then every sticker bitmap scaled back to image pixels, and writes
 * PNG or JPEG depending on the file name's extension.
 */
package com.lordavia.watermark.component.edit;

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
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.flask.colorpicker.Utils;
import com.flask.colorpicker.slider.AlphaSlider;
import com.flask.colorpicker.slider.OnValueChangedListener;
import com.lordavia.image.ImageFetcher;
import com.lordavia.image.ImageDownloader;
import com.lordavia.util.BitmapUtil;
import com.lordavia.util.DisplayUtil;
import com.lordavia.util.FileNamer;
import com.lordavia.util.Logger;
import com.lordavia.util.StreamUtil;
import com.lordavia.util.TaskRunner;
import com.lordavia.util.Toaster;
import com.lordavia.watermark.GifDecoder;
import com.lordavia.watermark.entity.BaseMark;
import com.lordavia.watermark.entity.BitmapMark;
import com.lordavia.watermark.entity.TextMark;
import com.lordavia.watermark.manager.WidgetManager;
import com.lordavia.watermark.widget.StickerView;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.component.fragment.HostFragment;
import com.lordavia.wordcloud.model.AlbumItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 编辑水印图片和添加文字水印
 */
public class EditFragment extends HostFragment implements View.OnClickListener, StickerView.StickerListener {
    /**
     * Also passed to pickColor as the request key for the color picker.
     */
    private static final String TAG = "EditFragment";
    private static final String ARG_URI = "arg_uri";
    private ImageView photoView;
    private FrameLayout stickerContainer;
    /**
     * Created lazily; always read it through getStickerManager().
     */
    private WidgetManager stickerManager;
    private Uri imageUri;
    /**
     * Built in setupControls; null until initViews has run, and the size listener and selection
     * code read it.
     */
    private EditViews views;
    /**
     * Shared by the edit, copy and save toolbar buttons and dispatched by view id.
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
     * Set to true the first time the manager reports a size above zero; nothing in this class sets
     * it back to false.
     */
    private boolean modified = false;
    /**
     * The highlighted sticker, or null. Stickers are matched by tag (mark id), not by reference,
     * in highlightSticker and onStickerDeleted.
     */
    private StickerView selectedSticker = null;
    /**
     * Held weakly, so onImageSaved checks both the reference and its target before dismissing.
     */
    private WeakReference<ProgressDialog> progressDialog;
    /**
     * True only after the last save wrote its file; handleBack skips the exit prompt while it is
     * true.
     */
    private boolean saved = false;
    /**
     * The base image without any fill color; onIndexChanged composites it over a solid color for
     * display.
     */
    private Bitmap sourceBitmap;
    /**
     * Its background color doubles as storage for the current fill color and is read back in
     * onClick.
     */
    private View bitmapColorButton;
    /**
     * Output file name. Its extension decides PNG or JPEG in saveBitmap; BitmapLoadTask replaces
     * it with one carrying the source's extension.
     */
    private String fileName;
    /**
     * Built lazily by getPicasso.
     */
    private Picasso imageLoader;

    public EditFragment() {
    }

    /**
     * Shrinks a bitmap, padded by 90 px on each axis, to fit the container; the result never
     * exceeds 1. Example: a 910x400 bitmap in a 500x800 container pads to 1000x490, only the width
     * overflows, so scale = 500/1000 = 0.5. When both sides overflow, the smaller ratio wins so
     * the whole padded bitmap fits.
     */
    private float calcScale(Bitmap bitmap, int contanerWidth, int containerHeight) {
        float scale = 1;
        int width = bitmap.getWidth() + 90;
        int height = bitmap.getHeight() + 90;

        if (width > contanerWidth && height < containerHeight) {
            scale = (float) contanerWidth / (float) width;
        } else if (width < contanerWidth && height > containerHeight) {
            scale = (float) containerHeight / (float) height;
        } else if (width > contanerWidth && height > containerHeight) {
            float scaleW = (float) contanerWidth / width;
            float scaleH = (float) containerHeight / height;
            scale = Math.min(scaleW, scaleH);
        }
        return scale;
    }

    /**
     * 用一个Uri打开编辑界面
     */
    public static Fragment newInstance(Uri uri) {
        // With a null uri no arguments are set, and initViews then builds a blank canvas instead
        // of loading an image.
        EditFragment fragment = new EditFragment();
        if (uri != null) {
            Bundle args = new Bundle();
            args.putParcelable(ARG_URI, uri);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The new ARGB_8888 bitmap starts fully transparent. Calling onIndexChanged(-1) fills the
     * display with 0xFFFFFFFF, which is opaque white.
     */
    private void createBlankCanvas(int width, int height) {
        sourceBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        onIndexChanged(-1);
        // resetCanvas sizes the sticker container from photoView's image bounds, which depend on
        // layout; the 1000 ms delay runs it well after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                resetCanvas();
            }
        }, 1000);
    }

    private void updateButtons(EditViews views) {
        BaseMark entity = null;
        // The assignment inside the condition fetches the entity for the selected sticker's tag.
        // Edit is offered only for type 0, the type copySticker treats as TextMark.
        if (selectedSticker != null && (entity = getStickerManager().getEntity(selectedSticker.getTag().toString())) != null) {
            views.actionEdit.setVisibility(entity.getType() == 0 ? View.VISIBLE : View.GONE);
        } else {
            views.actionEdit.setVisibility(View.GONE);
        }

        views.actionCopy.setVisibility(selectedSticker == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The entity is registered before highlighting, so updateSelectionState sees a size above zero
     * and keeps the new sticker selected.
     */
    private void addSticker(BaseMark entity, StickerView sticker) {
        stickerContainer.addView(sticker);

        clearStickerFocus();
        getStickerManager().add(sticker, entity);

        highlightSticker(sticker);
    }

    /**
     * Every sticker view is as large as the container, and its tag is the mark id used as the key
     * in every manager lookup.
     */
    private StickerView createStickerView(BaseMark entity) {
        // outline盒子与FrameLayout容器一样大
        StickerView sticker = new StickerView(getContext());
        ViewGroup.LayoutParams containerParams = stickerContainer.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(containerParams.width, containerParams.height);

        sticker.setLayoutParams(layoutParams);
        sticker.setTag(entity.getMarkId());
        sticker.setStickerListener(EditFragment.this);

        // 位图居中显示
        Bitmap render = entity.render(getContext());
        // Scale is computed against the container size, and the bitmap is then centered at that
        // scale inside the full-size sticker view.
        float scale = calcScale(render, containerParams.width, containerParams.height);
        sticker.setBitmapCentered(render, containerParams.width, containerParams.height, scale);

        return sticker;
    }

    /**
     * Needs getView() to be non-null, because setupControls builds views from it before
     * updateSelectionState reads views.
     */
    private void setupEditor() {
        setupControls();
        updateSelectionState();
    }

    /**
     * Text marks get the container's current width as their maximum width before being handed to
     * the edit callback; other mark types are passed on unchanged.
     */
    private void editSticker() {

        if (selectedSticker != null) {
            String stickerId = selectedSticker.getTag().toString();
            BaseMark markEntity = getStickerManager().getEntity(stickerId);
            if (markEntity != null) {
                if (markEntity instanceof TextMark) {
                    TextMark textMark = (TextMark) markEntity;
                    textMark.setMaxWidth(stickerContainer.getWidth());
                }
                getPhotoEditCallback().editMark(markEntity);
            }
        }
    }

    private boolean handleBack() {
        boolean result;
        // Asks before leaving when stickers exist, unless the last save wrote its file. While the
        // dialog is up, this returns false.
        if (getStickerManager().size() != 0 && !saved) {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.confirm_to_exit_without_save)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirming does not set saved or clear the stickers; it only asks
                            // the activity to go back again.
                            getActivity().onBackPressed();
                        }
                    })
                    .show();
            result = false;
        } else {
            onExit();
            result = true;
        }

        return result;
    }

    private void onExit() {
    }

    /**
     * A tap on the workplace goes to onClick, which clears the selection.
     */
    private void findViews() {
        stickerContainer = (FrameLayout) findViewByIdCompat(R.id.sticker_container);
        findViewByIdCompat(R.id.layout_workplace).setOnClickListener(this);

    }


    /**
     * Every toolbar button shares toolbarClickListener. The slider value f (0..1) becomes sticker
     * alpha round(255*f): for example, 0.5 gives 128.
     */
    private void setupControls() {
        views = new EditViews(getView());

        views.actionEdit.setOnClickListener(toolbarClickListener);
        views.actionCopy.setOnClickListener(toolbarClickListener);
        views.actionSave.setOnClickListener(toolbarClickListener);

        views.alphaSlider.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        views.alphaSlider.setOnValueChangedListener(new OnValueChangedListener() {
            @Override
            public void onValueChanged(float f) {
                if (selectedSticker != null) {
                    selectedSticker.setStickerAlpha(Math.round(255 * f));
                }
            }
        });
        // Sets the initial visibility of the edit and copy buttons from the current selection.
        updateButtons(views);
    }

    /**
     * The loader carries ImageDownloader as an extra request handler. Load failures are only
     * printed here; callers see them as a failed or null result.
     */
    private Picasso getPicasso() {
        if (imageLoader == null) {
            imageLoader = new Picasso.Builder(getContext()).listener(new Picasso.Listener() {
                @Override
                public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                    exception.printStackTrace();
                }
            }).addRequestHandler(new ImageDownloader(getContext())).build();
        }
        return imageLoader;
    }

    /**
     * Sizes the container to the drawn image, then removes every sticker view and entry. With the
     * manager empty, updateSelectionState drops the selection and hides the slider.
     */
    private void resetCanvas() {
        updateContainerLayout();

        stickerContainer.removeAllViews();
        getStickerManager().clear();

        updateSelectionState();
    }

    /**
     * 把图片和画布一样大，目的是为了取到componentBitmap
     */
    private ViewGroup.LayoutParams updateContainerLayout() {
        //获取不使用matrix前的图片大小
        int[] sizes = BitmapUtil.getImageBounds(photoView);
        // getImageBounds is read as {left, top, width, height} of the drawn image, so the
        // container exactly overlays it. saveBitmap relies on this, because it draws sticker
        // bitmaps from the image origin.
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) stickerContainer.getLayoutParams();
        layoutParams1.width = sizes[2];
        layoutParams1.height = sizes[3];
        layoutParams1.leftMargin = sizes[0];
        layoutParams1.topMargin = sizes[1];
        stickerContainer.setLayoutParams(layoutParams1);

        Logger.debug(TAG, "sticker container:width,height,leftMargin,topMargin:" + sizes[2] + "," + sizes[3] + "," + sizes[0] + "," + sizes[1]);
        return layoutParams1;
    }

    /**
     * 更新可视性和选择状态
     */
    private void updateSelectionState() {

        boolean someStickerSelected = getStickerManager().size() > 0;

        if (!someStickerSelected) {
            selectedSticker = null;
            views.alphaSlider.setVisibility(View.INVISIBLE);
        }

        updateButtons(views);

    }

    /**
     * The size listener shows the save button only while at least one sticker exists. It touches
     * views, so sizes must not change before setupControls has run.
     */
    private WidgetManager getStickerManager() {
        if (stickerManager == null) {
            stickerManager = new WidgetManager();

            stickerManager.setListener(new WidgetManager.SizeListener() {
                @Override
                public void onSizeChanged(int size) {
                    if (!modified && size > 0) {
                        modified = true;
                    }
                    views.actionSave.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            });
        }

        return stickerManager;
    }

    /**
     * Does nothing with no stickers. A new progress dialog is made for each save. The task starts
     * only when getPicturesDir() is non-null, and the background step checks it again.
     */
    private void saveImage() {
        if (getStickerManager().size() == 0) {
            return;
        }

        progressDialog = new WeakReference<ProgressDialog>(new ProgressDialog(getContext()));
        progressDialog.get().setMessage(getString(R.string.loading));
        progressDialog.get().setIndeterminate(true);
        progressDialog.get().setCanceledOnTouchOutside(false);

        if (getPicturesDir() != null) {
            TaskRunner.execute(new AsyncTask() {

                // Called from doInBackground, so it runs off the UI thread.
                protected File saveImageFile(Object... params) {
                    File externalFilesDir = getPicturesDir();
                    if (externalFilesDir == null) {
                        return null;
                    } else {
                        // An empty name happens for the blank canvas, where neither loadUri nor
                        // BitmapLoadTask ran; the name then comes from createFileName(false) with
                        // no extension argument.
                        if (TextUtils.isEmpty(fileName)) {
                            fileName = FileNamer.createFileName(false);
                        }
                        File file = new File(externalFilesDir, fileName);
                        // A file that could not be written gives null, as no directory does.
                        return saveBitmap(file) ? file : null;
                    }
                }

                // Runs on the UI thread through onPostExecute. On success the file is registered
                // with ImageFetcher, a toast shows its path, and the listener opens it.
                protected void onImageSaved(File file) {
                    // saved is set only when the file was written.
                    saved = file != null;
                    if (progressDialog != null && progressDialog.get() != null) {
                        progressDialog.get().dismiss();
                    }
                    if (file != null) {
                        ImageFetcher.getInstance().addImage(getContext(), Uri.fromFile(file));
                        Toaster.show(getContext(), getString(R.string.msg_save_to_success) + "\n" + file.getAbsolutePath(), Toast.LENGTH_SHORT);
                        // 更新图片管理器页
                        if (getListener() != null) {
                            getListener().openImage(Uri.fromFile(file), false);
                        }
                    }
                }

                @Override
                protected Object doInBackground(Object[] params) {
                    return saveImageFile(params);
                }

                @Override
                protected void onPostExecute(Object file) {
                    onImageSaved((File) file);
                }

                @Override
                protected void onPreExecute() {
                    // Shown before the background work starts; onImageSaved dismisses it.
                    progressDialog.get().show();
                }
            });
        }
    }

    /**
     * A text mark is copied with TextMark's copy constructor. A bitmap copy carries only the
     * label, so selectSticker reloads the image from that label whenever the new mark renders
     * null. The copy is placed centered, like any new sticker, rather than at the original's
     * position.
     */
    private void copySticker() {
        if (selectedSticker != null) {
            BaseMark baseStickEntity = getStickerManager().getEntity(selectedSticker.getTag().toString());
            BaseMark copy = null;
            if (baseStickEntity.getType() == 0) {
                copy = new TextMark((TextMark) baseStickEntity);
            } else {
                BitmapMark bitmapMark = new BitmapMark();
                bitmapMark.setLabel(((BitmapMark) baseStickEntity).getLabel());
                copy = bitmapMark;
            }

            selectSticker(copy);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_edit;
    }

    /**
     * Builds a new bitmap of the source's size and config, fills it with the color, draws
     * sourceBitmap on top and shows it. The button background records the color for later picks.
     */
    @Override
    public void onIndexChanged(int color) {
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(color);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);

        photoView.setImageBitmap(bitmap);
        bitmapColorButton.setBackgroundColor(color);

        // 改被photoview容器的颜色
        if (getView() != null) {
            int backgroundColor;
            //透明时按黑色计算
            if (color == Color.TRANSPARENT) {
                color = Color.BLACK;
            }
            //根据颜色深度，选择深背景或浅背景
            if (Utils.lightnessOfColor(color) >= 0.8) {
                backgroundColor = R.color.preview_mark_background_dark;
            } else {
                backgroundColor = R.color.preview_mark_background_light;
            }
            getView().setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundColor, getContext().getTheme()));
        }

    }

    @Override
    protected int getBackgroundColorRes() {
        return R.color.edit_gray;
    }

    /**
     * Order matters: photoView and the container are found first, then setupEditor builds views,
     * and only after that can loading or the blank canvas touch them.
     */
    @Override
    @Nullable
    protected void initViews(Bundle savedInstanceState) {
        photoView = (ImageView) findViewByIdCompat(R.id.photo);

        findViews();
        setupEditor();

        findViewByIdCompat(R.id.btn_add_photo).setOnClickListener(this);
        findViewByIdCompat(R.id.btn_add_text).setOnClickListener(this);
        bitmapColorButton = findViewByIdCompat(R.id.btn_bitmap_color);
        bitmapColorButton.setOnClickListener(this);

        boolean visible;
        if (getArguments() != null && getArguments().containsKey(ARG_URI)) {
            imageUri = getArguments().getParcelable(ARG_URI);

            String path = imageUri.getPath();
            // Takes the text after the last dot; for a path with no dot, lastIndexOf gives -1 and
            // the whole path is compared. Example: "/a/b.PNG" gives "PNG", which matches ignoring
            // case.
            String ext = path.substring(path.lastIndexOf(".") + 1);
            // The fill color button is offered only for PNG sources and the blank canvas.
            visible = "png".equalsIgnoreCase(ext);
            loadUri(imageUri);

        } else {
            visible = true;

            createBlankCanvas(1024, 1024 * 1);
        }
        bitmapColorButton.setVisibility(visible ? View.VISIBLE : View.GONE);

    }


    /**
     * Ignores views without a tag. The sticker is removed from the manager first and then from its
     * parent view.
     */
    @Override
    public void onStickerDeleted(View childView) {
        if (childView == null || childView.getTag() == null) {
            return;
        }
        String stickerId = childView.getTag().toString();

        getStickerManager().remove(stickerId);
        ((ViewGroup) childView.getParent()).removeView(childView);

        // if the deleted sticker was the selected one - hide controls
        if (selectedSticker != null && selectedSticker.getTag().equals(stickerId)) {
            // Passing null deselects, hides the slider and refreshes the buttons.
            highlightSticker(null);
        }
    }

    /**
     * bringToFront and moveToTop together keep the view z-order and the manager's order in step,
     * and saveBitmap draws in the manager's order.
     */
    @Override
    public void onStickerSelected(View childView) {
        clearStickerFocus();
        String stickerId = childView.getTag().toString();
        StickerView stickerView = getStickerManager().getWidget(stickerId);
        if (stickerView != null) {
            stickerView.bringToFront();
            getStickerManager().moveToTop(stickerId);
            highlightSticker(stickerView);
        }
    }

    /**
     * Runs only when the manager accepts the updated mark. If the new render has the same pixel
     * size, only the bitmap is swapped and the user's transform is kept.
     */
    public void updateSticker(BaseMark mark) {
        if (getStickerManager().update(mark)) {
            StickerView stickerView = getStickerManager().getWidget(mark.getMarkId());
            Bitmap oldBitmap = stickerView.getInnerBitmap();

            Bitmap newBitmap = mark.render(getContext());
            //尺寸没有变化时只替换bitmap，否则重新计算缩放和居中位置
            if (oldBitmap.getWidth() == newBitmap.getWidth() && oldBitmap.getHeight() == newBitmap.getHeight()) {
                stickerView.replaceBitmap(newBitmap);
            } else {
                // Otherwise the sticker is rescaled and recentered. Example: a 1000x800 view and a
                // 500x200 bitmap pad to 590x290, which fits, so scale = 1, transX = (1000-500)/2 =
                // 250 and transY = (800-200)/2 = 300.
                float scale = calcScale(newBitmap, stickerView.getWidth(), stickerView.getHeight());
                // Works on a copy of the current options, so only translate and scale change
                // before they are applied.
                StickerView.StickerOptions options = stickerView.getOptions().copy();
                float transX = (stickerView.getWidth() - newBitmap.getWidth() * scale) / 2;
                float transY = (stickerView.getHeight() - newBitmap.getHeight() * scale) / 2;
                options.setTranslateX(transX);
                options.setTranslateY(transY);
                options.setScale(scale);

                stickerView.setBitmapWithOptions(newBitmap, options);
            }
        }
    }

    /**
     * A null argument clears the selection.
     */
    void highlightSticker(StickerView stickerView) {
        if (stickerView != null) {
            // The slider is synced even when the same sticker is selected again, before the early
            // return below.
            // The slider runs 0..1, the sticker alpha 0..255.
            views.alphaSlider.setValue(stickerView.getStickerAlpha() / 255f);
        }

        /// 选择相同的不重取效
        if (selectedSticker != null && stickerView != null && selectedSticker.getTag().equals(stickerView.getTag())) {
            return;
        }
        if (stickerView != null) {
            stickerView.setSelected(true);
        }

        // The old sticker is deselected only when it is a different object from the new one.
        if (selectedSticker != null && !selectedSticker.equals(stickerView)) {
            selectedSticker.setSelected(false);
        }
        selectedSticker = stickerView;

        views.alphaSlider.setVisibility(selectedSticker == null ? View.INVISIBLE : View.VISIBLE);

        updateSelectionState();
    }

    /**
     * Delegates to the manager, which handles every registered widget.
     */
    void clearStickerFocus() {
        getStickerManager().disableFocus();
    }

    /**
     * Load input bitmap
     */
    private final class BitmapLoadTask extends AsyncTask {
        Uri uri;

        BitmapLoadTask(Uri uri) {
            this.uri = uri;
        }

        protected Bitmap loadBitmap(Object... params) {
            Bitmap bitmap = null;
            String ext;

            // Example: "x.gif" takes the GIF branch; "x.webp" skips it and later gives a name
            // ending in ".webp".
            String uriString = uri.getPath();
            ext = uriString.substring(uriString.lastIndexOf(".") + 1);
            //如果是gif图片，则先解码出一帧做为水印图片，带透明时保存为png
            if ("gif".equalsIgnoreCase(ext)) {
                ext = "jpg";
                GifDecoder gifDecoder = new GifDecoder();

                try {
                    // Reads the whole file through uri.getPath(), so this branch needs a file
                    // path.
                    int status = gifDecoder.read(StreamUtil.readFully(new FileInputStream(new File(uri.getPath()))));
                    if (status == GifDecoder.STATUS_OK) {
                        gifDecoder.advance();
                        bitmap = gifDecoder.getNextFrame();
                        if (gifDecoder.hasTransparency() && bitmap != null) {
                            ext = "png";
                        }
                    }
                } catch (IOException e) {
                    Logger.error(TAG, "decode gif " + e.getMessage());
                }
            }
            //gif解码失败或不是gif时，按普通图片加载
            if (bitmap == null) {
                // Other images are decoded bounded by the screen size.
                int[] sizes = DisplayUtil.getScreenSize(getActivity());
                bitmap = BitmapUtil.decodeBitmap(EditFragment.this.getContext(),
                        uri.toString(), sizes[0], sizes[1]);
            }
            // Replaces the name set by loadUri, so the output keeps the source's format, except
            // that a GIF becomes jpg, or png when the frame has transparency.
            fileName = FileNamer.createFileName(false, "." + ext);
            return bitmap;
        }

        /**
         * A null bitmap leaves the previous image in place. On success, resetCanvas resizes the
         * container and discards all stickers.
         */
        protected void showBitmap(Bitmap bitmap) {
            if (bitmap != null) {
                sourceBitmap = bitmap;
                photoView.setImageBitmap(sourceBitmap);
                resetCanvas();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap(params);
        }

        @Override
        protected void onPostExecute(Object bitmap) {
            showBitmap((Bitmap) bitmap);
        }
    }

    /**
     * Holding the views of main toolbar
     */
    private static final class EditViews {
        View actionEdit, actionSave, actionCopy;
        AlphaSlider alphaSlider;

        EditViews(View v) {
            actionEdit = v.findViewById(R.id.action_edit);
            actionCopy = v.findViewById(R.id.action_copy);
            actionSave = v.findViewById(R.id.action_save);
            alphaSlider = (AlphaSlider) v.findViewById(R.id.v_alpha_slider);

        }
    }


    /**
     * A null uri is ignored. The name set here is replaced with an extension-bearing one once the
     * task finishes decoding.
     */
    public void loadUri(Uri uri) {
        if (uri != null) {
            fileName = FileNamer.createFileName(false);
            TaskRunner.execute(new BitmapLoadTask(uri));
        }
    }


    /**
     * Bounds are photoView's size capped at 600 px per side. Asset and drawable URIs go through
     * Picasso with centerInside and onlyScaleDown; for example, a 1200x600 image within 600x600
     * becomes 600x300. Other URIs go through BitmapUtil.
     */
    public void loadImage(String uriString) {
        int w = photoView.getWidth();
        int h = photoView.getHeight();
        int maxWidth = Math.min(w, 600);
        int maxHeight = Math.min(h, 600);

        TaskRunner.execute(new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] strings) {
                String uriString = ((String[]) strings)[0];
                Uri uri = Uri.parse(uriString);
                Bitmap bitmap = null;
                try {
                    String root = uri.getPathSegments().get(0);
                    RequestCreator requestCreator = null;
                    //assets file
                    if (root.equals("android_asset")) {
                        requestCreator = getPicasso().load(uriString);
                    } else if (root.equals("android_drawable")) {
                        String lastPathSegment = uri.getLastPathSegment();
                        // For the drawable scheme, the last path segment is parsed as the resource
                        // id.
                        int resId = Integer.parseInt(lastPathSegment);
                        requestCreator = getPicasso().load(resId);
                    }
                    if (requestCreator != null) {
                        bitmap = requestCreator.resize(maxWidth, maxHeight).centerInside().onlyScaleDown().get();
                    } else
                        bitmap = BitmapUtil.decodeBitmap(getContext(), uriString, maxWidth, maxHeight);

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A mark is returned even when loading failed; onPostExecute drops it when it
                // renders null.
                BitmapMark markEntity = new BitmapMark(bitmap);
                markEntity.setLabel(uriString);
                return markEntity;
            }

            @Override
            protected void onPostExecute(Object bitmapMark) {
                BitmapMark markEntity = (BitmapMark) bitmapMark;
                if (markEntity != null && markEntity.render(getContext()) != null) {
                    selectSticker(markEntity);
                }

            }
        }, new String[]{uriString});
    }

    /**
     * When a type 1 mark has no bitmap yet, the image is loaded by its label, and loadImage calls
     * back here with a loaded mark. A mark that still renders null is not added, so this does not
     * loop.
     */
    public void selectSticker(BaseMark entity) {
        // 位图还未加载时异步加载
        if (entity.getType() == 1 && entity.render(getContext()) == null) {
            loadImage(((BitmapMark) entity).getLabel());
        } else {
            StickerView sticker = createStickerView(entity);
            addSticker(entity, sticker);
        }
    }

    /**
     * Output size equals the bitmap shown in photoView. Stickers live in display pixels, so the
     * canvas is scaled by 1/scale to map them back. Example: a 2000 px wide bitmap shown at 1000
     * px gives a matrix scale of 0.5, so stickers are drawn at 2x. X and Y scale are averaged,
     * which holds only while the image is scaled uniformly. Returns false when the file could not
     * be written.
     */
    boolean saveBitmap(File savePath) {

        float[] matrix = new float[9];
        photoView.getImageMatrix().getValues(matrix);
        // The average of the X and Y matrix scales. For example, 0.5 and 0.5 give 0.5, and the
        // inverse scale is 2.
        float scale = (matrix[Matrix.MSCALE_X] + matrix[Matrix.MSCALE_Y]) / 2.0f;

        // Takes what photoView shows, so a fill color set through onIndexChanged is part of the
        // output, not only sourceBitmap.
        Bitmap scaledBitmap = BitmapUtil.drawableToBitmap(photoView.getDrawable());

        Logger.debug(TAG, "imageView inner bitmap size:[" + scaledBitmap.getWidth() + "," + scaledBitmap.getHeight() + "] " +
                "imageView size:[" + photoView.getWidth() + "," + photoView.getHeight() + "] " +
                "inner bitmap scale:" + scale);

        // 使用图片，对齐到左上角，画布大小与原始图片一加
        Bitmap bitmap = Bitmap.createBitmap(scaledBitmap.getWidth(),
                scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        // 1.背景
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawARGB(0, 0, 0, 0);

        // 2.画基础底图
        int offsetX=0,offsetY=0;
        canvas.drawBitmap(scaledBitmap, offsetX, offsetY, paint);


        // 3.在Canvas上画水印
        List<StickerView> stickerViews = getStickerManager().getWidgets();
        canvas.save();
        float inverseScale = 1f / scale;
        // Scaling in canvas.save()/restore() affects only the sticker layer, not the base image
        // drawn before it.
        canvas.scale(inverseScale, inverseScale);
        for (StickerView stickerView : stickerViews) {
            Bitmap innerBitmap = stickerView.getBitmap();
            Logger.debug(TAG, "stickerView size:[" + stickerView.getWidth() + "x" + stickerView.getHeight() + "] " +
                    "stickerView innerBitmap size:[" + innerBitmap.getWidth() + "x" + innerBitmap.getHeight() + "]");
            // Drawn at the origin with no per-sticker offset, so the sticker bitmap must already
            // span the whole container with the mark in place. Drawing follows the manager's
            // order, which onStickerSelected keeps in step with the view z-order.
            canvas.drawBitmap(innerBitmap, 0, 0, paint);
        }
        canvas.restore();
        String pathName = savePath.getPath();
        // PNG keeps the alpha channel; any other extension is written as JPEG at quality 90.
        boolean isPng = pathName.substring(pathName.lastIndexOf(".") + 1).equalsIgnoreCase("png");
        try (FileOutputStream out = new FileOutputStream(savePath)) {
            // try-with-resources closes the stream. The result of compress is returned, so a
            // failed encode also gives false.
            return bitmap.compress(isPng ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
                    90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns handleBack's answer, so asking this can show the exit confirmation dialog as a side
     * effect.
     */
    @Override
    public boolean isFeatureEnabled() {
        return handleBack();
    }

    @Override
    public void onClick(View v) {
        // Tapping empty workplace clears focus and deselects every sticker.
        if (v.getId() == R.id.layout_workplace) {
            clearStickerFocus();
            highlightSticker(null);
        } else if (v.getId() == R.id.btn_add_photo) {
            AlbumItem entity = new AlbumItem();
            entity.setName(getString(R.string.my_art_works));
            getListener().openAlbum(entity, 12);
        } else if (v.getId() == R.id.btn_add_text) {
            getPhotoEditCallback().showTextEditor(0);
        } else if (v.getId() == R.id.btn_bitmap_color) {
            // 按钮的背景色即当前选择的颜色
            int color = v.getBackground() instanceof ColorDrawable ? ((ColorDrawable) v.getBackground()).getColor() : 0;
            getListener().pickColor(color, TAG);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        // Home is always reported as handled. With back stack entries the activity goes back
        // directly; without them, handleBack decides and may show the dialog.
        if (item.getItemId() == android.R.id.home) {
            // To enable fragment backStack to support go back button action
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getActivity().onBackPressed();
            } else
                handleBack();
            handled = true;
        }

        return handled;
    }


}
