/*
 * Parses one fixed-width record into eighteen fields and inserts them as one
 * DEFAULT_FARE_READ_INFO row, then commits. applyData turns the record into bytes held in the
 * record field. It then calls getItem once per field, in the order of the INSERT's placeholders,
 * so getItem only works after applyData has stored a record. Most fields are bound as text; the
 * sequence number is parsed as an integer, and the four position and size fields become integers
 * or NULL. The caller gets "000" on success and an exception otherwise.
 */
package center.online.process;

import com.exception.IllegalRecordException;
import com.util.Log4JLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DefaultFareReadInfo {
	/**
	 * Bytes of the record being applied, set by applyData and read by getItem; every offset below
	 * counts bytes of the platform default encoding, not characters.
	 */
	private byte[]				record;
	/**
	 * SQL text built once in the constructor and reused by each call; its 18 placeholders must
	 * stay in the same order as the bind calls in applyData.
	 */
	private StringBuffer		sbInsert;

	private static final int WORKER_ID                           			 = 0;	// 6.  작업자ID
	private static final int FARE_OFFICE_ID                      			 = 1;	// 2.  요금소ID
	private static final int BOOTH_ID                            			 = 2;	// 2.  부스ID
	private static final int YEAR                                			 = 3;	// 4.  조사년도
	private static final int MONTH                               			 = 4;	// 2.  조사월
	private static final int DAY                                 			 = 5;	// 2.  조사일
	private static final int WORK_TIMES                          			 = 6;	// 6.  작업회차
	private static final int SEQNO                               			 = 7;	// 9.  순번
	private static final int COLLECT_ID                          			 = 8;	// 2.  수집ID
	private static final int READING_ID                         			 = 9;	// 2.  인식ID
	private static final int CARS_MOVE_PICTURE_FILE              			 = 10;	// 50. 차량동영상파일
	private static final int CARS_STOP_PICTURE_FILE              			 = 11;	// 50. 차량정지동영상파일
	private static final int CAR_NO                              			 = 12;	// 20. 차량번호
	private static final int READING_DATE                        			 = 13;	// 14. 인식일자
	private static final int X_POSITION                          			 = 14;	// 3.  X좌표
	private static final int Y_POSITION                          			 = 15;	// 3.  Y좌표
	private static final int GARO_LEN                            			 = 16;	// 3.  가로길이
	private static final int SERO_LEN                            			 = 17;	// 3.  세로길이

	public DefaultFareReadInfo() {
		sbInsert = new StringBuffer();

		sbInsert.append("INSERT INTO DEFAULT_FARE_READ_INFO ( WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH,           ");
		sbInsert.append("  DAY, WORK_TIMES, SEQNO, COLLECT_ID, READING_ID, CARS_MOVE_PICTURE_FILE, CARS_STOP_PICTURE_FILE, ");
		sbInsert.append("  CAR_NO, READING_DATE, X_POSITION, Y_POSITION, GARO_LEN, SERO_LEN, CREATE_DATE, CREATER,         ");
		sbInsert.append("  UPDATE_DATE, UPDATER                                                                            ");
		// The fourteenth placeholder receives READING_DATE as a 14-digit yyyymmddhh24miss string
		// that the database converts; the four audit columns come from SYSDATE and a fixed
		// literal, not from the record.
		sbInsert.append(") VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,TO_DATE(?,'yyyymmddhh24miss'),?,?,?,?, ");
		sbInsert.append("          SYSDATE, 'ONLINEPROC', SYSDATE, 'ONLINEPROC')");
	}

	/**
	 * sData must hold the whole record; logger is used only when the insert fails, and conn is
	 * committed when it succeeds.
	 */
	public String applyData(String sData, Log4JLogger logger, Connection conn) throws SQLException, Exception {
		PreparedStatement			psInsert = null;
		String						sInsert = null;

		int							idx;
		String						sXPos;
		String						sYPos;
		String						sXLen;
		String						sYLen;

		try {
			// Every later getItem call slices this array; a record shorter than 183 bytes makes
			// the slice for a late field throw IndexOutOfBoundsException before anything is
			// inserted.
			this.record = sData.getBytes();

			sInsert = sbInsert.toString();

			// JDBC parameter indexes start at 1 and idx advances once per bind, so inserting or
			// removing a bind shifts every later column.
			idx = 1;
			psInsert = conn.prepareStatement(sInsert);

			psInsert.setString(idx++, getItem(WORKER_ID                          ));
			psInsert.setString(idx++, getItem(FARE_OFFICE_ID                     ));
			psInsert.setString(idx++, getItem(BOOTH_ID                           ));
			psInsert.setString(idx++, getItem(YEAR                               ));
			psInsert.setString(idx++, getItem(MONTH                              ));
			psInsert.setString(idx++, getItem(DAY                                ));
			psInsert.setString(idx++, getItem(WORK_TIMES                         ));
			// Integer.parseInt rejects spaces, so a blank or padded sequence number throws
			// NumberFormatException and no row is written; "000000123" binds 123.
			psInsert.setInt(   idx++, Integer.parseInt(getItem(SEQNO             )));
			psInsert.setString(idx++, getItem(COLLECT_ID                         ));
			psInsert.setString(idx++, getItem(READING_ID                         ));
			// Trimming drops the fixed-width padding, so a 20-byte car number "ABC123" followed by
			// 14 spaces is stored as "ABC123".
			psInsert.setString(idx++, getItem(CARS_MOVE_PICTURE_FILE             ).trim());
			psInsert.setString(idx++, getItem(CARS_STOP_PICTURE_FILE             ).trim());
			psInsert.setString(idx++, getItem(CAR_NO                             ).trim());
			psInsert.setString(idx++, getItem(READING_DATE                       ));

			sXPos = getItem(X_POSITION );
			sYPos = getItem(Y_POSITION );
			sXLen = getItem(GARO_LEN   );
			sYLen = getItem(SERO_LEN   );

			// Any space in the 3-byte field marks it as absent and binds SQL NULL; otherwise it
			// must be digits, so "045" binds 45 while "45 " or "   " binds NULL.
			if ( sXPos.indexOf(" ") < 0 ) {
				psInsert.setInt(idx++, Integer.parseInt(sXPos));
			} else {
				psInsert.setString(idx++, null);
			}
			if ( sYPos.indexOf(" ") < 0 ) {
				psInsert.setInt(idx++, Integer.parseInt(sYPos));
			} else {
				psInsert.setString(idx++, null);
			}
			if ( sXLen.indexOf(" ") < 0 ) {
				psInsert.setInt(idx++, Integer.parseInt(sXLen));
			} else {
				psInsert.setString(idx++, null);
			}
			if ( sYLen.indexOf(" ") < 0 ) {
				psInsert.setInt(idx++, Integer.parseInt(sYLen));
			} else {
				psInsert.setString(idx++, null);
			}

			psInsert.executeUpdate();

			// Commits after each row, which also commits anything else pending on this connection.
			conn.commit();
		} catch ( SQLException sqle ) {
			// Logs only the SQL text, not the bound values, then rethrows so the caller sees the
			// original failure.
			logger.logDebug(sbInsert.toString());
			throw sqle;
		} catch ( Exception ex ) {
			throw ex;
		} finally {
			// Closing in finally releases the statement on every path; a failure while closing is
			// swallowed so it cannot replace an exception already thrown.
			if ( psInsert != null ) {
				try {
					psInsert.close();
				} catch ( Exception ex ) {}
			}
		}

		// Fixed result code, reached only when the insert and commit both complete.
		return "000";
	}

	/**
	 * Returns the raw bytes of one field as an untrimmed String, at an offset equal to the sum of
	 * the earlier widths; SEQNO, for example, starts at 6+2+2+4+2+2+6 = 24 and spans 9 bytes.
	 */
	public String getItem( int itemName ) throws IllegalRecordException {
		switch ( itemName ) {
		case WORKER_ID                          :
			return new String(record, 0, 6);
		case FARE_OFFICE_ID                     :
			return new String(record, 6, 2);
		case BOOTH_ID                           :
			return new String(record, 8, 2);
		case YEAR                               :
			return new String(record, 10, 4);
		case MONTH                              :
			return new String(record, 14, 2);
		case DAY                                :
			return new String(record, 16, 2);
		case WORK_TIMES                         :
			return new String(record, 18, 6);
		case SEQNO                              :
			return new String(record, 24, 9);
		case COLLECT_ID                         :
			return new String(record, 33, 2);
		case READING_ID                         :
			return new String(record, 35, 2);
		case CARS_MOVE_PICTURE_FILE             :
			return new String(record, 37, 50);
		case CARS_STOP_PICTURE_FILE             :
			return new String(record, 87, 50);
		case CAR_NO                             :
			return new String(record, 137, 20);
		case READING_DATE                       :
			return new String(record, 157, 14);
		case X_POSITION                         :
			return new String(record, 171, 3);
		case Y_POSITION                         :
			return new String(record, 174, 3);
		case GARO_LEN                           :
			return new String(record, 177, 3);
		case SERO_LEN                           :
			return new String(record, 180, 3);
		// An index outside 0..17 has no layout entry and is reported as an IllegalRecordException.
		default:
			throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}


}
