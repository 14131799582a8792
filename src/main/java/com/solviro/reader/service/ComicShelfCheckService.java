/*
 * Runs a background loop in an Android service that syncs the user's comic shelf with the server.
 * Each pass runs only when the network is up and the user is logged in. It fetches the server
 * shelf, deletes local comics the server no longer lists, adds new ones and updates notify counts.
 * It then sends a "local_notify" broadcast so the shelf screen reloads. Bound clients drive the
 * loop through CheckBinder. The worker thread and the binder share the static checkThread slot and
 * the inTask, run and DELAY fields.
 */
package com.solviro.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.solviro.reader.application.ReaderApplication;
import com.solviro.reader.dic.EnumLocalTType;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.domain.Comic;
import com.solviro.reader.model.service.ComicService;
import com.solviro.reader.service.web.CheckClient;
import com.solviro.reader.util.Constants;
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

public class ComicShelfCheckService extends Service{
	
	private final String TAG = "ComicShelfCheckService";
	/**
	 * The same binder instance is returned to every client that binds.
	 */
	private CheckBinder mBinder = new CheckBinder(); // 后台与Activity的连接桥梁
	
	public static boolean isBind = false;  // 后台与Activity绑定标识
	
	private CheckClient checkClient;
	
	
	/**
	 * A single static slot that startTaskThread and restartTaskThread overwrite; cancelTaskThread
	 * only reaches the thread currently stored here.
	 */
	private static CheckThread checkThread;
	
	private ExecutorService singleThreadPool;
	
	
	
	/**
	 * 5 * 60 * 1000 = 300000 ms between passes; a server code "500" raises it to 1200000 ms for
	 * all later sleeps of this instance.
	 */
	private int DELAY = 5 * 60 * 1000; // 后台检查书架更新间隔时间
	
	/**
	 * Set by the worker while a pass is under way; restartCheck reads it to avoid restarting
	 * mid-pass.
	 */
	private boolean inTask = false;

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.logi(TAG, "后台任务绑定...");
		isBind = true;
		return mBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.logi(TAG, "后台任务创建...");
		// init only creates the worker; it does not start until a client calls startCheck or
		// restartCheck.
		init();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logi(TAG, "后台任务销毁...");
		cancelTaskThread();
	}

	/**
	 * 初始化参数
	 */
	private void init() {
		createThreadPool();
		checkClient=new CheckClient();
		checkThread = new CheckThread();// 初始化检查更新一个线程
	}


	
	/**
	 * Called once the worker's loop has ended; restartTaskThread uses it to start a replacement
	 * thread.
	 */
	interface OnThreadCancelListener {
		void onCancel();
	}

	/**
	 * 检查更新线程
	 * */
	class CheckThread extends Thread {

		/**
		 * Read only between steps, so clearing it stops the loop at the next check rather than in
		 * the middle of a request.
		 */
		private boolean run = true; // 线程循环标识
		private OnThreadCancelListener mOnThreadCancelListener;
		private int mOSPriority=android.os.Process.THREAD_PRIORITY_LOWEST;
		public CheckThread() {
		}

		public void setOnThreadCancelListener(
				OnThreadCancelListener onThreadCancelListener) {
			mOnThreadCancelListener = onThreadCancelListener;
		}

		public void run() {
			// setThreadPriority affects the calling thread, so it has to run here on the worker
			// rather than in the constructor.
			android.os.Process.setThreadPriority(mOSPriority);
			LogUtil.logi(TAG, String.format("线程开始运行，线程id=%d....", Thread.currentThread().getId()));
			LogUtil.logi(TAG, String.format("run="+run));
			while (run) {
				try {
					LogUtil.logi(TAG, String.format("后台任务开始执行，执行线程id=%d.....................................",Thread.currentThread().getId()));
					
					// 检测书架更新内容
					doCheck();
					// Checking after the pass lets a cancel that arrived during the network work
					// skip the long sleep.
					if (!run) {
						LogUtil.logi(TAG, "线程在执行完doCheck被中断！！！！");
						break;
					}
					LogUtil.logi(TAG, "本次任务结束...................................................................");
					
					// 休眠一段时间，继续检查
					sleep(DELAY);

				} catch (InterruptedException e) {
					run = false;
					LogUtil.logi(TAG, "线程被中断！！！！");
				}finally {
					inTask = false;
				}
			}
			inTask = false;
			// Reached on both exit paths, the cleared flag and the interrupt, so a pending restart
			// always gets its callback.
			if (mOnThreadCancelListener != null) {
				mOnThreadCancelListener.onCancel();
			}
			LogUtil.logi(TAG, String.format("线程id=%d，运行结束...",Thread.currentThread().getId()));
		}

		private void doCheck() {

			// 无网络情况下直接跳过
			if (!ReaderApplication.getInstance().isNetworkConnected()) { // 没有网络
				LogUtil.logi(TAG, "没有网络连接，退出本次后台任务。 ");
			} else {
				
				// Without a network connection inTask is never set, so restartCheck can restart
				// the thread straight away.
				inTask = true;

				if (!run) {
					LogUtil.logi(TAG,"线程在执行完checkClintInfoIsUpdate被中断！！！！");
					return;
				}

				if (isLogin()) { // 已登录
					// 检查书架
					checkBookShelf();
					if (!run) {
						LogUtil.logi(TAG,"线程在执行完checkBookShelf被中断！！！！");
					}
				} else { // 未登录
					LogUtil.logi(TAG, "用户未登录，不需要检查更新书架。 ");
				}
				inTask = false;
			}

		}

		/**
		 * 检查书架内容是否有更新
		 */
		private void checkBookShelf() {
			LogUtil.logi(TAG, "开始检查书架内容是否有更新...");
			String responseStr=null;
			try {
				// An IOException leaves responseStr null, which takes the reload-from-database
				// branch below.
				responseStr = checkClient.sendRequest(EnumMethodType.GET, Constants.ANDROID_URL_COMIC_SHELF_CHECK+"?pageSize=100");
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Even when the request fails, the shelf is told to reload from local data.
			if (StringUtil.strIsNull(responseStr)) {// 请求失败
				LogUtil.logi(TAG, "responseStr is null");
				sendBroadCastToShelf(EnumLocalTType.RELOAD_COMIC_FROM_DB);
			} else {
				LogUtil.logi(TAG, responseStr);
				JSONObject json = JsonUtil.getJSONObject(responseStr);
				if (json == null) {
					LogUtil.logi(TAG, "error........checkBookShelf");
				} else {
					JSONObject data=JsonUtil.getJSONObject(json, "data");
					if (JsonUtil.getInt(json, "status")==1 && data!=null) { // 成功

						// If data has no cartoonList, nothing is reconciled and no broadcast is
						// sent.
						if(data.has("cartoonList")){
							JSONArray serverBookList = JsonUtil.getJSONArray(data,
									"cartoonList");
							// An empty list means "no change", not "empty shelf", so no local
							// comic is deleted.
							if (serverBookList == null || serverBookList.length() == 0) {
								LogUtil.logi(TAG,"书架内容没有变化，不需要处理。");
								sendBroadCastToShelf(EnumLocalTType.RELOAD_COMIC_NO_NEED);
								return;
							}
							
							// Server ids, used to find local comics that must be removed; array
							// entries that are not objects are skipped.
							ArrayList<Integer> cartoonIdsList=new ArrayList<Integer>();
							for (int i = 0; i < serverBookList.length(); i++) {
								JSONObject object = JsonUtil.getJSONObject(
										serverBookList, i);
								if (object != null) {
									cartoonIdsList.add(JsonUtil.getInt(object, "id"));
								}
							}
							
							// 处理旧书架中应该删除掉的书
							LogUtil.logi(TAG,"开始处理旧书架中应该删除掉的书");
							// This same list is used again later to decide what is new. Example:
							// local [1,2,3] and server [2,3,4] deletes 1, adds 4, and compares the
							// notify counts of 2 and 3.
							List<Integer> localShelfIdsList=ComicService.listBookShelfIds();
							for(Integer bookIdInLocalShelf:localShelfIdsList){
								if (bookIdInLocalShelf != null) {
									if(!cartoonIdsList.contains(bookIdInLocalShelf)){
										LogUtil.logi(TAG, "更新书架，从本地删除book id="+bookIdInLocalShelf);
										ComicService.delBook(bookIdInLocalShelf);
									}
								}
							}
							LogUtil.logi(TAG,"处理旧书架中应该删除掉的书  处理完毕");
							
							// 处理更新书
							LogUtil.logi(TAG,"开始处理更新书");
							LogUtil.logi(TAG, "本地书架="+localShelfIdsList.toString());
							LogUtil.logi(TAG, "网络书架  ="+cartoonIdsList.toString());
							for (int i = 0; i < serverBookList.length(); i++) {
								// Each server entry is parsed again into a Comic; entries that
								// yield null are skipped.
								Comic comic = ComicService.getComic(JsonUtil.getJSONObject(serverBookList, i));
								if (comic != null) {
									int bookId = comic.getComicId();
									if (!localShelfIdsList.contains(bookId)) {
										LogUtil.logi(TAG, "处理新书 添加书bookId="+bookId+" 到书架");
										ComicService.addBookToShelf(comic);
									} else {
										Comic localComic = ComicService.getComic(bookId);
										// Writes only when the counts differ; if the local row is
										// missing, nothing is done.
										if (localComic != null
												&& localComic.getNotifyNum() != comic.getNotifyNum()) {
											LogUtil.logi(TAG, "更新书籍更新章节数 更新书bookId="+bookId+"，NotifyNum="+comic.getNotifyNum());
											ComicService.updateBookNotify(bookId,
													comic.getNotifyNum());
										}
									}
								}
							}
							// A single broadcast after every database change, so the shelf reload
							// sees all of them.
							sendBroadCastToShelf(EnumLocalTType.RELOAD_COMIC_FROM_DB);
							LogUtil.logi(TAG,"处理更新书 处理完毕");
							
							LogUtil.logi(TAG, "newBookIdsList="+cartoonIdsList.toString());
						}
						
						if (!run) {
							LogUtil.logi(TAG,"线程在执行完checkShelfList被中断！！！！");
							return;
						}
					} else { // 同步服务器书架出错
						Log.d(TAG, "--->检查书架时异常");
						// Any reply that is not status 1 with a data object reloads the shelf
						// from the database; "ac-62" removes all local comics, tells the shelf
						// to show empty and logs the user out.
						sendBroadCastToShelf(EnumLocalTType.RELOAD_COMIC_FROM_DB);
						// The code is read after the reload broadcast; "500" only lengthens the
						// next sleeps.
						String code = JsonUtil.getString(json, "code");
						if(!TextUtils.isEmpty(code)){
							if (code.equals("ac-62")){//用户未登录或登录已过期，可退出登录操作
								Log.d(TAG, "--->检查书架时用户未登录");
								ComicService.delBookAll(true);
								ReaderApplication.getInstance().logout(true);
								sendBroadCastToShelf(EnumLocalTType.COMIC_SHOW_EMPTY);
							}else if ("500".equals(code)) {
								DELAY = 20 * 60 * 1000;
							}
						}
					}
				}
			}
		}

		/**
		 * This does not interrupt, so a sleeping worker notices the change only after its sleep
		 * ends.
		 */
		public void setRun(boolean run) {
			this.run = run;
		}
	
	
	}

	
	private void createThreadPool(){
		singleThreadPool=Executors.newSingleThreadExecutor();
	}
	
	
	/**
	 * 开启更新检查线程
	 */
	private synchronized void startTaskThread() {
		LogUtil.logi(TAG,"开启任务...");
		// Each call creates and starts a new thread; the thread previously stored here is not
		// stopped by this method.
		checkThread = new CheckThread();
		checkThread.start();
	}


	private void cancelTaskThread(){
		LogUtil.logi(TAG,"取消任务...");
		if(checkThread!=null){
			checkThread.setRun(false);
		}
	}
	
	/**
	 * 停止更新检查线程
	 */
	private void stopTaskThread() {
		LogUtil.logi(TAG,"停止任务...");
		if(checkThread!=null){
			// A sleeping worker exits at once; a busy one still has its interrupt status set, so
			// its next sleep throws immediately and the loop ends.
			checkThread.interrupt();
		}
	}

	/**
	 * 重启更新检查线程
	 */
	private synchronized void restartTaskThread() {
		LogUtil.logi(TAG,"重启任务1...");
		OnThreadCancelListener tmpOnThreadCancelListener = new OnThreadCancelListener() {
			public void onCancel() {
				LogUtil.logi(TAG,"重启任务2...");
				checkThread = new CheckThread();
				checkThread.start();
			}
		};
		// The listener is set before the thread is stopped, so its exit starts a fresh thread that
		// checks right away.
		checkThread.setOnThreadCancelListener(tmpOnThreadCancelListener);
		//线程休眠中，中断后由回调重新开启
		if(checkThread.getState()==Thread.State.TIMED_WAITING){
			LogUtil.logi(TAG,"restartTaskThread...interrupt");
			checkThread.interrupt();//唤醒
		}else if(checkThread.getState() == Thread.State.TERMINATED){
			LogUtil.logi(TAG,"restartTaskThread...Thread.State.TERMINATED");
			checkThread = new CheckThread();
			checkThread.setRun(true);
			checkThread.start();
		}else if(checkThread==null){
			LogUtil.logi(TAG,"restartTaskThread...checkThread=null");
			checkThread = new CheckThread();
			checkThread.setRun(true);
			checkThread.start();
		}else{
			LogUtil.logi(TAG,"restartTaskThread...checkThread!=null");
			checkThread.setRun(false);
		}
	}
	
	
	/**
	 * 发送书架广播，bookId为0
	 */
	private void sendBroadCastToShelf(EnumLocalTType type) {
		// Broadcasts that are not about one book carry bookId 0.
		sendBroadCastToShelf(type, 0);
	}
	
	/**
	 * 更新书架广播
	 * @param type
	 * @param bookId
	 */
	private void sendBroadCastToShelf(EnumLocalTType type,int bookId) {
		LogUtil.logi(TAG,"推送信息给书架：" + type.getDesc());
		Intent updateShelfIntent = new Intent();
		// Receivers pick these up by this action and read the enum value from "type".
		updateShelfIntent.setAction("local_notify");
		updateShelfIntent.putExtra("type",type.getValue());
		updateShelfIntent.putExtra("bookId",bookId);
		sendBroadcast(updateShelfIntent);
	}
	
	/**
	 * Activity与后台绑定的桥梁，操作此类中的方法，从而开启后台的线程。
	 * */
	public class CheckBinder extends Binder {

		/**
		 * 开始检查更新
		 * */
		public void startCheck() {
			try{
				startTaskThread();
			}catch(Exception e){
				e.printStackTrace();
			}
			LogUtil.logi("TAG", "startCheck() executed...");
		}

		/**
		 * 停止检查更新
		 * */
		public void stopCheck() {
			stopTaskThread();
		}

		/**
		 * 重新启动检查更新
		 * */
		public void restartCheck() {
			// Restart is skipped during a pass; the pass itself already refreshes the shelf.
			if(inTask){
				LogUtil.logi(TAG,"更新任务中，直接返回等更新完通知...");
			}else{
				restartTaskThread();
			}
		}
	}
	
	/**
	 * 获取登录标识
	 */
	private boolean isLogin() {
		return ReaderApplication.getInstance().userIsLogin();
	}

	
	/**
	 * A plain holder pairing a count with a catalog string.
	 */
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
	
}
