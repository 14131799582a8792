/*
 * Shows a book's table of contents as an expandable list of volumes and chapters, and opens the
 * reading screen for a tapped chapter. With no network it builds the list from the content cached
 * through BookContentService. With a network, clickRefresh starts a StringSyncThread, and
 * handleMessage parses the string reply, shows the list and writes the same bytes back to that
 * cache. The fields chapterProto, currentchapterId and isReversed are shared by both load paths
 * and by the reverse button. showListView pushes them into the adapter and moves the list to the
 * chapter being read.
 */
package com.solviro.reader.activity.chapterlist;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.BookContent;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.service.BookContentService;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.vo.ChapterProto;
import com.solviro.reader.widget.ErrorView;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * clickRefresh overrides an inherited method and is the one reload path, used by onActivityCreated
 * and by the refresh button.
 */
public class ChapterListFragment extends BaseFragment implements
		ErrorView.IErrorViewListener,View.OnClickListener {

	private static final String TAG = "ChapterListFragment";

	// view
	private ExpandableListView expView;
	private MyExpandableListAdapter adapter;
	private ErrorView errorView;
	private RelativeLayout toolBar;
	private TextView toolbarTitle;
	private View chapterListCon;
	private ImageView backViewBtn, refreshBtn,button_reverse;
	private Button button;
	
	// data
	private int bookId;
	/**
	 * Zero means no known position. showListView then falls back to the first volume, unless some
	 * chapter really has id 0.
	 */
	private int currentchapterId;// 当前正在阅读的章节Id
	/**
	 * Replaced on each successful load. reverseChapterList reorders its lists in place, so its
	 * current order always matches isReversed.
	 */
	private ChapterProto chapterProto;
	private Book book;
	private String bookName;
	/* what */
	private static final int WHAT_CHAPTER_LIST = 1;
	/**
	 * Lets handleMessage re-reverse freshly loaded data, which arrives in server order, so the
	 * display keeps the order the user chose.
	 */
	private boolean isReversed = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// A missing extra yields 0, and that 0 is then passed to BookService and used in the
		// request URL.
		bookId = this.getActivity().getIntent().getIntExtra("bookId", 0);
		book = BookService.getBook(bookId);
		// 本地书籍
		if (book == null&&getActivity()!=null) {
			book = (Book) getActivity().getIntent().getSerializableExtra("book");
		}
		bookName = this.getActivity().getIntent().getStringExtra("bookName");

		View view = inflater.inflate(R.layout.fragment_chapter_list, container,
				false);

		// Toolbar以及数据初始化
		toolBar = (RelativeLayout) view.findViewById(R.id.top_toolbar);
		setToolBarHeight(view, toolBar, bookName);

		backViewBtn = (ImageView) view.findViewById(R.id.img_toolbar_back);
		backViewBtn.setOnClickListener(this);
		refreshBtn = (ImageView) view.findViewById(R.id.chapterlist_refresh_btn);
		refreshBtn.setOnClickListener(this);
		button_reverse = (ImageView) view.findViewById(R.id.chapterlist_reverse_btn);
		button_reverse.setOnClickListener(this);
		// 数据初始化
		chapterListCon = view.findViewById(R.id.chapter_list_con);
		expView = (ExpandableListView) view.findViewById(R.id.list_view);
		// Hides the default group arrow, because getGroupView draws its own indicator image.
		expView.setGroupIndicator(null);
		
		// 底部按钮
		button = (Button) view.findViewById(R.id.button);
		button.setOnClickListener(this);

		// 错误视图
		errorView = (ErrorView) view.findViewById(R.id.error_view);
		// Stays hidden until a load fails.
		errorView.setVisibility(View.INVISIBLE);
		errorView.setListener(this);

		setLoadingView(view);

		// 设置适配器
		adapter = new MyExpandableListAdapter(getActivity(), null, 0);
		// The adapter starts with no data; showListView supplies the chapters and the current
		// chapter later.
		expView.setAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 网络提示
		if (!isNetworkConnected()) {
			// 获取本地缓存的目录
			BookContent bookContent = BookContentService.getBookContent(bookId);
			// 若本地书籍无缓存，接下来没必要执行，因为没网又没缓存，看不了
			if (bookContent != null) {
				// The cached bytes are the form written by handleMessage from
				// chapterProto0.toByteArray(), so they parse back into the same structure.
				chapterProto = ChapterProto.parseFrom(bookContent.getContent());
				
				// Offline, only the local bookmark can supply the current chapter, and the value
				// is 0 when there is no bookmark.
				Bookmark bookmark = BookmarkService.getBookmark(bookId);
				if (bookmark != null) {
					currentchapterId = bookmark.getChapterId();
				} else {
					currentchapterId = 0;
				}

				// 显示列表
				showListView(true);
			} else {
				// No network and no cache: the spinner is swapped for the error view, and no
				// request is made.
				loadingView.setVisibility(View.INVISIBLE);
				errorView.setVisibility(View.VISIBLE);
			}
		// 网络连接，则拉取数据
		} else {
			LogUtil.logd(TAG, "设备已联网，刷新章节目录");
			clickRefresh();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {

		// Replies that arrive after the fragment is destroyed are ignored, since its views may be
		// gone.
		if (onDestory) {
			return false;
		}

		loadingView.setVisibility(View.INVISIBLE);

		// The message's what is not checked; obj is always treated as the response string.
		String jsonStr = (String) msg.obj;
		JSONObject object = JsonUtil.getJSONObject(jsonStr);

		//若返回正确
		if (JsonUtil.getBoolean(object, "result")) {
			int chapterIdNet = JsonUtil.getInt(object, "lastReadPosition");
			// 若接口有返回值chapterIdNet，且用户登录
			if (ReaderApplication.getInstance().userIsLogin() && chapterIdNet != 0) {
				currentchapterId = chapterIdNet;
			// 若未登录或接口无返回值chapterIdNet
			} else {
				Bookmark bookmark = BookmarkService.getBookmark(bookId);
				if (bookmark != null) {
					currentchapterId = bookmark.getChapterId();
				} else {
					currentchapterId = 0;
				}
			}
			
			JSONObject listObject = JsonUtil.getJSONObject(object, "list");
			String content = JsonUtil.getString(listObject, "content");
			ChapterProto chapterProto0 = BookContentService.parseContent(content);

			// 若解析失败
			if (chapterProto0 == null) {
				errorView.setVisibility(View.VISIBLE);
			// 若解析成功
			} else {
				byte[] byteArray = chapterProto0.toByteArray();
				// The same bytes are parsed into chapterProto and saved below, so a later offline
				// start reads exactly what is shown now.
				chapterProto = ChapterProto.parseFrom(byteArray);
				
				// 倒序状态下保持倒序显示
				if(isReversed){
					// If the user had reversed the list, the new data is reversed again. That path
					// calls showListView(false), so the list opens at the top instead of the
					// current chapter.
					reverseChapterList();
				}else{
					showListView(true);
				}
				
				// 保存目录信息到数据库
				BookContent bookContent = new BookContent();
				// Saving happens after the list is already on screen.
				bookContent.setBookId(bookId);
				bookContent.setContent(byteArray);
				BookContentService.setBookContentAsync(bookContent);
				errorView.setVisibility(View.INVISIBLE);
			}
		} else {
			// A false result shows the error view but does not hide chapterListCon, so a list
			// loaded earlier stays behind it.
			errorView.setVisibility(View.VISIBLE);
		}
		return true;
	}

	// 调整界面
	private boolean showView(View view) {
		// Switches between three exclusive states keyed by the given view's id; any other view
		// changes nothing. It always returns true.
		int id = view.getId();
		if (id == R.id.chapter_list_con) {
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			chapterListCon.setVisibility(View.VISIBLE);
		} else if (id == R.id.loading_view) {
			loadingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.INVISIBLE);
			chapterListCon.setVisibility(View.INVISIBLE);
		} else if (id == R.id.error_view) {
			loadingView.setVisibility(View.INVISIBLE);
			errorView.setVisibility(View.VISIBLE);
			chapterListCon.setVisibility(View.INVISIBLE);
		}
		return true;
	}

	//将卷和章节的顺序倒置后重新展示
	private void reverseChapterList() {
		// Reverses the chapters in each volume and then the volume order, all in place, so calling
		// it twice restores the first order. Example: [A(1,2), B(3,4)] becomes [B(4,3), A(2,1)].
		// With no data or no volumes it does nothing.
		if (chapterProto != null) {
			List<ChapterProto.Volume> volumeList = chapterProto.getVolumeList();
			if (volumeList != null && volumeList.size() != 0) {
				for (int i = 0; i < volumeList.size(); i++) {
					ChapterProto.Volume volume = volumeList.get(i);
					Collections.reverse(volume.getChapterList());
				}
				Collections.reverse(volumeList);
				
				// Passing false makes the list jump to the top group instead of searching for the
				// current chapter.
				showListView(false);
			}
		}
	}
	
	//展示目录
	private void showListView(boolean autoShowSelectedChapter) {
		adapter.setChapterProto(chapterProto);
		adapter.setCurrChapterId(currentchapterId);
		adapter.notifyDataSetChanged();
		showView(chapterListCon);
		
		//点击事件
		expView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// Ignores taps after the fragment has been detached, when getActivity would no
				// longer give a usable activity.
				if (isAdded()) {
					ChapterProto.Chapter chapter = chapterProto.getVolume(groupPosition)
							.getChapter(childPosition);
					int chapterId = chapter.getChapterId();
					Intent intent = new Intent(getActivity(), ReadActivity.class);
					intent.putExtra("bookId", bookId);
					intent.putExtra("chapterId", chapterId);
					intent.putExtra("bookName", getActivity().getIntent().getStringExtra("bookName"));
					intent.putExtra("book", book);
					intent.putExtra("bookJsonStr", getActivity().getIntent().getStringExtra("bookJsonStr"));
					// If a ReadActivity is already in the task, CLEAR_TOP removes the activities
					// above it. Finishing this one closes the list in either case.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					getActivity().finish();
				}
				return true;
			}
		});
		
		//将目录指向正在阅读的章节
		if (chapterProto != null && chapterProto.getVolumeCount() != 0) {
			// Searches the volumes in order for the first chapter whose id equals
			// currentchapterId, then expands its volume and selects it, returning right away on a
			// match.
			if (autoShowSelectedChapter) {
				boolean find = false;
				for (int i = 0; i < chapterProto.getVolumeCount(); i++) {
					ChapterProto.Volume volume = chapterProto.getVolume(i);
					for (int j = 0; j < volume.getChapterCount(); j++) {
						ChapterProto.Chapter chapter = volume.getChapter(j);
						if (chapter != null
								&& chapter.getChapterId() == currentchapterId) {
							expView.expandGroup(i);
							expView.setSelectedChild(i, j, true);
							return;
						}
					}
				}
				// Reached only when no chapter matched, because a match returns early; the list
				// then falls back to the first volume.
				if(!find){
					expView.expandGroup(0);
					expView.setSelectedGroup(0);
				}
			}else{
				expView.expandGroup(0);
				expView.setSelectedGroup(0);
			}
		}
	}

	// 获取章节列表
	private String getUrl() {
		// Example: bookId 12 gives "/book/12/chapter".
		return "/book/" + bookId + "/chapter";
	}

	/* 重新加载 */
	@Override
	public void clickRefresh() {
		if (isNetworkConnected()) {
			// Only the spinner shows while the request runs; handleMessage hides it when the reply
			// comes.
			showView(loadingView);

			syncThread = new StringSyncThread(handler, getUrl(),
					WHAT_CHAPTER_LIST);
			syncThread.execute(new EnumMethodType[0]);
		} else {
			// isAdded guards getActivity and getResources, which need an attached fragment.
			if (isAdded()) {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.network_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.chapterlist_refresh_btn){
			clickRefresh();
		}else if(v.getId() == R.id.img_toolbar_back){
			if (syncThread != null) {
				// Cancels any request still running before the screen closes.
				syncThread.cancel(true);
			}
			getActivity().finish();
		}else if(v.getId() == R.id.chapterlist_reverse_btn){
			// The flag and the icon flip even when there is no list to reverse, so a later load is
			// still shown in the chosen order.
			reverseChapterList();
			isReversed = !isReversed;
			if(isReversed){
				button_reverse.setImageResource(R.drawable.chapter_list_desc2);
			}else{
				button_reverse.setImageResource(R.drawable.chapter_list_desc);
			}
		}
	}

}
