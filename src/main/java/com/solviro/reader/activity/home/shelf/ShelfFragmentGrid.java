/*
 * Shows the user's bookshelf in a RecyclerView, either as a three-column grid or as a list, and
 * lets a long press open an edit mode in which books can be selected, reordered by drag and
 * deleted. Every change to the adapter's data goes through UpdateBookShelfTask. It queues work on
 * one background thread and then applies it on the UI thread, so reloads from broadcasts,
 * pull-to-refresh and returning from the reader are handled one after another. Network replies
 * reach handleMessage, keyed by message what: a recommendation list, one recommended book's
 * details, or a per-book deletion result. Deletion sends the first selected book alone and sends
 * the rest only after that one succeeds. The two broadcast receivers are registered in onAttach
 * and unregistered in onDestroy.
 */
package com.solviro.reader.activity.home.shelf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShelfLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragment;
import com.solviro.reader.activity.read.ReadActivity;
import com.solviro.reader.application.MJPushUtil;
import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.common.cache.StringHelper;
import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.dic.EnumServiceType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.domain.Bookmark;
import com.solviro.reader.model.domain.ServerMsg;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.model.service.BookmarkService;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.mvp.widget.LemonToast;
import com.solviro.reader.util.DensityUtil;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.MyItemTouchHelperExtend;
import com.solviro.reader.util.SiteTypeUtil;
import com.solviro.reader.view.SimpleBookViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own adapter for taps, long presses and drag starts, and to popup menu clicks
 * through onClick.
 */
public class ShelfFragmentGrid extends BaseFragment implements View.OnClickListener, ShelfBookAdapter.OnBookClickListener, ShelfBookAdapter.onBookLongClickListener, ShelfBookAdapter.OnStartDragListener {
	private static final String TAG = "ShelfFragmentGrid";
	/**
	 * Message what codes tell handleMessage which request a reply belongs to; each is passed to a
	 * StringSyncThread along with the handler.
	 */
	private static final int WHAT_GET_BOOK_DETAIL = 82421245;
	private static final int WHAT_SHELF_FIRST_RECOMMEND = 7;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ShelfBookAdapter shelfBookAdapter;

	/**
	 * 推荐图书相关数据
	 */
	private StringSyncThread shelfFirstRecommendSyncThread;
	private Book clickedBook;
	private Book bookToBeRemoved;

	/**
	 * 显示模式相关View和常量
	 */
	private View layout_mode;
	private TextView textView_mode;
	private ImageView imageView_mode;
	/**
	 * Layout mode values stored under the config key "config_shelf_model" and read back in
	 * onCreateView; any other stored value is treated as grid there.
	 */
	public static final int RECYCLER_MODEL_LIST = 1;
	public static final int RECYCLER_MODEL_GRID = 2;
	private int recyclerModel = RECYCLER_MODEL_GRID;

	private RecyclerView recyclerView;
    private List<Book> bookList=new ArrayList<>();
	/**
	 * 编辑模式相关变量和View
	 */
	private boolean isEditMode;
	/**
	 * Number of checked books, recomputed from the adapter after each toggle and shown in the
	 * delete label.
	 */
	private int bookSelectCount = 0;
	private View layout_delBook;
	private TextView textView_delBookCount;
	private ImageView imageView_del;
	private View layout_ok;

	private PopupWindow popupShelfMenu;
	/**
	 * Set to false while a network delete batch is running; pull-to-refresh refuses to start until
	 * handleMessage sets it back to true.
	 */
	private boolean isDelNetBookShelfCompleted = true;
	private static final int WHAT_BOOK_DEL_FOLLOW = 4;

	/**
	 * 删除图书同步相关变量和静态常量
	 */
	private StringSyncThread syncThreadDelBook;
	/**
	 * The ids sent for deletion, in selection order; index 0 is the book whose reply decides
	 * whether the others are sent.
	 */
	private List<Integer> booksToBeDeletedIds;
	private List<Integer> booksDeletedIds;
	/**
	 * Together with booksDeletedIds, counts replies so the batch is known to be finished when both
	 * sizes add up to booksToBeDeletedIds.size().
	 */
	private List<Integer> booksDeleteFailedIds;// "/home/shelf/del"失败的bookId
	private final int checkBookDelDelay = 60000;// 检查网络书架删除情况延迟，单位毫秒

	private final String NOT_LOGIN_CANT_DEL_BOOK = "您尚未登录";
	private final String NOT_LOGIN_PLEASE_LOGIN = "请先登录";
	private MyItemTouchHelperExtend touchHelper;
	private View mEmptyView;
	private View emptyView, footerView, loadingView,reloadView;
	/**
	 * True from when a queued shelf task starts on the worker thread until its UI part finishes;
	 * onCreateView checks it before starting the first full load.
	 */
	private boolean inTask = false;
	private int typeAll;
	private AlertDialog.Builder dialogBuilder;
	private UpdateBookShelfTask updateBookShelfTask;
	ViewGroup rootView;
	private ItemTouchHelper.Callback callback;
	private View toolBar;
	private SimpleBookViewPager bookViewPager;

	/**
	 * Empty constructor, as the framework needs to recreate the fragment.
	 */
	public ShelfFragmentGrid() {
	}

	/**
	 * 设置书架显示模式
	 * 
	 * @param recyclerModel List或者Grid
	 */
	public int setRecyclerModel(int recyclerModel) {
		// Only the two known mode constants change the stored mode; the stored mode is what
		// setRecyclerLayoutManager reads, so call that afterwards to apply it.
		switch (recyclerModel) {
		case RECYCLER_MODEL_LIST:
			this.recyclerModel = RECYCLER_MODEL_LIST;
			break;
		case RECYCLER_MODEL_GRID:
			this.recyclerModel = RECYCLER_MODEL_GRID;
			break;
		default:
			recyclerModel = RECYCLER_MODEL_GRID;
		}
		return recyclerModel;
	}

	/**
	 * 在onAttach中注册MQTT广播及本地广播的接收者
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both receivers are registered on the hosting activity, so onDestroy must unregister them
		// from the same activity.
		activity.registerReceiver(mqttReceiver, new IntentFilter("mqtt_notify"));
		activity.registerReceiver(localReceiver, new IntentFilter("local_notify"));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The task and its single-thread executor exist before onCreateView, which queues the
		// first full load.
		updateBookShelfTask = new UpdateBookShelfTask();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.logd(TAG, "onCreateView...");
		rootView = (ViewGroup) inflater.inflate(R.layout.fragment_shelf, container, false);
		loadingView = rootView.findViewById(R.id.loading_view);
		footerView = inflater.inflate(R.layout.infinite_footer_view, null);
		mEmptyView = rootView.findViewById(R.id.empty_view);

		// The reload view is inflated separately and laid over the whole root frame, with clicks
		// routed to onClick.
		reloadView = inflater.inflate(R.layout.shelf_reload, null);
		reloadView.setOnClickListener(this);
		rootView.addView(reloadView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		setLoadingView(rootView);
		swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.layout_swipe);
		swipeRefreshLayout.setEnabled(true);//开启刷新功能
		swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		// A refresh is only forwarded when the device is online, the user is logged in and no
		// delete batch is running; in each other case the spinner is stopped here.
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (!ReaderApplication.getInstance().isNetworkConnected()) {
					// The toast and spinner reset are posted 100 ms later rather than run inside
					// the callback.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							LemonToast.showToast(R.string.network_fail);
							swipeRefreshLayout.setRefreshing(false);

						}
					}, 100);
				} else if (!ReaderApplication.getInstance().userIsLogin()) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							LemonToast.showToast(ShelfFragmentGrid.this.NOT_LOGIN_PLEASE_LOGIN);
							swipeRefreshLayout.setRefreshing(false);

						}
					}, 100);
				} else if (!isDelNetBookShelfCompleted) {
					LogUtil.logd(TAG, "---->删除网络书架没有完成，不再请求网络书架");
					swipeRefreshLayout.setRefreshing(false);
				} else {
					LogUtil.logd(TAG, "---->书架刷新，发广播给HomeActivity的homeReceiver，操作 checkTask");
					// The refresh does not load data itself: it asks the application to restart
					// its check task, and the spinner is stopped later when a queued shelf task
					// runs its UI part.
					ReaderApplication.getInstance().sendRestartCheckTaskBroadCast(EnumServiceType.RESTART);

				}
			}
		});
		shelfBookAdapter = new ShelfBookAdapter(getActivity());
		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyler_shelf);
		// Restores the mode saved by the mode button, falling back to grid when nothing has been
		// saved.
		recyclerModel = ConfigService.getIntValue("config_shelf_model",RECYCLER_MODEL_GRID);
		setRecyclerModel(recyclerModel);
		setRecyclerLayoutManager();
		callback = new SimpleItemTouchHelperCallback(shelfBookAdapter,getActivity());
		touchHelper = new MyItemTouchHelperExtend(callback);
		shelfBookAdapter.setOnBookClickListener(this);
		shelfBookAdapter.setOnBookLongClickListener(this);
		shelfBookAdapter.setOnStartDragListener(this);
		DefaultItemAnimator animator = new DefaultItemAnimator();
		recyclerView.setItemAnimator(animator);
		// A zero change duration makes item changes, such as a check mark toggled in edit mode,
		// redraw at once instead of cross-fading.
		recyclerView.getItemAnimator().setChangeDuration(0);
		// Skips the first full load if a shelf task is still running, for example when the view is
		// recreated during one.
		if (!inTask) {
			typeAll = UpdateBookShelfTask.TYPE_ALL;
			System.out.println("--->onCreateView执行updateBookShelfTask.doTask(true, typeAll);");
			updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
		}
		// The bottom popup menu (delete, mode switch, done) is built once per view and shown from
		// onBookLongClick.
		View popView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_book_shelf_menu, null);
		layout_delBook = popView.findViewById(R.id.layout_popup_book_shelf_del);
		layout_delBook.setOnClickListener(this);
		textView_delBookCount = (TextView) popView.findViewById(R.id.textView_popup_book_shelf_del_count);
		imageView_del = (ImageView) popView.findViewById(R.id.imageView_popup_book_shelf_del);
		textView_mode = (TextView) popView.findViewById(R.id.textView_popup_book_shelf_mode);
		layout_mode = popView.findViewById(R.id.layout_popup_book_shelf_mode);
		imageView_mode = (ImageView) popView.findViewById(R.id.imageView_popup_book_shelf_mode);
		layout_mode.setOnClickListener(this);
		layout_ok = popView.findViewById(R.id.layout_popup_book_shelf_ok);
		layout_ok.setOnClickListener(this);
		popupShelfMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupShelfMenu.setAnimationStyle(R.style.anim_bottom_popwindow);
		// The mode button always offers the other mode: in grid mode it shows the list icon and
		// label, and the other way round.
		if (recyclerModel == RECYCLER_MODEL_GRID) {
			imageView_mode.setImageResource(R.drawable.selector_shelf_mode_list);
			textView_mode.setText("列表");
		} else {
			imageView_mode.setImageResource(R.drawable.selector_shelf_mode_grid);
			textView_mode.setText("网格");
		}
		System.out.println("--->书架中获得了渠道中书id=" + getRecommendBookId());

		return rootView;
	}

	public void loadRecommendShelfFromNet() {
		// The reply comes back through handleMessage with what WHAT_SHELF_FIRST_RECOMMEND.
		shelfFirstRecommendSyncThread = new StringSyncThread(handler, SiteTypeUtil.getShelfFirstRecommendUrl(), WHAT_SHELF_FIRST_RECOMMEND, true);
		shelfFirstRecommendSyncThread.execute();
	}
	public void loadRecommendBookNet() {
		// An id of 0 means there is no recommended book; otherwise the path is built from the id,
		// e.g. id 512 gives "/book/512".
		if (getRecommendBookId() != 0) {
			shelfFirstRecommendSyncThread = new StringSyncThread(handler, "/book/"+getRecommendBookId(), WHAT_GET_BOOK_DETAIL, true);
			shelfFirstRecommendSyncThread.execute();
		}
	}

	/**
	 * Returns an empty list unless the reply has result true. Only the first element of "data" is
	 * used; its "items" are parsed, and books already stored on the shelf are dropped. For
	 * example, with items for ids 5 and 8 where book 8 is already in the database, only book 5 is
	 * returned.
	 */
	private List<Book> getRecommendBookList(String res) {
		List<Book> recommendBookList = new ArrayList<>();
		JSONObject json = JsonUtil.getJSONObject(res);
		if (json != null && JsonUtil.getBoolean(json, "result") == true) {
			JSONArray dataArray = JsonUtil.getJSONArray(json, "data");
			JSONObject dataObject = null;
			if (dataArray != null && dataArray.length() > 0) {
				try {
					dataObject = (JSONObject) dataArray.get(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			JSONArray bookArray = JsonUtil.getJSONArray(dataObject, "items");
			if (bookArray != null && bookArray.length() > 0) {
				for (int i = 0; i < bookArray.length(); i++) {
					try {
						Object objJson = bookArray.get(i);
						Book book = parseJsonToBook((JSONObject) objJson);
						System.out.println("ShelfFragmentGrid.getRecommendBookList"+book);
						if (book != null) {
							Book bookInShelf = BookService.getBook(book.getBookId());

							System.out.println("ShelfFragmentGrid.getRecommendBookList book is exists."+(book!=null));
							if (bookInShelf == null) {
								recommendBookList.add(book);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return recommendBookList;
	}

	/**
	 * Reads the list format: keys "bookName", "authorName" and "content", and a boolean "finished"
	 * stored as 1 or 0; the result is flagged as a recommendation to show.
	 */
	private Book parseJsonToBook(JSONObject json) {
		if (json == null) {
			return null;
		} else {
			Book book = new Book();
			book.setBookId(JsonUtil.getInt(json, "bookId"));
			book.setIconUrlSmall(JsonUtil.getString(json, "iconUrlSmall"));
			book.setFinished(JsonUtil.getBoolean(json, "finished") ? 1 : 0);
			book.setBookName(JsonUtil.getString(json, "bookName"));
			book.setAuthorName(JsonUtil.getString(json, "authorName"));
			book.setIntroduce(JsonUtil.getString(json, "content"));
			book.setShowRecommend(true);
			book.setRecommend(true);
			return book;
		}
	}
	/**
	 * Reads the detail format, which uses other keys ("name", "author", "introduce") and an
	 * integer "finished"; the result is a recommendation but is not flagged to show.
	 */
	private Book parseDetailJsonToBook(JSONObject json) {
		if (json == null) {
			return null;
		} else {
			Book book = new Book();
			book.setBookId(JsonUtil.getInt(json, "bookId"));
			book.setIconUrlSmall(JsonUtil.getString(json, "iconUrlSmall"));
			book.setFinished(JsonUtil.getInt(json, "finished"));
			book.setBookName(JsonUtil.getString(json, "name"));
			book.setAuthorName(JsonUtil.getString(json, "author"));
			book.setIntroduce(JsonUtil.getString(json, "introduce"));
			book.setShowRecommend(false);
			book.setRecommend(true);
			return book;
		}
	}

	/**
	 * 设置书架显示模式。（GridLayoutManager和LinearLayoutManager）
	 * 
	 */
	private void setRecyclerLayoutManager() {
		// Both branches install the same adapter again, so switching modes keeps the loaded books;
		// grid mode uses three columns.
		if (recyclerView != null) {
			if (recyclerModel == RECYCLER_MODEL_GRID) {
				ShelfLayoutManager gridLayoutManager = new ShelfLayoutManager(getActivity(), 3);
				recyclerView.setLayoutManager(gridLayoutManager);
				recyclerView.setAdapter(shelfBookAdapter);
				recyclerView.setHasFixedSize(true);
				// The grid branch installs a fresh item animator, which resets the zero change
				// duration, so callers set it again afterwards.
				recyclerView.setItemAnimator(new DefaultItemAnimator());

				if (shelfBookAdapter != null) {
					shelfBookAdapter.setIsGridView(true);
				}
			} else {
				LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
				recyclerView.setLayoutManager(linearLayoutManager);
				recyclerView.setAdapter(shelfBookAdapter);
				recyclerView.setHasFixedSize(true);
				if (shelfBookAdapter != null) {
					shelfBookAdapter.setIsGridView(false);
				}
			}
		}
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onStart() {
		super.onStart();

	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving edit mode here also dismisses the popup menu, so it does not stay on screen over
		// another page.
		if (isEditMode) {
			exitEditMode();
		}
	}



	/**
	 * 注销mqttReceiver及本地广播的接收者
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Uses getActivity() to unregister, matching the activity the receivers were registered on
		// in onAttach.
		getActivity().unregisterReceiver(mqttReceiver);
		getActivity().unregisterReceiver(localReceiver);
		// After shutdown the executor is nulled, so a later doTask builds a new one through
		// getSingleThreadExecutor instead of submitting to a stopped executor.
		updateBookShelfTask.singleThreadExecutor.shutdown();
		updateBookShelfTask.singleThreadExecutor = null;
	}

	public void reloadShelfFromDB(boolean needClear, int type) {
		// A book id of 0 means no specific book; only TYPE_ADD reads the id.
		reloadShelfFromDB(needClear, type, 0);
	}

	/**
	 * 刷新书架</br>
	 * 先清除bookList,需要时清除shelfBookAdapter
	 */
	public void reloadShelfFromDB(boolean needClear, int type, int bookId) {
		LogUtil.logd(TAG, String.format("重新加载书架，是否需要清空：%b，类型：%d，bookId=%d", needClear, type, bookId));
		updateBookShelfTask.doTask(needClear, type, bookId);
	}

	@Override
	public boolean handleMessage(Message msg) {
		//当前Activity已经被销毁了，不能进行后续操作
		if (onDestory||!isAdded()) {
			return false;
		}
		// Every reply is expected to carry its body as a String in obj.
		String strMsg = (String) msg.obj;
		LogUtil.logd("handleMessage", strMsg);

		JSONObject json = JsonUtil.getJSONObject(strMsg);
		// For any request type, a reply whose "code" equals "ac-62" resets the stored user id to 0
		// before the reply is handled further.
		if ("ac-62".equals(JsonUtil.getString(json, "code"))) {
			LogUtil.logd(TAG, "--->用户没有登录");
			ReaderApplication.getInstance().setUserId(0);
		}
		switch (msg.what) {
			case WHAT_SHELF_FIRST_RECOMMEND:
				LogUtil.logd("WHAT_SHELF_FIRST_RECOMMEND", strMsg);
				if (JsonUtil.getBoolean(json, "result") == true) {
					//更新数据


					List<Book> recommendBookList = getRecommendBookList(strMsg);
					if (recommendBookList != null) {

						// The filtered recommendation list is handed to the adapter's header
						// section.
						shelfBookAdapter.resetHeaderBook(recommendBookList);
					}
					//保存缓存数据
					StringHelper.saveCacheString(strMsg, SiteTypeUtil.getShelfFirstRecommendUrl());
					checkAdapterIsEmpty();
				}
				break;

			case WHAT_GET_BOOK_DETAIL:
			{

				if (JsonUtil.getBoolean(json, "result") == true) {
					// The "book" field is read as a string and parsed as JSON a second time.
					String bookString = JsonUtil.getString(json, "book");
					JSONObject bookObject = JsonUtil.getJSONObject(bookString);
					if(bookObject!=null){
						Book recommendBook = parseDetailJsonToBook(bookObject);
						shelfBookAdapter.addRecommendBook(recommendBook);
						StringHelper.saveCacheString(strMsg, "/book/"+getRecommendBookId());
						// The "wifiToRead" extra opens the reader once at the given chapter;
						// removing it stops later detail replies from opening the reader again.
						boolean wifiToRead = getActivity().getIntent().getBooleanExtra("wifiToRead",false);
						if(wifiToRead){
							getActivity().getIntent().removeExtra("wifiToRead");
							int chapterId = getActivity().getIntent().getIntExtra("chapterId",0);
							toRead(recommendBook,chapterId);
						}
					}


				}
			}
				break;

			case WHAT_BOOK_DEL_FOLLOW:
				// arg1 is read as the id of the book this delete reply belongs to.
				int bookIdToDel = msg.arg1;
				if (!ReaderApplication.getInstance().userIsLogin()) {
					LogUtil.logd(TAG, "--->删除图书发现用户未登录");
					LemonToast.showToast(NOT_LOGIN_CANT_DEL_BOOK);
					isDelNetBookShelfCompleted = true;
					break;
				}
				boolean delBooksResultPerBook = JsonUtil.getBoolean(json, "result");
				if (delBooksResultPerBook) {
					booksDeletedIds.add(bookIdToDel);
					LogUtil.logd(TAG, "--->删除图书成功:" + booksDeletedIds.size() + "个,bookId=" + bookIdToDel);
					delBooksFromDB(Collections.singletonList(bookIdToDel));// 删除数据库
					// Only the reply for the first selected id sends the other requests. For
					// example, with selection [7, 3, 9], a successful reply for 7 sends deletes
					// for 3 and 9, and the batch ends when three replies have been counted.
					if (booksToBeDeletedIds.size() > 0 && bookIdToDel == booksToBeDeletedIds.get(0)) {
						// 首本图书删除成功后，继续删除其余图书
						delBooksFromNet_Rest(booksToBeDeletedIds);// 同步网络数据
					}
				} else {
					booksDeleteFailedIds.add(bookIdToDel);
					LogUtil.logd(TAG, "--->删除图书失败:" + booksDeleteFailedIds.size() + "个,bookId=" + bookIdToDel);
					// If the first delete fails, the other requests are never sent, so the batch
					// is marked finished here to unblock pull-to-refresh.
					if (bookIdToDel == booksToBeDeletedIds.get(0)) {
						isDelNetBookShelfCompleted = true;
					}
				}
				// All replies are counted; push tags are then registered again from the shelf as
				// it now stands in the database.
				if (booksToBeDeletedIds.size() == booksDeletedIds.size() + booksDeleteFailedIds.size()) {
					isDelNetBookShelfCompleted = true;
					LogUtil.logd(TAG, "--->删除图书完成，成功:" + booksDeletedIds.size() + "个");
					MJPushUtil.registerBookTags(getActivity(),BookService.listBookShelf());
				}
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * 界面书架断开所有item点击
	 */
	public void disableClick() {
		// FLAG_NOT_TOUCHABLE makes the whole activity window ignore touches, not only the shelf
		// items; enableClick clears the same flag.
		Activity activity = getActivity();
		if (activity != null) {
			if (activity.getWindow() != null) {
				activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}
	}

	/**
	 * 界面书架恢复所有item点击
	 */
	public void enableClick() {
		Activity activity = getActivity();
		if (activity != null) {
			if (activity.getWindow() != null) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
			}
		}
	}

	/**
	 * Prefers the stored copy of the book over the one passed in, and opens at the bookmarked
	 * chapter if a bookmark exists.
	 */
	private void toRead(final Book book) {
		if (getActivity() != null) {
			int bookId = book.getBookId();
			book.isRecommend();
			Intent i = new Intent(getActivity(), ReadActivity.class);
			i.putExtra("bookId", bookId);
			Book bookInShelf = BookService.getBook(bookId);
			if (bookInShelf == null) {
				bookInShelf = book;
			}
			i.putExtra("book", bookInShelf);
			Bookmark bookmark = BookmarkService.getBookmark(bookId);
			if (bookmark != null) {
				int chapterId = bookmark.getChapterId();
				i.putExtra("chapterId", chapterId);
			}
			getActivity().startActivity(i);

			//延迟刷新书架
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Runs 600 ms after the reader starts: clears the book's notify count, stores
					// the current time as its shelf position, then queues a full reload.
					BookService.clearBookNotifyNum(bookId);//清空
					shelfBookAdapter.savePosition(bookId, Calendar.getInstance().getTimeInMillis());
					reloadShelfFromDB(true,UpdateBookShelfTask.TYPE_ALL);
				}
			}, 600);
		}
	}
	/**
	 * Same as the one-argument form, but opens the given chapter and ignores any bookmark.
	 */
	private void toRead(final Book book, int chapterId) {
		if (getActivity() != null) {
			int bookId = book.getBookId();
			book.isRecommend();
			Intent i = new Intent(getActivity(), ReadActivity.class);
			i.putExtra("bookId", bookId);
			Book bookInShelf = BookService.getBook(bookId);
			if (bookInShelf == null) {
				bookInShelf = book;
			}
			i.putExtra("book", bookInShelf);
			i.putExtra("chapterId", chapterId);
			getActivity().startActivity(i);

			//延迟刷新书架
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					BookService.clearBookNotifyNum(bookId);//清空
					shelfBookAdapter.savePosition(bookId, Calendar.getInstance().getTimeInMillis());
					reloadShelfFromDB(true,UpdateBookShelfTask.TYPE_ALL);
				}
			}, 600);
		}
	}
	@Override
	public void onBookClick(View view, Book book) {
		clickBook(view, book);
	}

	@Override
	public void onBookLongClick(View view, Book book) {
		// The first long press opens edit mode and selects that book; later long presses only show
		// the menu again if it was dismissed.
		if (!isEditMode) {
			openEditMode(book);
		}
		if (isEditMode) {
			if (popupShelfMenu != null && !popupShelfMenu.isShowing()) {
				if(getActivity()!=null){
					popupShelfMenu.showAtLocation(rootView, Gravity.BOTTOM, 0, DensityUtil.dip2px(getActivity(), 0));
				}
			}
		}
	}

	@Override
	public void onStartDrag(View v) {
		// Only logs the visible child count; the drag itself is handled by the touch helper
		// attached in openEditMode.
		int childCount = recyclerView.getChildCount();
		System.out.println("getChildCount = "+childCount);
	}

	/**
	 * Full reload with clearing, the same task shelfNoUpdateContent queues.
	 */
	private void autuRefreshShelf() {
		updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
	}
	private void noNeedRefreshShelf() {
		updateBookShelfTask.doTask(false, UpdateBookShelfTask.TYPE_NONEED);
	}
	/**
	 * 在没有数据更新的情况下更新书架
	 */
	private void shelfNoUpdateContent() {
		updateBookShelfTask.doTask(true, UpdateBookShelfTask.TYPE_ALL);
	}
	/**
	 * Does not clear the adapter, so the added book joins the books already shown.
	 */
	private void addBookToShelf(int type, int bookId) {
		reloadShelfFromDB(false, type, bookId);
	}

	/**
	 * SHELF_DEL removes the book from the adapter only; the database is not changed here.
	 */
	private BroadcastReceiver mqttReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String serverMsgStr = intent.getStringExtra("serverMsg");
			if (serverMsgStr != null && serverMsgStr.length() > 0) {
				ServerMsg serverMsg = ServerMsg.getServerMsg(serverMsgStr);
				// The message content is JSON, and its "bookId" is read before the type is
				// checked.
				JSONObject json = JsonUtil.getJSONObject(serverMsg.getContent());
				int bookId = JsonUtil.getInt(json, "bookId");
				switch (serverMsg.getEnumMQTTType()) {
				case SHELF_DEL:// 书架删除书籍

					shelfBookAdapter.removeBook(bookId);
					break;
				case LOGOUT:
					reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);// 退出登录后刷新书架
					break;
				default:
					break;
				}
			}
		}
	};
	/**
	 * 接收本地其他Activity的广播，按类型更新书架
	 */
	private BroadcastReceiver localReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(android.content.Context context, Intent intent) {
			// A missing "type" extra is read as 0 and mapped through EnumLocalTType.getEnum.
			EnumLocalTType localTType = EnumLocalTType.getEnum(intent.getIntExtra("type", 0));
			switch (localTType) {
			case RELOAD_SHELF_FROM_DB:
				reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
				// After a full reload, push tags are registered from the books now stored on the
				// shelf.
				MJPushUtil.registerBookTags(getActivity(),BookService.listBookShelf());
				break;
			case RELOAD_SHELF_NO_NEED:
				reloadShelfFromDB(false, UpdateBookShelfTask.TYPE_NONEED);
				break;
			case SHELF_SHOW_EMPTY:
				reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_EMPTY);
				// An empty shelf registers the no-book tags instead.
				MJPushUtil.registerNoBookTags(getActivity());
				break;
			case SHELF_SHOW_ADD:
				int bookId = intent.getIntExtra("bookId", 0);
				addBookToShelf(UpdateBookShelfTask.TYPE_ADD, bookId);
				break;
			case SHELF_SHOW_ADD_END:
				reloadShelfFromDB(false, UpdateBookShelfTask.TYPE_END);
				MJPushUtil.registerBookTags(getActivity(),BookService.listBookShelf());
				break;
			case SHELF_SHOW_NO_UPDATE:
				shelfNoUpdateContent();
				break;
			case LOGOUT:
				reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_EMPTY);
				MJPushUtil.cleanAllTags(getActivity());
				break;
			default:
				break;
			}
		}
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_popup_book_shelf_del:
			// Nothing happens when no book is checked; otherwise a confirm dialog shows the count,
			// e.g. "您确定要删除这3本图书吗?".
			bookSelectCount = shelfBookAdapter.getSelectedBooks().size();
			if (bookSelectCount > 0) {
				if(getActivity()!=null){
					dialogBuilder = new AlertDialog.Builder(getActivity());
					dialogBuilder.setTitle("提示");
					dialogBuilder.setMessage("您确定要删除这" + bookSelectCount + "本图书吗?");
					dialogBuilder.setPositiveButton("删除", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							if (popupShelfMenu != null) {
								popupShelfMenu.dismiss();
							}
							// Selected ids are read from the adapter before edit mode is left.
							delSelectedBooks();
							exitEditMode();
						}
					});
					dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					dialogBuilder.show();
				}
			}
			break;
		case R.id.layout_popup_book_shelf_mode:
			if(recyclerModel==RECYCLER_MODEL_GRID){
				//显示列表
				setRecyclerModel(RECYCLER_MODEL_LIST);
				setRecyclerLayoutManager();
				imageView_mode.setImageResource(R.drawable.selector_shelf_mode_grid);
				textView_mode.setText("网格");
				ConfigService.saveValue("config_shelf_model",RECYCLER_MODEL_LIST);
				// Sets the zero change duration again, because switching to grid installs a new
				// animator.
				if (recyclerView.getItemAnimator() != null){
					recyclerView.getItemAnimator().setChangeDuration(0);
				}else {
					recyclerView.setItemAnimator(new DefaultItemAnimator());
					recyclerView.getItemAnimator().setChangeDuration(0);
				}
			}else {
				//显示网格
				setRecyclerModel(RECYCLER_MODEL_GRID);
				setRecyclerLayoutManager();
				imageView_mode.setImageResource(R.drawable.selector_shelf_mode_list);
				textView_mode.setText("列表");
				ConfigService.saveValue("config_shelf_model",RECYCLER_MODEL_GRID);
				if (recyclerView.getItemAnimator() != null){
					recyclerView.getItemAnimator().setChangeDuration(0);
				}else {
					recyclerView.setItemAnimator(new DefaultItemAnimator());
					recyclerView.getItemAnimator().setChangeDuration(0);
				}
			}


			break;
		case R.id.layout_popup_book_shelf_ok:
			exitEditMode();
			break;

		case R.id.shelf_header:
			ConfigService.saveValue("config_shelf_model",true);
			break;
		default:
			break;
		}
	}

	/**
	 * Deletion needs both a network connection and a logged-in user; without either, only a toast
	 * is shown and nothing is removed.
	 */
	private void delSelectedBooks() {
		if (ReaderApplication.getInstance().isNetworkConnected()) {
			if (ReaderApplication.getInstance().userIsLogin()) {
				booksToBeDeletedIds = shelfBookAdapter.getSelectedBookIds();
				delBooksFromNet(booksToBeDeletedIds);// 删除网络书架
			} else {
				LogUtil.logd(TAG, "用户未登录，不执行删除操作");
				LemonToast.showToast(NOT_LOGIN_CANT_DEL_BOOK);
			}
		} else {
			LogUtil.logd(TAG, "设备未联网，不执行删除操作");
			LemonToast.showToast(R.string.network_fail);
		}
	}

	/**
	 * Removes each id from the database and the adapter, then shows the empty view if nothing is
	 * left.
	 */
	private void delBooksFromDB(List<Integer> bookIdList) {
		if (bookIdList != null && bookIdList.size() > 0) {
			for (int i = 0; i < bookIdList.size(); i++) {
				BookService.delBook(bookIdList.get(i));// 删除数据库
				shelfBookAdapter.removeBook(bookIdList.get(i));
			}
			checkAdapterIsEmpty();
		}
	}

	/**
	 * Resets the result lists and blocks refresh before sending the first request; the rest wait
	 * for its reply in handleMessage.
	 */
	private void delBooksFromNet(List<Integer> bookIdList) {
		isDelNetBookShelfCompleted = false;
		if (booksDeletedIds == null) {
			booksDeletedIds = new ArrayList<Integer>();
		} else {
			booksDeletedIds.clear();
		}
		if (booksDeleteFailedIds == null) {
			booksDeleteFailedIds = new ArrayList<Integer>();
		} else {
			booksDeleteFailedIds.clear();
		}
		if (bookIdList != null && bookIdList.size() > 0) {
			delBooksFromNet_First(bookIdList.get(0));
		}
	}

	/**
	 * 通过/home/shelf/del删除网络书架中的首本图书，成功后再删除其余图书
	 */
	private void delBooksFromNet_First(int bookId) {
		delBooksFromNet(bookId);// 删除网络书架-首个删除请求
	}

	/**
	 * 通过/home/shelf/del删除网络书架中除首本外的其余图书
	 */
	private void delBooksFromNet_Rest(List<Integer> bookIldList) {
		// Starts at index 1 because index 0 has already been sent by delBooksFromNet_First; a list
		// of one book sends nothing.
		if (bookIldList != null && bookIldList.size() > 1) {// 长度>1
			for (int i = 1; i < bookIldList.size(); i++) {
				int bookId = bookIldList.get(i);
				delBooksFromNet(bookId);// 删除网络书架
			}
		}
	}

	/**
	 * One POST per book with a single "bookId" parameter; the reply comes back as
	 * WHAT_BOOK_DEL_FOLLOW.
	 */
	private void delBooksFromNet(int bookId) {
		Map<String, Object> param = new HashMap<String, Object>();
		param.put("bookId", bookId);
		syncThreadDelBook = new StringSyncThread(handler, "/home/shelf/del", WHAT_BOOK_DEL_FOLLOW, bookId, param);
		syncThreadDelBook.execute(EnumMethodType.POST);
	}

	/**
	 * 延迟检查网络书架图书删除结果
	 */
	private void startBookDelResultThread() {
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				while (booksDeletedIds.size() != booksDeletedIds.size()) {
				}
				LogUtil.logd(TAG, "--->图书全部删除成功：" + booksToBeDeletedIds.size());
			}
		}, checkBookDelDelay);
	}

	/**
	 * 界面恢复为书架，退出编辑模式
	 */
	public boolean onBack() {
		// Returns true when the back press was used to leave edit mode, so the caller should not
		// handle it further.
		if (!onDestory && isEditMode) {
			exitEditMode();
			return true;
		}
		return false;
	}

	/**
	 * 处理图书点击
	 */
	private void clickBook(View view, Book book) {
		// Outside edit mode a book with status -1 shows a toast instead of opening; in edit mode a
		// tap toggles the book's check mark.
		clickedBook = book;
		if (!isEditMode) {
			if (book != null) {
				if (book.getBookStatus() == -1) {
					LemonToast.showToast(R.string.read_book_del);
				} else {
					toRead(book);
				}
			} else {
				LemonToast.showToast(R.string.book_not_exist);
			}
		} else {// 编辑模式
			int position = shelfBookAdapter.getPositionInList(book.getBookId());
			// Recommendation entries come first in the adapter, so positions below their count are
			// ignored. For example, with 2 recommendations, position 1 is skipped and position 2
			// is toggled.
			if (position < shelfBookAdapter.getRecommmdBookSize()) {
				System.out.println("--->position=" + position + " 是推荐图书，不处理");
				return;
			}
			boolean checked = shelfBookAdapter.getItem(position).isChecked();
			shelfBookAdapter.getItem(position).setChecked(!checked);
			shelfBookAdapter.notifyItemChanged(position);
			bookSelectCount = shelfBookAdapter.getSelectedBooks().size();
			// The label shows the new count, e.g. "删除(2)", and turns red and clickable only while
			// the count is above zero.
			textView_delBookCount.setText("删除(" + bookSelectCount + ")");
			if (bookSelectCount > 0) {
				layout_delBook.setClickable(true);
				textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(),R.color.red));
				imageView_del.setColorFilter(ContextCompat.getColor(getContext(),R.color.red));
			} else {
				layout_delBook.setClickable(false);
				textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(),R.color.order_text_gray));
				imageView_del.setColorFilter(ContextCompat.getColor(getContext(),R.color.order_text_gray));
			}
		}
	}

	/**
	 * 进入编辑模式，并使当前被点击图书处于选中状态
	 */
	public void openEditMode(Book book) {
		System.out.println("--->openEditMode");
		isEditMode = true;
		// Attaching the touch helper turns on drag-to-reorder for as long as edit mode lasts.
		touchHelper.attachToRecyclerView(recyclerView);
		shelfBookAdapter.setIsEditMode(isEditMode);

		// A book not found in the adapter (position below 0) leaves edit mode switched on but
		// selects nothing.
		int position = shelfBookAdapter.getPositionInList(book.getBookId());
		if (position >= 0) {
			shelfBookAdapter.getItem(position).setChecked(true);
			shelfBookAdapter.notifyItemChanged(position);
			// Starts at 1 for the tapped book, then takes the adapter's count when it returns a
			// selection list.
			bookSelectCount = 1;
			if (shelfBookAdapter.getSelectedBookIds() != null) {
				bookSelectCount = shelfBookAdapter.getSelectedBookIds().size();
			}
			layout_delBook.setClickable(true);
			textView_delBookCount.setVisibility(View.VISIBLE);
			textView_delBookCount.setText("删除(" + bookSelectCount + ")");

			if (bookSelectCount > 0) {
				textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(), R.color.red));
				imageView_del.setColorFilter(ContextCompat.getColor(getContext(), R.color.red));
			} else {
				textView_delBookCount.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_dark6));
				imageView_del.setColorFilter(ContextCompat.getColor(getContext(), R.color.grey_dark6));
			}

			// Pull-to-refresh is switched off while editing; exitEditMode switches it back on.
			swipeRefreshLayout.setEnabled(false);
		}
	}

	/**
	 * 退出编辑模式，并关闭书架菜单
	 */
	public void exitEditMode() {
		System.out.println("--->exitEditMode");
		isEditMode = false;
		shelfBookAdapter.setIsEditMode(isEditMode);
		// A full redraw makes every item drop its edit-mode look.
		shelfBookAdapter.notifyDataSetChanged();
		if (popupShelfMenu != null) {
			popupShelfMenu.dismiss();
		}
		swipeRefreshLayout.setEnabled(true);
	}

	/**
	 * 是否需求重新刷新数据库数据
	 */
	private boolean needReload() {
		// The flag is read from config; backToThis queues a full reload only when it is true.
		return ConfigService.getBooleanValue("config_shelf_reload");
	}

	public void backToThis() {
		if (needReload()) {
			reloadShelfFromDB(true, UpdateBookShelfTask.TYPE_ALL);
		}
	}

	/**
	 * Call after any change to the adapter's item count, so the empty view matches what is shown.
	 */
	private void checkAdapterIsEmpty() {
		if (shelfBookAdapter.getItemCount()==0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}
	private int getRecommendBookId(){
		return ReaderApplication.getInstance().getRecommendBookId();
	}
	/**
	 * 集中处理书架数据更新的地方:
	 * 所有对书架的更新，都通过此类的单线程任务去增删改数据源。
	 * 1：更新数据源
	 * 2：处理空布局
	 */
	class UpdateBookShelfTask {
		/**
		 * Task types: TYPE_ALL reloads from the database, TYPE_ADD adds one book, TYPE_EMPTY
		 * clears, TYPE_END only redraws, and TYPE_NONEED changes no data but still stops the
		 * spinner and updates the empty view.
		 */
		public static final int TYPE_ALL = 1;
		public static final int TYPE_ADD = 2;
		public static final int TYPE_EMPTY = 3;
		public static final int TYPE_END = 5;
		public static final int TYPE_NONEED = 4;
		public static final int TYPE_ALL_CLEAR_NO_NOTIFY = 6;

		/**
		 * Filled by loadDBShelf and read right after it on the UI thread.
		 */
		List<Book> dbList;
		private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

		public UpdateBookShelfTask() {

		}
		/**
		 * Builds a new executor when onDestroy has nulled the old one.
		 */
		private ExecutorService getSingleThreadExecutor() {

			if (singleThreadExecutor == null) {
				singleThreadExecutor = Executors.newSingleThreadExecutor();
			}
			return singleThreadExecutor;
		}
		public void doTask(final boolean needClear, final int type) {
			doTask(needClear, type, 0);
		}
		/**
		 * Tasks run one at a time on the executor, but each one only hops to the UI thread, where
		 * all adapter work is done; nothing runs if the fragment has no activity.
		 */
		public void doTask(final boolean needClear, final int type, final int bookId) {
			ExecutorService singleThreadExecutor = getSingleThreadExecutor();
			singleThreadExecutor.execute(new Runnable() {
				@Override
				public void run() {
					inTask = true;
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {

								bookList.clear();
								//需要时清除所有已经存在的数据
								if (needClear) {
									// With needClear false, new books are added to those already
									// shown.
									shelfBookAdapter.clear();
								}
								if (UpdateBookShelfTask.TYPE_ADD == type) {
									LogUtil.logd(TAG, "adapter中添加一本书，bookId=" + bookId);
									// The book is read from the database by id, so it must be
									// stored before the SHELF_SHOW_ADD broadcast is sent.
									Book book = BookService.getBook(bookId);
									shelfBookAdapter.addBook(book);
									recyclerView.scrollToPosition(0);
								} else if (UpdateBookShelfTask.TYPE_ALL == type) {
									loadDBShelf();
									if (dbList != null && dbList.size() > 0) {
										LogUtil.logd(TAG, "adapter中添加多本书，size=" + dbList.size());
										// Adds all books in one call on SDK levels above 11, and
										// one at a time otherwise.
										if (Build.VERSION.SDK_INT > 11) {
											shelfBookAdapter.addAllBook(dbList);
										} else {
											for (Book book : dbList) {
												shelfBookAdapter.addBook(book);
											}
										}

									}
								}else if (UpdateBookShelfTask.TYPE_EMPTY== type) {
									LogUtil.logd(TAG, "adapter清空");
									shelfBookAdapter.clear();
								}else if(UpdateBookShelfTask.TYPE_END==type){
									LogUtil.logd(TAG, "adapter数据处理完毕");
									shelfBookAdapter.notifyDataSetChanged();
								}else if(UpdateBookShelfTask.TYPE_NONEED==type){

								}
								// This is where a pull-to-refresh spinner stops for every task
								// type.
								if (swipeRefreshLayout != null) {
									swipeRefreshLayout.setRefreshing(false);
								}
								if (loadingView != null) {
									loadingView.setVisibility(View.GONE);
								}
								inTask = false;
								checkAdapterIsEmpty();
							}
						});
					}

				}
			});
	   }
	   /**
	    * Books with positionInShelf of 0 or below get their updateTime as position and are saved,
	    * then the list is queried again so the order includes them. For example, a book with
	    * position 0 and updateTime 1200 is stored with position 1200 before the second query.
	    */
	   private void loadDBShelf() {
		   dbList = BookService.listBookShelfOrderByPosition();
		   System.out.println("--->首次从数据库查找书架数据，按顺序排");
		   System.out.println("reloadShelfFromDB,shelfSize=" + dbList.size());
		   try {
			   Thread.sleep(100);
		   }catch (InterruptedException e){
			   e.printStackTrace();
		   }

		   boolean needAgainLoad = false;
		   for (int i = 0; i < dbList.size(); i++) {
			   Book book = dbList.get(i);
			   if (book.getPositionInShelf() <= 0) {
				   book.setPositionInShelf(book.getUpdateTime());// 如果positionInShelf没有设置，则取updateTime对此进行设置然后重新从数据库获取
				   BookService.addOrUpdateBook(book);
				   needAgainLoad = true;
				   System.out.println("-->发现没有设置位置的书籍" + book.getBookId() + "，并赋值" + book.getUpdateTime());
			   }
		   }
		   if (needAgainLoad) {
			   System.out.println("--->重新从数据库查找书架数据，按顺序排");
			   dbList = BookService.listBookShelfOrderByPosition();
		   }
	   }
   }
}
