/*
 * A bound service that periodically syncs the signed-in user's bookshelf from the server into the
 * local book store and tells the shelf screen what to reload. A binding client calls CheckBinder
 * to start, interrupt or restart a low-priority CheckThread kept in a static field. That thread
 * loops: run doCheck, then sleep DELAY ms. A check fetches "/home/shelf", deletes local books the
 * server no longer lists, adds new ones and updates changed notify counts, then sends a
 * "local_notify" broadcast. The volatile run flag, an interrupt, and the inTask flag read by
 * restartCheck coordinate the binder calls with the running loop.
 */
package com.solviro.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Book;
import com.solviro.reader.model.service.BookService;
import com.solviro.reader.service.web.CheckClient;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;
import com.solviro.reader.util.StringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  后台定时检测服务
 *
 */
public class ShelfCheckService extends Service {

	private final String TAG = "ShelfCheckService";
	
	// 线程池(单一线程)
	private ExecutorService singleThreadPool;
	 
	private CheckClient checkClient;   // 服务器请求客户端
	private CheckBinder mBinder = new CheckBinder();
	/**
	 * Static, so every instance of the service shares one reference; each start or restart
	 * replaces it with a new thread.
	 */
	private static volatile CheckThread checkThread;     // 检测任务线程
	public static boolean isBind = false;
	
	/**
	 * Milliseconds between checks: 300000 ms is five minutes. A server error code "500" raises it
	 * to 1200000 ms (twenty minutes), and nothing here lowers it again.
	 */
	private int DELAY = 300000;   // 任务执行间隔时间
	
	/**
	 * Set once a check passes the network test. The loop's finally also clears it, so an exception
	 * inside doCheck cannot leave restartCheck refusing forever.
	 */
	private volatile boolean inTask = false;   // 是否处于任务中
	
	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.logi(TAG, "后台任务绑定...");
		isBind  = true;
		return mBinder ;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logi(TAG, "后台任务创建...");
		// init only builds the thread object; no check runs until a client calls startCheck.
		init();
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		
		return super.onStartCommand(intent, flags, startId);
	} 
 
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logi(TAG, "后台任务销毁...");
		// Only the run flag is cleared, so a thread sleeping between checks ends at its next
		// wake-up, not at once.
		cancelTaskThread();
	}

	// 初始化服务需要用到的一些资源
	private void init(){
		createThreadPool();
		checkClient = new CheckClient();
		checkThread = new CheckThread();
	}
	
	// 创建线程池
	private void createThreadPool(){
		singleThreadPool = Executors.newSingleThreadExecutor();
	}
	
	// 开启后台检测线程
	private synchronized void startTaskThread(){
		LogUtil.logi(TAG, "开启任务...");
		// A Thread can be started only once, so a fresh CheckThread is built on every start.
		checkThread = new CheckThread();
		checkThread.start();
	}
	
	// 取消任务
	private void cancelTaskThread(){
		LogUtil.logi(TAG, "取消任务...");
		if (checkThread != null) {
			// The loop sees the cleared flag only after the current check or sleep finishes.
			checkThread.setRun(false);
		}
	}
	
	// 停止任务
	private void stopTaskThread(){
		LogUtil.logi(TAG, "停止任务...");
		if (checkThread != null) {
			// An interrupt wakes a sleeping thread at once; the InterruptedException branch then
			// clears run and ends the loop.
			checkThread.interrupt();
		}
	}
	
	// 重启任务
	private synchronized void restartTaskThread(){
		LogUtil.logi(TAG, "重启任务1...");
		// The listener runs on the old thread after its loop exits and starts the replacement, so
		// old and new loops do not overlap.
		checkThread.setOnThreadCancelListener(new OnThreadCancelListener() {
			@Override
			public void onCancel() {
				LogUtil.logi(TAG, "重启任务2...");
				checkThread = new CheckThread();
				checkThread.start();
			}
		});
		// Sleeping between checks: the interrupt ends the loop now, and the listener starts the
		// new thread.
		if(checkThread.getState()== Thread.State.TIMED_WAITING){
			LogUtil.logi(TAG, "restartTaskThread...interrupt");
			checkThread.interrupt();
		} else if(checkThread.getState()== Thread.State.TERMINATED){
			LogUtil.logi(TAG, "restartTaskThread...Thread.State.TERMINATED");
			checkThread = new CheckThread();
			checkThread.setRun(true);
			checkThread.start();
		}else if(checkThread==null){
			LogUtil.logi(TAG, "restartTaskThread...checkThread=null");
			checkThread = new CheckThread();
			checkThread.setRun(true);
			checkThread.start();
		} else {
			LogUtil.logi(TAG, "restartTaskThread...checkThread!=null");
			checkThread.setRun(false);
		}
	}
	
	/**
	 *  检测服务对外暴露的接口
	 */
	public class CheckBinder extends Binder{
 
		// 开启任务
		public void startCheck() {
			// Exceptions are printed here and never reach the binding client.
			try{
				startTaskThread();
			}catch (Exception e) {
				e.printStackTrace();
			}
			LogUtil.logi("TAG", "startCheck() executed...");
		}
		
		// 停止任务
		public void stopCheck() {
			stopTaskThread();
		}
		
		// 重新开启任务
		public void restartCheck() {
			// While a check is running, the restart is skipped rather than queued.
			if(inTask) {
				LogUtil.logi(TAG, "更新任务中，直接返回等更新完通知...");
			}else {
				restartTaskThread();
			}
		}
	}


	class CheckThread extends Thread{
		private volatile boolean run = true;
		/**
		 * Applied inside run, so only this worker gets the lowest OS priority.
		 */
		private int mOSPriority = Process.THREAD_PRIORITY_LOWEST;

		private OnThreadCancelListener mOnThreadCancelListener;

		public void setOnThreadCancelListener(OnThreadCancelListener listener){
			mOnThreadCancelListener = listener;
		}

		@Override
		public void run() {
			Process.setThreadPriority(mOSPriority);

			LogUtil.logi(TAG,String.format( "线程开始运行，线程id=%d....", Thread.currentThread().getId()));

			LogUtil.logi(TAG,String.format( "run="+run));
			while(run){
				try {
					LogUtil.logi(TAG, String.format("后台任务开始执行，执行线程id=%d.....................................", Thread.currentThread().getId()));
					doCheck(); // 检测任务
					// run may be cleared during doCheck; checking here avoids sleeping a further
					// DELAY before exiting.
					if(!run) {
						LogUtil.logi(TAG, "线程在执行完doCheck被中断！！！！");
						break;
					}
					LogUtil.logi(TAG, "本次任务结束...................................................................");
					Thread.sleep(DELAY);
				} catch (InterruptedException e) {
					run = false;
					LogUtil.logi(TAG, "线程被中断！！！！");
				} finally {
					//防止doCheck中错误导致状态不对
					inTask=false;
				}
			}

			inTask=false;

			// Fires after the loop ends by flag or by interrupt, on this worker thread.
			if(mOnThreadCancelListener != null){
				mOnThreadCancelListener.onCancel();
			}

			LogUtil.logi(TAG,String.format( "线程id=%d，运行结束...", Thread.currentThread().getId()));
		}
		
		private void doCheck() {
			// Offline, the check returns before setting inTask, so restartCheck is not blocked.
			if(!ReaderApplication.getInstance().isNetworkConnected()){
				LogUtil.logi(TAG, "没有网络连接，退出本次后台任务。 ");
				return;
			}
			inTask=true;
			if(!run){
				LogUtil.logi(TAG, "线程在执行完checkClintInfoIsUpdate被中断！！！！");
				return;
			}
			
			if (isLogin()) {
				checkBookShelf();
				if(!run){
					LogUtil.logi(TAG, "线程在执行完checkBookShelf被中断！！！！");
				}	
			}else {
				LogUtil.logi(TAG, "用户未登录，不需要检查更新书架。 ");
			}
			inTask=false;
		}
		
		/**
		 * 	检查书籍信息是否更新(添加/删除)
		 */
		private void checkBookShelf() {
			LogUtil.logi(TAG, "开始检查书架内容是否有更新...");
			String responseStr = null;
			try {
				responseStr = checkClient.sendRequest(EnumMethodType.GET,
						"/home/shelf");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// An IOException leaves responseStr null, so a failed request reloads the shelf from
			// the unchanged local DB.
			if (StringUtil.strIsNull(responseStr)) {
				LogUtil.logi(TAG, "responseStr is null");
				sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_FROM_DB);
				return;
			} else {
				LogUtil.logi(TAG, responseStr);
			}
			
			JSONObject json = JsonUtil.getJSONObject(responseStr);
			if(json == null){
				LogUtil.logi(TAG, "error........checkBookShelf");
				// 向书架发送广播，不更新数据库
				sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_NO_NEED);
				return;
			}
			boolean result = JsonUtil.getBoolean(json, "result");
			if (result){
				
				if (json.has("data")) {
					
					JSONArray newShelfListJSONArray = JsonUtil.getJSONArray(json, "data");
					// A missing or empty array means the server shelf is empty, so every local
					// book is removed.
					if(newShelfListJSONArray == null || newShelfListJSONArray.length() == 0){
						LogUtil.logi(TAG, "书架没内容。");
						// 清空本地直接返回
						BookService.delBookAll(true);
						sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_FROM_DB);
						return;
					}

					// 当前服务器书架id集合
					ArrayList<Book> shelfList = new ArrayList<Book>();
					ArrayList<Integer> shelfIdList = new ArrayList<Integer>();
					
					for (int i = 0; i < newShelfListJSONArray.length(); i++) {
						// Entries BookService cannot turn into a Book are skipped, so they count
						// as absent and any local copy is deleted below.
						Book book = BookService.getBookShelf(JsonUtil.getJSONObject(newShelfListJSONArray, i));
						if(book!=null){
							shelfList.add(book);
							shelfIdList.add(book.getBookId());
						}
					}
					
					// 处理旧书架中应该删除掉的书
					LogUtil.logi(TAG, "开始处理旧书架中应该删除掉的书");
					List<Integer> localShelfIdsList = BookService.listBookShelfIds();
					for(Integer bookIdInLocalShelf : localShelfIdsList){
						if(!shelfIdList.contains(bookIdInLocalShelf)){
							LogUtil.logi(TAG, "更新书架，从本地删除book id="+bookIdInLocalShelf);
							BookService.delBook(bookIdInLocalShelf);
						}
					}
					LogUtil.logi(TAG, "处理旧书架中应该删除掉的书  处理完毕");
					
					
					// 处理新书架 添加或更新 中的书
					LogUtil.logi(TAG, "开始处理新书");
					LogUtil.logi(TAG, "本地书架="+localShelfIdsList.toString());
					LogUtil.logi(TAG, "新书架"+"  =" + shelfIdList.toString());
					for (int i = 0; i < shelfList.size(); i++) {
						Book book = shelfList.get(i);
						int bookId=book.getBookId();

						// The int is autoboxed, so contains compares Integer values.
						if (!localShelfIdsList.contains(bookId)){// 本地书架无此书，则添加
							// Earlier server entries get larger positions: with now = 1,000,000,
							// entries 0 and 2 get 1,000,000 and 999,800.
							book.setPositionInShelf(System.currentTimeMillis() - i * 100);
							BookService.addBookToShelf(book);// 存储
						} else {// 本地已存在，则更新
							Book localBook=BookService.getBook(bookId);
							// Only a changed notify count is written; other fields of an existing
							// local book stay as stored.
							if(localBook!=null&&book.getNotifyNum()!=localBook.getNotifyNum()){//notifyNum不一样才更新
								BookService.setBookNotify(bookId, book.getNotifyNum());
								LogUtil.logi(TAG, "更新书籍更新章节数 更新书bookId="+bookId + "，NotifyNum="+book.getNotifyNum());
							}
						}


					}

					//通知书架
					sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_FROM_DB);
					LogUtil.logi(TAG, "处理新书 处理完毕");
				} else {//没“data”，直接通知界面刷新
					//通知书架
					sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_NO_NEED);
				}
				if(!run){
					LogUtil.logi(TAG, "线程在执行完checkShelfList被中断！！！！");
					return;
				}
			} else {
				Log.d(TAG,"--->检查书架时异常");
				// A failed result leaves the local shelf as it is, unless the user is no longer logged in.
				sendBroadCastToShelf(EnumLocalTType.RELOAD_SHELF_NO_NEED);
				//获取错误信息
				String code = JsonUtil.getString(json, "code");
				if(!TextUtils.isEmpty(code)){
					// The "ac-62" code means the session is gone: log out, wipe the shelf, and
					// send SHELF_SHOW_EMPTY after the earlier NO_NEED broadcast.
					if(code.equals("ac-62")){
						//表示用户未登录
						Log.d(TAG,"--->检查书架时用户未登录");
						//退出登录状态
						ReaderApplication.getInstance().logout(true);
						//置空书架
						BookService.delBookAll(true);
						sendBroadCastToShelf(EnumLocalTType.SHELF_SHOW_EMPTY);
					} else if ("500".equals(code)) {
						DELAY = 1200000; // 20分钟更新一次
					}
				}
			}
		}
		
		public void setRun(boolean run) {
			this.run = run;
		}
	}
	
	
	/**
	 * 向书架界面发送需要更新书籍数据状态信息标识
	 * 
	 * @param enumLocalTType 本地类型
	 */
	private void sendBroadCastToShelf(EnumLocalTType enumLocalTType) {
		// bookId 0 marks a shelf-wide notice, not one about a single book.
		sendBroadCastToShelf(enumLocalTType, 0);
	}
	
	
	/**
	 * 向书架界面发送需要更新书籍数据状态信息标识
	 * 
	 * @param enumLocalTType 本地类型
	 * @param bookId 书籍id
	 */
	private void sendBroadCastToShelf(EnumLocalTType enumLocalTType, int bookId) {
		LogUtil.logi(TAG, "推送信息给书架："+enumLocalTType.getDesc());
		Intent updateShelfIntent = new Intent();
		// Receivers match on the "local_notify" action and read the "type" value of the enum plus
		// "bookId".
		updateShelfIntent.setAction("local_notify");
		updateShelfIntent.putExtra("type", enumLocalTType.getValue());
		updateShelfIntent.putExtra("bookId", bookId);
		sendBroadcast(updateShelfIntent);
	}
	
	/**
	 * 判断是否登录
	 */
	private boolean isLogin() {
		return ReaderApplication.getInstance().userIsLogin();
	}

	

	class BookCatalogInfo{
		private int count;
		private String catalogStr;
		public int getCount() {
			return count;
		}
		public void setCount(int count) {
			this.count = count;
		}
		public String getCatalogStr() {
			return catalogStr;
		}
		public void setCatalogStr(String catalogStr) {
			this.catalogStr = catalogStr;
		}

	}



	/**
	 * Called once when a CheckThread's run method ends.
	 */
	interface OnThreadCancelListener {
		void onCancel();
	}
}
