package com.solviro.reader.model.domain;

import com.solviro.reader.dic.EnumMQTTType;
import com.solviro.reader.util.JsonUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A server push message (ServerMsg table): type is an EnumMQTTType value, content its JSON text.
 * Broadcasts carry it as the JSON of getMap(), which getServerMsg reads back.
 */
public class ServerMsg {
	private int id;
	private int type;
	private long time;
	private String content;

	/**
	 * Reads {id, type, time, content}; null when the text is not a JSON object.
	 */
	public static ServerMsg getServerMsg(String json) {
		JSONObject obj = JsonUtil.getJSONObject(json);
		if (obj == null) {
			return null;
		}
		ServerMsg msg = new ServerMsg();
		msg.id = JsonUtil.getInt(obj, "id");
		msg.type = JsonUtil.getInt(obj, "type");
		msg.time = JsonUtil.getLong(obj, "time");
		msg.content = JsonUtil.getString(obj, "content");
		return msg;
	}

	public Map<String, Object> getMap() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", id);
		map.put("type", type);
		map.put("time", time);
		map.put("content", content);
		return map;
	}

	/**
	 * NONE for a type code that EnumMQTTType does not know.
	 */
	public EnumMQTTType getEnumMQTTType() {
		EnumMQTTType mqttType = EnumMQTTType.getEnum(type);
		return mqttType == null ? EnumMQTTType.NONE : mqttType;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
