/*
 * Reads and writes chat messages in the ChatMessage table of the shared DatabaseHelper database.
 * Most methods open the database, run one statement or query and close it again; insert also calls
 * queryTheLastMsgId to learn the new row's id. Messages are filtered by msgFrom/msgTo pairs and
 * read in pages of 15, fetched newest first in SQL but returned oldest first.
 */
package com.solviro.reader.activity.home.mine.chat;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solviro.reader.common.db.DatabaseHelper;

import java.util.ArrayList;

public class ChatMsgDao
{

    /**
     * Both constructors ignore their arguments and use the DatabaseHelper singleton.
     */
    public ChatMsgDao(Context context)
    {
        helper = DatabaseHelper.getInstance();
    }

    public ChatMsgDao(Context context, int type)
    {

        helper = DatabaseHelper.getInstance();
    }

    private DatabaseHelper helper;

    public int insert(Msg msg)
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        int result;//返回自增长的id

        values.put("msgFrom", msg.getFromUser());
        values.put("msgTo", msg.getToUser());
        values.put("msgType", msg.getType());
        values.put("msgContent", msg.getContent());
        values.put("msgIscoming", msg.getIsComing());
        values.put("msgDate", msg.getDate());
        values.put("msgIsReaded", msg.getIsReaded());
        values.put("msgBak1", msg.getBak1());

        // The new id is read back as the largest msgId in the table, or -1 if the table is empty.
        db.insert("ChatMessage", null, values);
        result = queryTheLastMsgId();
        db.close();

        return result;
    }

    /**
     * 清空聊天记录表
     */
    public void deleteTableData()
    {
        //得到操作数据库的核心对象
        SQLiteDatabase db = helper.getWritableDatabase();
        // A null where clause deletes every row, for all senders.
        db.delete("ChatMessage", null, null);
        db.close();
    }

    /**
     * 根据ID删除消息
     */
    public long deleteMsgById(int msgid)
    {
        long result;
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = " msgId = ?";
        // Returns the number of rows deleted, 0 when no row has that id.
        result = db.delete("ChatMessage", sql, new String[]{msgid + ""});
        db.close();
        return result;
    }

    public ArrayList<Msg> queryMsg(String from, String touser, int offset)
    {
        ArrayList<Msg> msgList = new ArrayList<>();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Newest first with LIMIT offset,15, so offset 0 gives the 15 latest rows and offset 15
        // the 15 before them.
        String ql = "select * from ChatMessage where msgFrom = ? and msgTo = ? order by msgId desc limit ?,?";
        String[] selectArg = new String[]{from, touser, String.valueOf(offset), "15"};
        Cursor cursor = db.rawQuery(ql, selectArg);
        while (cursor.moveToNext())
        {
            Msg msg = new Msg();
            msg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
            msg.setFromUser(cursor.getString(cursor.getColumnIndex("msgFrom")));
            msg.setToUser(cursor.getString(cursor.getColumnIndex("msgTo")));
            msg.setType(cursor.getString(cursor.getColumnIndex("msgType")));
            msg.setContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            msg.setIsComing(cursor.getInt(cursor.getColumnIndex("msgIscoming")));
            msg.setDate(cursor.getString(cursor.getColumnIndex("msgDate")));
            msg.setIsReaded(cursor.getString(cursor.getColumnIndex("msgIsReaded")));
            msg.setBak1(cursor.getString(cursor.getColumnIndex("msgBak1")));

            // Inserting at index 0 reverses the descending rows so the list comes back oldest
            // first. Example: ids read as 40, 39, down to 26 end up ordered 26 to 40.
            msgList.add(0, msg);
        }
        cursor.close();
        db.close();
        return msgList;
    }

    /**
     * 查询最后一条信息
     *
     * @return
     */
    public Msg queryTheLastMsg()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Looks at the whole table, not one from/to pair; returns null when the table is empty.
        String sql = "select * from ChatMessage order by msgId desc limit 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        Msg msg = null;
        while (cursor.moveToNext())
        {
            msg = new Msg();
            msg.setMsgId(cursor.getInt(cursor.getColumnIndex("msgId")));
            msg.setFromUser(cursor.getString(cursor.getColumnIndex("msgFrom")));
            msg.setToUser(cursor.getString(cursor.getColumnIndex("msgTo")));
            msg.setType(cursor.getString(cursor.getColumnIndex("msgType")));
            msg.setContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            msg.setIsComing(cursor.getInt(cursor.getColumnIndex("msgIscoming")));
            msg.setDate(cursor.getString(cursor.getColumnIndex("msgDate")));
            msg.setIsReaded(cursor.getString(cursor.getColumnIndex("msgIsReaded")));
            msg.setBak1(cursor.getString(cursor.getColumnIndex("msgBak1")));
        }
        cursor.close();
        db.close();

        return msg;
    }

    public int queryTheLastMsgId()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        // Returns -1 when the table has no rows.
        String sql = "select msgId from ChatMessage order by msgId desc limit 1";
        Cursor cursor = db.rawQuery(sql, new String[]{});
        int result = -1;
        while (cursor.moveToNext())
        {
            result = cursor.getInt(cursor.getColumnIndex("msgId"));
        }
        cursor.close();
        db.close();
        return result;
    }

    /**
     * 查询所有未读的信息
     *
     * @return
     */
    public int queryAllNotReadCount()
    {
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = db.rawQuery(
                "select count(*) from ChatMessage where msgIsReaded = 0  ", null);

        // count(*) always yields exactly one row, so moveToFirst and getInt(0) read the count.
        cursor.moveToFirst();
        int result = cursor.getInt(0);
        cursor.close();
        return result;
    }

    /**
     * 将消息全部设置为已读
     *
     * @return
     */
    public long updateAllMsgToRead(String from, String to)
    {
        long result = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("msgIsReaded", "1");
        // Only rows still at 0 are touched; returns how many were changed.
        String where = "msgFrom =? and msgTo =? and msgIsReaded =0 ";
        String[] args = new String[]{from, to};
        result = db.update("ChatMessage", values, where, args);
        db.close();
        return result;
    }

    /**
     * 删除所有聊天记录
     */
    public long deleteAllMsg(String from, String to)
    {
        long result = 0;
        SQLiteDatabase db = helper.getWritableDatabase();
        // Removes only this pair's rows, unlike deleteTableData, and returns the number deleted.
        result = db.delete("ChatMessage", "msgFrom = ? AND msgTo = ?  ",
                new String[]{from, to});
        db.close();
        return result;
    }
}
