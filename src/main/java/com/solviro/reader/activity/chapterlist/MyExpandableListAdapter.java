/*
 * Adapts a ChapterProto to an ExpandableListView, with volumes as groups and their chapters as
 * children. The count, lookup and id methods check for a null chapterProto and, apart from
 * getGroup, for a null volume, returning 0 or null instead. Child rows show icons driven by each
 * Chapter's free, hongBao and downloaded values, and mark the chapter equal to currChapterId. The
 * downloaded flag is written onto the Chapter objects by addDownloadedChapterAll and
 * setDownloadedChapterAll. The setters do not refresh the list; callers must call
 * notifyDataSetChanged, as ChapterListFragment does.
 */
package com.solviro.reader.activity.chapterlist;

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
import com.solviro.reader.widget.ReadFontView;

import java.util.List;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {

	private ChapterProto chapterProto;
	/**
	 * Id of the highlighted chapter; ChapterListFragment passes 0 in the constructor and sets the
	 * real value later.
	 */
	private int currChapterId;

	private LayoutInflater inflater;
	private Context context;
	private ReadFontView.EnumReadTheme theme;
	/**
	 * False unless the four-argument constructor sets it. When true, the _small group and chapter
	 * layouts are inflated.
	 */
	private boolean isSmall;

	public MyExpandableListAdapter(Context context, ChapterProto chapterProto,
			int currChapterId) {
		this.chapterProto = chapterProto;
		this.currChapterId = currChapterId;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public MyExpandableListAdapter(Context context, ChapterProto chapterProto,
			int currChapterId, boolean isSmall) {
		this.chapterProto = chapterProto;
		this.currChapterId = currChapterId;
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.isSmall = isSmall;
	}

	public void setTheme(ReadFontView.EnumReadTheme theme) {
		this.theme = theme;
	}

	public int getCurrChapterId() {
		return currChapterId;
	}

	public void setCurrChapterId(int currChapterId) {
		this.currChapterId = currChapterId;
	}

	public void setChapterProto(ChapterProto chapterProto) {
		this.chapterProto = chapterProto;
	}

	public ChapterProto getChapterProto() {
		return chapterProto;
	}

	/* 获取目录长度--第一级(卷) */
	@Override
	public int getGroupCount() {
		// Zero groups while no data is set, so no child or view methods are called for an empty
		// adapter.
		return chapterProto != null ? chapterProto.getVolumeCount()
				: 0;
	}

	/* 标记已下载的章节 */
	public void addDownloadedChapterAll(List<Integer> chapterIdList) {
		// Only ever sets flags to true, so marks build up across calls. For example, ids [5, 9]
		// mark chapters 5 and 9 in whatever volume they sit. The refresh happens once, and only
		// when there is at least one volume.
		if (chapterIdList != null && chapterProto != null) {
			List<ChapterProto.Volume> volList = chapterProto.getVolumeList();
			if (volList != null && volList.size() > 0) {
				for (int i = 0; i < volList.size(); i++) {
					ChapterProto.Volume v = volList.get(i);
					List<ChapterProto.Chapter> chapList = v.getChapterList();
					if (chapList != null && chapList.size() > 0) {
						for (int j = 0; j < chapList.size(); j++) {
							ChapterProto.Chapter chap = chapList.get(j);
							int chapId = chap.getChapterId();
							// contains boxes chapId to an Integer, so the match uses Integer
							// equality.
							if (chapterIdList.contains(chapId)) {
								chap.setDownloaded(true);
							}
						}
					}
				}
				notifyDataSetChanged();
			}
		}
	}

	/* 设置所有下载下来的章节 */
	public void setDownloadedChapterAll(List<Integer> chapterIdList) {
		// Overwrites every chapter's flag: true if its id is in the list, false otherwise. A null
		// list therefore clears every mark.
		if (chapterProto != null) {
			List<ChapterProto.Volume> volList = chapterProto.getVolumeList();
			if (volList != null && volList.size() > 0) {
				for (int i = 0; i < volList.size(); i++) {
					ChapterProto.Volume v = volList.get(i);
					List<ChapterProto.Chapter> chapList = v.getChapterList();
					if (chapList != null && chapList.size() > 0) {
						for (int j = 0; j < chapList.size(); j++) {
							ChapterProto.Chapter chap = chapList.get(j);
							int chapId = chap.getChapterId();
							
							if (chapterIdList!=null&&chapterIdList.contains(chapId)) {
								chap.setDownloaded(true);
								notifyDataSetChanged();
								
							}else{
								chap.setDownloaded(false);
								notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}

	/* 获取某卷（当前卷）章节长度--第二级(章节) */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when no data is set or the volume at that position is null.
		return chapterProto != null
				&& chapterProto.getVolume(groupPosition) != null ? chapterProto
				.getVolume(groupPosition).getChapterCount() : 0;
	}

	/* 获取第一级目录(卷) */
	@Override
	public Object getGroup(int groupPosition) {
		return chapterProto != null ? chapterProto.getVolume(groupPosition)
				: null;
	}

	/* 获取第二级目录(章节) */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return chapterProto != null
				&& chapterProto.getVolume(groupPosition) != null ? chapterProto
				.getVolume(groupPosition).getChapter(childPosition) : null;
	}

	/* 获取第一级目录ID(卷) */
	@Override
	public long getGroupId(int groupPosition) {
		// The volume id serves as the group id, or 0 when the volume is missing.
		return chapterProto != null
				&& chapterProto.getVolume(groupPosition) != null ? chapterProto
				.getVolume(groupPosition).getVolumeId() : 0;
	}

	/* 获取第二级目录ID(章节) */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The chapter id serves as the child id, or 0 when the volume or chapter is missing.
		if (chapterProto != null
				&& chapterProto.getVolume(groupPosition) != null) {
			ChapterProto.Chapter chapter = chapterProto.getVolume(groupPosition).getChapter(
					childPosition);
			if (chapter != null) {
				return chapter.getChapterId();
			}
		}
		return 0;
	}

	/* 设置返回的ID是否针对全局 */
	@Override
	public boolean hasStableIds() {
		// Tells the list that the ids from getGroupId and getChildId, here the volume and chapter
		// ids, keep naming the same items after data changes.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Every chapter row is enabled, so child taps reach the list's OnChildClickListener.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ChapterProto.Volume volume = (ChapterProto.Volume) getGroup(groupPosition);

		/* 获取标题栏--如第一卷 */
		if (convertView == null) {
			// The layout is picked only at inflation. Because isSmall never changes after
			// construction, recycled group views already have the right layout.
			if (!isSmall) {
				convertView = inflater.inflate(R.layout.chapter_volumn_view,
						parent, false);
			} else {
				convertView = inflater.inflate(
						R.layout.chapter_volumn_view_small, parent, false);
			}

		}
		// The indicator is looked up on each call, without a holder, and its arrow follows
		// isExpanded.
		ImageView indicator = (ImageView) convertView
				.findViewById(R.id.indicator);
		if (isExpanded) {
			indicator.setImageResource(R.drawable.chapter_list_indicator_up);
		} else {
			indicator.setImageResource(R.drawable.chapter_list_indicator_down);
		}
		/* 获取并设置该卷的名称 */
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		// A null volume leaves a recycled view's previous title in place.
		if (volume != null) {
			String title = volume.getTitle();
			textView.setText(title);
		}

		// Only group rows use the theme's background and font colors; child colors here ignore the
		// theme.
		if (theme != null) {
			convertView.setBackgroundColor(ContextCompat.getColor(context,
					theme.getFontBgColor()));
			textView.setTextColor(ContextCompat.getColor(context,
					theme.getFontColor()));
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ChapterProto.Chapter chapter = (ChapterProto.Chapter) getChild(groupPosition, childPosition);

		// 获取标题栏
		ViewHolderChild holderChild;
		if (convertView == null) {
			if (!isSmall) {
				convertView = inflater.inflate(R.layout.chapter_view, parent,
						false);
			} else {
				convertView = inflater.inflate(R.layout.chapter_view_small,
						parent, false);
			}
			holderChild = new ViewHolderChild();
			holderChild.imageView_vip = (ImageView) convertView
					.findViewById(R.id.img_chapter_vip);
			holderChild.imageView_hongbao = (ImageView) convertView
					.findViewById(R.id.img_chapter_hongbao);
			holderChild.imageView_hongbaoDisabled = (ImageView) convertView
					.findViewById(R.id.img_chapter_hongbao_dis);
			holderChild.imageView_downloaded = (ImageView) convertView
					.findViewById(R.id.img_chapter_downloaded);
			holderChild.textView_name = (TextView) convertView
					.findViewById(R.id.textView);
			holderChild.textView_notice = (TextView) convertView
					.findViewById(R.id.text_chapter_current_notice);
			holderChild.textView_showTime = (TextView) convertView
					.findViewById(R.id.chapter_show_time);

			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}
		// A null chapter leaves a recycled row's previous contents unchanged.
		if (chapter != null) {
			/* 获取并设置该章节的名称 */
			holderChild.imageView_vip.setVisibility(chapter.getFree() ? View.GONE
							: View.VISIBLE);
			// hongBao 3 shows the hongbao icon, 4 or 5 shows the disabled one, and any other value
			// shows neither.
			holderChild.imageView_hongbao.setVisibility(chapter.getHongBao() == 3 ? View.VISIBLE
							: View.GONE);
			holderChild.imageView_hongbaoDisabled.setVisibility(chapter
							.getHongBao() == 4
							|| chapter.getHongBao() == 5 ? View.VISIBLE
							: View.GONE);
			holderChild
					.imageView_downloaded.setVisibility(chapter.isDownloaded() ? View.VISIBLE
							: View.GONE);
			holderChild.textView_name.setText(chapter.getName());
			holderChild.textView_showTime.setText(chapter.getShowTime());

			/* 判断该章是否当前章 */
			boolean isCurrentChapter = false;
			if (chapter.getChapterId() == currChapterId) {
				isCurrentChapter = true;
			}
			// Only the current chapter gets chapter_indicator; every other chapter gets
			// chapter_normal, with or without a theme.
			int color_id = isCurrentChapter ? R.color.chapter_indicator
					: R.color.chapter_normal;
			int color = ContextCompat.getColor(context, color_id);

			holderChild.imageView_downloaded.setColorFilter(color);
			holderChild.textView_name.setTextColor(color);
			holderChild.textView_showTime.setTextColor(color);

			holderChild.textView_notice
					.setVisibility(isCurrentChapter ? View.VISIBLE
							: View.GONE);
		}

		return convertView;
	}

	private static class ViewHolderChild {
		ImageView imageView_vip;
		ImageView imageView_hongbao;
		ImageView imageView_hongbaoDisabled;
		ImageView imageView_downloaded;
		TextView textView_name;
		TextView textView_notice;
		TextView textView_showTime;
	}
}
