/*
 * Shows a rendered word cloud preview and lets the user restyle it, re-render it and save it.
 * Every render goes through startRender, which builds a new PreviewLoader and stores it in
 * renderTask. That field serves as the busy flag, holds the last setting, and supplies the bitmap
 * that saveImage hands to the callback. The first render uses the fragment arguments and may draw
 * a picked image or the sample picture; the refresh button and the tips view re-render from words
 * with the last setting. hasUnsavedChanges is set by each re-render and cleared by a save, and
 * isFeatureEnabled checks it to ask before leaving.
 */
package com.lordavia.wordcloud.component.fragment;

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
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lordavia.util.DisplayUtil;
import com.lordavia.util.PermissionUtils;
import com.lordavia.util.TaskRunner;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.utils.FadeAnimationListener;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud2.WordCloudGenerator;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

/**
 * 显示及操作界面
 */
public class DrawCloudFragment extends BaseCallbackFragment {
    private ImageView previewView;
    /**
     * Passed to each PreviewLoader, which spins this button for the whole render; progressView is
     * shown over the same span.
     */
    private View refreshButton;
    private View progressView;
    private View tipsView;
    private PopupWindow stylePopup = null;
    private Drawable checkIcon;
    private View.OnClickListener styleClickListener = null;
    /**
     * Set by regenerate and cleared by a save; the first render from the arguments leaves it
     * false, so leaving right after opening asks nothing.
     */
    private boolean hasUnsavedChanges = false;
    /**
     * Starts as an idle task with no setting, so isRendering is false and startRender(null, ...)
     * does nothing until a setting arrives through the arguments.
     */
    private PreviewLoader renderTask = new PreviewLoader();
    /**
     * When set, it replaces the setting of the task that finishes next, so the following
     * regenerate draws with it.
     */
    private WordCloudSetting wordCloudSetting = null;

    /**
     * The setting travels as a Parcelable under "word_data"; with null no arguments are set and
     * initViews starts no render.
     */
    public static Fragment newInstance(WordCloudSetting setting){
        Fragment fragment = new DrawCloudFragment();
        if(setting != null) {
            Bundle args = new Bundle();
            args.putParcelable("word_data", setting);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_draw_cloud_display;
    }

    @Nullable
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleRes(R.string.draw);
        addActionButton(R.drawable.ic_logic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStyleMenu();
            }
        });
        tipsView = findViewByIdCompat(R.id.tv_tips);
        // Tapping the tips fades them out and re-renders, the same as the refresh button.
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                regenerate();
            }
        });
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

        previewView = (ImageView) findViewByIdCompat(R.id.img_preview);
        progressView = findViewByIdCompat(R.id.progress1);
        // Arguments exist only when newInstance got a setting, and that first render runs with
        // fromImage true.
        if(getArguments() != null) {
            applyDrawSetting((WordCloudSetting) getArguments().getParcelable("word_data"));
        }
    }

    private void applyDrawSetting(WordCloudSetting setting){
        startRender(setting, true);
    }

    /**
     * Always re-renders from words with the last task's setting; a call made while busy is dropped
     * by startRender but still fades the tips and marks the work unsaved.
     */
    private void regenerate(){
        animateTips(false);
        hasUnsavedChanges = true;
        startRender(null, false);
    }

    private void showStylePopup(View contentView){
        // Converts 300 dp to pixels for the width; the last constructor argument makes the popup
        // focusable, and outside touches dismiss it.
        int width = DisplayUtil.dpToPx(getContext(), 300.0F);
        stylePopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        stylePopup.setOutsideTouchable(true);
        stylePopup.setBackgroundDrawable((NinePatchDrawable) ResourcesCompat.getDrawable(getResources(), R.drawable.material_shadow_z3, getContext().getTheme()));
        stylePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        // Clearing the field on dismiss lets the next showStyleMenu build a fresh popup around
        // newly inflated content.
        stylePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                stylePopup = null;
            }
        });
        stylePopup.showAtLocation((View) previewView.getParent(), Gravity.CENTER, 0, 0);
    }

    /**
     * The click listener and the check icon are built once and reused; the row layout is inflated
     * anew on each call.
     */
    private void showStyleMenu(){
        if (styleClickListener == null) {
            styleClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the tapped row to a layout index: tv_style2 gives 1, tv_style3 gives 2,
                    // and any other row (tv_style1 here) gives 0; these are the same values
                    // checked below to place the check mark.
                    int index = 0;
                    if(v.getId() == R.id.tv_style2){
                        index = 1;
                    }else if(v.getId() == R.id.tv_style3){
                        index = 2;
                    }
                    if (getCallback() != null) {
                        getCallback().onStyleSelected(index);
                    }
                    stylePopup.dismiss();
                }
            };
        }
        if(checkIcon == null) {
            checkIcon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_check_checked, getContext().getTheme());
            if (checkIcon != null) {
                checkIcon.setBounds(0, 0, checkIcon.getMinimumWidth(), checkIcon.getMinimumHeight());
            }
        }
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_text_layout_style, null);
        TextView textStyle1 = (TextView) contentView.findViewById(R.id.tv_style1);
        textStyle1.setText(getString(R.string.text_size_layout1));
        // Reads the setting of the last render task. The row matching the current style gets the
        // check mark; with no setting yet, no row does.
        int layoutStyle = renderTask.setting != null ? renderTask.setting.getTextLayoutStyle() : -1;
        if(layoutStyle == 0) {
            textStyle1.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        }
        textStyle1.setOnClickListener(styleClickListener);
        TextView textStyle2 = (TextView) contentView.findViewById(R.id.tv_style2);
        textStyle2.setText(getString(R.string.text_size_layout2));
        if(layoutStyle == 1) {
            textStyle2.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        }
        textStyle2.setOnClickListener(styleClickListener);
        TextView textStyle3 = (TextView) contentView.findViewById(R.id.tv_style3);
        textStyle3.setText(getString(R.string.text_size_layout3));
        if(layoutStyle == 2) {
            textStyle3.setCompoundDrawablesWithIntrinsicBounds(null, null, checkIcon, null);
        }
        textStyle3.setOnClickListener(styleClickListener);

        showStylePopup(contentView);
    }

    private void saveImage(){
        // isRunning returns false when no render is running, so saving only proceeds between renders.
        if (renderTask != null && !renderTask.isRunning()) {
            // On API 16 and up the write permission is checked at run time; when it is missing,
            // the request goes out with code 0xf and this tap saves nothing.
            boolean hasPermission = true;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    hasPermission = false;
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0xf);
                }
            }
            if(hasPermission) {
                File file = getPicturesDir();
                // A null pictures directory or a missing callback skips the save; the bitmap
                // handed over is whatever the last render left, which may be null.
                if(file != null && getCallback() != null) {
                    // Cleared before handing off, so leaving afterwards needs no confirmation.
                    hasUnsavedChanges = false;
                    getCallback().saveImage(file, renderTask.getResult());
                }
            }
        }
    }

    private void exitActivity(){
        getActivity().finish();
    }

    public void startRender(WordCloudSetting newSetting, boolean fromImage) {
        // Ignored while a render is running, or when neither the call nor the last task has a
        // setting. The field is replaced before execution, so later calls see the new task as busy.
        if (!isRendering() && (newSetting != null || renderTask.setting != null)) {
            // Falls back to the last task's setting when newSetting is null; for example,
            // regenerate() after the first render redraws the same setting with fromImage false.
            WordCloudSetting setting = renderTask.setting;
            if(newSetting != null){
                setting = newSetting;
            }
            // The views are passed in so the task drives the spinner, the progress view and the
            // preview itself.
            TaskRunner.execute(renderTask = new PreviewLoader(setting, fromImage, previewView, refreshButton, progressView));
        }
    }

    public void animateTips(boolean show){
        Animation animation = AnimationUtils.loadAnimation(getContext(), show ? R.anim.fade_pop_in_from_center : R.anim.fade_pop_out_to_center);
        // FadeAnimationListener gets the view and the direction: show true pops in, false pops
        // out.
        animation.setAnimationListener(new FadeAnimationListener(tipsView, show));
        tipsView.startAnimation(animation);
    }

    /**
     * Only stored here; it takes effect when the next render finishes, in
     * PreviewLoader.onRendered.
     */
    public void setWordCloudSetting(WordCloudSetting wordCloudSetting) {
        this.wordCloudSetting = wordCloudSetting;
    }

    @Override
    public boolean isFeatureEnabled() {
        boolean enable = false;
        if(!isRendering()){
            if(hasUnsavedChanges){
                new AlertDialog.Builder(getContext())
                        .setCancelable(true)
                        .setMessage(R.string.confirm_to_exit_without_save)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                               exitActivity();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }else{
                enable = true;
            }
        }
        return enable;
    }

    /**
     * isRunning returns true while a render is running, so this is true during a render.
     */
    public boolean isRendering(){
        return renderTask.isRunning();
    }

    /**
     * One task per render. Its fields keep the setting and the result after it ends, so the
     * fragment reads them through renderTask until the next task replaces it.
     */
    private final class PreviewLoader extends AsyncTask<Object, Void, Bitmap> {
        WordCloudSetting setting;
        boolean fromImage;
        ImageView target;
        View loadingView;
        View progressContainer;
        Bitmap result;
        /**
         * True before execution and again after onRendered, so a task that never ran counts as
         * idle.
         */
        boolean idle = true;
        /**
         * Set when the sample drawable is loaded in place of a picked image, and reported to the
         * callback after the render.
         */
        private boolean usingSample = false;

        /**
         * Used only for the first renderTask; it is never executed and just answers isRunning
         * false with a null setting.
         */
        PreviewLoader(){

        }

        PreviewLoader(WordCloudSetting setting, boolean fromImage, ImageView target, View refreshButton, View progressView) {
            this.setting = setting;
            this.fromImage = fromImage;
            this.target = target;
            this.loadingView = refreshButton;
            this.progressContainer = progressView;
        }

        Bitmap getResult() {
            return result;
        }

        @Override
        protected void onPreExecute() {
            // Marked busy on the main thread before the background work starts, so startRender and
            // saveImage refuse from here until onRendered.
            idle = false;
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_clockwise);
            // Spins the refresh button with no end; onRendered clears the animation.
            animation.setRepeatCount(Animation.INFINITE);
            loadingView.startAnimation(animation);
            progressContainer.setVisibility(View.VISIBLE);
        }

        protected Bitmap renderInBackground(Object... param) {
            // Words are drawn unless an image is wanted and actually loads.
            boolean textFromWords = !fromImage;
            Bitmap image = null;
            if (fromImage) {
                File imageFile = null;
                // Looks up the file path of the stored media id in the external images table; with
                // no id, no cursor or no matching row, imageFile stays null.
                if(setting.getMediaContentId() != null){ // load image
                    Cursor c = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.MediaColumns.DATA}, MediaStore.MediaColumns._ID + " = ?", new String[]{setting.getMediaContentId()}, null);
                    // The cursor is closed whether or not a row was found.
                    if (c != null && c.moveToNext()) {
                        String fileName = c.getString(0);
                        imageFile = new File(fileName);
                        c.close();
                    } else if (c != null) {
                        c.close();
                    }
                }
                try {
                    // Picasso's get() loads synchronously, which is allowed here because this runs
                    // on the background thread; an IOException leaves image null.
                    Picasso imageLoader = Picasso.with(getContext());
                    if (imageFile != null) {
                        image = imageLoader.load(imageFile).get();
                    } else {
                        // The flag is set before the load, so it stays true even if the sample
                        // itself fails to load.
                        usingSample = true;
                        image = imageLoader.load(R.drawable.sample).get();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A failed image load falls back to generating from words.
                textFromWords = (image == null);
            }
            if (textFromWords) {
                // Missing or empty words are replaced by the bundled sample words on the shared
                // setting object, so later renders with that setting keep them.
                if(setting.getWords() == null || setting.getWords().size() == 0){
                    setting.setWords(WordCloudSetting.loadSampleWords(getContext()));
                }
                image = WordCloudGenerator.getInstance().generate(getContext(), setting);
            }
            return image;
        }

        protected void onRendered(Bitmap image) {
            // renderTask is this task here, because startRender starts no new task while this one
            // runs. A stored wordCloudSetting becomes its setting for the next render, and because
            // the field is never cleared, it is applied again after every later render.
            if(renderTask != null) {
                if (wordCloudSetting != null) {
                    renderTask.setting = wordCloudSetting;
                }
            }
            // View updates, and storing the result, happen only while the fragment is still
            // attached.
            if (isAdded()) {
                loadingView.clearAnimation();
                progressContainer.setVisibility(View.GONE);
                result = image;
                // A null image leaves the previous bitmap on screen, while result becomes null.
                if (result != null) {
                    target.setImageBitmap(image);
                }
                if(getCallback() != null){
                    getCallback().onSampleUsed(usingSample);
                }
            }
            // Reset even when the fragment is detached, so it never stays in the busy state.
            idle = true;
        }

        boolean isRunning() {
            return !idle;
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return renderInBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            onRendered(bitmap);
        }
    }
}
