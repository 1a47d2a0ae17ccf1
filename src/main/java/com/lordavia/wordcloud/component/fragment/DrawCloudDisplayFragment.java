/*
 * Shows a word cloud preview and produces it with CloudRenderTask, an AsyncTask that either loads
 * a source image or draws the cloud with CloudRenderer. The first render, from the setting in the
 * arguments, shows the image behind the setting's media id, or a bundled sample, and draws words
 * only if that load yields no bitmap. Refresh and the tips view redraw the cloud from the last
 * task's setting. renderTask holds the current task and also serves as the running flag, so one
 * render runs at a time; the style popup, save and exit checks read its setting and result.
 */
package com.lordavia.wordcloud.component.fragment;

import app.common.utils.DimenUtils;
import app.common.utils.PermissionUtils;
import app.common.utils.TaskRunner;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import android.Manifest;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.lordavia.wordcloud.util.FadeAnimationListener;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud2.CloudRenderer;
import com.lordavia.wordclouds.R;

import java.io.File;
import java.io.IOException;

public class DrawCloudDisplayFragment extends BaseDrawCloudFragment {
    private PopupWindow stylePopup = null;
    private View.OnClickListener styleClickListener = null;
    private Drawable checkIcon;
    /**
     * Starts as an idle task with finished set and no setting, so isRendering is false and
     * renderCloud(null, ...) does nothing until a setting arrives.
     */
    private CloudRenderTask renderTask = new CloudRenderTask();
    private ImageView previewImage;
    private View progressView;
    private View refreshButton;
    /**
     * Set by each regenerate and cleared by a save; while set, isAllowed asks for confirmation
     * before finishing the activity.
     */
    private boolean hasUnsavedChanges = false;
    private View tipsView;
    /**
     * Setting handed in from outside; when a render finishes it replaces that task's setting, so
     * the next regenerate draws from it.
     */
    private WordCloudSetting pendingSetting = null;

    /**
     * A setting from the arguments renders with fromFile true, so its source image is tried first.
     */
    private void renderSetting(WordCloudSetting setting) {
        renderCloud(setting, true);
    }

    /**
     * Without a setting no arguments are attached, and initView then starts no render.
     */
    public static Fragment newInstance(WordCloudSetting setting) {
        Fragment fragment = new DrawCloudDisplayFragment();
        if (setting != null) {
            Bundle args = new Bundle();
            args.putParcelable("word_data", setting);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * The popup is 300 dp wide, focusable and closed by touches outside it; dismissal clears
     * stylePopup. It is centered over the preview image's parent.
     */
    private void showPopup(View view) {
        int width = DimenUtils.dpToPx(getContext(), 300.0F);
        stylePopup = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        stylePopup.setOutsideTouchable(true);
        NinePatchDrawable background = (NinePatchDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.material_shadow_z3, getContext().getTheme());
        stylePopup.setBackgroundDrawable(background);
        stylePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        stylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stylePopup = null;
            }
        });
        stylePopup.showAtLocation((View) previewImage.getParent(), Gravity.CENTER, 0, 0);
    }

    private void finishActivity() {
        getActivity().finish();
    }

    /**
     * Hides the tips, marks the result unsaved and redraws from the last setting with fromFile
     * false, so words are drawn instead of the source image.
     */
    private void regenerate() {
        fadeTips(false);
        hasUnsavedChanges = true;
        renderCloud(null, false);
    }

    private void saveImage() {
        // isRunning() is true while the task is still running, so this saves only a finished render.
        if (renderTask != null && !renderTask.isRunning()) {
            boolean hasPermission = true;
            // On API 16 and above a missing storage permission is requested with request code
            // 0X0F, and this call then saves nothing.
            if (Build.VERSION.SDK_INT >= 16) {
                hasPermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!hasPermission) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0X0F);
                }
            }

            if (hasPermission && getCallback() != null) {
                // The unsaved flag is cleared before the last rendered bitmap is handed to the
                // callback.
                hasUnsavedChanges = false;
                getCallback().saveBitmap(renderTask.getResult());
            }
        }
    }

    /**
     * The click listener and check icon are built once and reused, while the popup layout is
     * inflated anew on each call.
     */
    private void showStylePopup() {
        if (styleClickListener == null) {
            styleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tapped row to a style index: tv_style2 gives 1, tv_style3 gives 2,
                    // and any other row, such as tv_style1, gives 0.
                    int result = 0;
                    if (v.getId() == R.id.tv_style2) {
                        result = 1;
                    } else if (v.getId() == R.id.tv_style3) {
                        result = 2;
                    }
                    if (getCallback() != null) {
                        getCallback().onStyleSelected(result);
                    }
                    stylePopup.dismiss();
                }
            };
        }

        if (checkIcon == null) {
            checkIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check_checked, getContext().getTheme());
            if(checkIcon != null){
                checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            }
        }

        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_layout_style, null);

        TextView tvStyle1 = view.findViewById(R.id.tv_style1);
        tvStyle1.setText(getString(R.string.text_size_layout1));
        // The style of the current render gets the check mark; with no setting yet, no row does.
        int currentStyle = renderTask.setting != null ? renderTask.setting.getTextLayoutStyle() : -1;
        if (currentStyle == 0) {
            tvStyle1.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        }
        tvStyle1.setOnClickListener(styleClickListener);

        TextView tvStyle2 = view.findViewById(R.id.tv_style2);
        tvStyle2.setText(getString(R.string.text_size_layout2));
        if (currentStyle == 1) {
            tvStyle2.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        }
        tvStyle2.setOnClickListener(styleClickListener);

        TextView tvStyle3 = view.findViewById(R.id.tv_style3);
        tvStyle3.setText(getString(R.string.text_size_layout3));
        if (currentStyle == 2) {
            tvStyle3.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        }
        tvStyle3.setOnClickListener(styleClickListener);

        showPopup(view);
    }

    @Nullable
    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitleRes(R.string.draw);
        addActionButton(R.drawable.ic_logic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStylePopup();
            }
        });

        tipsView = findView(R.id.tv_tips);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regenerate();
            }
        });

        // The refresh button is kept in a field because each render task spins it as its loading
        // view.
        refreshButton = addActionButton(R.drawable.ic_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regenerate();
            }
        });

        addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });

        previewImage = (ImageView) findView(R.id.img_preview);
        progressView = findView(R.id.progress1);

        if (getArguments() != null) {
            WordCloudSetting setting = getArguments().getParcelable("word_data");
            renderSetting(setting);
        }
    }

    /**
     * Nothing is rendered here; the setting is applied to renderTask when the current or next
     * render finishes.
     */
    public void setPendingSetting(WordCloudSetting setting) {
        pendingSetting = setting;
    }

    public void renderCloud(WordCloudSetting setting, boolean fromFile) {
        // Ignored while a render runs. With a null setting the previous task's setting is reused,
        // so the same words are rendered again; with neither, nothing is rendered.
        if (isRendering() || (setting == null && renderTask.setting == null)) {
            return;
        }
        WordCloudSetting renderSetting = renderTask.setting;
        if (setting != null) {
            renderSetting = setting;
        }
        // A fresh task is built for each render because an AsyncTask instance can be executed only
        // once; it is assigned before execute, so isRendering reflects it.
        renderTask = new CloudRenderTask(renderSetting, fromFile, previewImage, refreshButton, progressView);
        TaskRunner.execute(renderTask);
    }

    public void fadeTips(boolean toShow) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), toShow ? R.anim.fade_pop_in_from_center : R.anim.fade_pop_out_to_center);
        animation.setAnimationListener(new FadeAnimationListener(tipsView, toShow));
        tipsView.startAnimation(animation);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_draw_cloud_display;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showFloatAd((ViewGroup) findView(R.id.ad_float));
    }

    /**
     * Returns false while a render runs. With unsaved changes it shows a confirmation whose OK
     * finishes the activity and returns false at once, leaving the outcome to the dialog;
     * otherwise it returns true.
     */
    @Override
    public boolean isAllowed() {
        if (isRendering()) {
            return false;
        }
        if (hasUnsavedChanges) {
            new AlertDialog.Builder(getContext())
                    .setCancelable(true)
                    .setMessage(R.string.confirm_to_exit_without_save)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finishActivity();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return false;
        }
        return true;
    }

    public boolean isRendering() {
        // True while a task runs, because isRunning() returns !finished.
        return renderTask.isRunning();
    }

    /**
     * One render job. finished starts true so an idle task counts as not running; onPreExecute
     * clears it and onPostExecute sets it again at its end.
     */
    private final class CloudRenderTask extends AsyncTask<Object, Object, Bitmap> {
        Bitmap result;
        boolean finished = true;
        WordCloudSetting setting;
        boolean fromFile;
        ImageView targetImage;
        View loadingView;
        View progressView;
        /**
         * Set in doInBackground when no media file is found and the bundled sample is loaded
         * instead; reported to the callback when the task ends.
         */
        private boolean placeholderUsed = false;

        CloudRenderTask() {

        }

        CloudRenderTask(WordCloudSetting setting, boolean fromFile, ImageView targetImage, View loading, View progressView) {
            this.setting = setting;
            this.fromFile = fromFile;
            this.targetImage = targetImage;
            this.loadingView = loading;
            this.progressView = progressView;
        }

        Bitmap getResult() {
            return result;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs before the isAdded check, so a pending setting is applied even after
            // detachment; renderTask is this task here, since renderCloud starts no other while
            // one runs.
            if (renderTask != null && pendingSetting != null) {
                renderTask.setting = pendingSetting;
            }

            // When detached, the task finishes without touching views so it no longer counts as
            // running.
            if (!DrawCloudDisplayFragment.this.isAdded()) {
                finished = true;
                return;
            }

            loadingView.clearAnimation();
            progressView.setVisibility(View.GONE);

            // result keeps even a null bitmap, while in that case the preview keeps its previous
            // image.
            result = bitmap;

            if (bitmap != null) {
                targetImage.setImageBitmap(bitmap);
            }

            if (DrawCloudDisplayFragment.this.getCallback() != null) {
                DrawCloudDisplayFragment.this.getCallback().onPlaceholderChanged(placeholderUsed);
            }

            // Marked finished only after the views are updated, so isRendering stays true until
            // then.
            finished = true;
        }

        boolean isRunning() {
            // Returns true while the task runs.
            return !finished;
        }

        /**
         * With fromFile, the setting's media id is looked up in MediaStore for a file path, and
         * Picasso loads that file, or the bundled sample when no path is found. A loaded image is
         * returned as it is; the cloud is drawn only when fromFile is false or the load gave no
         * bitmap. Example: fromFile true and an id with no MediaStore row give no file, so the
         * sample loads, placeholderUsed becomes true and the sample bitmap is returned without
         * drawing words.
         */
        @Override
        protected Bitmap doInBackground(Object... objects) {
            // True means the cloud is drawn below: from the start when not reading a file, or
            // after a load that gave no bitmap.
            boolean imageLoaded =  !fromFile;
            Bitmap bitmap = null;
            if (fromFile) {
                File file = null;

                // get file from mediaId
                if (setting.getImageMediaId() != null) {
                    Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA},
                            MediaStore.Images.Media._ID + " = ?",
                            new String[]{setting.getImageMediaId()}, null);
                    if (cursor != null) {
                        // Only the first matching row's DATA path is used, and the cursor is
                        // closed either way.
                        if (cursor.moveToNext()) {
                            String path = cursor.getString(0);
                            file = new File(path);
                        }
                        cursor.close();
                    }
                }

                try {
                    Picasso picasso = Picasso.with(getContext());
                    RequestCreator requestCreator;
                    if (file != null) {
                        requestCreator = picasso.load(file);
                    } else {
                        placeholderUsed = true;
                        requestCreator = picasso.load(R.drawable.sample);
                    }
                    // get() blocks until Picasso has the bitmap, which is why it runs on this
                    // background thread; an IOException leaves bitmap null.
                    bitmap = requestCreator.get();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap == null) {
                    imageLoaded = true;
                }
            }

            if(imageLoaded){
                // no bitmap available, render the word cloud
                if (setting.getWords() == null || setting.getWords().size() == 0) {
                    // list empty, use sample words
                    setting.setWords(WordCloudSetting.getSampleWords(getContext()));
                }
                // The sample words are stored into the setting object itself, which later
                // regenerates reuse, so they are drawn again then.
                bitmap = CloudRenderer.getInstance().render(getContext(), setting);
            }

            return bitmap;
        }

        /**
         * Runs on the main thread before the work: marks the task running, spins the loading view
         * without end and shows the progress view; onPostExecute undoes both.
         */
        @Override
        protected void onPreExecute() {
            finished = false;
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
            animation.setRepeatCount(Animation.INFINITE);
            loadingView.startAnimation(animation);
            progressView.setVisibility(View.VISIBLE);
        }
    }
}
