/*
 * Parses one fixed-width record of at least 315 bytes into 30 fields and inserts them as one
 * FARE_TERMINAL_INFO row, then commits. applyData stores the record's bytes and pulls each field
 * through getItem in the INSERT's column order. SEQNO and LEVY_AMOUNT become integers, the four
 * position and size fields become integers or NULL, and free-text fields are trimmed. READING_DATE
 * is bound last because its column follows the audit columns in the SQL. getItem depends on the
 * bytes applyData stored, and success returns "000".
 */
package center.online.process;

import com.exception.IllegalRecordException;
import com.util.Log4JLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FareTerminalInfo {
	/**
	 * Byte copy of the current record, set per applyData call and sliced by getItem; offsets count
	 * bytes in the platform default encoding.
	 */
	private byte[]				record;
	/**
	 * Its 29 plain placeholders precede the audit values and the 30th, inside TO_DATE, follows
	 * them, matching READING_DATE's place at the end of the column list.
	 */
	private StringBuffer		sbInsert;

	private static final int WORKER_ID                           	 = 0;		// 6.  作業者ID
	private static final int FARE_OFFICE_ID                      	 = 1;		// 2.  料金所ID
	private static final int BOOTH_ID                            	 = 2;		// 2.  ブースID
	private static final int YEAR                                	 = 3;		// 4.  調査年度
	private static final int MONTH                               	 = 4;		// 2.  調査月
	private static final int DAY                                 	 = 5;		// 2.  調査日
	private static final int WORK_TIMES                          	 = 6;		// 6.  作業回次
	private static final int SEQNO                               	 = 7;		// 9.  順番
	private static final int CAR_TYPE_ID                         	 = 8;		// 1.  車種ID
	private static final int COLLECT_ID                          	 = 9;		// 2.  受信器No.
	private static final int IN_OUT_KBN                          	 = 10;		// 1.  入出区分
	private static final int LEVY_AMOUNT                         	 = 11;		// 10. 賦課金額
	private static final int READING_ID                          	 = 12;		// 2.  認識可否
	private static final int FOREIGN_CARS_KBN                    	 = 13;		// 1.  外国車区分
	private static final int ARMY_CARS_KBN                       	 = 14;		// 1.  軍車区分
	private static final int CAR_NO                              	 = 15;		// 20. 車量番号
	private static final int CARS_MOVE_PICTURE_FILE              	 = 16;		// 50. 車量動画ファイル
	private static final int CARS_STOP_PICTURE_FILE              	 = 17;		// 50. 車量停止画像ファイル
	private static final int READER                              	 = 18;		// 6.  入力者
	private static final int REMARKS                             	 = 19;		// 60. 備考
	private static final int TRANS_FILE_CREATE_YN                	 = 20;		// 1.  伝送ファイル作成可否
	private static final int X_POSITION                          	 = 21;		// 3.  X座標
	private static final int Y_POSITION                          	 = 22;		// 3.  Y座標
	private static final int GARO_LEN                            	 = 23;		// 3.  長さ
	private static final int SERO_LEN                            	 = 24;		// 3.  広さ
	private static final int OTHER_SEQNO                         	 = 25;		// 1.  他の順番
	private static final int RFID_KBN                            	 = 26;		// 2.  RFID区分
	private static final int RFID_TAG1                           	 = 27;		// 24. RFID TAG1
	private static final int RFID_TAG2                           	 = 28;		// 24. RFID TAG2
	private static final int READING_DATE                        	 = 29;		// 14. 認識日時

	public FareTerminalInfo() {
		sbInsert = new StringBuffer();

		sbInsert.append("INSERT INTO FARE_TERMINAL_INFO (                                               ");
		sbInsert.append("    WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO,   ");
		sbInsert.append("    CAR_TYPE_ID, COLLECT_ID, IN_OUT_KBN, LEVY_AMOUNT, READING_ID,               ");
		sbInsert.append("    FOREIGN_CARS_KBN, ARMY_CARS_KBN, CAR_NO, CARS_MOVE_PICTURE_FILE,            ");
		sbInsert.append("    CARS_STOP_PICTURE_FILE, READER, REMARKS, TRANS_FILE_CREATE_YN, X_POSITION,  ");
		sbInsert.append("    Y_POSITION, GARO_LEN, SERO_LEN, OTHER_SEQNO, RFID_KBN, RFID_TAG1, RFID_TAG2,");
		sbInsert.append("    CREATE_DATE, CREATER, UPDATE_DATE, UPDATER, READING_DATE                    ");
		sbInsert.append("  )                                                                             ");
		sbInsert.append("VALUES                                                                          ");
		sbInsert.append("  (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,                   ");
		// The last placeholder must carry 14 digits in yyyymmddhh24miss form for the database's
		// TO_DATE conversion to accept it.
		sbInsert.append("    SYSDATE, 'ONLINEPROC', SYSDATE, 'ONLINEPROC', TO_DATE(?,'yyyymmddhh24miss') ");
		sbInsert.append("  )                                                                             ");
	}

	public String applyData(String sData, Log4JLogger logger, Connection conn) throws SQLException, Exception {
		PreparedStatement			psInsert = null;
		String						sInsert = null;

		int							idx;
		String						sXPos;
		String						sYPos;
		String						sXLen;
		String						sYLen;

		try {
			// A record shorter than 315 bytes raises IndexOutOfBoundsException once getItem
			// reaches a field past its end, before any insert.
			this.record = sData.getBytes();

			sInsert = sbInsert.toString();

			// Indexes start at 1 and idx moves once per bind, so this sequence is tied to the
			// column order in the constructor.
			idx = 1;
			psInsert = conn.prepareStatement(sInsert);

			psInsert.setString(idx++, getItem(WORKER_ID                   ));
			psInsert.setString(idx++, getItem(FARE_OFFICE_ID              ));
			psInsert.setString(idx++, getItem(BOOTH_ID                    ));
			psInsert.setString(idx++, getItem(YEAR                        ));
			psInsert.setString(idx++, getItem(MONTH                       ));
			psInsert.setString(idx++, getItem(DAY                         ));
			psInsert.setString(idx++, getItem(WORK_TIMES                  ));

			// SEQNO is 9 digits and parsed strictly: "000000042" binds 42, while any space throws
			// NumberFormatException.
			psInsert.setInt(   idx++, Integer.parseInt(getItem(SEQNO                  )));

			psInsert.setString(idx++, getItem(CAR_TYPE_ID                 ));
			psInsert.setString(idx++, getItem(COLLECT_ID                  ));
			psInsert.setString(idx++, getItem(IN_OUT_KBN                  ));
			// LEVY_AMOUNT has 10 digits but an int holds at most 2147483647, so "3000000000"
			// throws NumberFormatException; leading zeros are fine, and "0000002500" binds 2500.
			psInsert.setInt(   idx++, Integer.parseInt(getItem(LEVY_AMOUNT            )));
			psInsert.setString(idx++, getItem(READING_ID                  ));
			psInsert.setString(idx++, getItem(FOREIGN_CARS_KBN            ));
			psInsert.setString(idx++, getItem(ARMY_CARS_KBN               ));
			// These free-text fields lose their fixed-width padding; the one-byte codes around
			// them are bound untrimmed.
			psInsert.setString(idx++, getItem(CAR_NO                      ).trim());
			psInsert.setString(idx++, getItem(CARS_MOVE_PICTURE_FILE      ).trim());
			psInsert.setString(idx++, getItem(CARS_STOP_PICTURE_FILE      ).trim());
			psInsert.setString(idx++, getItem(READER                      ).trim());
			psInsert.setString(idx++, getItem(REMARKS                     ).trim());
			psInsert.setString(idx++, getItem(TRANS_FILE_CREATE_YN        ));

			sXPos = getItem(X_POSITION );
			sYPos = getItem(Y_POSITION );
			sXLen = getItem(GARO_LEN   );
			sYLen = getItem(SERO_LEN   );

			// A space anywhere in the 3-byte field means no value and binds SQL NULL; otherwise it
			// is parsed, so "120" binds 120 and " 20" binds NULL.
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

			// OTHER_SEQNO, RFID_KBN and both RFID tags are bound exactly as read, padding spaces
			// included.
			psInsert.setString(idx++, getItem(OTHER_SEQNO                 ));
			psInsert.setString(idx++, getItem(RFID_KBN                    ));
			psInsert.setString(idx++, getItem(RFID_TAG1                   ));
			psInsert.setString(idx++, getItem(RFID_TAG2                   ));
			// Bound last to fill the TO_DATE placeholder that follows the audit literals.
			psInsert.setString(idx++, getItem(READING_DATE                ));

			psInsert.executeUpdate();

			// One commit per record, which also commits anything else pending on this connection.
			conn.commit();
		} catch ( SQLException sqle ) {
			// Logs the SQL text without bound values, then rethrows the original exception.
			logger.logDebug(sbInsert.toString());
			throw sqle;
		} catch ( Exception ex ) {
			throw ex;
		} finally {
			// The statement is closed on every path; close errors are discarded so they cannot
			// hide an earlier exception.
			if ( psInsert != null ) {
				try {
					psInsert.close();
				} catch ( Exception ex ) {}
			}
		}

		// Only a completed insert and commit reach this return.
		return "000";
	}

	/**
	 * Fields are cut by byte offset and returned untrimmed, with offsets accumulating the widths.
	 * CAR_NO, for example, starts at 51 and its 20 bytes end at 70, so CARS_MOVE_PICTURE_FILE
	 * begins at 71. The last field, READING_DATE, spans bytes 301–314.
	 */
	public String getItem( int itemName ) throws IllegalRecordException {
		switch ( itemName ) {
		case WORKER_ID                   :
			return new String(record, 0, 6);
		case FARE_OFFICE_ID              :
			return new String(record, 6, 2);
		case BOOTH_ID                    :
			return new String(record, 8, 2);
		case YEAR                        :
			return new String(record, 10, 4);
		case MONTH                       :
			return new String(record, 14, 2);
		case DAY                         :
			return new String(record, 16, 2);
		case WORK_TIMES                  :
			return new String(record, 18, 6);
		case SEQNO                       :
			return new String(record, 24, 9);
		case CAR_TYPE_ID                 :
			return new String(record, 33, 1);
		case COLLECT_ID                  :
			return new String(record, 34, 2);
		case IN_OUT_KBN                  :
			return new String(record, 36, 1);
		case LEVY_AMOUNT                 :
			return new String(record, 37, 10);
		case READING_ID                  :
			return new String(record, 47, 2);
		case FOREIGN_CARS_KBN            :
			return new String(record, 49, 1);
		case ARMY_CARS_KBN               :
			return new String(record, 50, 1);
		case CAR_NO                      :
			return new String(record, 51, 20);
		case CARS_MOVE_PICTURE_FILE      :
			return new String(record, 71, 50);
		case CARS_STOP_PICTURE_FILE      :
			return new String(record, 121, 50);
		case READER                      :
			return new String(record, 171, 6);
		case REMARKS                     :
			return new String(record, 177, 60);
		case TRANS_FILE_CREATE_YN        :
			return new String(record, 237, 1);
		case X_POSITION                  :
			return new String(record, 238, 3);
		case Y_POSITION                  :
			return new String(record, 241, 3);
		case GARO_LEN                    :
			return new String(record, 244, 3);
		case SERO_LEN                    :
			return new String(record, 247, 3);
		case OTHER_SEQNO                 :
			return new String(record, 250, 1);
		case RFID_KBN                    :
			return new String(record, 251, 2);
		case RFID_TAG1                   :
			return new String(record, 253, 24);
		case RFID_TAG2                   :
			return new String(record, 277, 24);
		case READING_DATE                :
			return new String(record, 301, 14);
		// Any index outside 0..29 ends in IllegalRecordException, with that index in the message.
		default:
			throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}


}
