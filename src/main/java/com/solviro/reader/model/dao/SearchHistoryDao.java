/*
 * Keeps the terms a user has searched for in the SearchHistory table, each with the time in
 * milliseconds it was last used. Reads return every term newest first or one term by exact name;
 * writes add a term stamped with the current time, refresh that stamp, or delete one term or all.
 * addSearchHistory inserts without looking for an existing row, so keeping one row per term
 * depends on callers checking getSearchHistory first.
 */
package com.solviro.reader.model.dao;

import android.database.Cursor;

import com.solviro.reader.common.db.Database;
import com.solviro.reader.model.domain.SearchHistory;
import com.solviro.reader.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

	public static List<SearchHistory> listSearchHistory()
	{
		List<SearchHistory> searchHistorys = new ArrayList<SearchHistory>();
		// Descending searchTime puts the most recent search first.
		String findSql = "SELECT searchName, searchTime FROM SearchHistory order by searchTime desc";
		Cursor cursor = null;
		try
		{
			cursor = Database.findAllBySql(findSql);
			if (null != cursor)
			{
				while(cursor.moveToNext())
				{
					SearchHistory searchHistory = new SearchHistory();
					searchHistory.setSearchName(cursor.getString(0));
					searchHistory.setSearchTime(cursor.getLong(1));
					searchHistorys.add(searchHistory);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		return searchHistorys;
	}
	
	public static SearchHistory getSearchHistory(String searchName)
	{
		String findSql = "SELECT searchName, searchTime FROM SearchHistory WHERE searchName = ?";
		Cursor cursor = null;
		try
		{
			cursor = Database.findAllBySql(findSql, new String[]{searchName});
			// Only the first row is read if the name appears more than once.
			if (null != cursor && cursor.moveToFirst())
			{
				SearchHistory searchHistory = new SearchHistory();
				searchHistory.setSearchName(cursor.getString(0));
				searchHistory.setSearchTime(cursor.getLong(1));
				return searchHistory;
			}
			else
				return null;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally 
		{
			if (null != cursor)
			{
				cursor.close();
			}
		}
		// Reached only after a caught exception, so a read error and a missing term both yield
		// null.
		return null;
	}
	
	public static void addSearchHistory(String searchName)
	{
		// Nothing is written when StringUtil.strIsNull returns true for the term.
		if(!StringUtil.strIsNull(searchName))
		{
			String insertSql = "INSERT INTO SearchHistory (searchName, searchTime) VALUES (?,?)";
			Database.execSql(insertSql, new Object[]{searchName, System.currentTimeMillis()});
		}
	}
	
	public static void delHistory(String searchName)
	{
		String deleteSql = "DELETE FROM SearchHistory WHERE searchName=?";
		Database.execSql(deleteSql, new Object[]{searchName});
	}
	
	public static void delSearchHistoryAll()
	{
		String deleteSql = "DELETE FROM SearchHistory";
		Database.execSql(deleteSql);
	}
	
	public static void updateSerachHistoryTime(String searchName)
	{
		String updateSql = "UPDATE SearchHistory SET searchTime=? WHERE searchName=?";
		// Every row with this name gets the current time, which moves it to the top of
		// listSearchHistory.
		Database.execSql(updateSql, new Object[]{System.currentTimeMillis(), searchName});
	}
}
