/*
 * Debug screen with four rows: turn log capture on or off, share today's log file through a
 * chooser, clear the log cache on a background thread, and open the network test screen. The first
 * row's label tracks the logging state. onCreate sets it from LogUtil, and each click flips it.
 * The clear row reports back by posting WHAT_DELETE_LOG to the inherited handler, and
 * handleMessage turns that into a toast.
 */
package com.solviro.reader.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.solviro.reader.R;
import com.solviro.reader.activity.common.BaseFragmentActivity;
import com.solviro.reader.common.cache.LocalLogHelper;
import com.solviro.reader.common.cache.LogFileCache;
import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.LogUtil;

import java.io.File;

/**
 * Debug用测试代码
 */
public class TestActivity extends BaseFragmentActivity implements OnItemClickListener{
	private final String TXT_OPEN_LOG = "开启日志";
	private final String TXT_CLOSE_LOG = "关闭日志";
	
	private ListView listView;
	private ArrayAdapter adapter;
	/**
	 * onItemClick dispatches on row position, so index 0 must stay the log toggle. Its label is
	 * overwritten in onCreate and on every toggle, and notifyDataSetChanged redraws it.
	 */
	private String[] data = {"开启日志","发送日志","清空日志","网络检测"};
	private final int WHAT_DELETE_LOG = 5875454;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test);
		listView = (ListView) this.findViewById(R.id.listView_test);
		// Logging counts as on only when both debug and save-log are set. If either is off, the
		// row shows the open label, and clicking it then enables both.
		if(LogUtil.isDebug() && LogUtil.isSaveLog()){
			data[0] = TXT_CLOSE_LOG;
		}else{
			data[0] = TXT_OPEN_LOG;
		}
		adapter = new ArrayAdapter<String>(TestActivity.this, 
				android.R.layout.simple_list_item_1, 
				data);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// When the onDestory flag is set, messages are dropped. This covers a late result from the
		// clear thread, so no toast appears after the screen is gone.
		if(onDestory){
			return false;
		}
		switch (msg.what) {
		case WHAT_DELETE_LOG:
			if(msg.arg1 == 1){
				Toast.makeText(TestActivity.this, "清理日志文件成功", Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case 0://开启/关闭日志
			// The row label, not LogUtil, decides which way to switch. Both flags and both saved
			// config keys change together, so the next onCreate shows the same state.
			if(TXT_CLOSE_LOG.equals(data[0])){
				data[0] = TXT_OPEN_LOG;
				LogUtil.setSaveLog(false);
				LogUtil.setDebug(false);
				adapter.notifyDataSetChanged();
				ConfigService.saveValue("config_debug", false);
				ConfigService.saveValue("config_save_log", false);
			}else{
				data[0] = TXT_CLOSE_LOG;
				LogUtil.setSaveLog(true);
				LogUtil.setDebug(true);
				adapter.notifyDataSetChanged();
				ConfigService.saveValue("config_debug", true);
				ConfigService.saveValue("config_save_log", true);
			}
			break;
		case 1://发送日志
			/** 获取今天的日志 **/
			File logFile = new File(LogFileCache.getLogFilePathFromDate());
			// Only today's file is shared. If it is missing, the user is told to enable logging
			// and nothing is sent.
			if(!logFile.exists()){
				Toast.makeText(TestActivity.this, 
						"当天日志文件不存在，请确认已开启日志功能", 
						Toast.LENGTH_LONG).show();
				return;
			}
			
			Intent it = new Intent(Intent.ACTION_SEND);  
			it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));  
			it.setType("*/*");  
			startActivity(Intent.createChooser(it, "Share"));
			break;
		case 2://清空日志
			// Deletion runs off the main thread, and the toast is raised back on the handler's
			// thread. arg1 is always 1 here, so the success toast appears whenever deleteCache
			// returns without throwing.
			new Thread(){
				public void run() {
					super.run();
					
					LocalLogHelper.deleteCache();
					
					Message msg = handler.obtainMessage();
					msg.what = WHAT_DELETE_LOG;
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}				
			}.start();
			
			break;
		case 3:
			startActivity(new Intent(this, NetTestActivity.class));
			break;
		default:
			break;
		}
	}

}
