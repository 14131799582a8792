/*
 * Backs an expandable list where each group is a volume and each child is a chapter of a
 * ChapterProto, and lets the user pick chapters. The adapter keeps no copies: it reads and changes
 * the selected, bought and downloaded flags on the Chapter and Volume objects inside the proto it
 * was given. Callers that pass purchase or download state through the set and add methods get the
 * list redrawn through notifyDataSetChanged. Taps on a chapter row or a volume's selector toggle
 * selection, redraw, then call dealSelectedChapter. That method walks every chapter and reports
 * the count, total price and select-all state to the listener.
 */
package com.solviro.reader.activity.chapterDownload;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.vo.ChapterProto.Chapter;
import com.solviro.reader.vo.ChapterProto.Volume;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节下载列表适配器
 */
public class ExpandableListAdapterChapterDownload extends
        BaseExpandableListAdapter {
    /**
     * Built from the constructor's context and used to inflate the group and child row layouts.
     */
    private LayoutInflater inflater;
    /**
     * Data source for both levels of the list. Group positions index its volumes and child
     * positions index a volume's chapters. It may be null, in which case the list is empty.
     */
    private ChapterProto chapterProto;
    /**
     * Stays null when the two-argument constructor is used, so dealSelectedChapter then computes
     * totals but reports them nowhere.
     */
    private OnChapterSelectionChangedListener onChapterSelectionChangedListener;
    /**
     * Kept so getChildView can resolve price colours through ContextCompat.
     */
    private Context context;

    private List<Integer> downloadedChapters = new ArrayList<>();


    /**
     * Builds an adapter without a selection listener. Selection still works, but no totals are
     * reported.
     */
    public ExpandableListAdapterChapterDownload(Context context,
                                                ChapterProto chapterProto) {
        super();
        this.chapterProto = chapterProto;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Builds an adapter whose listener receives the totals from dealSelectedChapter after each
     * selection change.
     */
    public ExpandableListAdapterChapterDownload(
            Context context,
            ChapterProto chapterProto,
            OnChapterSelectionChangedListener onChapterSelectionChangedListener) {
        super();
        this.chapterProto = chapterProto;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.onChapterSelectionChangedListener = onChapterSelectionChangedListener;
    }

    /**
     * Swaps the data source without refreshing. The caller must call notifyDataSetChanged for the
     * list to show the new proto.
     */
    public void setChapterProto(ChapterProto chapterProto) {
        this.chapterProto = chapterProto;
    }

    /**
     * Sets the bought flag to the given value on every non-null chapter that is not free, and
     * leaves free chapters untouched. It redraws only when the proto has at least one volume.
     */
    public void setBale(boolean bale) {
        if (chapterProto != null) {
            List<Volume> volumeList = chapterProto.getVolumeList();
            if (volumeList != null && volumeList.size() > 0) {
                for (int m = 0; m < volumeList.size(); m++) {
                    Volume volume = volumeList.get(m);
                    List<Chapter> chapterList = volume.getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        for (int i = 0; i < chapterList.size(); i++) {
                            Chapter chapter = chapterList.get(i);
                            // Skipping free chapters keeps their bought flag unchanged.
                            // getChildView checks isFree before isBought, so free rows show the
                            // free label either way.
                            if (chapter != null && !chapter.isFree()) {
                                chapter.setBought(bale);
                            }
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Makes the bought flag on every non-null chapter, free ones included, match the list exactly.
     * A chapter is bought only if its id is in boughtChapter. With the list [3, 7], chapter 7
     * becomes bought and chapter 5 becomes not bought. An empty list clears every bought flag, and
     * a null list changes nothing.
     */
    public void setBoughtChapter(List<Integer> boughtChapter) {
        if (chapterProto != null && boughtChapter != null && boughtChapter.size() >= 0) {
            List<Volume> volumeList = chapterProto.getVolumeList();
            if (volumeList != null && volumeList.size() > 0) {
                for (int m = 0; m < volumeList.size(); m++) {
                    Volume volume = volumeList.get(m);
                    List<Chapter> chapterList = volume.getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        for (int i = 0; i < chapterList.size(); i++) {
                            Chapter chapter = chapterList.get(i);
                            if (chapter != null) {
                                // The int id is boxed to Integer here, so contains compares it by
                                // value against the list's entries.
                                if (boughtChapter.contains(chapter.getChapterId())) {
                                    chapter.setBought(true);
                                } else {
                                    chapter.setBought(false);
                                }
                            }
                        }
                    }
                }

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Marks only the first chapter whose id matches, then redraws and returns at once. If no
     * chapter matches, nothing is redrawn.
     */
    public void addDownloadedChapter(int chapterId) {
        if (chapterProto != null) {
            List<Volume> volumeList = chapterProto.getVolumeList();
            if (volumeList != null && volumeList.size() > 0) {
                for (int m = 0; m < volumeList.size(); m++) {
                    Volume volume = volumeList.get(m);

                    List<Chapter> chapterList = volume.getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        for (int i = 0; i < chapterList.size(); i++) {
                            Chapter chapter = chapterList.get(i);
                            if (chapter != null && chapter.getChapterId() == chapterId) {
                                chapter.setDownloaded(true);

                                notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only adds downloaded flags: chapters whose ids are in the list become downloaded, and the
     * others keep their current flag. A null list or null proto does nothing.
     */
    public void addDownloadedChapterAll(List<Integer> chapterIdList) {
        if (chapterIdList != null && chapterProto != null) {
            List<Volume> volumeList = chapterProto.getVolumeList();
            if (volumeList != null && volumeList.size() > 0) {
                for (int m = 0; m < volumeList.size(); m++) {
                    Volume volume = volumeList.get(m);
                    List<Chapter> chapterList = volume.getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        for (int i = 0; i < chapterList.size(); i++) {
                            Chapter chapter = chapterList.get(i);
                            int chapterId = chapter.getChapterId();
                            if (chapterIdList.contains(chapterId)) {
                                chapter.setDownloaded(true);

                            }
                        }
                    }
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replaces the downloaded state of every chapter. A chapter is downloaded only if its id is in
     * the list, and a null list marks every chapter as not downloaded. Downloaded chapters lose
     * their selector in getChildView and are left out of the totals and selected ids.
     */
    public void setDownloadedChapterAll(List<Integer> chapterIdList) {
        if (chapterProto != null) {
            List<Volume> volumeList = chapterProto.getVolumeList();
            if (volumeList != null && volumeList.size() > 0) {
                for (int m = 0; m < volumeList.size(); m++) {
                    Volume volume = volumeList.get(m);
                    List<Chapter> chapterList = volume.getChapterList();
                    if (chapterList != null && chapterList.size() > 0) {
                        for (int i = 0; i < chapterList.size(); i++) {
                            Chapter chapter = chapterList.get(i);
                            int chapterId = chapter.getChapterId();
                            if (chapterIdList != null && chapterIdList.contains(chapterId)) {
                                chapter.setDownloaded(true);

                                notifyDataSetChanged();
                            } else {
                                chapter.setDownloaded(false);

                                notifyDataSetChanged();

                            }
                        }
                    }
                }
            }
        }
    }


    @Override
    public int getGroupCount() {
        // Each volume of the proto is one group, and a null proto gives an empty list.
        return chapterProto != null ? chapterProto.getVolumeCount() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count is the chapter count of the volume at this position, or 0 when the proto
        // or the volume is null.
        return chapterProto != null && chapterProto.getVolume(groupPosition) != null ? chapterProto
                .getVolume(groupPosition).getChapterCount() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapterProto != null ? chapterProto.getVolume(groupPosition)
                : null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return chapterProto != null
                && chapterProto.getVolume(groupPosition) != null ? chapterProto
                .getVolume(groupPosition).getChapter(childPosition) : null;
    }

    /**
     * The volume id serves as the group id, with 0 as the fallback when the proto or the volume is
     * null.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return chapterProto != null
                && chapterProto.getVolume(groupPosition) != null ? chapterProto
                .getVolume(groupPosition).getVolumeId() : 0;
    }

    /**
     * The chapter id serves as the child id, with 0 as the fallback when the chapter cannot be
     * found.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        if (chapterProto != null
                && chapterProto.getVolume(groupPosition) != null) {
            Chapter chapter = chapterProto.getVolume(groupPosition).getChapter(
                    childPosition);
            if (chapter != null) {
                return chapter.getChapterId();
            }
        }
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold because the group and child ids come from volume and chapter ids rather
        // than from positions.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Renders a volume row. The expand arrow follows isExpanded, and the selector icon shows
     * whether every chapter in the volume is selected. The selector's click handler uses the flag
     * that this method writes back onto the volume.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final Volume volume = (Volume) getGroup(groupPosition);

        ViewHolderGroup holderGroup;
        // A fresh row is inflated only when there is no recycled view. Its holder is stored as the
        // view's tag, so later calls reuse the child views without looking them up again.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_item_chapter_download_group, parent, false);
            holderGroup = new ViewHolderGroup();

            holderGroup.imageView_indicator = (ImageView) convertView
                    .findViewById(R.id.imageView_group_indicator);
            holderGroup.imageView_selector = (ImageView) convertView
                    .findViewById(R.id.imageView_group_selector);

            holderGroup.textView_name = (TextView) convertView
                    .findViewById(R.id.textView_group_name);

            holderGroup.layout_selector = convertView
                    .findViewById(R.id.layout_group_selector);

            convertView.setTag(holderGroup);
        } else {
            holderGroup = (ViewHolderGroup) convertView.getTag();
        }

        if (isExpanded) {
            holderGroup.imageView_indicator
                    .setImageResource(R.drawable.chapter_list_indicator_up);
        } else {
            holderGroup.imageView_indicator
                    .setImageResource(R.drawable.chapter_list_indicator_down);
        }


        if (volume != null) {
            holderGroup.textView_name.setText(volume.getTitle());

            // The volume counts as selected only when no non-null chapter in it is unselected.
            // Downloaded chapters are checked too, and an empty volume counts as selected.
            boolean hasUnselectedChapter = false;
            if (volume.getChapterList() != null && volume.getChapterList().size() > 0) {
                for (int i = 0; i < volume.getChapterList().size(); i++) {
                    Chapter chapter = volume.getChapter(i);
                    if (chapter != null && !chapter.isSelected()) {
                        hasUnselectedChapter = true;
                        break;
                    }
                }
            }

            if (hasUnselectedChapter) {
                holderGroup.imageView_selector
                        .setImageResource(R.drawable.icon_chapter_unselected);
                // The derived state is stored on the volume itself, so the click handler below can
                // read it through volume.isSelected.
                volume.setSelected(false);
            } else {
                holderGroup.imageView_selector
                        .setImageResource(R.drawable.icon_chapter_selected);
                volume.setSelected(true);
            }

            // The listener is set again on every bind, so a recycled row always acts on the volume
            // it currently shows.
            holderGroup.layout_selector.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (volume.getChapterList() != null
                            && volume.getChapterList().size() > 0) {
                        for (int i = 0; i < volume.getChapterList().size(); i++) {
                            Chapter chapter = volume.getChapter(i);
                            if (chapter != null) {
                                // Every chapter is set to the opposite of the volume's last drawn
                                // state, which selects all when any chapter was unselected and
                                // clears all otherwise. The loop does not skip downloaded
                                // chapters.
                                chapter.setSelected(!volume.isSelected());
                            }
                        }
                    }
                    // The redraw first updates the icons, then dealSelectedChapter reports the new
                    // totals.
                    notifyDataSetChanged();
                    dealSelectedChapter();
                }
            });
        }

        return convertView;
    }

    private static class ViewHolderGroup {
        ImageView imageView_indicator;
        ImageView imageView_selector;

        TextView textView_name;

        View layout_selector;
    }

    /**
     * Renders a chapter row with its name, a price label and either a selector or a downloaded
     * marker. Tapping the row toggles the chapter's selection unless it is already downloaded.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Chapter chapter = (Chapter) getChild(groupPosition, childPosition);

        ViewHolderChild holderChild;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.list_item_chapter_download_child, parent, false);
            holderChild = new ViewHolderChild();

            holderChild.textView_name = (TextView) convertView
                    .findViewById(R.id.textView_child_name);
            holderChild.imageView_selector = (ImageView) convertView
                    .findViewById(R.id.imageView_child_selector);
            holderChild.textView_money = (TextView) convertView
                    .findViewById(R.id.textView_child_money);
            holderChild.textView_downloaded = (TextView) convertView
                    .findViewById(R.id.textView_child_downloaded);

            convertView.setTag(holderChild);
        } else {
            holderChild = (ViewHolderChild) convertView.getTag();
        }

        if (chapter != null) {
            holderChild.textView_name.setText(chapter.getName());

            String chapterTextView_money = "";
            // The label is chosen in a fixed order: free first, then bought, then the price. Both
            // free and bought rows use the grey colour. Only chapters that still cost money show
            // the price followed by a currency suffix, in the theme colour.
            if (chapter.isFree()) {
                chapterTextView_money = "免费";

                holderChild
                        .textView_money.setTextColor(ContextCompat.getColor(context, R.color.grey_dark6));
            } else if (chapter.isBought()) {
                chapterTextView_money = "已购买";
                holderChild
                        .textView_money.setTextColor(ContextCompat.getColor(context, R.color.grey_dark6));
            } else {
                chapterTextView_money = chapter.getPrice() + "柠檬币";
                holderChild.textView_money.setTextColor(ContextCompat.getColor(context, R.color.theme_color_base));

            }

            holderChild.textView_money.setText(chapterTextView_money);


            // A downloaded chapter hides its selector and shows the downloaded marker instead.
            // Only rows that are not downloaded show a selected or unselected icon.
            if (chapter.isDownloaded()) {
                holderChild.imageView_selector.setVisibility(View.GONE);
                holderChild.textView_downloaded.setVisibility(View.VISIBLE);
            } else {
                holderChild.imageView_selector.setVisibility(View.VISIBLE);
                holderChild.textView_downloaded.setVisibility(View.GONE);

                if (chapter.isSelected()) {
                    holderChild.imageView_selector
                            .setImageResource(R.drawable.icon_chapter_selected);
                } else {
                    holderChild.imageView_selector
                            .setImageResource(R.drawable.icon_chapter_unselected);
                }
            }

            // The listener is set again on every bind so it captures this row's current chapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on downloaded chapters are ignored, so their selection never changes
                    // from here.
                    if (!chapter.isDownloaded()) {
                        chapter.setSelected(!chapter.isSelected());
                        notifyDataSetChanged();

                        dealSelectedChapter();
                    }

                }
            });
        }

        return convertView;
    }

    private static class ViewHolderChild {
        ImageView imageView_selector;

        TextView textView_name;
        TextView textView_money;
        TextView textView_downloaded;
    }

    /**
     * 章节选中时委托处理
     */
    public void dealSelectedChapter() {
        // For chapters that are selected and not downloaded, the count goes up by one. The price
        // is added only if the chapter is neither free nor bought. Any unselected chapter that is
        // not downloaded clears isSelectAll. Take three chapters: A is selected, not bought and
        // costs 5; B is selected and free; C is downloaded and unselected. The result is a count
        // of 2, a money total of 5 and isSelectAll true.
        int chapterTextView_countNotDownloaded = 0;
        int chapterTextView_money = 0;
        boolean isSelectAll = true;

        if (chapterProto != null) {
            for (int i = 0; i < chapterProto.getVolumeCount(); i++) {
                Volume volume = chapterProto.getVolume(i);
                if (volume != null) {
                    for (int j = 0; j < volume.getChapterCount(); j++) {
                        Chapter chapter = volume.getChapter(j);
                        if (chapter != null) {
                            if (chapter.isSelected() && !chapter.isDownloaded()) {
                                chapterTextView_countNotDownloaded++;

                                if (!chapter.isFree() && !chapter.isBought()) {
                                    chapterTextView_money += chapter.getPrice();
                                }
                            } else if (!chapter.isDownloaded()) {
                                isSelectAll = false;
                            }
                        }
                    }
                }
            }
        }

        if (onChapterSelectionChangedListener != null) {
            onChapterSelectionChangedListener.onChapterSelectionChanged(
                    chapterTextView_countNotDownloaded, chapterTextView_money, isSelectAll);
        }
    }

    /**
     * Downloaded chapters are skipped, so their selection flag keeps whatever value it had.
     */
    private void setAllChapterSelection(boolean isSelcted) {
        if (chapterProto != null) {
            for (int i = 0; i < chapterProto.getVolumeCount(); i++) {
                Volume volume = chapterProto.getVolume(i);
                if (volume != null) {
                    for (int j = 0; j < volume.getChapterCount(); j++) {
                        Chapter chapter = volume.getChapter(j);
                        if (chapter != null) {
                            if (!chapter.isDownloaded()) {
                                chapter.setSelected(isSelcted);
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Selects every chapter that is not downloaded, redraws, then reports the new totals.
     */
    public void selectAllChapter() {
        setAllChapterSelection(true);

        notifyDataSetChanged();
        dealSelectedChapter();
    }

    /**
     * Clears the selection of every chapter that is not downloaded, redraws, then reports the
     * totals.
     */
    public void unSelectAllChapter() {
        setAllChapterSelection(false);

        notifyDataSetChanged();
        dealSelectedChapter();
    }

    /**
     * 是否选中全部未下载的章节
     */
    public boolean isAllChapterSelected() {
        // Downloaded chapters are ignored. The result is true when the proto is null or empty, and
        // false at the first unselected chapter that is not downloaded.
        if (chapterProto != null) {
            for (int i = 0; i < chapterProto.getVolumeCount(); i++) {
                Volume volume = chapterProto.getVolume(i);
                if (volume != null) {
                    for (int j = 0; j < volume.getChapterCount(); j++) {
                        Chapter chapter = volume.getChapter(j);
                        if (chapter != null) {
                            if (!chapter.isSelected() && !chapter.isDownloaded()) {
                                return false;
                            }
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Collects ids in volume order and then chapter order, covering only chapters that are
     * selected and not downloaded. The result is an empty list when the proto is null.
     */
    public ArrayList<Integer> getSelectedChapterIds() {
        ArrayList<Integer> chapterIdList = new ArrayList<Integer>();

        if (chapterProto != null) {
            for (int i = 0; i < chapterProto.getVolumeCount(); i++) {
                Volume volume = chapterProto.getVolume(i);
                if (volume != null) {
                    for (int j = 0; j < volume.getChapterCount(); j++) {
                        Chapter chapter = volume.getChapter(j);
                        if (chapter != null) {
                            if (chapter.isSelected() && !chapter.isDownloaded()) {
                                chapterIdList.add(chapter.getChapterId());
                            }
                        }
                    }
                }
            }
        }

        return chapterIdList;
    }

    /**
     * 接口-监听选择章节集合的变化
     */
    public interface OnChapterSelectionChangedListener {
        /**
         * Receives the number of selected chapters that are not downloaded, the summed price of
         * those still to be paid for, and whether every chapter that is not downloaded is
         * selected.
         */
        public void onChapterSelectionChanged(
                int chapterTextView_countNotDownloaded, int chapterTextView_money,
                boolean isSelectAll);
    }


}
