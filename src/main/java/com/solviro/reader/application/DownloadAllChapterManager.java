/*
 * Downloads a list of chapters of one book and reports progress to an optional listener.
 * download() starts one POST request per chapter id at the same time. Each reply comes back as a
 * Message to handleMessage, which saves the chapter through ChapterService and records the id in
 * the success or the failure list. The listener sees onDownloadStarted once. It sees
 * onDownloadProgressChanged once per reply, and onDownloadCompleted once the two result lists
 * together cover every requested id. An empty or null id list completes at once.
 */
package com.solviro.reader.application;

import android.os.Handler;
import android.os.Message;

import com.solviro.reader.common.thread.StringSyncThread;
import com.solviro.reader.dic.EnumMethodType;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 下载所有章节的管理类
 * 
 */
public class DownloadAllChapterManager implements Handler.Callback {
	/**
	 * Message code for chapter replies. handleMessage acts only on messages with this code and
	 * ignores every other value.
	 */
	private static final int WHAT_DOWNLOAD_CHAPTER = 55555;
	private static final String TAG = "DownloadAllChapterManager";
	private int bookId;
	/**
	 * The constructor replaces this empty list with the caller's list object, which may be null.
	 * Every later size check reads that same object.
	 */
	private List<Integer> chapterIdList = new ArrayList<Integer>();// 需要下载的章节id列表
	private List<Integer> downloadedChapterIdList = new ArrayList<Integer>();// 已经下载完成的章节id列表
	private List<Integer> downloadFailedChapterIdList = new ArrayList<Integer>();// 下载失败的章节id列表
	private OnChapterDownloadListener onChapterDownloadListener;
	private Handler handler;
	
	/**下载所有章节的构造方法
	 * @param bookId 章节所属的小说id
	 * @param chapterIdList 需要下载的章节id列表
	 */
	public DownloadAllChapterManager(int bookId, List<Integer> chapterIdList) {
		this(bookId, chapterIdList, null);
	}
	public DownloadAllChapterManager(int bookId, List<Integer> chapterIdList, OnChapterDownloadListener onChapterDownloadListener){
		// The Handler takes this object as its callback, so each request's reply runs through
		// handleMessage on the Looper of the thread that built the manager.
		handler = new Handler(this);
		this.bookId = bookId;
		this.chapterIdList = chapterIdList;
		this.onChapterDownloadListener = onChapterDownloadListener;
	}
	/**
	 * 下载全部章节
	 */
	public void download(){
		if(onChapterDownloadListener!=null){
			onChapterDownloadListener.onDownloadStarted(chapterIdList==null?0:chapterIdList.size());
		}
		// With no ids there are no replies to wait for, so completion is reported straight away
		// with a total of 0 and two empty lists.
		if(chapterIdList!=null && chapterIdList.size()>0){
			for(int i =0; i<chapterIdList.size(); i++){
				int chapterId = chapterIdList.get(i);
				// Each chapter gets its own request, and the loop does not wait for earlier ones.
				// Replies can therefore arrive in any order.
				Map<String, Object> params = new HashMap<>();
				params.put("buy", true);
				// The chapter id goes with the request, and handleMessage reads it back from
				// msg.arg1 to know which chapter a reply belongs to.
				StringSyncThread syncThread = new StringSyncThread(handler, getChapterContentUrl(bookId,chapterId),WHAT_DOWNLOAD_CHAPTER, chapterId,params);
				syncThread.execute(EnumMethodType.POST);
			}
		}else{
			if(onChapterDownloadListener!=null){
				onChapterDownloadListener.onDownloadCompleted(0,downloadedChapterIdList,downloadFailedChapterIdList);
			}
		}
	}
	
	private  String getChapterContentUrl(int bookId, int chapterId) {
		return Constants.ANDROID_REQUEST_URL+"/book/chapter/content/"+bookId+
			"?chapterId="+chapterId;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The reply is the raw JSON text. The same string is passed whole to
		// saveChapterWithExtras, and its title is used only for logging.
		String jsonString = (String) msg.obj;
		JSONObject obj = JsonUtil.getJSONObject(jsonString);
	
		JsonUtil.getString(obj, "message");
		String title = JsonUtil.getString(obj, "title");
		int chapterId = msg.arg1;
		boolean success = false;
		switch (msg.what) {
		case WHAT_DOWNLOAD_CHAPTER:
			// A false or missing result flag marks the chapter as failed without trying to save
			// it.
			if(JsonUtil.getBoolean(obj, "result")){
				try {
					// success stays false unless the save returns true, so a thrown exception also
					// counts as a failure in the progress callback.
					success = ChapterService.saveChapterWithExtras(bookId, chapterId, jsonString);
					if(success){
						System.out.println("--->下载章节 " + title+"("+chapterId+")成功");
						downloadedChapterIdList.add(chapterId);
					}else{
						System.out.println("--->保存章节 " + title+"("+chapterId+")失败");
						downloadFailedChapterIdList.add(chapterId);
					}
				} catch (Exception e) {
					System.out.println("--->保存章节 " + title+"("+chapterId+")时发生异常");
					downloadFailedChapterIdList.add(chapterId);
					e.printStackTrace();
				}
			}else{
				downloadFailedChapterIdList.add(chapterId);
			}
			if (onChapterDownloadListener != null) {
				// current counts both successes and failures. For example, with 3 ids where the
				// first fails and the next two save, progress reports 1/3, 2/3 and then 3/3.
				onChapterDownloadListener.onDownloadProgressChanged(downloadedChapterIdList.size()+downloadFailedChapterIdList.size(), chapterIdList.size(),chapterId,success);
			}
			// Checked after every reply. Completion fires only when the reply count equals the
			// list size, so a reply that never arrives means completion is never reported.
			if(isDownloadComplete() && onChapterDownloadListener!=null){
				onChapterDownloadListener.onDownloadCompleted(chapterIdList.size(),downloadedChapterIdList,downloadFailedChapterIdList);
			}
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this one, as
		// Handler.Callback defines.
		return false;
	}
	
	private boolean isDownloadComplete(){
		// Compares counts, not ids, so duplicate ids in the list still add up, because each one
		// gets its own request and reply.
		return (downloadFailedChapterIdList.size()+downloadedChapterIdList.size()) == chapterIdList.size();
	}
	/**
	 * 	接收下载完成过程中的事件（如下载进度改变/下载完成）
	 */
	public static interface OnChapterDownloadListener {
		/**下载开始
		 * @param total 需要下载的章节总数
		 */
		public void onDownloadStarted(int total);
		/**下载进度改变（成功或者失败都会调用该方法）
		 * @param current 当前已经下载完成（成功或者失败）的数量
		 * @param total 需要下载的章节总数
		 * @param chapterId 刚刚完成的章节id
		 * @param success 该章节是否下载成功
		 */
		public void onDownloadProgressChanged(int current, int total, int chapterId, boolean success);
		/**下载完成
		 * @param total 需要下载的章节总数
		 * @param successIds 下载成功的章节ids
		 * @param failIds 下载失败的章节ids
		 */
		public void onDownloadCompleted(int total,List<Integer> successIds,List<Integer> failIds);
	}
  

}
