/*
 * Stores ServerMsg records in the ServerMsg table through the shared Database helper and reads
 * them back either one by exact id or as a batch of the lowest ids. del removes one row per call,
 * so clearing a batch from list takes one call per message.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.ServerMsg;

import java.util.ArrayList;
import java.util.List;

public class ServerMsgDao {

	public static void add(ServerMsg serverMsg)
	{
		// The id column is left for the table to fill; the ServerMsg's own id is not written.
		String insertSql = "INSERT INTO ServerMsg (type, time, content) VALUES (?,?,?)";
		Database.execSql(insertSql, new Object[]{serverMsg.getType(), serverMsg.getTime(), serverMsg.getContent()});
	}
	
	
	public static ServerMsg getServerMsg(int msgId)
	{
		String findSql = "SELECT id, type, time, content FROM ServerMsg WHERE id = ?";
		Cursor cursor = null;
		try {
			cursor = Database
					.findAllBySql(findSql, new String[] { String.valueOf(msgId) });
			if (null != cursor && cursor.moveToFirst()) {
				ServerMsg serverMsg = new ServerMsg();
				// Uses the argument, which equals column 0 because the query matched on it.
				serverMsg.setId(msgId);
				serverMsg.setType(cursor.getInt(1));
				serverMsg.setTime(cursor.getLong(2));
				serverMsg.setContent(cursor.getString(3));
				return serverMsg;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		// Reached only after a caught exception, so callers cannot tell a read error from a
		// missing id.
		return null;
	}
	
	//获得前面N条记录,按id升序排列
	public static List<ServerMsg> list(int n)
	{
		List<ServerMsg> serverMsgs = new ArrayList<ServerMsg>();
		// E.g. n = 10 reads the ten smallest ids, or fewer if the table holds fewer rows.
		String findSql = "SELECT id, type, time, content FROM ServerMsg ORDER BY id ASC limit " + n;
		Cursor cursor = null;
		try
		{
			cursor = Database.findAllBySql(findSql);
			if(cursor != null)
			{
				while(cursor.moveToNext())
				{
					ServerMsg serverMsg = new ServerMsg();
					serverMsg.setId(cursor.getInt(0));
					serverMsg.setType(cursor.getInt(1));
					serverMsg.setTime(cursor.getLong(2));
					serverMsg.setContent(cursor.getString(3));
					serverMsgs.add(serverMsg);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(null != cursor)
			{
				cursor.close();
			}
		}
		return serverMsgs;
	}
	
	public static void del(int serverMsgId)
	{
		String deleteSql = "DELETE FROM ServerMsg WHERE id =?";
		Database.execSql(deleteSql, new Object[]{serverMsgId});
	}
}
