/*
 * Parses one fixed-width terminal transaction record of at least 260 bytes and inserts it as a row
 * of RF_TERMINAL_INFO. applyData stores the record's bytes in the record field and then binds 36
 * columns in order, each taken from getItem, which slices a fixed byte range out of that array.
 * getItem therefore reads only the record of the latest applyData call. Counters and amounts are
 * parsed to int, a few identifiers are trimmed, and the other fields are stored with their
 * padding. The INSERT text is built once per instance, and each row is committed right after it
 * executes.
 */
package center.online.process;

import com.exception.IllegalRecordException;
import com.util.Log4JLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RFTerminalInfo {

	/**
	 * Bytes of the record being applied, from String.getBytes with the platform default charset;
	 * every offset in getItem counts these bytes, not characters.
	 */
	private byte[] record;
	private StringBuffer sbInsert = new StringBuffer();

	/**
	 * Item codes for getItem's switch, numbered in the order the columns are bound; they are
	 * selectors, not byte offsets.
	 */
	private static final int WORKER_ID				=  0;
	private static final int FARE_OFFICE_ID			=  1;
	private static final int BOOTH_ID				=  2;
	private static final int YEAR					=  3;
	private static final int MONTH					=  4;
	private static final int DAY					=  5;
	private static final int WORK_TIMES				=  6;
	private static final int SEQNO					=  7;
	private static final int AFTER_KBN				=  8;
	private static final int CARD_NO				=  9;
	private static final int IN_OUT_KBN				= 10;
	private static final int TRANS_FILE_CREATE_YN	= 11;
	private static final int COLLECT_ID				= 12;
	private static final int LEVY_AMOUNT			= 13;
	private static final int REMAIND_AMOUNT			= 14;
	private static final int CARD_OFFICE_ID			= 15;
	private static final int C_REPAY_KBN			= 16;
	private static final int RFID_KBN				= 17;
	private static final int RFID_TAG1				= 18;
	private static final int RFID_TAG2				= 19;
	private static final int TERMINAL_ID			= 20;
	private static final int SAM_ID					= 21;
	private static final int SAM_SEQNO				= 22;
	private static final int CARD_SEQNO				= 23;
	private static final int BEFORE_AMOUNT			= 24;
	private static final int ALGORITHM_ID			= 25;
	private static final int KEY_VERSION			= 26;
	private static final int E_CASH_IDENTIFIER		= 27;
	private static final int SAM_TOT_SEQNO			= 28;
	private static final int SAM_COLLECT_CNT		= 29;
	private static final int SAM_TOT_AMOUNT			= 30;
	private static final int SIGN_VALUE				= 31;
	private static final int PERSON_CODE			= 32;
	private static final int ZIPGE_ID				= 33;
	private static final int ALIAS_NO				= 34;
	private static final int ISSUE_ID				= 35;

	public RFTerminalInfo(){

		// One placeholder stands for each of the 36 binds in applyData, in the same order, so
		// adding or moving a column means changing the column list, the placeholders and the bind
		// sequence together. The four audit columns take the database SYSDATE and the fixed user
		// 'ONLINEPROC'.
		sbInsert.append( "INSERT INTO RF_TERMINAL_INFO                                                           " );
		sbInsert.append( "( WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO, AFTER_KBN, " );
		sbInsert.append( "  CARD_NO, IN_OUT_KBN, TRANS_FILE_CREATE_YN, COLLECT_ID, LEVY_AMOUNT, REMAIND_AMOUNT,  " );
		sbInsert.append( "  CARD_OFFICE_ID, C_REPAY_KBN, RFID_KBN, RFID_TAG1, RFID_TAG2, TERMINAL_ID, SAM_ID,    " );
		sbInsert.append( "  SAM_SEQNO, CARD_SEQNO, BEFORE_AMOUNT, ALGORITHM_ID, KEY_VERSION, E_CASH_IDENTIFIER,  " );
		sbInsert.append( "  SAM_TOT_SEQNO, SAM_COLLECT_CNT, SAM_TOT_AMOUNT, SIGN_VALUE, PERSON_CODE, ZIPGE_ID,   " );
		sbInsert.append( "  ALIAS_NO, ISSUE_ID,                                                                  " );
		sbInsert.append( "  CREATE_DATE, CREATER, UPDATE_DATE, UPDATER )                                         " );
		sbInsert.append( "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,       " );
		sbInsert.append( "  SYSDATE, 'ONLINEPROC', SYSDATE, 'ONLINEPROC' )                                       " );

	}

	/**
	 * Returns "000" after the row is inserted and committed; any parse, layout or database failure
	 * leaves by exception instead.
	 */
	public String applyData( String sData, Log4JLogger logger, Connection conn ) throws SQLException, Exception{
		
		PreparedStatement	psInsert	= null;
		
		try{
			// Overwrites the record read by getItem, so this must happen before any bind below.
			this.record = sData.getBytes();
			
			int idx = 1;
			psInsert = conn.prepareStatement( sbInsert.toString() );
			
			psInsert.setString( idx++, getItem( RFTerminalInfo.WORKER_ID                ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.FARE_OFFICE_ID           ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.BOOTH_ID                 ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.YEAR                     ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.MONTH                    ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.DAY                      ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.WORK_TIMES               ) );
			// Nine-digit SEQNO parsed as int, e.g. "000000042" gives 42; parseInt does not trim,
			// so a blank or space-padded field throws NumberFormatException.
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.SEQNO) ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.AFTER_KBN                ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.CARD_NO                  ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.IN_OUT_KBN               ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.TRANS_FILE_CREATE_YN     ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.COLLECT_ID               ) );
			// LEVY_AMOUNT and REMAIND_AMOUNT are ten-digit fields bound as int: "0000015000" gives
			// 15000, while a value above 2147483647 makes parseInt throw NumberFormatException.
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.LEVY_AMOUNT ) ) );
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.REMAIND_AMOUNT ) ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.CARD_OFFICE_ID           ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.C_REPAY_KBN              ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.RFID_KBN                 ) );
			// The two 24-byte RFID tags and the 16-byte SAM_ID are trimmed of surrounding spaces;
			// CARD_NO and the other text fields keep their padding.
			psInsert.setString( idx++, getItem( RFTerminalInfo.RFID_TAG1                ).trim() );
			psInsert.setString( idx++, getItem( RFTerminalInfo.RFID_TAG2                ).trim() );
			psInsert.setString( idx++, getItem( RFTerminalInfo.TERMINAL_ID              ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.SAM_ID                   ).trim() );
			// SAM_SEQNO, CARD_SEQNO and BEFORE_AMOUNT are also ten digits, with the same int range
			// limit and the same need for digits without spaces.
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.SAM_SEQNO    ) ) );
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.CARD_SEQNO   ) ) );
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.BEFORE_AMOUNT ) ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.ALGORITHM_ID             ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.KEY_VERSION              ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.E_CASH_IDENTIFIER        ) );
			// SAM_COLLECT_CNT is five digits and cannot exceed the int range, but the two
			// ten-digit SAM totals can.
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.SAM_TOT_SEQNO   ) ) );
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.SAM_COLLECT_CNT ) ) );
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFTerminalInfo.SAM_TOT_AMOUNT  ) ) );
			// SIGN_VALUE is stored as its raw ten-byte text, not parsed.
			psInsert.setString( idx++, getItem( RFTerminalInfo.SIGN_VALUE               ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.PERSON_CODE              ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.ZIPGE_ID                 ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.ALIAS_NO                 ) );
			psInsert.setString( idx++, getItem( RFTerminalInfo.ISSUE_ID                 ) );

			psInsert.executeUpdate();
			// Commits this single row right away, along with anything else pending on the same
			// connection.
			conn.commit();
			
		}catch( SQLException sqle ){
			// Only the SQL text is logged; the bound values are not, and the exception is then
			// rethrown.
			logger.logDebug( sbInsert.toString() );
			throw sqle;
		}catch( Exception ex ){
			throw ex;
		}finally{
			// Close errors are swallowed so they cannot replace an exception already in flight.
			if( psInsert != null ) try{ psInsert.close(); }catch( Exception ex ){}
		}
		
		return "000";
	}
	
	/**
	 * Returns new String(record, offset, length) for the chosen item. Fields lie end to end, each
	 * offset being the previous offset plus its length. A record shorter than a field's end makes
	 * the String constructor throw IndexOutOfBoundsException.
	 */
	public String getItem( int itemName ) throws IllegalRecordException{
		
		switch( itemName ){
		case RFTerminalInfo.WORKER_ID				:	return new String( this.record,  0   ,  6 );
		case RFTerminalInfo.FARE_OFFICE_ID			:	return new String( this.record,  6   ,  2 );
		case RFTerminalInfo.BOOTH_ID				:	return new String( this.record,  8   ,  2 );
		case RFTerminalInfo.YEAR					:	return new String( this.record,  10  ,  4 );
		case RFTerminalInfo.MONTH					:	return new String( this.record,  14  ,  2 );
		case RFTerminalInfo.DAY						:	return new String( this.record,  16  ,  2 );
		case RFTerminalInfo.WORK_TIMES				:	return new String( this.record,  18  ,  6 );
		case RFTerminalInfo.SEQNO					:	return new String( this.record,  24  ,  9 );
		case RFTerminalInfo.AFTER_KBN				:	return new String( this.record,  33  ,  1 );
		case RFTerminalInfo.CARD_NO					:	return new String( this.record,  34  , 20 );
		case RFTerminalInfo.IN_OUT_KBN				:	return new String( this.record,  54  ,  1 );
		case RFTerminalInfo.TRANS_FILE_CREATE_YN	:	return new String( this.record,  55  ,  1 );
		case RFTerminalInfo.COLLECT_ID				:	return new String( this.record,  56  ,  2 );
		// Chained offsets here: COLLECT_ID at 56 plus 2 gives LEVY_AMOUNT at 58, and 58 plus 10
		// gives REMAIND_AMOUNT at 68.
		case RFTerminalInfo.LEVY_AMOUNT				:	return new String( this.record,  58  , 10 );
		case RFTerminalInfo.REMAIND_AMOUNT			:	return new String( this.record,  68  , 10 );
		case RFTerminalInfo.CARD_OFFICE_ID			:	return new String( this.record,  78  ,  1 );
		case RFTerminalInfo.C_REPAY_KBN				:	return new String( this.record,  79  ,  1 );
		case RFTerminalInfo.RFID_KBN				:	return new String( this.record,  80  ,  2 );
		case RFTerminalInfo.RFID_TAG1				:	return new String( this.record,  82  , 24 );
		case RFTerminalInfo.RFID_TAG2				:	return new String( this.record, 106  , 24 );
		// RFID_TAG2 at 106 plus 24 puts TERMINAL_ID at 130, and its 9 bytes put SAM_ID at 139.
		case RFTerminalInfo.TERMINAL_ID				:	return new String( this.record, 130  ,  9 );
		case RFTerminalInfo.SAM_ID					:	return new String( this.record, 139  , 16 );
		case RFTerminalInfo.SAM_SEQNO				:	return new String( this.record, 155  , 10 );
		case RFTerminalInfo.CARD_SEQNO				:	return new String( this.record, 165  , 10 );
		case RFTerminalInfo.BEFORE_AMOUNT			:	return new String( this.record, 175  , 10 );
		case RFTerminalInfo.ALGORITHM_ID			:	return new String( this.record, 185  ,  3 );
		case RFTerminalInfo.KEY_VERSION				:	return new String( this.record, 188  ,  3 );
		case RFTerminalInfo.E_CASH_IDENTIFIER		:	return new String( this.record, 191  ,  3 );
		case RFTerminalInfo.SAM_TOT_SEQNO			:	return new String( this.record, 194  , 10 );
		case RFTerminalInfo.SAM_COLLECT_CNT			:	return new String( this.record, 204  ,  5 );
		case RFTerminalInfo.SAM_TOT_AMOUNT			:	return new String( this.record, 209  , 10 );
		case RFTerminalInfo.SIGN_VALUE				:	return new String( this.record, 219  , 10 );
		case RFTerminalInfo.PERSON_CODE				:	return new String( this.record, 229  ,  2 );
		case RFTerminalInfo.ZIPGE_ID				:	return new String( this.record, 231  , 12 );
		case RFTerminalInfo.ALIAS_NO				:	return new String( this.record, 243  , 10 );
		// The last field, 253 plus 7, ends at byte 260, the minimum record length.
		case RFTerminalInfo.ISSUE_ID				:	return new String( this.record, 253  ,  7 );
		// Codes outside 0 to 35 fail here with IllegalRecordException.
		default : throw new IllegalRecordException( "Cannot find item : " + itemName );
		}
	}
}
