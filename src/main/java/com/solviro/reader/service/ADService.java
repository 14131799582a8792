/*
 * Reads the config string ad_read_end and, when StringUtil.strNotNull accepts it, parses it into a
 * JSONObject for the end of the reading page; otherwise gives null.
 */
package com.solviro.reader.service;

import com.solviro.reader.model.service.ConfigService;
import com.solviro.reader.util.JsonUtil;
import com.solviro.reader.util.StringUtil;

import org.json.JSONObject;

public class ADService {
	
	static public void init(){
		
	}
	
	//是否配置了阅读页末尾的广告
	static public boolean isReadPageEndADEnable(){
		String ad_read_end = ConfigService.getStringValue("ad_read_end", "");
		
		if(StringUtil.strNotNull(ad_read_end)){			
			return true;
		}				
		return false;
	}
	
	//得到广告信息
	//如果没有广告，则为空
	static public JSONObject getReadPageEndAD(){		
		if(!isReadPageEndADEnable())
			return null;
		
		// Read again after the check, through the overload without a default.
		String ad_read_end = ConfigService.getStringValue("ad_read_end");

		return JsonUtil.getJSONObject(ad_read_end);
	}
}
