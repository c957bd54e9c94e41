/*
 * Parses one fixed-width record of at least 210 bytes into 37 fields and inserts them as one
 * FARE_ADJUST_INFO row, committing at once. applyData stores the record's bytes and asks getItem
 * for each field in the order of the INSERT's column list. The first eight fields are bound as
 * text, the next 24 counts and amounts as integers, and the last five as text. getItem reads the
 * byte array applyData stored, so it has to run after that assignment. Success yields "000";
 * parse, layout or SQL failures propagate to the caller as exceptions.
 */
package center.online.process;

import com.exception.IllegalRecordException;
import com.util.Log4JLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class FareAdjustInfo {
	/**
	 * Bytes of the current record, replaced on every applyData call and read by getItem; offsets
	 * count bytes in the platform default encoding.
	 */
	private byte[]				record;
	/**
	 * Built once per instance: 37 record columns with 37 placeholders, followed by four audit
	 * columns filled from SYSDATE and a fixed literal.
	 */
	private StringBuffer		sbInsert;

	private static final int WORKER_ID                           	= 0;	//  작업자ID
	private static final int FARE_OFFICE_ID                      	= 1;	//  요금소ID
	private static final int BOOTH_ID                            	= 2;	//  부스ID
	private static final int YEAR                                	= 3;	//  조사년도
	private static final int MONTH                               	= 4;	//  조사월
	private static final int DAY                                 	= 5;	//  조사일
	private static final int WORK_STT_TIME                       	= 6;	//  근무시작시간
	private static final int WORK_END_TIME                       	= 7;	//  근무종료시간
	private static final int EXEMPTION_QUANTITY                  	= 8;	//  면제대수
	private static final int CASH_QUANTITY                       	= 9;	//  현금대수
	private static final int COUPON_QUANTITY                     	= 10;	//  쿠폰대수
	private static final int NONPAYMENT_QUANTITY                 	= 11;	//  미납대수
	private static final int CARD_BEFORE_QUANTITY                	= 12;	//  선불카드대수
	private static final int CARD_AFTER_QUANTITY                 	= 13;	//  후불카드대수
	private static final int COUPON_SALE_QUANTITY                	= 14;	//  쿠폰판매대수
	private static final int K_CASH_Q                            	= 15;	//  K현금대수
	private static final int K_COUPON_Q                          	= 16;	//  K쿠폰대수
	private static final int K_CARD_SUN_Q                        	= 17;	//  선불K카드대수
	private static final int K_CARD_WHO_Q                        	= 18;	//  후불K카드대수
	private static final int K_COUPON_SALE_Q                     	= 19;	//  K쿠폰판매대수
	private static final int TOTAL_INCOME                        	= 20;	//  총수입금액
	private static final int CASH_INCOME                         	= 21;	//  현금수입금액
	private static final int CARD_BEFORE_INCOME                  	= 22;	//  선불카드수입금액
	private static final int CARD_AFTER_INCME                    	= 23;	//  후불카드수입금액
	private static final int COUPON_INCOME                       	= 24;	//  쿠폰수입금액
	private static final int COUPON_SALE                         	= 25;	//  쿠폰판매금액
	private static final int K_CASH_INCOME                       	= 26;	//  K현금수입금액
	private static final int K_CARD_SUN_INCOME                   	= 27;	//  선불K카드수입금액
	private static final int K_CARD_WHO_INCOME                   	= 28;	//  후불K카드수입금액
	private static final int K_COUPON_SALE_INCOME                	= 29;	//  K쿠폰판매금액
	private static final int REPAY_CNT                           	= 30;	//  환급건수
	private static final int REPAY_AMOUNT                        	= 31;	//  환급금액
	private static final int INCOME_DATE                         	= 32;	//  수입일자
	private static final int INCOME_PART                         	= 33;	//  수입부분
	private static final int COUPON_DISUSE_YN                    	= 34;	//  쿠폰폐기여부
	private static final int TRANS_FILE_CREATE_YN                	= 35;	//  전송파일생성여부
	private static final int OTHER_SEQNO                         	= 36;	//  기타순번


	public FareAdjustInfo() {
		sbInsert = new StringBuffer();

		sbInsert.append("INSERT INTO FARE_ADJUST_INFO (                                                                     ");
		sbInsert.append(" WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_STT_TIME, WORK_END_TIME,              ");
		sbInsert.append(" EXEMPTION_QUANTITY, CASH_QUANTITY, COUPON_QUANTITY, NONPAYMENT_QUANTITY, CARD_BEFORE_QUANTITY,    ");
		sbInsert.append(" CARD_AFTER_QUANTITY, COUPON_SALE_QUANTITY, K_CASH_Q, K_COUPON_Q, K_CARD_SUN_Q, K_CARD_WHO_Q,      ");
		sbInsert.append(" K_COUPON_SALE_Q, TOTAL_INCOME, CASH_INCOME, CARD_BEFORE_INCOME, CARD_AFTER_INCME, COUPON_INCOME,  ");
		sbInsert.append(" COUPON_SALE, K_CASH_INCOME, K_CARD_SUN_INCOME, K_CARD_WHO_INCOME, K_COUPON_SALE_INCOME, REPAY_CNT,");
		sbInsert.append(" REPAY_AMOUNT, INCOME_DATE, INCOME_PART, COUPON_DISUSE_YN, TRANS_FILE_CREATE_YN, OTHER_SEQNO,      ");
		sbInsert.append("  CREATE_DATE, CREATER, UPDATE_DATE, UPDATER )                                                           ");
		// One placeholder per record field; adding a column means adding a placeholder here, a
		// bind in applyData and a case in getItem, all at the same position.
		sbInsert.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,                       ");
		sbInsert.append("  SYSDATE, 'ONLINEPROC', SYSDATE, 'ONLINEPROC' )                                                         ");
	}

	public String applyData(String sData, Log4JLogger logger, Connection conn) throws SQLException, Exception {
		PreparedStatement			psInsert = null;
		String						sInsert = null;

		int							idx;

		try {
			// Taking the bytes once lets getItem cut fields by byte offset; a record shorter than
			// 210 bytes fails with IndexOutOfBoundsException when the first field past its end is
			// read, before any insert.
			this.record = sData.getBytes();

			sInsert = sbInsert.toString();

			// Parameter indexes are 1-based and idx advances once per bind, so the bind order
			// below must match the column order in the constructor.
			idx = 1;
			psInsert = conn.prepareStatement(sInsert);

			psInsert.setString(idx++, getItem(WORKER_ID                   ));
			psInsert.setString(idx++, getItem(FARE_OFFICE_ID              ));
			psInsert.setString(idx++, getItem(BOOTH_ID                    ));
			psInsert.setString(idx++, getItem(YEAR                        ));
			psInsert.setString(idx++, getItem(MONTH                       ));
			psInsert.setString(idx++, getItem(DAY                         ));
			psInsert.setString(idx++, getItem(WORK_STT_TIME               ));
			psInsert.setString(idx++, getItem(WORK_END_TIME               ));
			// These 24 fields have no blank check, unlike the position fields of the sibling
			// classes: Integer.parseInt accepts only an optional sign and digits, so a field
			// padded with spaces throws NumberFormatException. Quantities are 5 digits, so "00012"
			// binds 12.
			psInsert.setInt(   idx++, Integer.parseInt(getItem(EXEMPTION_QUANTITY     )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(CASH_QUANTITY          )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(COUPON_QUANTITY        )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(NONPAYMENT_QUANTITY    )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(CARD_BEFORE_QUANTITY   )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(CARD_AFTER_QUANTITY    )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(COUPON_SALE_QUANTITY   )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_CASH_Q               )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_COUPON_Q             )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_CARD_SUN_Q           )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_CARD_WHO_Q           )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_COUPON_SALE_Q        )));
			// The income and repayment fields are 9 digits, so even 999999999 fits in an int;
			// "000150000" binds 150000.
			psInsert.setInt(   idx++, Integer.parseInt(getItem(TOTAL_INCOME           )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(CASH_INCOME            )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(CARD_BEFORE_INCOME     )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(CARD_AFTER_INCME       )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(COUPON_INCOME          )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(COUPON_SALE            )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_CASH_INCOME          )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_CARD_SUN_INCOME      )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_CARD_WHO_INCOME      )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(K_COUPON_SALE_INCOME   )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(REPAY_CNT              )));
			psInsert.setInt(   idx++, Integer.parseInt(getItem(REPAY_AMOUNT           )));

			// INCOME_DATE (8 bytes) and INCOME_PART (1 byte) are trimmed of surrounding spaces
			// before binding, while the three single-byte flags after them are bound exactly as
			// read.
			psInsert.setString(idx++, getItem(INCOME_DATE                 ).trim());
			psInsert.setString(idx++, getItem(INCOME_PART                 ).trim());
			psInsert.setString(idx++, getItem(COUPON_DISUSE_YN            ));
			psInsert.setString(idx++, getItem(TRANS_FILE_CREATE_YN        ));
			psInsert.setString(idx++, getItem(OTHER_SEQNO                 ));

			// Inserts one row; constraint or type errors surface as SQLException and reach the
			// catch below.
			psInsert.executeUpdate();

			// Commits per record, which also covers anything else pending on this connection.
			conn.commit();
		} catch ( SQLException sqle ) {
			// Logs the SQL text only, not the record or its bound values, then rethrows the same
			// exception.
			logger.logDebug(sbInsert.toString());
			throw sqle;
		} catch ( Exception ex ) {
			// Non-SQL failures such as NumberFormatException, IndexOutOfBoundsException or
			// IllegalRecordException are rethrown unchanged.
			throw ex;
		} finally {
			// Closing in finally releases the statement whether or not the insert succeeded; an
			// error from close is ignored so it cannot mask an earlier exception.
			if ( psInsert != null ) {
				try {
					psInsert.close();
				} catch ( Exception ex ) {}
			}
		}

		// "000" is the only value returned; every failure leaves by exception instead.
		return "000";
	}

	/**
	 * Each case returns its field untrimmed, at an offset equal to the sum of the earlier widths.
	 * The header fields take 6+2+2+4+2+2+6+6 = 30 bytes, so the twelve 5-byte counts occupy 30–89.
	 * The twelve 9-byte fields occupy 90–197, INCOME_DATE occupies 198–205, and the four one-byte
	 * flags occupy 206–209.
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
		case WORK_STT_TIME               :
			return new String(record, 18, 6);
		case WORK_END_TIME               :
			return new String(record, 24, 6);
		case EXEMPTION_QUANTITY          :
			return new String(record, 30, 5);
		case CASH_QUANTITY               :
			return new String(record, 35, 5);
		case COUPON_QUANTITY             :
			return new String(record, 40, 5);
		case NONPAYMENT_QUANTITY         :
			return new String(record, 45, 5);
		case CARD_BEFORE_QUANTITY        :
			return new String(record, 50, 5);
		case CARD_AFTER_QUANTITY         :
			return new String(record, 55, 5);
		case COUPON_SALE_QUANTITY        :
			return new String(record, 60, 5);
		case K_CASH_Q                    :
			return new String(record, 65, 5);
		case K_COUPON_Q                  :
			return new String(record, 70, 5);
		case K_CARD_SUN_Q                :
			return new String(record, 75, 5);
		case K_CARD_WHO_Q                :
			return new String(record, 80, 5);
		case K_COUPON_SALE_Q             :
			return new String(record, 85, 5);
		case TOTAL_INCOME                :
			return new String(record, 90, 9);
		case CASH_INCOME                 :
			return new String(record, 99, 9);
		case CARD_BEFORE_INCOME          :
			return new String(record, 108, 9);
		case CARD_AFTER_INCME            :
			return new String(record, 117, 9);
		case COUPON_INCOME               :
			return new String(record, 126, 9);
		case COUPON_SALE                 :
			return new String(record, 135, 9);
		case K_CASH_INCOME               :
			return new String(record, 144, 9);
		case K_CARD_SUN_INCOME           :
			return new String(record, 153, 9);
		case K_CARD_WHO_INCOME           :
			return new String(record, 162, 9);
		case K_COUPON_SALE_INCOME        :
			return new String(record, 171, 9);
		case REPAY_CNT                   :
			return new String(record, 180, 9);
		case REPAY_AMOUNT                :
			return new String(record, 189, 9);
		case INCOME_DATE                 :
			return new String(record, 198, 8);
		case INCOME_PART                 :
			return new String(record, 206, 1);
		case COUPON_DISUSE_YN            :
			return new String(record, 207, 1);
		case TRANS_FILE_CREATE_YN        :
			return new String(record, 208, 1);
		case OTHER_SEQNO                 :
			return new String(record, 209, 1);
		// An index outside 0..36 matches no case and raises IllegalRecordException naming the
		// index.
		default:
			throw new IllegalRecordException("Cannot find item : " + itemName);
		}
	}


}
