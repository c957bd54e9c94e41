/*
 * Applies records of REC_LEN (210) length to FIX_AMOUNT_HEAD_INFO or FIX_AMOUNT_DETAIL_INFO,
 * picking the table from the first character of item 15: 'H' for head, 'D' for detail. For each
 * record, processRecord counts the rows matching the record's key and inserts when the count is 0,
 * otherwise it updates. Re-applying a record therefore overwrites the row instead of adding a
 * second one. initialize prepares six statements once, execute reuses them for every record, and
 * finalize closes them and the file; any exception rolls back the connection and is rethrown.
 */
package center.data;

import center.data.format.FixTicketDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplyFixTicket extends FileWorker {
	private String sPrcsName    = "ApplyFixTicket";
	public  static final int REC_LEN   = 210;
	public  static final int LOG_COUNT = 50000;
	
	/**
	 * Shared by both count queries and closed in processRecord's finally after every record.
	 */
	private ResultSet rs            = null;

	/**
	 * Statements ending in 1 act on the head table and those ending in 2 on the detail table. Each
	 * is a SELECT COUNT, INSERT and UPDATE trio.
	 */
	private PreparedStatement psSls1 = null;
	private PreparedStatement psSls2 = null;
	private PreparedStatement psIns1 = null;
	private PreparedStatement psIns2 = null;
	private PreparedStatement psUpd1 = null;
	private PreparedStatement psUpd2 = null;
	
	public ApplyFixTicket() {}

	public void execute() throws Exception {
		try {
			logger.logInfo(sPrcsName + " is started");
			logger.logInfo(".... file name : "+file.getName());
			
			initialize();
			
			String sTemp = null;
			// Unlike the other two workers there is no check at index 10 here, so every read
			// longer than two characters is parsed. The record kind comes from item 15 instead.
			while((sTemp = inFile.readBytes(REC_LEN)) != null && sTemp.length() > 2 ) {
				nReadCount++;
				FixTicketDataRecord record = new FixTicketDataRecord(sTemp);
				processRecord(record);
			}
			logger.logInfo(".... File Read  Count : "+nReadCount);
			logger.logInfo(".... DB Insert  Count : "+nInsertCount);
			logger.logInfo(".... DB Update  Count : "+nUpdateCount);
			logger.logInfo(sPrcsName + " is ended");
		} catch(Exception ex) {
			// A failed rollback is ignored so the original exception is still logged and rethrown.
			// Wrapped errors from initialize also land here.
			try { conn.rollback(); }catch(Exception e) {}
			logger.logFail(sPrcsName + " fail");
			logger.logTrace(ex);
			throw ex;
		} finally {
			finalize();
		}
	}

	/**
	 * Errors here are logged and rethrown, so a failed open or prepare stops execute before the
	 * first record.
	 */
	public void initialize() throws SQLException {
		try {
			nReadCount   = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			inFile = new FileStreamParser();
			inFile.openReadFile(file);

			// The head key is five columns. The same items 5 to 9 bind this SELECT, the first five
			// INSERT placeholders and the WHERE of psUpd1, so the column order must stay aligned
			// across all three.
			String query =
				"SELECT COUNT(*)"
              + "               FROM FIX_AMOUNT_HEAD_INFO "
              + " WHERE FARE_OFFICE_ID = ?"
              + "      AND YEAR           = ?"
              + "      AND MONTH          = ?"
              + "      AND DAY            = ?"
              + "      AND IN_OUT_KBN     = ?"
            + "   ";
			psSls1 = conn.prepareStatement(query); 

			// The detail key adds SEQNO, giving six columns bound from items 18 to 23 in this
			// SELECT, in psIns2 and in the WHERE of psUpd2.
			query = 
				"SELECT COUNT(*)"
                + "                 FROM FIX_AMOUNT_DETAIL_INFO "
                + " WHERE FARE_OFFICE_ID = ?"
                + "        AND YEAR           = ?"
                + "        AND MONTH          = ?"
                + "        AND DAY            = ?"
                + "        AND IN_OUT_KBN     = ?"
                + "        AND SEQNO          = ?"
              + "     ";
			psSls2 = conn.prepareStatement(query); 

			query = 
				"INSERT INTO FIX_AMOUNT_HEAD_INFO("
                + "                                                FARE_OFFICE_ID, YEAR, MONTH, DAY, IN_OUT_KBN, IN_OUT_COUNT,"
                + "            CREATE_DATE, CREATER, UPDATE_DATE, UPDATER"
                + "                          )                                                               VALUES (?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')"
              + "                     ";
			psIns1 = conn.prepareStatement(query); 

			query = 
				"INSERT INTO FIX_AMOUNT_DETAIL_INFO("
                + "                                                           FARE_OFFICE_ID, YEAR, MONTH, DAY, IN_OUT_KBN, SEQNO, BOOTH_ID, STT_SEQNO,"
                + "           END_SEQNO, IN_OUT_COUNT, REMARKS, DAY_END_PROCESS_FLAG,"
                + "                             CREATE_DATE, CREATER, UPDATE_DATE, UPDATER"
                + "                                       )                                                                            VALUES (?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM')"
              + "                      ";
			psIns2 = conn.prepareStatement(query); 

			// The single SET placeholder comes before the five key placeholders, so processRecord
			// binds item 10 first and then items 5 to 9.
			query = 
				"UPDATE FIX_AMOUNT_HEAD_INFO "
                + "       SET IN_OUT_COUNT   = ?"
                + "           , UPDATE_DATE    = SYSDATE"
                + "     , UPDATER        = 'COMM'"
                + "  WHERE FARE_OFFICE_ID = ?"
                + "         AND YEAR           = ?"
                + "         AND MONTH          = ?"
                + "         AND DAY            = ?"
                + "         AND IN_OUT_KBN     = ?"
              + "      ";
			psUpd1 = conn.prepareStatement(query); 

			// Six SET placeholders precede the six key placeholders, so the update binds data
			// items 24 to 29 before key items 18 to 23. Reversing that order would write key
			// values into the data columns.
			query = 
				"UPDATE FIX_AMOUNT_DETAIL_INFO "
                + "           SET BOOTH_ID             = ?"
                + "          , STT_SEQNO            = ?"
                + "          , END_SEQNO            = ?"
                + "          , IN_OUT_COUNT         = ?"
                + "          , REMARKS              = ?"
                + "          , DAY_END_PROCESS_FLAG = ?"
                + "          , UPDATE_DATE          = SYSDATE"
                + "    , UPDATER              = 'COMM'"
                + " WHERE FARE_OFFICE_ID       = ?"
                + "        AND YEAR                 = ?"
                + "        AND MONTH                = ?"
                + "        AND DAY                  = ?"
                + "        AND IN_OUT_KBN           = ?"
                + "        AND SEQNO                = ?"
              + "     ";
			psUpd2 = conn.prepareStatement(query); 
		} catch(Exception ex) {
			logger.logFail(sPrcsName+" initialize fail");
			logger.logTrace(ex);
			throw new RuntimeException(ex);
		}
	}

	public void finalize() {
		try { if(psSls1 != null) psSls1.close(); }catch(Exception e) {}
		try { if(psSls2 != null) psSls2.close(); }catch(Exception e) {}
		try { if(psIns1 != null) psIns1.close(); }catch(Exception e) {}
		try { if(psIns2 != null) psIns2.close(); }catch(Exception e) {}
		try { if(psUpd1 != null) psUpd1.close(); }catch(Exception e) {}
		try { if(psUpd2 != null) psUpd2.close(); }catch(Exception e) {}
		try { if(inFile != null) inFile.closeFile(); }catch(Exception e) {}
	}
	
	private void processRecord(FixTicketDataRecord record) throws SQLException, Exception {
		try {
			// An empty item 15 makes charAt(0) throw StringIndexOutOfBoundsException. That is not
			// an SQLException, so the record is not logged below and execute rolls back. Any
			// character other than 'H' or 'D' matches no case, so the record is skipped and
			// counted only as read.
			char sPrcsKbn = record.getItem(15).charAt(0);
			
			int iParam = 0;
			switch (sPrcsKbn) {
				case 'H': // FIX_AMOUNT_HEAD_INFO.
					// 1. SELECT FIX_AMOUNT_HEAD_INFO.
					iParam = 1;
					psSls1.setString(iParam++, record.getItem( 5).trim());
					psSls1.setString(iParam++, record.getItem( 6).trim());
					psSls1.setString(iParam++, record.getItem( 7).trim());
					psSls1.setString(iParam++, record.getItem( 8).trim());
					psSls1.setString(iParam++, record.getItem( 9).trim());
					rs = psSls1.executeQuery();
					// COUNT(*) always yields one row, so the result of next() is not checked. The
					// count then chooses INSERT for 0 and UPDATE for anything above 0.
					rs.next();
					if(rs.getInt(1) == 0) {
						// 2-1. INSERT FIX_AMOUNT_HEAD_INFO.
						iParam = 1;
						psIns1.setString(iParam++, record.getItem( 5).trim());
						psIns1.setString(iParam++, record.getItem( 6).trim());
						psIns1.setString(iParam++, record.getItem( 7).trim());
						psIns1.setString(iParam++, record.getItem( 8).trim());
						psIns1.setString(iParam++, record.getItem( 9).trim());
						// Item 10 is IN_OUT_COUNT, the only data value a head row carries.
						psIns1.setString(iParam++, record.getItem(10).trim());
						psIns1.executeUpdate();
						nInsertCount++;
					} else if(rs.getInt(1) > 0) {
						// 2-2. UPDATE FIX_AMOUNT_HEAD_INFO.
						iParam = 1;
						psUpd1.setString(iParam++, record.getItem(10).trim());
						psUpd1.setString(iParam++, record.getItem( 5).trim());
						psUpd1.setString(iParam++, record.getItem( 6).trim());
						psUpd1.setString(iParam++, record.getItem( 7).trim());
						psUpd1.setString(iParam++, record.getItem( 8).trim());
						psUpd1.setString(iParam++, record.getItem( 9).trim());
						psUpd1.executeUpdate();
						nUpdateCount++;
					}
					break;
				case 'D': // FIX_AMOUNT_DETAIL_INFO.
					// 1. SELECT FIX_AMOUNT_DETAIL_INFO.
					iParam = 1;
					// Detail fields sit at items 18 to 29, a different layout from the head fields
					// at items 5 to 10, though both are read through the same record class.
					psSls2.setString(iParam++, record.getItem(18).trim());
					psSls2.setString(iParam++, record.getItem(19).trim());
					psSls2.setString(iParam++, record.getItem(20).trim());
					psSls2.setString(iParam++, record.getItem(21).trim());
					psSls2.setString(iParam++, record.getItem(22).trim());
					psSls2.setString(iParam++, record.getItem(23).trim());
					rs = psSls2.executeQuery();
					rs.next();
					if(rs.getInt(1) == 0) {
						// 2-1. INSERT FIX_AMOUNT_DETAIL_INFO.
						iParam = 1;
						// Items 18 to 29 fill the twelve placeholders in order, FARE_OFFICE_ID
						// through DAY_END_PROCESS_FLAG. For example, a 'D' record whose key
						// already has one row gets count 1 and takes the update branch instead,
						// raising nUpdateCount rather than nInsertCount.
						psIns2.setString(iParam++, record.getItem(18).trim());
						psIns2.setString(iParam++, record.getItem(19).trim());
						psIns2.setString(iParam++, record.getItem(20).trim());
						psIns2.setString(iParam++, record.getItem(21).trim());
						psIns2.setString(iParam++, record.getItem(22).trim());
						psIns2.setString(iParam++, record.getItem(23).trim());
						psIns2.setString(iParam++, record.getItem(24).trim());
						psIns2.setString(iParam++, record.getItem(25).trim());
						psIns2.setString(iParam++, record.getItem(26).trim());
						psIns2.setString(iParam++, record.getItem(27).trim());
						psIns2.setString(iParam++, record.getItem(28).trim());
						psIns2.setString(iParam++, record.getItem(29).trim());
						psIns2.executeUpdate();
						nInsertCount++;
					} else if(rs.getInt(1) > 0) {
						// 2-2. UPDATE FIX_AMOUNT_DETAIL_INFO.
						iParam = 1;
						psUpd2.setString(iParam++, record.getItem(24).trim());
						psUpd2.setString(iParam++, record.getItem(25).trim());
						psUpd2.setString(iParam++, record.getItem(26).trim());
						psUpd2.setString(iParam++, record.getItem(27).trim());
						psUpd2.setString(iParam++, record.getItem(28).trim());
						psUpd2.setString(iParam++, record.getItem(29).trim());
						psUpd2.setString(iParam++, record.getItem(18).trim());
						psUpd2.setString(iParam++, record.getItem(19).trim());
						psUpd2.setString(iParam++, record.getItem(20).trim());
						psUpd2.setString(iParam++, record.getItem(21).trim());
						psUpd2.setString(iParam++, record.getItem(22).trim());
						psUpd2.setString(iParam++, record.getItem(23).trim());
						psUpd2.executeUpdate();
						nUpdateCount++;
					}
					break;
			}
		} catch(SQLException sqle) {
			// The raw record is logged before rethrowing so the failing line can be located in the
			// input file.
			logger.logFail("["+record.getRecord()+"]");
			logger.logTrace(sqle);
			throw sqle;
		} finally {
			// Runs whichever case matched. Close errors are ignored so they cannot replace an
			// exception already propagating.
			try { if(rs != null) rs.close(); }catch(Exception e) {}
		}
	}
}
