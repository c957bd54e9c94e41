/*
 * Parses one fixed-width repayment record and inserts it as a row of RF_Repay_INFO. applyData
 * stores the record's bytes in the record field, then binds each column from getItem, which cuts a
 * fixed byte range out of that stored array, so getItem only sees the record of the latest
 * applyData call. The INSERT text is built once in the constructor and reused for every call. Each
 * successful insert is committed at once on the caller's connection.
 */
package center.online.process;

import com.exception.IllegalRecordException;
import com.util.Log4JLogger;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class RFRepayInfo {

	/**
	 * Filled by String.getBytes with the platform default charset, so every offset in getItem
	 * counts bytes, not characters.
	 */
	private byte[] record;
	private StringBuffer sbInsert = new StringBuffer();

	/**
	 * Item codes accepted by getItem; they select a case in its switch and are not byte offsets.
	 */
	private static final int WORKER_ID				=  0;
	private static final int FARE_OFFICE_ID			=  1;
	private static final int BOOTH_ID				=  2;
	private static final int YEAR					=  3;
	private static final int MONTH					=  4;
	private static final int DAY					=  5;
	private static final int WORK_TIMES				=  6;
	private static final int SEQNO					=  7;
	private static final int CAR_TYPE_ID			=  8;
	private static final int COLLECT_ID				=  9;
	private static final int IN_OUT_KBN				= 10;
	private static final int LEVY_AMOUNT			= 11;
	private static final int CAR_NO					= 12;
	private static final int NOTE_TRANS_YN			= 13;
	private static final int NOTE_INPUT_REMARKS		= 14;
	private static final int C_REPAY_KBN			= 15;

	public RFRepayInfo(){
		
		// The sixteen placeholders match, in order, the sixteen binds in applyData; the four audit
		// columns take the database SYSDATE and the fixed user 'ONLINEPROC'.
		sbInsert.append( "INSERT INTO RF_Repay_INFO                                                   " );
		sbInsert.append( "( WORKER_ID, FARE_OFFICE_ID, BOOTH_ID, YEAR, MONTH, DAY, WORK_TIMES, SEQNO, " );
		sbInsert.append( "  CAR_TYPE_ID, COLLECT_ID, IN_OUT_KBN, LEVY_AMOUNT, CAR_NO, NOTE_TRANS_YN,  " );
		sbInsert.append( "  NOTE_INPUT_REMARKS, C_REPAY_KBN,                                          " );
		sbInsert.append( "  CREATE_DATE, CREATER, UPDATE_DATE, UPDATER )                              " );
		sbInsert.append( "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,                    " );
		sbInsert.append( "  SYSDATE, 'ONLINEPROC', SYSDATE, 'ONLINEPROC' )                            " );
		
	}

	/**
	 * Returns "000" once the row is inserted and committed; any parse or database failure leaves
	 * by exception instead.
	 */
	public String applyData( String sData, Log4JLogger logger, Connection conn ) throws SQLException, Exception{
		
		PreparedStatement	psInsert	= null;
		
		try{
			this.record = sData.getBytes();
			
			int idx = 1;
			psInsert = conn.prepareStatement( sbInsert.toString() );
			psInsert.setString( idx++, getItem( RFRepayInfo.WORKER_ID              ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.FARE_OFFICE_ID         ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.BOOTH_ID               ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.YEAR                   ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.MONTH                  ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.DAY                    ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.WORK_TIMES             ) );
			// SEQNO is nine digits parsed as int, e.g. "000001234" gives 1234; parseInt does not
			// trim, so a blank or space-padded field throws NumberFormatException.
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFRepayInfo.SEQNO ) ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.CAR_TYPE_ID            ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.COLLECT_ID             ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.IN_OUT_KBN             ) );
			psInsert.setInt(    idx++, Integer.parseInt( getItem( RFRepayInfo.LEVY_AMOUNT ) ) );
			// Only CAR_NO is trimmed; every other text column keeps whatever padding the record
			// carries.
			psInsert.setString( idx++, getItem( RFRepayInfo.CAR_NO                 ).trim() );
			psInsert.setString( idx++, getItem( RFRepayInfo.NOTE_TRANS_YN          ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.NOTE_INPUT_REMARKS     ) );
			psInsert.setString( idx++, getItem( RFRepayInfo.C_REPAY_KBN            ) );

			psInsert.executeUpdate();
			// Commits this single row right away, along with anything else pending on the same
			// connection.
			conn.commit();
			
		}catch( SQLException sqle ){
			// Only the SQL text, not the bound values, is logged before the exception is rethrown.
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
	 * offset being the previous offset plus its length: WORKER_ID 0+6 puts FARE_OFFICE_ID at 6,
	 * and C_REPAY_KBN at 124 ends the 125 bytes the record must hold. A shorter record makes the
	 * String constructor throw IndexOutOfBoundsException.
	 */
	public String getItem( int itemName ) throws IllegalRecordException{
		
		switch( itemName ){
		case RFRepayInfo.WORKER_ID				:	return new String( this.record,   0,  6 );
		case RFRepayInfo.FARE_OFFICE_ID			:	return new String( this.record,   6,  2 );
		case RFRepayInfo.BOOTH_ID				:	return new String( this.record,   8,  2 );
		case RFRepayInfo.YEAR					:	return new String( this.record,  10,  4 );
		case RFRepayInfo.MONTH					:	return new String( this.record,  14,  2 );
		case RFRepayInfo.DAY					:	return new String( this.record,  16,  2 );
		case RFRepayInfo.WORK_TIMES				:	return new String( this.record,  18,  6 );
		case RFRepayInfo.SEQNO					:	return new String( this.record,  24,  9 );
		case RFRepayInfo.CAR_TYPE_ID			:	return new String( this.record,  33,  1 );
		case RFRepayInfo.COLLECT_ID				:	return new String( this.record,  34,  2 );
		case RFRepayInfo.IN_OUT_KBN				:	return new String( this.record,  36,  1 );
		case RFRepayInfo.LEVY_AMOUNT			:	return new String( this.record,  37,  6 );
		case RFRepayInfo.CAR_NO					:	return new String( this.record,  43, 20 );
		case RFRepayInfo.NOTE_TRANS_YN			:	return new String( this.record,  63,  1 );
		case RFRepayInfo.NOTE_INPUT_REMARKS		:	return new String( this.record,  64, 60 );
		case RFRepayInfo.C_REPAY_KBN			:	return new String( this.record, 124,  1 );
		// Codes outside 0 to 15 fail here with IllegalRecordException.
		default : throw new IllegalRecordException( "Cannot find item : " + itemName );
		}
	}
}
