/*
 * Shows a prompt asking the user to rate the app until they have gone to the store page, and
 * remembers that in a private "rate" preferences file. showIfNeeded checks a weakly held context,
 * the static dialogShowing flag and isRateDone before it builds the dialog. The positive button
 * runs goToRate, which saves the flag, opens the store page for the app's own package and calls
 * the context back if it implements Callback. showExitDialog separately shows a bottom exit sheet
 * for an ad unit.
 */
package com.lordavia.core.rate;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.lordavia.wordcloud.R;
import com.lordavia.core.config.AppConfig;
import com.lordavia.core.ui.dialog.BottomExitDialogFragment;

import java.lang.ref.WeakReference;

public class RateHelper {
    /**
     * Shared by every caller and set only after the dialog is shown; the dismiss listener clears
     * it, so a second showIfNeeded call while a dialog is up does nothing.
     */
    private static boolean dialogShowing = false;

    public static void goToRate(Context ctx) {
        // Saved before the store opens and whether or not a rating is left, so isRateDone returns
        // true from then on.
        setCommented(ctx, true);
        AppConfig.getInstance().goToStore(ctx, ctx.getPackageName());
        // Only a context that implements Callback is told; any other context is sent to the store
        // without a callback.
        if (ctx instanceof RateHelper.Callback) {
            ((RateHelper.Callback) ctx).onRated();
        }

    }

    private static void setCommented(Context ctx, boolean commented) {

        getPrefs(ctx).edit().putBoolean("is_commented", commented).apply();
    }

    public static void showExitDialog(AppCompatActivity activity, String adUnit) {
        BottomExitDialogFragment.newInstance(adUnit).show(activity.getSupportFragmentManager(), "BottomExitDialogFragment");
    }


    public static void showIfNeeded(WeakReference<Context> contextWeakReference) {
        Context ctx = contextWeakReference.get();
        // The context may already have been collected, and then no dialog is shown.
        if (ctx == null) {
            return;
        }
        if (dialogShowing || !shouldShow(ctx)) {
            return;
        }

        showDialog(ctx);


    }


    public static boolean isRateDone(Context ctx) {
        // When rating is turned off, it counts as already done
        if (!AppConfig.getInstance().isRateEnabled() && !AppConfig.getInstance().isNeedRate()) {
            return true;
        }

        // Defaults to false, so a fresh install that has rating enabled gets the prompt.
        return getPrefs(ctx).getBoolean("is_commented", false);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences("rate", Context.MODE_PRIVATE);
    }


    private static boolean shouldShow(Context ctx) {
        return !isRateDone(ctx);
    }

    private static void showDialog(final Context ctx) {
        View customLayout = LayoutInflater.from(ctx).inflate(R.layout.layout_comment_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setView(customLayout)
                .setPositiveButton(R.string.goto_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToRate(ctx);
                    }
                })
                .setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
                    // Closes the dialog without saving anything, so the prompt can show again on
                    // the next showIfNeeded call.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        dialogShowing = false;
                    }
                });

        builder.show();
        dialogShowing = true;

    }

    public interface Callback {
        void onRated();
    }
}
