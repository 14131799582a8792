/*
 * Shows a comic's chapter list and opens the reader at the chosen chapter. onCreateView reads the
 * comic id, name and Comic object from the host activity's intent, builds the adapter over the
 * shared list field and calls loadData. loadData clears the list and starts a StringSyncThread
 * whose response arrives in handleMessage. handleMessage fills the list, reads the bookmarked
 * chapter and scrolls to it, or shows the error view when status is not 1. Refresh and error-view
 * retry reload in ascending order, the reverse button flips the list in place, and onResume
 * re-reads the bookmark so the highlight follows reading progress.
 */
package com.solviro.reader.activity.comicDetail;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.domain.ComicMark;
import com.solviro.reader.model.service.ComicMarkService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.widget.ErrorView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComicChapterFragment extends BaseFragment implements View.OnClickListener, ErrorView.IErrorViewListener {

    private static final String TAG = "ComicChapterFragment";
    /**
     * Message code handed to StringSyncThread so handleMessage receives the chapter-list response
     * under this code.
     */
    private static final int WHAT_COMIC_CHAPTER = 620;

    private int comicId;
    /**
     * Bookmarked chapter and the saved position within it, both written only by
     * setCurrMarkChapterId; they stay 0 until a bookmark is found.
     */
    private int currentchapterId;
    private int currentPosition;
    private String comicName;
	/**
	 * The one list object shared with the adapter. It is cleared and refilled in place, never
	 * replaced, so the adapter keeps seeing it.
	 */
	private List<JSONObject> list = new ArrayList<JSONObject>();
    /**
     * Records only whether the reverse button has flipped the currently loaded list; a refresh
     * resets it to false.
     */
    private boolean isChapterReversed = false ;
    private ListView listView;
	private ComicChapterAdapter adapter;
	private ImageView backViewBtn;
	private ImageView button_reverse;
	private ImageView refreshBtn;
	private RelativeLayout toolBar;
	private ErrorView errorView;
	private View chapterListCon;
    private TextView toolbarTitle;
	private Comic comic;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_comic_chapter, container, false);

        // Falls back to 0 when the intent carries no "comicId".
        comicId = getActivity().getIntent().getIntExtra("comicId", 0);
        comicName = getActivity().getIntent().getStringExtra("comicName");
        comic = (Comic) getActivity().getIntent().getSerializableExtra("comic");


		toolBar = (RelativeLayout) view.findViewById(R.id.top_toolbar);
		setToolBarHeight(view, toolBar, "目录");
        backViewBtn = (ImageView)view.findViewById(R.id.img_toolbar_back);
        backViewBtn.setOnClickListener(this);

        refreshBtn = (ImageView)view.findViewById(R.id.chapterlist_refresh_btn);
        refreshBtn.setOnClickListener(this);
        button_reverse = (ImageView)view.findViewById(R.id.chapterlist_reverse_btn);
        button_reverse.setOnClickListener(this);

		listView = (ListView) view.findViewById(R.id.listview);

		errorView = (ErrorView) view.findViewById(R.id.error_view);
        errorView.setVisibility(View.INVISIBLE);
        errorView.setListener(this);
		setLoadingView(view);

		// setCurrMarkChapterId must run after the adapter is created, because it writes the
		// bookmarked id into the adapter.
		adapter = new ComicChapterAdapter(list, getActivity(),currentchapterId);
        setCurrMarkChapterId();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), ComicReadActivity.class);
                intent.putExtra("comicId",comicId);
                intent.putExtra("chapterId", JsonUtil.getInt(list.get(position), "id"));
                intent.putExtra("comic", comic);
                // The saved position is passed only when opening the bookmarked chapter; any other
                // chapter opens without a "position" extra.
                if(currentchapterId == JsonUtil.getInt(list.get(position), "id")) {
                    intent.putExtra("position", currentPosition);
                }
                startActivity(intent);
			}
		});

		loadData(true);
		return view;
	}


	/**
	 * isAsc becomes the "asc" query value; for example, comic 42 with true requests
	 * ".../chapter/list/42?asc=true". Clearing and notifying first empties the visible list while
	 * the request runs.
	 */
	private void loadData(boolean isAsc) {
		list.clear();
		adapter.notifyDataSetChanged();
        loadingView.setVisibility(View.VISIBLE);
		syncThread = new StringSyncThread(handler, Constants.ANDROID_URL_COMIC+"chapter/list/" + comicId + "?asc=" + isAsc, WHAT_COMIC_CHAPTER);
		syncThread.execute();
	}

	@Override
	public boolean handleMessage(Message msg) {
		String result = (String) msg.obj;
		JSONObject json = JsonUtil.getJSONObject(result);
		loadingView.setVisibility(View.GONE);

		// Only status 1 counts as success. When "list" is empty or missing, the loader is hidden
		// and the list stays empty, but the error view is not shown.
		if (1 == JsonUtil.getInt(json, "status")) {
			JSONObject data = JsonUtil.getJSONObject(json, "data");
			JSONArray chapterList = JsonUtil.getJSONArray(data, "list");

            if (chapterList != null && chapterList.length() != 0) {
				for (int i = 0; i < chapterList.length(); i++) {
					JSONObject obj = JsonUtil.getJSONObject(chapterList, i);
					list.add(obj);
				}

                // The bookmark is read again once data arrives and pushed into the adapter before
                // the redraw.
                setCurrMarkChapterId();
                adapter.setCurrentchapterId(currentchapterId);
                adapter.notifyDataSetChanged();

                // Scrolls to the first row whose id matches the bookmarked chapter; with no match,
                // position stays 0 and the list starts at the top. For example, ids [5, 9, 12]
                // with bookmark 9 select row 1.
                int position = 0;
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (JsonUtil.getInt(list.get(i),"id") == currentchapterId) {
                            position = i;
                            break;
                        }
                    }
                }
                listView.setSelection(position);
			}

		} else {
			errorView.setVisibility(View.VISIBLE);
		}
		return super.handleMessage(msg);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.img_toolbar_back:
                getActivity().finish();
                break;
			case R.id.chapterlist_refresh_btn:
				// Refresh always reloads ascending, so the reversed flag and the button icon are
				// reset to match.
				isChapterReversed = false;
				button_reverse.setImageResource(R.drawable.chapter_list_desc);
				loadData(true);
				break;
			case R.id.chapterlist_reverse_btn:
                // Reverses the loaded rows locally without a new request; the flag and the icon
                // alternate on each press.
                Collections.reverse(list);
                adapter.notifyDataSetChanged();
                isChapterReversed = !isChapterReversed;
                if (isChapterReversed) {
                    button_reverse.setImageResource(R.drawable.chapter_list_desc2);
                } else {
                    button_reverse.setImageResource(R.drawable.chapter_list_desc);
                }
				break;
			default:
				break;
		}
	}

	@Override
	public void clickRefresh() {
		errorView.setVisibility(View.GONE);
		loadData(true);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the bookmark on return, for example from ComicReadActivity, so the highlighted
        // chapter follows the latest reading progress.
        setCurrMarkChapterId();
        adapter.notifyDataSetChanged();
    }

    public void setCurrMarkChapterId() {
        //设置当前阅读章节Id
        ComicMark mark = ComicMarkService.getBookmark(comicId);
        // Without a bookmark, the previous id and position are left unchanged.
        if(mark != null) {
            currentchapterId = mark.getChapterId();
            currentPosition = mark.getPosition();
            adapter.setCurrentchapterId(ComicMarkService.getBookmark(comicId).getChapterId());
        }
    }
}
