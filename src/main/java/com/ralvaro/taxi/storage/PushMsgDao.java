/*
 * Stores push messages as Envelope rows in the push_msg table, which the constructor creates when
 * it is absent. saveMsg acts as an upsert keyed by title: findMsgNoByTitle looks for an existing
 * row, and when one is found updateMsg rewrites rows whose msgno matches it; otherwise a new row
 * is inserted. Reads map every column back into Envelope objects, newest first.
 */
package com.ralvaro.taxi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvaro.taxi.data.Envelope;
import com.ralvaro.taxi.utils.Logger;

import java.util.ArrayList;

public class PushMsgDao extends BaseDao {
	
	private final String logTag = PushMsgDao.class.getSimpleName();
	private final String createSql = "create table push_msg"
									+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
									+ "msgno text, type text, title text, content text, "
									+ "time text, flag text, remarks text);";
	private final String dropSql = "DROP TABLE push_msg";

	public PushMsgDao(Context context) {
		super(context);
		createTable(this.createSql);
	}
	
	/**
	 * These values serve only the insert path; updateMsg builds its own set from the same
	 * Envelope.
	 */
	public void saveMsg(Envelope pushMsg) {
		ContentValues pushContentValues = new ContentValues();
		pushContentValues.put("msgno", pushMsg.getMsgNo());
		pushContentValues.put("type", pushMsg.getType());
		pushContentValues.put("title", pushMsg.getTitle());
		pushContentValues.put("content", pushMsg.getContent());
		pushContentValues.put("time", pushMsg.getTime());
		pushContentValues.put("flag", pushMsg.getFlag());
		pushContentValues.put("remarks", pushMsg.getRemarks());
		// Example: a stored row with title "A" and msgno "7", then a new Envelope titled "A" with
		// msgno "9", takes the update path; the row keeps title "A" and its msgno becomes "9".
		String msgno = findMsgNoByTitle(pushMsg.getTitle());
		if (msgno == null)
			insertRecord("push_msg", pushContentValues);
		else
			updateMsg(msgno, pushMsg);
	}
	
	/**
	 * Returns null when no row has this title or the query fails. Because queryRecords sorts by
	 * _id descending, duplicate titles resolve to the most recently inserted row.
	 */
	public String findMsgNoByTitle(String title) {
		String msgno;
		Cursor cursor = super.queryRecords("push_msg", "title = ?", new String[]{title});
		if (null != cursor && cursor.moveToFirst()) {
			// All columns are read into an Envelope, but only the msgno is used as the result.
			Envelope pushMsg = new Envelope();
			pushMsg.setMsgNo(cursor.getString(cursor.getColumnIndex("msgno")));
			pushMsg.setType(cursor.getString(cursor.getColumnIndex("type")));
			pushMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
			pushMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
			pushMsg.setTime(cursor.getString(cursor.getColumnIndex("time")));
			pushMsg.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
			pushMsg.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
			msgno = pushMsg.getMsgNo();
		} else {
			Logger.logInfo(this.logTag, "未找到信息");
			msgno = null;
		}
		if (cursor != null) cursor.close();
		return msgno;
	}
	
	/**
	 * Matches on the msgno argument, not on the Envelope's own msgno, so the stored msgno can
	 * change to pushMsg.getMsgNo().
	 */
	public void updateMsg(String msgno, Envelope pushMsg) {
		ContentValues pushContentValues = new ContentValues();
		pushContentValues.put("msgno", pushMsg.getMsgNo());
		pushContentValues.put("type", pushMsg.getType());
		pushContentValues.put("title", pushMsg.getTitle());
		pushContentValues.put("content", pushMsg.getContent());
		pushContentValues.put("time", pushMsg.getTime());
		pushContentValues.put("flag", pushMsg.getFlag());
		pushContentValues.put("remarks", pushMsg.getRemarks());
		// Every row with this msgno is rewritten, not only the one whose title matched in saveMsg.
		super.updateRecords("push_msg", pushContentValues, "msgno = ?", new String[]{msgno});
	}
	
	public void deleteMsg(String msgno, String flag) {
		// A row is removed only when both its msgno and its flag match.
		super.deleteRecords("push_msg", "msgno = ? and flag = ?", new String[]{msgno, flag});
	}
	
	/**
	 * Returns an empty list, never null, when the table is empty or the query fails; items are
	 * Envelope objects in newest-first order.
	 */
	public ArrayList findAllMsgs() {
		ArrayList pushMsgs = new ArrayList();
		Cursor cursor = super.queryRecords("push_msg", null, null);
		// moveToFirst both checks for at least one row and positions the cursor, so the do-while
		// reads the first row before advancing.
		if (null != cursor && cursor.moveToFirst()) {
			do {
				Envelope pushMsg = new Envelope();
				pushMsg.setMsgNo(cursor.getString(cursor.getColumnIndex("msgno")));
				pushMsg.setType(cursor.getString(cursor.getColumnIndex("type")));
				pushMsg.setTitle(cursor.getString(cursor.getColumnIndex("title")));
				pushMsg.setContent(cursor.getString(cursor.getColumnIndex("content")));
				pushMsg.setTime(cursor.getString(cursor.getColumnIndex("time")));
				pushMsg.setFlag(cursor.getString(cursor.getColumnIndex("flag")));
				pushMsg.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
				Logger.logInfo(this.logTag, "findAll:" + pushMsg.getMsgNo() + ":" + pushMsg.getFlag());
				pushMsgs.add(pushMsg);
			} while (cursor.moveToNext());
		} else {
			Logger.logInfo(this.logTag, "无消息");
		}
		if (cursor != null) cursor.close();
		return pushMsgs;
	}
	
	public static boolean isTableEmpty(Context context) {
		// Builds a throwaway DAO, so the create-table attempt runs first, then loads every row
		// only to test whether the list is empty.
		return new PushMsgDao(context).findAllMsgs().isEmpty();
	}
	
}
