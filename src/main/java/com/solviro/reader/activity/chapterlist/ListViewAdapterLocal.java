/*
 * List adapter for a local book's chapters, using the small chapter row layout. Each row shows
 * only the chapter name: the vip, hongbao, hongbaoDisabled and downloaded icons are hidden, and
 * the time text is cleared. The row whose LocalChapter id equals currChapterId gets the indicator
 * color and its notice text. A theme set through setTheme changes only the color of the other
 * rows.
 */
package com.solviro.reader.activity.chapterlist;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.localBook.LocalChapter;
import com.solviro.reader.widget.ReadFontView;

import java.util.List;

/**
 * 本地书 适配器
 * 
 * @ClassName: ListViewAdapterLocal
 * @Description: listview的适配器
 */

public class ListViewAdapterLocal extends BaseAdapter {
	private Context context;
	private List<LocalChapter> list;
	private LayoutInflater inflater;
	/**
	 * Compared with LocalChapter.getId(). The default 0 marks a chapter with id 0 as current until
	 * a value is set.
	 */
	private int currChapterId;
	/**
	 * Null keeps the default chapter_normal color for rows that are not current.
	 */
	private ReadFontView.EnumReadTheme theme;

	/* 构造函数 */
	public ListViewAdapterLocal(Context context, List<LocalChapter> list) {
		this.context = context;
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	public void setCurrChapterId(int currChapterId) {
		this.currChapterId = currChapterId;
	}

	public void setTheme(ReadFontView.EnumReadTheme theme) {
		this.theme = theme;
	}

	/* 获取章节数 */
	@Override
	public int getCount() {
		// A null list shows as empty, so getItem and getView are not asked for any position.
		return list == null ? 0 : list.size();
	}

	/* 获取章节 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	public List<LocalChapter> getList() {
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 获取标题栏
		ViewHolderChild holderChild;
		// Child views are looked up once per inflated row and stored in its tag, so recycled rows
		// skip findViewById.
		if (convertView == null) {
			holderChild = new ViewHolderChild();
			convertView = inflater.inflate(R.layout.chapter_view_small, parent,
					false);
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

			// 绑定holderChild
			convertView.setTag(holderChild);
		} else {
			holderChild = (ViewHolderChild) convertView.getTag();
		}

		/* 获取并设置该章节的名称 */
		LocalChapter localChapter = list.get(position);
		String name = localChapter.getName();
		// Every field is reset because a recycled row may still show values left from an earlier
		// chapter.
		holderChild.imageView_vip.setVisibility(View.GONE);
		holderChild.imageView_hongbao.setVisibility(View.GONE);
		holderChild.imageView_hongbaoDisabled.setVisibility(View.GONE);
		holderChild.imageView_downloaded.setVisibility(View.GONE);
		holderChild.textView_name.setText(name);
		holderChild.textView_showTime.setText(null);

		/* 判断该章是否当前章 */
		boolean isCurrentChapter = false;
		if (localChapter.getId() == currChapterId) {
			isCurrentChapter = true;
		}
		// The current row always gets chapter_indicator. Other rows get chapter_normal, or the
		// theme's font color when a theme is set.
		int color_id = isCurrentChapter ? R.color.chapter_indicator
				: R.color.chapter_normal;
		if (theme != null) {
			if (!isCurrentChapter) {
				color_id = theme.getFontColor();
			}
		}
		// Both branches hold a color resource id, which is resolved to an actual color here.
		int color = ContextCompat.getColor(context, color_id);

		holderChild.imageView_downloaded.setColorFilter(color);
		holderChild.textView_name.setTextColor(color);
		holderChild.textView_showTime.setTextColor(color);

		// Only the current row shows the notice text; the view is hidden again on recycled rows.
		if (isCurrentChapter) {
			holderChild.textView_notice.setVisibility(View.VISIBLE);
		} else {
			holderChild.textView_notice.setVisibility(View.GONE);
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
