/*
 * Feeds a ListView on the comic detail screen from a list of JSON entries. Each entry is drawn as
 * one of three row kinds chosen by its flags: a header showing its name, a row of up to three
 * fans, or a non-scrolling three-column grid of chapters. The grid is backed by chapterList, which
 * getRecomAllList builds from the "chapterList" arrays of entries flagged "chapter". Clicks from
 * the grid and from the two "more" buttons are forwarded to the OnComicDetailItemListener set by
 * setOnDetailItemListener, and are ignored while none is set.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.ImageLoaderOptUtils;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicDetailAdapter extends BaseAdapter implements ComicDetailRecycleAdapter.OnDetailRecycleItemListener {

	public static String TAG = ComicDetailAdapter.class.getSimpleName();

	/**
	 * Flattened chapters for the grid, filled by getRecomAllList and given to each
	 * ComicDetailRecycleAdapter that setRecyclerView creates.
	 */
	List<JSONObject> chapterList = new ArrayList<JSONObject>();

	private Context context;
	private LayoutInflater inflater;
	private OnComicDetailItemListener detailItemListener;

	/**
	 * The caller's list of row entries, held by reference, so the caller's changes show once
	 * notifyDataSetChanged is called.
	 */
	private List<JSONObject> list;

	public ComicDetailAdapter(Context mContext, List<JSONObject> list) {
		this.context = mContext;
		this.list = list;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		JSONObject entity = list.get(position);
		// "header" takes precedence over "fans", and any other entry, including one with neither
		// flag, becomes type 1, the chapter grid. For example, {"header":true,"fans":true} gives 0
		// and {"chapter":true} gives 1. The values must stay within 0..2 to agree with
		// getViewTypeCount.
		return JsonUtil.getBoolean(entity, "header") ? 0 : JsonUtil.getBoolean(entity, "fans") ? 2 : 1;
	}

	@Override
	public int getViewTypeCount() {
		// With three view types, ListView hands a recycled row only to a position of the same
		// type, which is what lets the else branch cast each tag to its type's holder class.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderHeader viewHolderHeader;
		ViewHolderFans viewHolderFans;
		ViewHolderRecycler viewHolderRecycler;

		JSONObject obj = getItem(position);

		if (convertView == null) {
			// A fresh row inflates the layout for its type, caches its views in a holder stored as
			// the tag, then fills them; recycled rows below skip inflation and only refill.
			switch (getItemViewType(position)) {
				case 0:
					viewHolderHeader = new ViewHolderHeader();
					convertView = inflater.inflate(R.layout.home_shelf_book_item_header, parent, false);
					viewHolderHeader.title = (TextView) convertView.findViewById(R.id.list_item_schedule_header_textview);
					viewHolderHeader.title.setText(JsonUtil.getString(obj, "name"));
					convertView.setTag(viewHolderHeader);
					break;
				case 1:
					convertView = inflater.inflate(R.layout.comic_detail_item_recycler, parent, false);
					viewHolderRecycler = new ViewHolderRecycler();
					viewHolderRecycler.recyclerView = (RecyclerView) convertView.findViewById(R.id.recommend_book_recyclerview);
					viewHolderRecycler.moreBtn = (LinearLayout)convertView.findViewById(R.id.moreText);
                    // chapterList is rebuilt here before setRecyclerView hands it to a new grid
                    // adapter; recycled grid rows below reuse the list as it was last built.
                    getRecomAllList();
                    setRecyclerView(viewHolderRecycler);
					convertView.setTag(viewHolderRecycler);
					break;
				case 2:
					convertView = inflater.inflate(R.layout.comic_detail_item_fans, parent, false);
					viewHolderFans = new ViewHolderFans();
					viewHolderFans.icons = new ArrayList<>();
					viewHolderFans.icons.add((ImageView) convertView.findViewById(R.id.comic_fans_c1));
					viewHolderFans.icons.add((ImageView) convertView.findViewById(R.id.comic_fans_c2));
					viewHolderFans.icons.add((ImageView) convertView.findViewById(R.id.comic_fans_c3));
					viewHolderFans.values = new ArrayList<>();
					viewHolderFans.values.add((TextView) convertView.findViewById(R.id.comic_fans_value1));
					viewHolderFans.values.add((TextView) convertView.findViewById(R.id.comic_fans_value2));
					viewHolderFans.values.add((TextView) convertView.findViewById(R.id.comic_fans_value3));
					viewHolderFans.parts = new ArrayList<>();
					viewHolderFans.parts.add((RelativeLayout) convertView.findViewById(R.id.comic_fans_part1));
					viewHolderFans.parts.add((RelativeLayout) convertView.findViewById(R.id.comic_fans_part2));
					viewHolderFans.parts.add((RelativeLayout) convertView.findViewById(R.id.comic_fans_part3));
					viewHolderFans.moreClick = (TextView) convertView.findViewById(R.id.comic_fans_more);
					setFansView(viewHolderFans, obj);
					convertView.setTag(viewHolderFans);
					break;
			}
		} else {
			switch (getItemViewType(position)) {
				case 0:
					viewHolderHeader = (ViewHolderHeader) convertView.getTag();
					viewHolderHeader.title.setText(JsonUtil.getString(obj, "name"));
					break;
				case 1:
					viewHolderRecycler = (ViewHolderRecycler) convertView.getTag();
					setRecyclerView(viewHolderRecycler);
					break;
				case 2:
					viewHolderFans = (ViewHolderFans) convertView.getTag();
					setFansView(viewHolderFans, obj);
					break;
			}
		}
		return convertView;
	}

	/**
	 * Shows up to three fans from the entry's "fansList". All three slots are made visible, then
	 * unused trailing slots are set INVISIBLE rather than GONE so the filled slots keep their
	 * places. For example, two fans hide slot 2, and one fan hides slots 1 and 2.
	 */
	private void setFansView(ViewHolderFans viewHolderFans, JSONObject obj) {
		JSONArray fansAry = JsonUtil.getJSONArray(obj,"fansList");
		if (fansAry.length() > 0) {
			for (RelativeLayout part : viewHolderFans.parts) part.setVisibility(View.VISIBLE);
			viewHolderFans.moreClick.setVisibility(View.VISIBLE);
			if (fansAry.length() == 2) {
				viewHolderFans.parts.get(2).setVisibility(View.INVISIBLE);
			}
			if (fansAry.length() == 1) {
				viewHolderFans.parts.get(1).setVisibility(View.INVISIBLE);
				viewHolderFans.parts.get(2).setVisibility(View.INVISIBLE);
			}
			// Reads indices 0 to 2 whatever the array length; the null check skips any index that
			// yields no object, so only filled slots get a name and an avatar.
			for (int i = 0; i < 3; i++) {
				obj = JsonUtil.getJSONObject(fansAry, i);
				if (obj != null) {
					TextView textView = viewHolderFans.values.get(i);
					ImageView imageView = viewHolderFans.icons.get(i);
					String url = JsonUtil.getString(JsonUtil.getJSONObject(obj,"userVO"),"iconUrlSmall");
					String name = JsonUtil.getString(JsonUtil.getJSONObject(obj,"userVO"),"name");
					textView.setText(name);
					textView.setVisibility(View.VISIBLE);
					// An empty avatar URL gets the default head picture. A URL not starting with
					// "http" is treated as relative, so "/a.png" becomes IMG_SERVER_DOMAIN +
					// "/a.png".
					if (StringUtil.strIsNull(url)) {
						imageView.setImageResource(R.drawable.head_pic);
					} else {
						String fullUrl = url.startsWith("http") ? url : Constants.IMG_SERVER_DOMAIN + url;
						ImageLoader.getInstance().displayImage(fullUrl, imageView, ImageLoaderOptUtils.getHeaderOpt());
					}
				}
			}
			// The "more" link stays visible only with at least 4 fans, more than the three slots
			// can show.
			if (fansAry.length() < 4) {
				viewHolderFans.moreClick.setVisibility(View.GONE);
			}
		}

        // The listener is set on every bind, including when fansList is empty. It reads
        // detailItemListener at click time, so a listener set later still receives the click.
        viewHolderFans.moreClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

				if (detailItemListener != null) {
					detailItemListener.OnFansMoreClick();
				}
            }
        });
	}

	private void setRecyclerView(ViewHolderRecycler viewHolderRecycler) {
		// Both scroll directions are turned off so the grid does not scroll on its own inside the
		// outer ListView; 3 is the column count.
		RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, 3) {
			@Override
			public boolean canScrollVertically() {
				return false;
			}

			@Override
			public boolean canScrollHorizontally() {
				return false;
			}
		};
		viewHolderRecycler.recyclerView.setLayoutManager(layoutManager);
		// A new grid adapter is built on every bind over the shared chapterList. This class is its
		// item listener, so grid clicks reach OnChapterItemClick below.
		ComicDetailRecycleAdapter adapter = new ComicDetailRecycleAdapter(context, chapterList);
        adapter.setOnDetailItemListener(this);
		viewHolderRecycler.recyclerView.setAdapter(adapter);
        viewHolderRecycler.moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if (detailItemListener != null) {
					detailItemListener.OnChapterMoreClick();
				}
            }
        });
	}

    /**
     * Appends the chapters of every entry flagged "chapter" to chapterList, marking each with
     * "chapter"=true. It clears chapterList first, so every call rebuilds it.
     */
    public void getRecomAllList() {
        chapterList.clear();
        for (JSONObject tmpEntity:list ) {
            if (JsonUtil.getBoolean(tmpEntity,"chapter")){
                JSONArray jsonAry = JsonUtil.getJSONArray(tmpEntity,"chapterList");

                for(int i = 0; i < jsonAry.length(); i++) {
                    JSONObject obj = JsonUtil.getJSONObject(jsonAry,i);
                    JsonUtil.put(obj, "chapter", true);
                    chapterList.add(obj);
                }
            }
        }
    }

	@Override
	public void OnChapterItemClick(int id) {
		if (detailItemListener != null) {
			detailItemListener.OnChapterItemClick(id);
		}
	}

    @Override
    public void OnRecomComicItemClick() {

    }

    public static class ViewHolderHeader {
		public TextView title;
	}

	public class ViewHolderFans{
		public List<TextView> values;
		public List<ImageView> icons;
		public List<RelativeLayout> parts;
		public TextView moreClick;
	}

	public class ViewHolderRecycler {
		private RecyclerView recyclerView;
		private LinearLayout moreBtn;
	}

	public void setOnDetailItemListener(OnComicDetailItemListener listener) {
		this.detailItemListener = listener;
	}

	/**
	 * Callbacks the owning screen implements for a chapter tapped in the grid and for the chapter
	 * and fans "more" buttons.
	 */
	public interface OnComicDetailItemListener {
		void OnChapterItemClick(int chapterId);
		void OnRecomComicItemClick();
		void OnChapterMoreClick();
		void OnFansMoreClick();
	}

}
