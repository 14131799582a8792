/*
 * Builds a swipeable emoticon keyboard that splits each emoticon group into fixed-size grid pages,
 * each ending in a delete key, and reports clicks and page moves to an EmoticonPagerViewListener.
 * Pages of all groups sit in one flat sequence, so group i starts after the pages of groups
 * 0..i-1; setGroupPostion and the page-change listener rebuild these boundaries by summing
 * getPageSize over earlier groups. init must run before setGroupPostion or addEmojiconGroup can do
 * anything, and the listener must be set before init to receive onPagerViewInited.
 */
package com.solviro.reader.widget.emoticon;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solviro.reader.R;
import com.solviro.reader.activity.home.adapter.EmoticonGridAdapter;
import com.solviro.reader.activity.home.adapter.EmoticonPagerAdapter;
import com.solviro.reader.dic.EnumEmoticon;
import com.solviro.reader.model.domain.EmoticonGroup;

import java.util.ArrayList;
import java.util.List;

public class EmoticonPagerView extends ViewPager{

    /**
     * Default grid for normal groups; init replaces the column count, and one cell per page is
     * kept for the delete key, so 3 rows by 7 columns holds 20 emoticons.
     */
    private int emojiconRows = 3;
    private int emojiconColumns = 7;
    /**
     * BIGGER grid, never changed by init: 2 rows by 4 columns gives 7 emoticons plus delete per
     * page.
     */
    private int biggerEmojiconRows = 2;
    private int biggerEmojiconColumns = 4;
    /**
     * BIG rows stay fixed while init replaces the columns; with the defaults, 3 by 5 holds 14
     * emoticons.
     */
    private int bigEmojiconRows = 3;
    private int bigEmojiconColumns = 5;
    /**
     * Every grid page of every group, in group order, which is what makes the summed page offsets
     * line up with pager positions.
     */
    private List<View> viewpages;
    private Context context;
    private List<EmoticonGroup> groupEntities;
    private int firstGroupPageSize;
    /**
     * Largest page count of any group, starting at 0 so the first group sets it; addEmojiconGroup
     * can raise it later.
     */
    private int maxPageCount;
    private EmoticonPagerViewListener pagerViewListener;
    private PagerAdapter pagerAdapter;
    /**
     * Pager position selected before the current one, starting at 0; onPageSelected uses it to
     * tell a group change from a move inside a group.
     */
    private int previousPagerPosition;
    public EmoticonPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    public EmoticonPagerView(Context context) {
        this(context, null);
    }

    /**
     * Throws when the list is null and keeps the list itself, so later addEmojiconGroup calls
     * append to the caller's list; maxPageCount and firstGroupPageSize are reported once every
     * page has been built.
     */
    public void init(List<EmoticonGroup> emojiconGroupList, int emijiconColumns, int bigEmojiconColumns) {
        if (emojiconGroupList == null) {
            throw new RuntimeException("emojiconGroupList is null");
        }
        this.groupEntities = emojiconGroupList;
        this.emojiconColumns = emijiconColumns;
        this.bigEmojiconColumns = bigEmojiconColumns;
        viewpages = new ArrayList<View>();
        for (int i = 0; i < groupEntities.size(); i++) {
            EmoticonGroup group = groupEntities.get(i);
            group.getEmoticonList();
            List<View> views = getGroupGridViews(group);
            if(i==0) {
                firstGroupPageSize = views.size();
            }
            maxPageCount = Math.max(views.size(), maxPageCount);
            viewpages.addAll(views);
        }
        pagerAdapter = new EmoticonPagerAdapter(viewpages);
        setAdapter(pagerAdapter);
        setOnPageChangeListener(new EmojiPagerChangeListener());
        if(pagerViewListener!=null) {
            pagerViewListener.onPagerViewInited(maxPageCount, firstGroupPageSize);
        }
    }


    public void setOnPagerViewListener(EmoticonPagerViewListener pagerViewListener) {
        this.pagerViewListener = pagerViewListener;
    }

    /**
     * 跳转到某分组
     * @param position
     */
    public void setGroupPostion(int position) {
        // Does nothing before init has set an adapter or for an out-of-range group; for groups of
        // 3 and 2 pages, position 1 goes to page 0+3 = 3.
        if(getAdapter()!=null&&position>=0&&position<groupEntities.size()) {
            int pageIndex = 0;
            for(int i = 0;i < position;i++) {
                pageIndex += getPageSize(groupEntities.get(i));
            }
            setCurrentItem(pageIndex);
        }
    }

    /**
     * 获取表情分组对应的表情页面
     * @param groupEntity
     * @return
     */
    public List<View> getGroupGridViews(EmoticonGroup groupEntity) {
        // Page count rounds up: 45 normal emoticons with 20 per page give 45/20 = 2 remainder 5,
        // so 3 pages of 20, 20 and 5, each followed by delete; an empty group gives no pages.
        List<EnumEmoticon> emojiconList = groupEntity.getEmoticonList();
        int itemSize = emojiconColumns * emojiconRows - 1;
        int totalSize = emojiconList.size();
        EnumEmoticon.EmoticonType type = groupEntity.getType();
        if (type == EnumEmoticon.EmoticonType.BIG) {
            itemSize = bigEmojiconColumns * bigEmojiconRows - 1;
        } else if (type == EnumEmoticon.EmoticonType.BIGGER) {
            itemSize = biggerEmojiconColumns * biggerEmojiconRows - 1;
        }

        int pageSize = 0;
        if (totalSize % itemSize == 0) {
            pageSize = totalSize / itemSize;
        } else {
            pageSize = totalSize / itemSize + 1;
        }
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < pageSize; i++) {
            View gridview = View.inflate(context, R.layout.emoticon_gridview, null);
            GridView gv = (GridView) gridview.findViewById(R.id.gridview);
            if (type == EnumEmoticon.EmoticonType.BIG) {
                gv.setNumColumns(bigEmojiconColumns);
            } else if (type == EnumEmoticon.EmoticonType.BIGGER) {
                gv.setNumColumns(biggerEmojiconColumns);
            } else {
                gv.setNumColumns(emojiconColumns);
            }
            List<EnumEmoticon> list = new ArrayList<EnumEmoticon>();
            // Only the last page is cut at totalSize, since it can hold fewer than itemSize
            // emoticons.
            if (i != pageSize - 1) {
                list.addAll(emojiconList.subList(i * itemSize, (i + 1) * itemSize));
            } else {
                list.addAll(emojiconList.subList(i * itemSize, totalSize));
            }
            // Every page, even a short last one, ends with the delete key, so a page has at most
            // rows times columns cells.
            list.add(EnumEmoticon.DELETE);
            final EmoticonGridAdapter gridAdapter = new EmoticonGridAdapter(context, 1, list, type);
            gv.setAdapter(gridAdapter);
            gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The delete key is recognised by matching its description against DELETE's;
                    // anything else is reported as an emoticon, and nothing is reported while no
                    // listener is set.
                    EnumEmoticon emojicon = gridAdapter.getItem(position);
                    if (pagerViewListener != null) {
                        String emojiconStr = emojicon.getDesc();
                        if (emojiconStr != null && emojiconStr.equals(EnumEmoticon.DELETE.getDesc())) {
                            pagerViewListener.onDeleteImageClicked();
                        } else {
                            pagerViewListener.onExpressionClicked(emojicon);
                        }
                    }
                }
            });
            views.add(gridview);
        }
        return views;
    }

    /**
     * 添加一组表情
     * @param groupEntity
     * @param notifyDataChange
     */
    public void addEmojiconGroup(EmoticonGroup groupEntity, boolean notifyDataChange) {
        // viewpages is set only by init, so init must come first; the max-page callback fires only
        // once an adapter exists, and new pages always go after the existing ones.
        int pageSize = getPageSize(groupEntity);
        if(pageSize>maxPageCount) {
            maxPageCount = pageSize;
            if(pagerViewListener!=null) {
                if(pagerAdapter!=null) {
                    pagerViewListener.onGroupMaxPageSizeChanged(maxPageCount);
                }
            }
        }
        viewpages.addAll(getGroupGridViews(groupEntity));
        groupEntities.add(groupEntity);
        if(pagerAdapter!=null) {
            if(notifyDataChange) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void removeEmojiconGroup(int position){
        if(position>groupEntities.size()-1)return;
        if(pagerAdapter!=null) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取组内表情页面个数　
     * @param groupEntity
     * @return
     */
    private int getPageSize(EmoticonGroup groupEntity) {
        // Must use the same per-page capacity and rounding as getGroupGridViews, or the offsets
        // used by setGroupPostion and onPageSelected would not match the pages built.
        List<EnumEmoticon> emojiconList = groupEntity.getEmoticonList();
        int itemSize = emojiconColumns * emojiconRows - 1;
        int totalSize = emojiconList.size();
        EnumEmoticon.EmoticonType type = groupEntity.getType();
        if (type == EnumEmoticon.EmoticonType.BIG) {
            itemSize = bigEmojiconColumns * bigEmojiconRows - 1;
        } else if (type == EnumEmoticon.EmoticonType.BIGGER) {
            itemSize = biggerEmojiconColumns * biggerEmojiconRows - 1;
        }

        if (totalSize % itemSize == 0) {
            return totalSize / itemSize;
        } else {
            return totalSize / itemSize + 1;
        }
    }

    private class EmojiPagerChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int postion) {
            // Walks the groups adding page counts until it finds the group holding postion, where
            // index is that group's first page; with groups of 3 and 2 pages, previous 2 and
            // postion 3, index ends at 3 in group 1 and 2-3 < 0.
            int index = 0;
            for (int i = 0; i < groupEntities.size(); i++) {
                EmoticonGroup group = groupEntities.get(i);
                int pageSize = getPageSize(group);
                if(index+pageSize<=postion) {
                    index += pageSize;
                } else {
                    // A previous page before this group means it was entered from the left, so it
                    // starts at its inner page 0.
                    if(previousPagerPosition-index<0) {
                        if(pagerViewListener!=null){
                            pagerViewListener.onGroupPositionChanged(i, pageSize);
                            pagerViewListener.onGroupPagePostionChangedTo(0);
                        }
                    } else if(previousPagerPosition-index>=pageSize) {
                        if(pagerViewListener!=null) {
                            pagerViewListener.onGroupPositionChanged(i, pageSize);
                            pagerViewListener.onGroupPagePostionChangedTo(postion-index);
                        }
                    } else {
                        // Both pages lie in one group, so only the inner positions relative to
                        // index are reported.
                        if(pagerViewListener!=null) {
                            pagerViewListener.onGroupInnerPagePostionChanged(previousPagerPosition - index, postion - index);
                        }
                    }
                    break;
                }
            }
            // Saved after dispatch so the next selection is compared with this page.
            previousPagerPosition = postion;
        }
    }


    /**
     * Callbacks fired by init, addEmojiconGroup, grid clicks and page selection.
     */
    public interface EmoticonPagerViewListener {
        /**
         * 组表情最大页数该变时触发
         * @param maxPageSize
         */
        void onGroupMaxPageSizeChanged(int maxPageSize);

        /**
         * ＶＩＥＷＰＡＧＥＲ初始化完成时触发
         * @param maxPageSize
         * @param firsrGroupPageSize
         */
        void onPagerViewInited(int maxPageSize, int firsrGroupPageSize);

        /**
         * 组内页面位置改变时触发
         * @param oldPosition
         * @param newPosition
         */
        void onGroupInnerPagePostionChanged(int oldPosition, int newPosition);

        /**
         * 表情组改变时触发　
         * @param newGroupPosition
         * @param pageSize
         */
        void onGroupPositionChanged(int newGroupPosition, int pageSize);

        /**
         * 表情组改变后选中方式之一，自动改变位置
         * @param newGroupPosition
         */
        void onGroupPagePostionChangedTo(int newGroupPosition);

        /**
         * 点击表情时触发
         * @param imageBean
         */
        void onExpressionClicked(EnumEmoticon imageBean);

        /**
         * 删除键点击时触发
         */
        void onDeleteImageClicked();
    }

}
