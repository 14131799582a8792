/*
 * Downloads a book's chapters in the background and reports progress by broadcast. onStartCommand
 * copies the chapter ids and book id from the intent into fields, then starts a DownloadThread
 * that reads those fields. For each id the thread fetches the chapter by HTTP GET, saves it
 * through ChapterService, and records it as downloaded or failed. Every broadcast uses the action
 * intent_filter_chapter_download, and receivers tell started, progress and complete apart by the
 * type extra. The thread stops the service when it finishes.
 */
package com.solviro.reader.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solviro.reader.common.thread.HttpUtils;
import com.solviro.reader.dic.EnumChapterDownloadStatus;
import com.solviro.reader.model.service.ChapterService;
import com.solviro.reader.util.Constants;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChapterDownloadService extends Service {
	
	private static final String TAG = "ChapterDownloadService";
	
	/**
	 * Replaced from the intent only while no download thread is alive, so a running download keeps
	 * its own list.
	 */
	private ArrayList<Integer> chapterIdList = new ArrayList<Integer>();
	/**
	 * This list and the failed list are filled by the download thread and cleared at the start of
	 * each run.
	 */
	private ArrayList<Integer> downloadedChapterIdList = new ArrayList<Integer>();
	private ArrayList<Integer> downloadFailedChapterIdList = new ArrayList<Integer>();
	/**
	 * A value of 0 means no book was given, and the run then ends without downloading.
	 */
	private int bookId;

	@Override
	public IBinder onBind(Intent intent) {
		
		// Returning null means clients cannot bind; the service is driven only by start commands.
		return null;
	}
	@Override
	public void onCreate() {
		LogUtil.logd(TAG, "--->onCreate");
	}
	private DownloadThread downloadThread;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.logd(TAG, "--->onStartCommand");
		// Without an intent there are no ids to read, so the service stops at once.
		if(intent == null){
			LogUtil.logd(TAG, "--->onStartCommand 空的intent，无数据，停止");
			stopSelf();
		}else{
			// A request that arrives mid-download is dropped: a second start with ids [5,6] while
			// [1,2,3] is downloading leaves [1,2,3] in place.
			if(downloadThread == null || !downloadThread.isAlive()){
				chapterIdList = intent.getIntegerArrayListExtra("chapterIdList");
				bookId = intent.getIntExtra("bookId", 0);
			}
			
			LogUtil.logd(TAG, "--->onStartCommand chapterIdList=" + chapterIdList + ",bookId=" + bookId);
			
			if(downloadThread != null){
				LogUtil.logd(TAG, "--->onStartCommand 存在线程实例");
				if(downloadThread.isAlive()){
					LogUtil.logd(TAG, "--->onStartCommand 线程正在运行，不处理");
				}else{
					LogUtil.logd(TAG, "--->onStartCommand 线程运行结束，新建并开启线程");
					downloadThread = new DownloadThread();
					downloadThread.start();
				}
			}else{
				LogUtil.logd(TAG, "--->onStartCommand 不存在线程实例，新建并开启线程");
				downloadThread = new DownloadThread();
				downloadThread.start();
			}
		}

		// The system will not recreate the service after killing it unless a new start is pending.
		return START_NOT_STICKY;
	}

	private class DownloadThread extends Thread{
		@Override
		public void run() {
			downloadedChapterIdList.clear();
			downloadFailedChapterIdList.clear();
			
			//遍历章节id列表，下载每个章节
			if(chapterIdList == null || chapterIdList.size() == 0 || bookId == 0){
				sendDownloadCompletedBroadcast(0, downloadedChapterIdList, downloadFailedChapterIdList);
				LogUtil.logd(TAG, "--->没有需要下载的章节，任务结束");
				stopSelf();
				return;
			}
			
			int total = chapterIdList.size();
			
			//发送开始下载的广播
			sendDownloadStartedBroadcast(total);
			
			int chapterId;
			for(int i = 0; i < chapterIdList.size(); i++){
				chapterId = chapterIdList.get(i);
				
				//下载章节
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("pay","one");
				params.put("download",true);
				String result = HttpUtils.doGet(getChapterContentUrl(bookId,chapterId),params);
				
				JSONObject object = JsonUtil.getJSONObject(result);
				String title = JsonUtil.getString(object, "title");
				// Stays false when the server reports failure or the save throws.
				boolean success = false;
				
				// Only responses whose result field is true are saved; any other response counts
				// as failed without a save.
				if(JsonUtil.getBoolean(object,"result")){
					try {
						// The raw response text is handed over, not the parsed object.
						success = ChapterService.saveChapterWithExtras(bookId, chapterId, result);
						
						if(success){
							System.out.println("--->下载章节 " +  title + "(" + chapterId + ")成功");
							downloadedChapterIdList.add(chapterId);
						}else{
							System.out.println("--->保存章节 " +  title + "(" + chapterId + ")失败");
							downloadFailedChapterIdList.add(chapterId);
						}
						
					} catch (Exception e) {
						System.out.println("--->保存章节 " +  title + "(" + chapterId + ")时发生异常");
						downloadFailedChapterIdList.add(chapterId);
						e.printStackTrace();
					}
				}else{
					downloadFailedChapterIdList.add(chapterId);
				}
				
				
				//发送下载某个章节完成的（成功或失败）通知
				sendDownloadProgressChangedBroadcast(
						downloadedChapterIdList.size() + downloadFailedChapterIdList.size(), 
						chapterIdList.size(), chapterId, success);
			}
			
			//发送下载完成的广播
			sendDownloadCompletedBroadcast(
					chapterIdList.size(), 
					downloadedChapterIdList, 
					downloadFailedChapterIdList);
			LogUtil.logd(TAG, "--->任务结束");
			// stopSelf without a start id stops the service even if newer start requests were
			// ignored during the run.
			stopSelf();
		}
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.logd(TAG, "--->onDestroy");
	}
	
	private boolean isDownloadComplete(){
		// True once every requested id is in one of the two result lists, for example 2 saved plus
		// 1 failed out of 3.
		return (downloadFailedChapterIdList.size() + downloadedChapterIdList.size()) == chapterIdList.size();
	}
	
	private String getChapterContentUrl(int bookId, int chapterId){
		// For bookId 7 and chapterId 42 this gives ANDROID_REQUEST_URL followed by
		// /book/chapter/content/7?chapterId=42.
		return Constants.ANDROID_REQUEST_URL + "/book/chapter/content/" + bookId + "?chapterId=" + chapterId;
	}
	
	//发送下载开始的广播
	private void sendDownloadStartedBroadcast(int total){
		Intent _intent = new Intent();
		_intent.setAction("intent_filter_chapter_download");
		_intent.putExtra("bookId", bookId);
		_intent.putExtra("total", total);
		_intent.putExtra("type", EnumChapterDownloadStatus.STATE_STARTED);
		sendBroadcast(_intent);
	}
	
	
	//发送每完成一个章节下载的广播
	private void sendDownloadProgressChangedBroadcast(int count, int total, int chapterId, boolean success){
		Intent _intent = new Intent();
		_intent.setAction("intent_filter_chapter_download");
		_intent.putExtra("bookId", bookId);
		_intent.putExtra("count", count);
		_intent.putExtra("total", total);
		_intent.putExtra("chapterId", chapterId);
		_intent.putExtra("success", success);
		_intent.putExtra("type", EnumChapterDownloadStatus.STATE_PROGRESS_CHANGED);
		sendBroadcast(_intent);
	}
	
	//发送下载完成的广播
	private void sendDownloadCompletedBroadcast(int total, 
			ArrayList<Integer> downloadedChapterIdList,
			ArrayList<Integer> downloadFailedChapterIdList){
		Intent _intent = new Intent();
		_intent.setAction("intent_filter_chapter_download");
		_intent.putExtra("bookId", bookId);
		_intent.putExtra("total", total);
		_intent.putIntegerArrayListExtra("downloadedChapterIdList", downloadedChapterIdList);
		_intent.putIntegerArrayListExtra("downloadFailedChapterIdList", downloadFailedChapterIdList);
		_intent.putExtra("type", EnumChapterDownloadStatus.STATE_COMPLETE);
		sendBroadcast(_intent);
	}
}
