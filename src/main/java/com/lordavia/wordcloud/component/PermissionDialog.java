/*
 * Builds a non-cancelable alert that explains a permission request: an HTML tip with clickable
 * links, and a vertical list of permission descriptions chosen by the app's distribution channel.
 * The constructor inflates the view and fills the list. show() adds the two buttons, creates the
 * dialog and keeps it only through a weak reference. If the Context implements
 * PermissionDialogListener, it gets onConfirm or onCancel before the dialog is dismissed.
 */
package com.lordavia.wordcloud.component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lordavia.core.config.AppConfig;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseRecyclerAdapter;
import com.lordavia.wordcloud.adapter.BaseViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionDialog
{
	/**
	 * Held weakly so this object does not keep the dialog alive; both button handlers check it
	 * before dismissing.
	 */
	private WeakReference<AlertDialog>      dialogRef;
	private AlertDialog.Builder dialogBuilder;
	/**
	 * Stays null unless the constructor's context implements the interface; then the buttons only
	 * dismiss.
	 */
	private PermissionDialogListener listener;

	public PermissionDialog(Context context)
	{


		if (context instanceof PermissionDialogListener)listener = (PermissionDialogListener) context;
		dialogBuilder = new AlertDialog.Builder(context);
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View           dialogView     = layoutInflater.inflate(R.layout.permission_request_dialog, null);
		dialogBuilder.setView(dialogView);
		TextView     tipsView = (TextView) dialogView.findViewById(R.id.tv_tips);

		setHtmlText(tipsView, context.getString(R.string.tip_request_permission));
		RecyclerView  recyclerView  = (RecyclerView) dialogView.findViewById(R.id.list1);
		PermissionAdapter     adapter = new PermissionAdapter();
		List<String> items   = new ArrayList<>();
		// The channel decides the list. Outside the restricted channel, the phone-state and two
		// storage entries come first. The location entry is appended when any of three channel
		// checks passes, so the restricted channel shows only that one.
		if (!AppConfig.getInstance().isRestrictedChannel())
		{
			// Each description string is HTML; fromHtml followed by toString keeps the plain text
			// and drops markup and links.
			items.addAll(Arrays.asList(
					Html.fromHtml(context.getString(R.string.desc_read_phone_state)).toString(),
					Html.fromHtml(context.getString(R.string.desc_read_external_storage)).toString(),
					Html.fromHtml(context.getString(R.string.desc_write_external_storage)).toString()
			));
		}
		if (AppConfig.getInstance().isQqChannel())
		{
			items.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
		}
		else if (AppConfig.getInstance().isHuaweiChannel())
		{
			items.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
		}
		else if (AppConfig.getInstance().isRestrictedChannel())
		{
			items.add(Html.fromHtml(context.getString(R.string.desc_access_fine_location)).toString());
		}

		adapter.setItems(items);
		recyclerView.setItemAnimator(null);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		recyclerView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}



	/**
	 * Hands the link target to whatever app handles ACTION_VIEW for that URI.
	 */
	private void openUrl(Context context, String tag)
	{
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(tag)));
	}

	/**
	 * Puts a ClickableSpan over the same start, end and flags, then removes the URLSpan, so a tap
	 * goes through openUrl with the span's URL instead of the URLSpan's own handling.
	 */
	private void replaceUrlSpan(SpannableStringBuilder ssb, final URLSpan span)
	{
		int start = ssb.getSpanStart(span);
		int end   = ssb.getSpanEnd(span);
		int flags = ssb.getSpanFlags(span);
		ssb.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View view) {
				openUrl(view.getContext(), span.getURL());
			}
		}, start, end, flags);

		ssb.removeSpan(span);
	}

	private void setHtmlText(TextView tv, String msg)
	{
		CharSequence sequence = Html.fromHtml(msg);//调用fromHtml方法即可,得到常规文本
		SpannableStringBuilder ssb = new SpannableStringBuilder(sequence);
		// Gathers every URLSpan across the whole text before the loop, because replaceUrlSpan adds
		// and removes spans on ssb while it runs.
		URLSpan[] urlSpans = ssb.getSpans(0, sequence.length(), URLSpan.class);
		for (URLSpan urlSpan: urlSpans) {
			replaceUrlSpan(ssb, urlSpan);
		}
		tv.setText(ssb);

		tv.setMovementMethod(LinkMovementMethod.getInstance());//重要,有嵌入的链接才能点击

	}

	public void show()
	{
		// Back presses and taps outside do not close the dialog; only the two buttons do.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setPositiveButton(R.string.label_set_permission, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The listener is called before the dialog is dismissed, and dismissal is skipped
				// if the weak reference has been cleared.
				if (listener != null)
					listener.onConfirm();
				if (dialogRef != null && dialogRef.get() != null)dialogRef.get().dismiss();
			}
		});
		dialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (listener != null)listener.onCancel();
				if (dialogRef != null && dialogRef.get() != null)dialogRef.get().dismiss();
			}
		});
		// The buttons are set on the builder before create(), because the dialog takes them from
		// the builder when it is created.
		dialogRef = new WeakReference<>(dialogBuilder.create());
		dialogRef.get().show();
	}

	/**
	 * One view type from item_permission. A row whose root view is a TextView shows the
	 * description string at its position; other rows stay blank.
	 */
	private final class PermissionAdapter
			extends BaseRecyclerAdapter
	{

		@Override
		public int getViewType(int position)
		{
			return 0;
		}

		@Override
		public BaseViewHolder createViewHolder(View itemView,int viewType)
		{
			return new BaseViewHolder(itemView);
		}

		@Override
		public void bindViewHolder(BaseViewHolder holder, int position)
		{
			View itemView = holder.itemView;
			if (itemView instanceof TextView)
			{
				String item   = (String)getItem(position);
				((TextView) itemView).setText(item);
			}
		}

		@Override
		public int[] getLayoutIds()
		{
			return new int[]{R.layout.item_permission};

		}
	}
}
