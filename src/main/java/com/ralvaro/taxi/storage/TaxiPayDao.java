/*
 * Persists payment records as RecordEntry rows in the t_taxipay table, which the constructor
 * creates when it is absent. saveEntry always inserts a new row, updateEntry rewrites rows matched
 * by orderId, and findByOrderId and findAllTaxiPays copy cursor columns back onto RecordEntry
 * setters. Results come back newest first because BaseDao.queryRecords sorts by _id descending.
 * The column names in createSql, the ContentValues keys and the getColumnIndex names must stay
 * identical; getColumnIndex returns -1 for a name the table lacks, which is not a readable index.
 */
package com.ralvaro.taxi.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ralvaro.taxi.data.RecordEntry;
import com.ralvaro.taxi.utils.Logger;

import java.util.ArrayList;

/**
 * Each instance runs the table-creation attempt and then works through BaseDao's shared database
 * field.
 */
public class TaxiPayDao extends BaseDao {
	
	private final String logTag = TaxiPayDao.class.getSimpleName();
	/**
	 * Every column other than _id is declared text, so amounts, balances and dates are stored and
	 * read back as strings; orderId has no unique constraint, so several rows may share one.
	 */
	private final String createSql = "create table t_taxipay"
				+ "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "orderId text, orderTime text, channelId text, userName text, "
				+ "acctPan text, acctBank text, acctName text, acctInAmt text, acctRemark text, "
				+ "transType text, transFee text, transAmt text, transState text, transNo text, "
				+ "transMode text, transTime text, mchtId text, mchtName text, mchtIcon text, "
				+ "termId text, operId text, pan text, issBank text, refNum text, "
				+ "settleDate text, acctBal text, inputMode text, cardType text, "
				+ "iccardData text, settleType text, track2 text, cardSerialNo text);";
	private final String dropSql = "DROP TABLE t_taxipay";
	
	/**
	 * createTable returns false once the table exists; the result is ignored, so building this DAO
	 * again leaves stored rows untouched.
	 */
	public TaxiPayDao(Context context) {
		super(context);
		super.createTable(this.createSql);
	}
	
	/**
	 * Returns null, not an empty RecordEntry, when no row matches or the query fails. If several
	 * rows share the orderId, for example after saveEntry was called twice with it, the _id DESC
	 * order makes this the most recently inserted one.
	 */
	public RecordEntry findByOrderId(String orderId) {
		RecordEntry recordEntry = new RecordEntry();
		// orderId is passed as a bound argument, so it is matched as a literal value rather than
		// spliced into the SQL.
		Cursor cursor = super.queryRecords("t_taxipay", "orderId = ?", new String[]{orderId});
		if (null != cursor && cursor.moveToFirst()) {
			// The integer primary key is read as a string, so row 12 comes back as "12".
			recordEntry.setId(cursor.getString(cursor.getColumnIndex("_id")));
			recordEntry.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
			recordEntry.setOrderTime(cursor.getString(cursor.getColumnIndex("orderTime")));
			recordEntry.setChannelId(cursor.getString(cursor.getColumnIndex("channelId")));
			recordEntry.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
			recordEntry.setAcctPan(cursor.getString(cursor.getColumnIndex("acctPan")));
			
			recordEntry.setAcctBank(cursor.getString(cursor.getColumnIndex("acctBank")));
			recordEntry.setAcctName(cursor.getString(cursor.getColumnIndex("acctName")));
			recordEntry.setAcctInAmt(cursor.getString(cursor.getColumnIndex("acctInAmt")));
			recordEntry.setAcctRemark(cursor.getString(cursor.getColumnIndex("acctRemark")));
			recordEntry.setTransType(cursor.getString(cursor.getColumnIndex("transType")));
			recordEntry.setTransFee(cursor.getString(cursor.getColumnIndex("transFee")));
			recordEntry.setTransAmt(cursor.getString(cursor.getColumnIndex("transAmt")));
			recordEntry.setTransState(cursor.getString(cursor.getColumnIndex("transState")));
			recordEntry.setTransNo(cursor.getString(cursor.getColumnIndex("transNo")));
			recordEntry.setTransMode(cursor.getString(cursor.getColumnIndex("transMode")));
			recordEntry.setTransTime(cursor.getString(cursor.getColumnIndex("transTime")));
			recordEntry.setMchtId(cursor.getString(cursor.getColumnIndex("mchtId")));
			recordEntry.setMchtName(cursor.getString(cursor.getColumnIndex("mchtName")));
			recordEntry.setMchtIcon(cursor.getString(cursor.getColumnIndex("mchtIcon")));
			recordEntry.setTermId(cursor.getString(cursor.getColumnIndex("termId")));
			recordEntry.setOperId(cursor.getString(cursor.getColumnIndex("operId")));
			recordEntry.setPan(cursor.getString(cursor.getColumnIndex("pan")));
			recordEntry.setIssBank(cursor.getString(cursor.getColumnIndex("issBank")));
			recordEntry.setRefNum(cursor.getString(cursor.getColumnIndex("refNum")));
			recordEntry.setSettleDate(cursor.getString(cursor.getColumnIndex("settleDate")));
			recordEntry.setAcctBal(cursor.getString(cursor.getColumnIndex("acctBal")));
			recordEntry.setInputMode(cursor.getString(cursor.getColumnIndex("inputMode")));
			recordEntry.setCardType(cursor.getString(cursor.getColumnIndex("cardType")));
			recordEntry.setIccardData(cursor.getString(cursor.getColumnIndex("iccardData")));
			recordEntry.setSettleType(cursor.getString(cursor.getColumnIndex("settleType")));
			recordEntry.setTrack2(cursor.getString(cursor.getColumnIndex("track2")));
			recordEntry.setCardSerialNo(cursor.getString(cursor.getColumnIndex("cardSerialNo")));
		} else {
			// Reached both when nothing matches and when queryRecords returned null after a
			// failure.
			Logger.logVerbose("PayHelper", "readRecord:" + null);
			recordEntry = null;
		}
		// The cursor can be closed here because every needed value has already been copied into
		// recordEntry.
		if (cursor != null) cursor.close();
		return recordEntry;
	}
	
	/**
	 * Always inserts, even when a row with this orderId already exists; _id is not put, so SQLite
	 * assigns the next AUTOINCREMENT value and any id held in recordEntry is not used.
	 */
	public void saveEntry(RecordEntry recordEntry) {
		ContentValues contentValues = new ContentValues();
		// A key that is not a column of t_taxipay makes the insert fail with -1, and BaseDao only
		// logs that result.
		contentValues.put("orderId", recordEntry.getOrderId());
		contentValues.put("orderTime", recordEntry.getOrderTime());
		contentValues.put("channelId", recordEntry.getChannelId());
		contentValues.put("userName", recordEntry.getUserName());
		contentValues.put("acctPan", recordEntry.getAcctPan());
		contentValues.put("acctBank", recordEntry.getAcctBank());
		contentValues.put("acctName", recordEntry.getAcctName());
		contentValues.put("acctInAmt", recordEntry.getAcctInAmt());
		contentValues.put("acctRemark", recordEntry.getAcctRemark());
		contentValues.put("transType", recordEntry.getTransType());
		contentValues.put("transFee", recordEntry.getTransFee());
		contentValues.put("transAmt", recordEntry.getTransAmt());
		contentValues.put("transState", recordEntry.getTransState());
		contentValues.put("transNo", recordEntry.getTransNo());
		contentValues.put("transMode", recordEntry.getTransMode());
		contentValues.put("transTime", recordEntry.getTransTime());
		contentValues.put("mchtId", recordEntry.getMchtId());
		contentValues.put("mchtName", recordEntry.getMchtName());
		contentValues.put("mchtIcon", recordEntry.getMchtIcon());
		contentValues.put("termId", recordEntry.getTermId());
		contentValues.put("operId", recordEntry.getOperId());
		contentValues.put("pan", recordEntry.getPan());
		contentValues.put("issBank", recordEntry.getIssBank());
		contentValues.put("refNum", recordEntry.getRefNum());
		contentValues.put("settleDate", recordEntry.getSettleDate());
		contentValues.put("acctBal", recordEntry.getAcctBal());
		contentValues.put("inputMode", recordEntry.getInputMode());
		contentValues.put("cardType", recordEntry.getCardType());
		contentValues.put("iccardData", recordEntry.getIccardData());
		contentValues.put("settleType", recordEntry.getSettleType());
		contentValues.put("track2", recordEntry.getTrack2());
		contentValues.put("cardSerialNo", recordEntry.getCardSerialNo());
		// The table name must match the one in createSql and in the lookups, or rows land where
		// the finders never read.
		super.insertRecord("t_taxipay", contentValues);
	}
	
	/**
	 * key selects rows by orderId; orderId itself is left out of the values, so it keeps its
	 * stored value while every row carrying that orderId receives the same new column values, and
	 * _id stays unchanged.
	 */
	public void updateEntry(String key, RecordEntry recordEntry) {
		ContentValues contentValues = new ContentValues();
		// A null from a getter is stored as SQL NULL, so it overwrites any earlier value in that
		// column rather than keeping it.
		contentValues.put("orderTime", recordEntry.getOrderTime());
		contentValues.put("channelId", recordEntry.getChannelId());
		contentValues.put("userName", recordEntry.getUserName());
		contentValues.put("acctPan", recordEntry.getAcctPan());
		contentValues.put("acctBank", recordEntry.getAcctBank());
		contentValues.put("acctName", recordEntry.getAcctName());
		contentValues.put("acctInAmt", recordEntry.getAcctInAmt());
		contentValues.put("acctRemark", recordEntry.getAcctRemark());
		contentValues.put("transType", recordEntry.getTransType());
		contentValues.put("transFee", recordEntry.getTransFee());
		contentValues.put("transAmt", recordEntry.getTransAmt());
		contentValues.put("transState", recordEntry.getTransState());
		contentValues.put("transNo", recordEntry.getTransNo());
		contentValues.put("transMode", recordEntry.getTransMode());
		contentValues.put("transTime", recordEntry.getTransTime());
		contentValues.put("mchtId", recordEntry.getMchtId());
		contentValues.put("mchtName", recordEntry.getMchtName());
		contentValues.put("mchtIcon", recordEntry.getMchtIcon());
		contentValues.put("termId", recordEntry.getTermId());
		contentValues.put("operId", recordEntry.getOperId());
		contentValues.put("pan", recordEntry.getPan());
		contentValues.put("issBank", recordEntry.getIssBank());
		contentValues.put("refNum", recordEntry.getRefNum());
		contentValues.put("settleDate", recordEntry.getSettleDate());
		contentValues.put("acctBal", recordEntry.getAcctBal());
		contentValues.put("inputMode", recordEntry.getInputMode());
		contentValues.put("cardType", recordEntry.getCardType());
		contentValues.put("iccardData", recordEntry.getIccardData());
		contentValues.put("settleType", recordEntry.getSettleType());
		contentValues.put("track2", recordEntry.getTrack2());
		contentValues.put("cardSerialNo", recordEntry.getCardSerialNo());
		// Only the transaction state is logged, not the card or account fields.
		Logger.logInfo(this.logTag, "updateRecord:" + recordEntry.getTransState());
		// When no row has this orderId nothing changes and nothing is inserted; BaseDao does not
		// report the count of rows touched.
		super.updateRecords("t_taxipay", contentValues, "orderId = ?", new String[]{key});
	}
	
	/**
	 * Returns a list of RecordEntry objects, newest first, and an empty list, never null, when the
	 * table has no rows or the query fails.
	 */
	public ArrayList findAllTaxiPays() {
		ArrayList recordEntries = new ArrayList();
		Cursor cursor = super.queryRecords("t_taxipay", null, null);
		// moveToFirst both tests for a first row and positions on it, which is why the loop is a
		// do-while that reads before moving on.
		if (null != cursor && cursor.moveToFirst()) {
			do {
				// A fresh RecordEntry per row keeps list items independent; reusing one object
				// would leave every item showing the last row.
				RecordEntry recordEntry = new RecordEntry();
				recordEntry.setId(cursor.getString(cursor.getColumnIndex("_id")));
				recordEntry.setOrderId(cursor.getString(cursor.getColumnIndex("orderId")));
				recordEntry.setOrderTime(cursor.getString(cursor.getColumnIndex("orderTime")));
				recordEntry.setChannelId(cursor.getString(cursor.getColumnIndex("channelId")));
				recordEntry.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
				recordEntry.setAcctPan(cursor.getString(cursor.getColumnIndex("acctPan")));
				recordEntry.setAcctBank(cursor.getString(cursor.getColumnIndex("acctBank")));
				recordEntry.setAcctName(cursor.getString(cursor.getColumnIndex("acctName")));
				recordEntry.setAcctInAmt(cursor.getString(cursor.getColumnIndex("acctInAmt")));
				recordEntry.setAcctRemark(cursor.getString(cursor.getColumnIndex("acctRemark")));
				recordEntry.setTransType(cursor.getString(cursor.getColumnIndex("transType")));
				recordEntry.setTransFee(cursor.getString(cursor.getColumnIndex("transFee")));
				recordEntry.setTransAmt(cursor.getString(cursor.getColumnIndex("transAmt")));
				recordEntry.setTransState(cursor.getString(cursor.getColumnIndex("transState")));
				recordEntry.setTransNo(cursor.getString(cursor.getColumnIndex("transNo")));
				recordEntry.setTransMode(cursor.getString(cursor.getColumnIndex("transMode")));
				recordEntry.setTransTime(cursor.getString(cursor.getColumnIndex("transTime")));
				recordEntry.setMchtId(cursor.getString(cursor.getColumnIndex("mchtId")));
				recordEntry.setMchtName(cursor.getString(cursor.getColumnIndex("mchtName")));
				recordEntry.setMchtIcon(cursor.getString(cursor.getColumnIndex("mchtIcon")));
				recordEntry.setTermId(cursor.getString(cursor.getColumnIndex("termId")));
				recordEntry.setOperId(cursor.getString(cursor.getColumnIndex("operId")));
				recordEntry.setPan(cursor.getString(cursor.getColumnIndex("pan")));
				recordEntry.setIssBank(cursor.getString(cursor.getColumnIndex("issBank")));
				recordEntry.setRefNum(cursor.getString(cursor.getColumnIndex("refNum")));
				recordEntry.setSettleDate(cursor.getString(cursor.getColumnIndex("settleDate")));
				recordEntry.setAcctBal(cursor.getString(cursor.getColumnIndex("acctBal")));
				recordEntry.setInputMode(cursor.getString(cursor.getColumnIndex("inputMode")));
				recordEntry.setCardType(cursor.getString(cursor.getColumnIndex("cardType")));
				recordEntry.setIccardData(cursor.getString(cursor.getColumnIndex("iccardData")));
				recordEntry.setSettleType(cursor.getString(cursor.getColumnIndex("settleType")));
				recordEntry.setTrack2(cursor.getString(cursor.getColumnIndex("track2")));
				recordEntry.setCardSerialNo(cursor.getString(cursor.getColumnIndex("cardSerialNo")));
				// Each row's orderId and state are logged as it is read.
				Logger.logInfo(this.logTag, "reardRecord:" + recordEntry.getOrderId() + ":" + recordEntry.getTransState());
				recordEntries.add(recordEntry);
			} while (cursor.moveToNext());
		} else {
			Logger.logInfo(this.logTag, "无交易记录");
		}
		return recordEntries;
	}
	
}
