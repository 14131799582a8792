/*
 * Writes LocalMsg records to the LocalMsg table through the shared Database helper and reads them
 * back in ascending id order. list(n) returns at most n of the lowest-id rows, and delGEMsgId
 * removes every row whose id is at or below a given id, so a batch read with list can be cleared
 * by passing the id of its last element.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.LocalMsg;

import java.util.ArrayList;
import java.util.List;

public class LocalMsgDao {

	public static void add(LocalMsg localMsg)
	{
		String insertSql = "INSERT INTO LocalMsg (type, objectId, time, str) VALUES (?,?,?,?)";
		Database.execSql(insertSql, new Object[]{localMsg.getType(), localMsg.getObjectId(), localMsg.getTime(), localMsg.getStr()} );
	}
	
	//取出前N条数据，按id升序排列
	public static List<LocalMsg> list(int n)
	{
		List<LocalMsg> localMsgs = new ArrayList<LocalMsg>();
		String findSql = "SELECT id, type, objectId, time, str FROM LocalMsg ORDER BY id ASC LIMIT " + n;
		Cursor cursor = null;
		try {
			cursor = Database.findAllBySql(findSql);
			if(cursor != null)
			{
				while(cursor.moveToNext())
				{
					LocalMsg localMsg = new LocalMsg();
					localMsg.setId(cursor.getInt(0));
					localMsg.setType(cursor.getInt(1));
					localMsg.setObjectId(cursor.getInt(2));
					localMsg.setTime(cursor.getLong(3));
					localMsg.setStr(cursor.getString(4));
					localMsgs.add(localMsg);
				}
			}
		}
		catch(Exception e)
		{
			// Rows read before a failure are still returned.
			e.printStackTrace();
		}
		finally
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return localMsgs;
	}
	
	public static void delGEMsgId(int msgId)
	{
		// E.g. msgId 15 deletes every id up to 15 and keeps 16 onward.
		String deleteSql = "DELETE FROM LocalMsg WHERE id <=?";
		Database.execSql(deleteSql, new Object[]{msgId});
	}
}
