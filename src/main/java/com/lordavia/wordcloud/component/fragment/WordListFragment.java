/*
 * Lets the user build, reorder, edit and save the word list for a word cloud, and reuse or delete
 * saved word groups from a history popup. initViews wires the action buttons, the drag-and-drop
 * word list and the history adapter, then loadGroups reads saved groups off the main thread and
 * fills the list from the group matching groupId, or from sample words. Row clicks record
 * selectedPosition, which the later onWordSelected and onTextConfirmed callbacks use to decide
 * which row to replace. saveWords stores a modified list in the database and reports the result
 * through the callback. onDestroyView releases the list views, and a late group load checks
 * wordAdapter for null to see that they are gone.
 */
package com.lordavia.wordcloud.component.fragment;

import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lordavia.util.DisplayUtil;
import com.lordavia.util.TaskRunner;
import com.lordavia.wordcloud.R;
import com.lordavia.wordcloud.adapter.BaseRecyclerAdapter;
import com.lordavia.wordcloud.adapter.BaseViewHolder;
import com.lordavia.wordcloud.adapter.WordGroupAdapter;
import com.lordavia.wordcloud.adapter.WordAdapter;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud.dblib.WordGroup;
import com.lordavia.wordcloud2.WordInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 多个文字的输入
 */
public class WordListFragment extends BaseCallbackFragment {

	private int groupId;
	private int textSize;

	/**
	 * @param groupId 词组Id
	 * @param best    首个单词权重
	 */
	public static Fragment newInstance(int groupId, int best) {
		Fragment fragment = new WordListFragment();
		Bundle args = new Bundle();
		// The head weight goes under "keyword_textSize" and the group id under "_words"; initViews
		// reads them back by these keys.
		args.putInt("keyword_textSize", best);
		args.putInt("_words", groupId);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Set once a modified list has been saved, and passed on with every later save.
	 */
	private boolean keepWords = false;

	private RecyclerView recyclerView;
	private RecyclerView.LayoutManager layoutManager;

	private RecyclerViewDragDropManager dragDropManager;
	private RecyclerView.Adapter wrappedAdapter;
	private WordAdapter wordAdapter;
	private WordGroupAdapter groupAdapter;
    private PopupWindow popup = null;

	private void showPopup(View view) {
		// The popup is 300 by 360 dp, focusable, and shown centred over the list's parent view.
		final int width = DisplayUtil.dpToPx(getContext(), 300);
		final int height = DisplayUtil.dpToPx(getContext(), 360);
		popup = new PopupWindow(
				view,
				width,
				height,
				true
		);
		// 设置外部可点击
		popup.setOutsideTouchable(true);
		// 设置背景
		popup.setBackgroundDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.shadow_z3_light_image, getContext().getTheme()));
		popup.setAnimationStyle(android.R.style.Animation_Dialog);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the field lets the group click handler dismiss only a popup that is
				// still open.
				popup = null;
			}
		});
		popup.showAtLocation(((View) recyclerView.getParent()), Gravity.CENTER, 0, 0);
	}

	/**
	 * Each line of the sample_words string resource becomes one word, with no weight set.
	 */
	private List<WordInfo> getPresetWords() {
		List<WordInfo> words = new ArrayList<>();
		String[] strings = getString(R.string.sample_words).split("\n");
		for (String s : strings) {
			WordInfo word = new WordInfo();
			word.setWord(s);
			words.add(word);
		}
		return words;
	}

	private void applyWords(List<WordInfo> words) {
		// Only the first word takes the head weight, and only when it is at least 20; for example
		// best = 32 sets the first word's weight to 32, while best = 0 leaves all weights as they
		// are.
		if (words.size() > 0 && textSize >= 20) {
			WordInfo word = words.get(0);
			word.setWeight(textSize);
		}
		wordAdapter.setWords(words);
		wordAdapter.notifyDataSetChanged();
	}

	private void showHistory() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list, null);
		RecyclerView rv = (RecyclerView) contentView.findViewById(R.id.list2);
		rv.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
		rv.setAdapter(groupAdapter);
		showPopup(contentView);
	}

	private void saveWords() {
		if (getListener() == null) {
			return;
		}
		// 保存
		List<WordInfo> words = wordAdapter.getWords();
		// An empty list is filled with the preset words, so a group is never saved or reported
		// empty.
		if (words.size() == 0) {
			words.addAll(getPresetWords());
		}
		WordGroup group = new WordGroup();
		group.setGroupId(groupId);
		group.setWords(words);
		if (wordAdapter.isModified()) {
			// The database returns the stored group's id, which replaces the id from the arguments
			// before the group is added to the history list.
			group.setGroupId(getDatabase().saveWordGroup(group));
			groupAdapter.addItem(group);
			// A saved group is kept and shown.
			keepWords = true;
		}
		getCallback().onWordsSaved(keepWords, group.getGroupId(), group.getWords());
	}

	private void loadGroups() {
		TaskRunner.execute(new AsyncTask() {
			@Override
			protected Object doInBackground(Object[] params) {
				// Runs off the main thread, so only the database query happens here and the
				// adapters are touched in onPostExecute.
				return queryGroups(params);
			}

			@Override
			protected void onPostExecute(Object groups) {
				// Skipped when the page was left before the load ended and its views are gone.
				if (wordAdapter != null) {
					applyGroups((List<WordGroup>) groups);
				}
			}

			protected List<WordGroup> queryGroups(Object[] args) {
				return getDatabase().getWordGroups();
			}

			protected void applyGroups(List<WordGroup> wordGroups) {
				groupAdapter.setItems(wordGroups);
				// The history button is shown only when at least one saved group exists.
				historyButton.setVisibility(wordGroups.size() > 0 ? View.VISIBLE : View.GONE);
				List<WordInfo> wordInfoList = null;
				// A groupId of 0 skips the search, and so does an id that matches no group; either
				// way the sample words are loaded.
				if (wordGroups.size() > 0 && groupId != 0) {
					for (WordGroup wordGroup : wordGroups) {
						if (wordGroup.getGroupId() == groupId) {
							wordInfoList = wordGroup.getWords();
							break;
						}
					}
				}
				if (wordInfoList == null) {
					wordInfoList = WordCloudSetting.loadSampleWords(getContext());
				}
				applyWords(wordInfoList);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_multi_text;
	}

	@SuppressWarnings("ConstantConditions")
	@Nullable
	@Override
	protected void initViews(@Nullable Bundle savedInstanceState) {
		// A missing group id reads as -1, and a missing head weight reads as 0, which makes
		// applyWords leave the first word's weight alone.
		groupId = getArguments().getInt("_words", -1);
		textSize = getArguments().getInt("keyword_textSize", 0);
		setTitleRes(R.string.words);
		historyButton = addActionButton(R.drawable.ic_history);
		historyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showHistory();
			}
		});
		addActionButton(R.drawable.ic_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the text edit dialog with no preset text.
				TextEditDialog.newInstance(null, "WordsFragment").show(getFragmentManager(), "TextEditDialogFragment");
			}
		});
		addActionButton(R.drawable.ic_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveWords();
			}
		});
		recyclerView = findViewByIdCompat(R.id.list1);

		// setup LayoutManager
		layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);

		dragDropManager = new RecyclerViewDragDropManager();
		// Dragging starts only after a 300 ms long press, never from a plain move, and the dragged
		// row gets a nine-patch shadow.
		dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));
		dragDropManager.setInitiateOnLongPress(true);
		dragDropManager.setInitiateOnMove(false);
		dragDropManager.setLongPressTimeout(300);

		wordAdapter = new WordAdapter(getContext());
		// The list is given the drag wrapper around wordAdapter, while edits and notifications go
		// to wordAdapter itself.
		wrappedAdapter = dragDropManager.createWrappedAdapter(wordAdapter);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(wrappedAdapter);
		recyclerView.setItemAnimator(null);

		wordAdapter.setItemClickListener(new WordAdapter.ItemClickListener() {
			@Override
			public void onItemClick(View view) {
				// The delete and design buttons sit inside a row, so for them the row is their
				// parent view and its position is looked up from that.
				boolean del = false;
				boolean chooseStyle = false;
				if (view.getId() == R.id.item_delete) {
					del = true;
					view = (View) view.getParent();
				} else if (view.getId() == R.id.item_design) {
					chooseStyle = true;
					view = (View) view.getParent();
				}
				int pos = recyclerView.getChildAdapterPosition(view);
				if (del) {
					// When the first row is deleted and another row follows it, the next word
					// first takes the head weight; for example deleting "a" from [a, b, c] gives b
					// the weight textSize, and b becomes the first row.
					if (pos == 0 && wordAdapter.getItemCount() > pos + 1) {
						WordInfo info = wordAdapter.getWords().get(pos + 1);
						info.setWeight(textSize);
						wordAdapter.notifyItemChanged(pos + 1);
					}
					wordAdapter.removeWord(pos);
					wordAdapter.notifyItemRemoved(pos);
				} else if (chooseStyle) {
					// The second argument tells the style page whether the word is the first one
					// in the list.
					getCallback().onDesignWord(wordAdapter.getWords().get(pos), pos == 0);
				}
				// Any click, including a delete, records the row for the dialog and style
				// callbacks that come later.
				selectedPosition = pos;
			}
		});

		dragDropManager.attachRecyclerView(recyclerView);

		groupAdapter = new WordGroupAdapter();
		groupAdapter.setItemClickListener(new BaseViewHolder.OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// The position is looked up in the popup's own list.
				int pos = ((RecyclerView) v.getParent()).getChildAdapterPosition(v);
				WordGroup group = groupAdapter.getItem(pos);
				List<WordInfo> wordInfoList = group.getWords();
				applyWords(wordInfoList);
				if (null != popup) {
					popup.dismiss();
				}
			}
		});

		groupAdapter.setChildClickListener(new BaseRecyclerAdapter.OnChildClickListener() {
			@Override
			public void onChildClick(View view) {
				// As above, the row is looked up in the popup's own list.
				int pos = ((RecyclerView) view.getParent().getParent()).getChildAdapterPosition((View) view.getParent());
				WordGroup group = groupAdapter.getItem(pos);
				int groupId = group.getGroupId();
				// The group is deleted from the database before it is taken out of the popup list.
				getDatabase().deleteWordGroup(groupId);
				// fade out view
				groupAdapter.removeItem(pos);
				groupAdapter.notifyItemRemoved(pos);
			}
		});

		loadGroups();
	}

	private int selectedPosition = -1;
	private View historyButton;

	@Override
	public void onWordSelected(WordInfo word) {
		// The styled word replaces the last clicked row, and nothing happens if no row was
		// clicked.
		if (null != word && selectedPosition >= 0) {
			wordAdapter.setWord(selectedPosition, word);
			wordAdapter.notifyItemChanged(selectedPosition);
		}
	}

	@Override
	public void onTextConfirmed(String text, boolean insert) {
		// A new text is appended unless it is already in the list, which then stays unchanged. A
		// text not flagged for insertion goes to the last clicked position, if a row was clicked.
		if (insert && !wordAdapter.containsWord(text)) {
			wordAdapter.addWord(text);
			int pos = wordAdapter.getItemCount() - 1;
			wordAdapter.notifyItemInserted(pos);
			recyclerView.scrollToPosition(wordAdapter.getItemCount() - 1);
		} else {
			// The bound check skips the update when rows were deleted after the click; for
			// example, with selectedPosition 4 and only 3 rows left, nothing changes.
			if (!insert && selectedPosition >= 0 && wordAdapter.getWords() != null && wordAdapter.getItemCount() > selectedPosition) {
				wordAdapter.setWordText(selectedPosition, text);
				wordAdapter.notifyItemChanged(selectedPosition);
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The drag manager is released first, then the list is detached from its adapter, and only
		// then are the wrapper adapters released.
		if (dragDropManager != null) {
			dragDropManager.release();
			dragDropManager = null;
		}

		if (recyclerView != null) {
			recyclerView.setItemAnimator(null);
			recyclerView.setAdapter(null);
			recyclerView = null;
		}

		if (wrappedAdapter != null) {
			WrapperAdapterUtils.releaseAll(wrappedAdapter);
			wrappedAdapter = null;
		}
		// Clearing wordAdapter is what makes a group load that ends after this point skip applying
		// its result.
		wordAdapter = null;
		layoutManager = null;
		super.onDestroyView();

	}
}
