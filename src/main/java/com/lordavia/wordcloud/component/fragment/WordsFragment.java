/*
 * Manages the word list for a cloud: a drag-reorderable RecyclerView of WordInfo rows, plus a
 * popup history of word groups stored in the database. At start, loadWordGroups fetches all groups
 * off the main thread, fills the history adapter, and shows either the group whose id matches
 * groupId or the default words. Row buttons delete a word or pass it to the callback for styling.
 * The clicked row is kept in selectedPosition, so updateSelectedWord and onStatusChanged can write
 * results back into it. The save button stores a modified list through the database and reports it
 * with onWordsApplied. Row 0 is given the keyword text size.
 */
package com.lordavia.wordcloud.component.fragment;

import app.common.util.DimenUtils;
import app.common.util.TaskRunner;

import android.graphics.drawable.NinePatchDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.lordavia.wordcloud.adapter.BaseRecyclerViewAdapter;
import com.lordavia.wordcloud.adapter.BaseRecyclerViewHolder;
import com.lordavia.wordcloud.adapter.CloudWordsAdapter;
import com.lordavia.wordcloud.adapter.WordAdapter;
import com.lordavia.wordcloud.dblib.WordCloudSetting;
import com.lordavia.wordcloud.dblib.WordGroup;
import com.lordavia.wordcloud2.WordInfo;
import com.lordavia.wordclouds.R;

import java.util.List;

public class WordsFragment extends BaseDrawCloudFragment {


    /**
     * Id of the group to show. It is -1 when not given, and is replaced by the id the database
     * returns when a modified list is saved.
     */
    private int groupId = -1;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerView recyclerView;
    private View historyButton;
    private RecyclerView.Adapter wrappedAdapter;
    private WordAdapter wordAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private boolean editable = false;
    private CloudWordsAdapter cloudAdapter;
    /**
     * Non-null only while the history popup is open; its dismiss listener clears it.
     */
    private PopupWindow popupWindow = null;
    /**
     * Row last clicked in the word list, or -1 before any click. It is the target for
     * updateSelectedWord and for text edits in onStatusChanged.
     */
    private int selectedPosition = -1;
    /**
     * Keyword text size for the first word; applyWords ignores values below 20.
     */
    private int textSize = 0;

    /**
     * The group id is stored under "_words" and the size under "keyword_textSize"; initView reads
     * them back with defaults of -1 and 0.
     */
    public static Fragment newInstance(int groupId, int textSize) {
        Fragment fragment = new WordsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("keyword_textSize", textSize);
        bundle.putInt("_words", groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Only the first word is resized, and only when the size is at least 20. With textSize 48,
     * words[0] gets 48. With 0, or with an empty list, nothing changes before the adapter takes
     * the list.
     */
    private void applyWords(List<WordInfo> words) {
        if (words.size() > 0 && textSize >= 20) {
            words.get(0).setTextSize(textSize);
        }
        wordAdapter.setWords(words);
        wordAdapter.notifyDataSetChanged();
    }

    private void showPopup(View view) {
        // The popup size is fixed at 300 by 360 dp, converted to pixels for the current screen
        // density.
        int popWidth = DimenUtils.dpToPx(getContext(), 300);
        int popHeight = DimenUtils.dpToPx(getContext(), 360);
        // The true argument makes the popup focusable, so it takes touches and the back key while
        // it is open.
        popupWindow = new PopupWindow(view, popWidth, popHeight, true);
        popupWindow.setOutsideTouchable(true);
        // Setting a background drawable, together with setOutsideTouchable, lets a touch outside
        // the popup dismiss it.
        popupWindow.setBackgroundDrawable(
                ResourcesCompat.getDrawable(getResources(), R.drawable.shadow_z3_light_image, getContext().getTheme()));
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popupWindow = null;
            }
        });
        popupWindow.showAtLocation((View) recyclerView.getParent(), Gravity.CENTER, 0, 0);
    }

    /**
     * The database query runs in doInBackground; onPostExecute runs on the main thread, where the
     * adapters and views are touched, while the page's views still exist.
     */
    private void loadWordGroups() {
        TaskRunner.execute(new AsyncTask<Object, Object, List<WordGroup>>() {

            @Override
            protected List<WordGroup> doInBackground(Object... params) {
                List<WordGroup> result = getDatabase().getWordGroups();
                return result;
            }

            @Override
            protected void onPostExecute(List<WordGroup> groups) {
                // The page was left before the load ended: its views are gone, so nothing is shown.
                if (wordAdapter == null) {
                    return;
                }
                cloudAdapter.setItems(groups);
                historyButton.setVisibility(groups.size() > 0 ? View.VISIBLE : View.GONE);
                List<WordInfo> words = null;
                // With groupId 5 and saved ids [3, 5], group 5's words are shown. With groupId 7
                // there is no match, so the default words are shown. With groupId 0 or no saved
                // groups, the else branch runs and also shows the default words.
                if (groups.size() > 0 && groupId != 0) {
                    for (WordGroup item : groups) {
                        if (item.getId() == groupId) {
                            words = item.getWords();
                            break;
                        }
                    }
                    if (words == null) {
                        words = WordCloudSetting.getDefaultWords(getContext());
                    }
                    applyWords(words);
                } else {
                    if (words == null) {
                        words = WordCloudSetting.getDefaultWords(getContext());
                    }
                    applyWords(words);
                }
            }
        });
    }

    /**
     * Does nothing without a callback. An empty list is first filled with one word per line of the
     * sample_words string, so the list is not empty when saved.
     */
    private void saveWords() {
        //保存到数据库
        if (getCallback() != null) {
            //保存和应用
            List<WordInfo> data = wordAdapter.getWords();
            if (data.size() == 0) {
                String sampleWords = getString(R.string.sample_words);
                String[] textList = sampleWords.split("\n");
                for (String text : textList) {
                    WordInfo word = new WordInfo();
                    word.setText(text);
                    data.add(word);
                }
            }
            WordGroup wordGroup = new WordGroup();
            wordGroup.setId(groupId);
            wordGroup.setWords(data);
            // Only a modified list is saved. The id returned by the database replaces groupId and
            // the group is added to the history list, whose button then shows. Otherwise the
            // original groupId (possibly -1) is passed on.
            if (wordAdapter.isModified()) {
                // The return value of saveWordGroup becomes the group's id, and onWordsApplied
                // then reports that id.
                wordGroup.setId(getDatabase().saveWordGroup(wordGroup));
                cloudAdapter.addItem(wordGroup);
                historyButton.setVisibility(View.VISIBLE);
            }

            getCallback().onWordsApplied(editable, wordGroup.getId(), wordGroup.getWords());
        }
    }
    //显示历史记录
    private void showHistory() {
        // A fresh popup view is inflated on each call, but it reuses the one cloudAdapter, so the
        // history list keeps its items between openings.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.layout_list, null);
        RecyclerView cloudList = contentView.findViewById(R.id.list2);
        cloudList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        cloudList.setAdapter(cloudAdapter);
        showPopup(contentView);
    }

    @Nullable
    @Override
    protected void initView(Bundle savedInstanceState) {
        groupId = getArguments().getInt("_words", -1);
        textSize = getArguments().getInt("keyword_textSize", 0);

        setTitleRes(R.string.words);

        // loadWordGroups and saveWords later set this button's visibility according to whether any
        // saved group exists.
        historyButton = addActionButton(R.drawable.ic_history);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });

        View addButton = addActionButton(R.drawable.ic_add);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text dialog with no initial text, tagged with this fragment's name.
                TextEditDialogFragment textEditDialogFragment = TextEditDialogFragment.newInstance(null, "WordsFragment");
                textEditDialogFragment.show(getFragmentManager(), "TextEditDialogFragment");
            }
        });
        View saveButton = addActionButton(R.drawable.ic_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveWords();
            }
        });

        recyclerView = findView(R.id.list1);

        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);

        dragDropManager = new RecyclerViewDragDropManager();

        // Custom 9-patch shadow
        dragDropManager.setDraggingItemShadowDrawable((NinePatchDrawable) ContextCompat.getDrawable(getActivity(), R.drawable.material_shadow_z3));

        // Dragging starts after a long press of 300 ms rather than on a move.
        dragDropManager.setInitiateOnLongPress(true);
        dragDropManager.setInitiateOnMove(false);

        dragDropManager.setLongPressTimeout(300);

        // Create adapter
        wordAdapter = new WordAdapter(getContext());
        // The RecyclerView gets the wrapping adapter from the drag manager, while wordAdapter
        // stays the object that holds the words and receives the notify calls.
        wrappedAdapter = dragDropManager.createWrappedAdapter(wordAdapter);

        // set adapter
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(wrappedAdapter);
        recyclerView.setItemAnimator(null);

        wordAdapter.setItemClickListener(new WordAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View clickedView) {
                View view = clickedView;
                boolean deleted = false;
                boolean isDesign = false;
                // The delete and design buttons sit inside a row, so their parent, the row, is
                // what yields the adapter position.
                if (clickedView.getId() == R.id.item_delete) {
                    deleted = true;
                    view = (View) clickedView.getParent();
                } else if (clickedView.getId() == R.id.item_design) {
                    view = (View) clickedView.getParent();
                    isDesign = true;
                }
                int position = recyclerView.getChildAdapterPosition(view);
                if (deleted) {
                    // Deleting the first word makes the next one first, so it takes the keyword
                    // size before the removal. For [a, b, c], deleting a sets b's size to
                    // textSize, then removes a.
                    if (position == 0) {
                        //删除第一项时，修改下一项的字号
                        if (wordAdapter.getItemCount() > position + 1) {
                            wordAdapter.getWords().get(position + 1).setTextSize(textSize);
                            wordAdapter.notifyItemChanged(position + 1);
                        }
                    }
                    //完成删除操作
                    wordAdapter.removeWord(position);
                    wordAdapter.notifyItemRemoved(position);
                } else if (isDesign) {
                    WordInfo wordInfo = wordAdapter.getWords().get(position);
                    // The second argument tells the callback whether this is the first word, the
                    // one that carries the keyword size.
                    getCallback().onWordDesign(wordInfo, position == 0);
                }
                // Recorded for every click, so a later design result or text edit goes to this
                // row.
                selectedPosition = position;
            }
        });
        // Attached only after the wrapped adapter is set on the list.
        dragDropManager.attachRecyclerView(recyclerView);

        cloudAdapter = new CloudWordsAdapter();
        cloudAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                int pos = recyclerView.getChildAdapterPosition(view);
                WordGroup group = cloudAdapter.getItem(pos);
                List<WordInfo> words = group.getWords();
                // Picking a saved group replaces the whole word list, with the keyword size
                // applied to its first word, and then closes the popup.
                applyWords(words);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        cloudAdapter.setViewClickListener(new BaseRecyclerViewAdapter.OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                int pos = recyclerView.getChildAdapterPosition((View) view.getParent());
                WordGroup group = cloudAdapter.getItem(pos);
                int id = group.getId();
                // Removes the group from the database first, then from the history list.
                getDatabase().deleteWordGroup(id);
                cloudAdapter.removeItemAt(pos);
                cloudAdapter.notifyItemRemoved(pos);
            }
        });
        // Runs last, after cloudAdapter and historyButton exist, because its result fills both.
        loadWordGroups();

        showFloatAd((ViewGroup) findView(R.id.ad_float));
    }

    /**
     * Writes the styled word back into the selected row. A null word, or no selected row, leaves
     * the list as it is.
     */
    public void updateSelectedWord(WordInfo wordInfo) {
        if (wordInfo != null) {
            if (selectedPosition >= 0) {
                wordAdapter.setWord(selectedPosition, wordInfo);
                wordAdapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    public void onStatusChanged(String text, boolean isAdd) {
        // A new word is appended only if its text is not already in the list, and the list scrolls
        // to the new last row. A text that is not an addition replaces the selected row's text, if
        // a row was selected.
        if (isAdd && !wordAdapter.containsWord(text)) {
            wordAdapter.addWord(text);
            int pos = wordAdapter.getItemCount() - 1;
            wordAdapter.notifyItemInserted(pos);
            recyclerView.scrollToPosition(wordAdapter.getItemCount() - 1);
        } else {
            // These checks keep the index inside the list: with 3 rows, selectedPosition 2 is
            // replaced, while 3 is ignored.
            if (!isAdd && selectedPosition >= 0 && wordAdapter.getWords() != null && wordAdapter.getItemCount() > selectedPosition) {
                wordAdapter.setWordText(selectedPosition, text);
                wordAdapter.notifyItemChanged(selectedPosition);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_multi_text;
    }

    @Override
    public void onDestroyView() {
        // The drag manager is released first. Then the list detaches from its adapter, and then
        // the wrapped adapter chain is released.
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
        // Clearing wordAdapter makes a group load that is still running skip its result in
        // onPostExecute.
        wordAdapter = null;
        layoutManager = null;
        super.onDestroyView();
    }
}
