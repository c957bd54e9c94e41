/*
 * Applies coupon disuse records from a fixed-length received file to the fare database. execute
 * reads 200-byte records, keeps only those with 'D' at index 10, and hands each one to
 * processRecord. processRecord routes on the coupon kind in field 8. Kind '1' marks a day's fare
 * adjustment and adds to the day stock row, inserting that row if it is absent. Kind '2' marks a
 * month's fare adjustment and over-payment rows. Any other kind inserts a disuse history row. All
 * statements are prepared once in initialize, run on the inherited connection without committing,
 * and are closed in finalize.
 */
package center.data;

import center.data.format.CpnDisuseDataRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ApplyCpnDisuse extends FileWorker {

	/**
	 * Prefix used in every log line so a run of this worker can be told apart in a shared log.
	 */
	private String sPrcsName = "ApplyCpnDisuse";
	/**
	 * Bytes read per record; the record layout parsed by CpnDisuseDataRecord is assumed to fit in
	 * this length.
	 */
	public static final int REC_LEN = 200;
	public static final int LOG_COUNT = 50000;

	/**
	 * Shared by every call of processRecord; it holds only the COUNT result of psSls and is closed
	 * in processRecord's finally.
	 */
	private ResultSet rs = null;
	/**
	 * Prepared once per file in initialize and reused for every record, so only the parameters
	 * change per record.
	 */
	private PreparedStatement psSls = null, psIns1 = null, psIns2 = null,
		psUpd1 = null, psUpd2 = null, psUpd3 = null, psUpd4 = null,
		psUpd5 = null;

	/**
	 * Read data in file written by begin transaction.
	 *
	 */
	@Override
	public void execute() throws Exception {
		try {
			logger.logInfo( sPrcsName + " is started" );
			logger.logInfo( ".... file name : " + file.getName() );
			// Must run before the loop, because it resets the counters, opens inFile and prepares
			// every statement the loop uses.
			initialize();

			String sTemp = null;
			CpnDisuseDataRecord record = null;
			// Reading stops at end of file or at a chunk of two characters or fewer, so a trailing
			// line break or short tail is not parsed as a record.
			while( ( sTemp = inFile.readBytes( REC_LEN ) ) != null && sTemp.length() > 2 ){

				nReadCount++;
				// Skipped records still count as read, so the read count can exceed the insert
				// plus update counts.
				if( sTemp.charAt(10) != 'D' ) continue;

				record = new CpnDisuseDataRecord(sTemp);
				processRecord( record );
			}
			logger.logInfo( ".... File Read  Count : " + nReadCount );
			logger.logInfo( ".... DB Insert  Count : " + nInsertCount );
			logger.logInfo( ".... DB Update  Count : " + nUpdateCount );
			logger.logInfo( sPrcsName + " is ended" );
		} catch( Exception ex ){
			// Undoes this file's uncommitted statements before the error is rethrown;
			// ApplyDataMain then records the file as failed.
			try{ conn.rollback(); } catch( Exception e ){}
			logger.logFail( sPrcsName + " fail" );
			logger.logTrace( ex );
			throw ex;
		} finally {
			// Runs on success and failure alike, so statements and the input file are released
			// even when a record fails.
			finalize();
		}
	}

	/**
	 *  Initialize valuables and open file.
	 */
	public void initialize() throws SQLException {
		// Failures here are logged and rethrown, so execute rolls back and the file fails with the
		// real cause.
		try {
			nReadCount   = 0;
			nInsertCount = 0;
			nUpdateCount = 0;
			nDeleteCount = 0;

			inFile = new FileStreamParser();
			inFile.openReadFile( file );

			String query = "SELECT COUNT(*) "
						 + "FROM DAY_FIX_STOCK_INFO "
						 + " WHERE FARE_OFFICE_ID = ? "
						 + "   AND YEAR           = ? "
						 + "   AND MONTH          = ? "
						 + "   AND DAY            = ? ";
			// COUNT(*) always returns exactly one row, so processRecord can call rs.next() without
			// checking it.
			psSls = conn.prepareStatement( query );

			query = "INSERT INTO DAY_FIX_STOCK_INFO ("
				+ "FARE_OFFICE_ID, YEAR, MONTH, DAY, "
				+ "RETURN_COUPON_COUNT, K_RET_COUPON_CNT, "
				+ "CREATE_DATE, CREATER, UPDATE_DATE, UPDATER "
				+ ") VALUES "
				+ "(?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM') ";
			// Run only when the count is zero, creating the day's stock row with the two counts as
			// starting values.
			psIns1 = conn.prepareStatement( query );

			query = "INSERT INTO COUPON_DISUSE_INFO ("
				+ "FARE_OFFICE_ID, DISUSE_DATE, DISUSE_SEQNO, COUPON_KBN,"
				+ "FARE_YEAR, FARE_MONTH, FARE_DAY, COUPON_COUNT, "
				+ "DISUSE_PERSON, DISUSE_COUNT, "
				+ "K_COUPON_CNT, K_DISUSE_CNT, "
				+ "CREATE_DATE, CREATER, UPDATE_DATE, UPDATER "
				+")VALUES "
				+"(?,?,?,?,?,?,?,?,?,?,?,?,SYSDATE,'COMM',SYSDATE,'COMM') ";
			// Twelve placeholders filled in order from record fields 5 to 16.
			psIns2 = conn.prepareStatement( query );

			query = "UPDATE FARE_ADJUST_INFO SET "
				   +"COUPON_DISUSE_YN = '1' "
				   +", UPDATE_DATE      = SYSDATE "
				   +", UPDATER          = 'COMM' "
				   +"WHERE FARE_OFFICE_ID   = ? "
				   +"AND YEAR             = ? "
				   +"AND MONTH            = ? "
				   +"AND DAY              = ? ";
			psUpd1 = conn.prepareStatement( query );

			query = "UPDATE DAY_FIX_STOCK_INFO "
					+"SET RETURN_COUPON_COUNT = RETURN_COUPON_COUNT + ? "
					+", K_RET_COUPON_CNT    = K_RET_COUPON_CNT + ? "
					+", UPDATE_DATE         = SYSDATE "
					+", UPDATER             = 'COMM' "
					+"WHERE FARE_OFFICE_ID      = ? "
					+"AND YEAR                = ? "
					+"AND MONTH               = ? "
					+"AND DAY                 = ? ";

			// Adds to the existing counts rather than overwriting them, so two kind '1' records
			// for one day accumulate.
			psUpd2 = conn.prepareStatement( query );

			query = "UPDATE FARE_ADJUST_INFO SET "
				   +"COUPON_DISUSE_YN = '1' "
				   +", UPDATE_DATE      = SYSDATE "
				   +", UPDATER          = 'COMM' "
				   +"WHERE FARE_OFFICE_ID   = ? "
				   +"AND YEAR             = ? "
				   +"AND MONTH            = ? ";
			// Same as psUpd1 but with no DAY condition, so every day of the month is marked.
			psUpd3 = conn.prepareStatement( query );

			query = "UPDATE OVERCOUPON_HEAD_INFO "
					+"SET COUPON_DISUSE_COUNT = OVERCOUPON_COUNT - COUPON_RETURN_COUNT "
					+", K_COUPON_DISUSE_CNT = K_OVERCOUPON_CNT - K_COUPON_RET_CNT "
					+", UPDATE_DATE         = SYSDATE "
					+", UPDATER             = 'COMM' "
					+"WHERE FARE_OFFICE_ID      = ? "
					+"AND YEAR                = ? "
					+"AND MONTH               = ? ";

			// Recomputes the disuse counts as over-paid minus returned from columns already in the
			// row; it takes no counts from the record.
			psUpd4 = conn.prepareStatement( query );

			query = "UPDATE OVERCOUPON_DETAIL_INFO SET OVER_KBN = '3' "
				   +", RETURN_DATE    = ? "
				   +", RETURN_PERSON  = ? "
				   +", UPDATE_DATE    = SYSDATE "
				   +", UPDATER        = 'COMM' "
				   +"WHERE FARE_OFFICE_ID = ? "
				   +"AND YEAR           = ? "
				   +"AND MONTH          = ? "
				   +"AND OVERFARE_KBN   = '1' "
				   +"AND DELETE_YN      = '0' ";
			// Only rows with OVERFARE_KBN '1' and DELETE_YN '0' for the month are moved to
			// OVER_KBN '3'.
			psUpd5 = conn.prepareStatement( query );
			
		} catch( Exception ex ) {
			logger.logFail( sPrcsName + " initialize fail" );
			logger.logTrace( ex );
			throw new RuntimeException( ex );
		}
	}

	/**
	 *  close files and terminate resources
	 */
	@Override
	public void finalize() {
		// Each close has its own try so that one failing close does not leave the others open.
		try{ if( psSls != null ) psSls.close(); } catch( Exception e ){}
		try{ if( psIns1 != null ) psIns1.close(); } catch( Exception e ){}
		try{ if( psIns2 != null ) psIns2.close(); } catch( Exception e ){}
		try{ if( psUpd1 != null ) psUpd1.close(); } catch( Exception e ){}
		try{ if( psUpd2 != null ) psUpd2.close(); } catch( Exception e ){}
		try{ if( psUpd3 != null ) psUpd3.close(); } catch( Exception e ){}
		try{ if( psUpd4 != null ) psUpd4.close(); } catch( Exception e ){}
		try{ if( psUpd5 != null ) psUpd5.close(); } catch( Exception e ){}

		try{ if( inFile != null ) inFile.closeFile(); } catch( Exception e ){}
	}

	/**
	 *  Parse each record
	 */
	private void processRecord( CpnDisuseDataRecord record )
			throws SQLException, Exception {
		try {
			// Field 8 (COUPON_KBN) selects the branch: '1' and '2' have their own paths, and any
			// other value, including a blank, inserts a disuse history row.
			char sPrcsKbn = record.getItem(8).charAt(0);

			// Parameter index for the statement being filled; it is reset to 1 before each new
			// statement in a branch.
			int iParam = 1;
			switch(sPrcsKbn){
				case '1':
					/** 일반용 User 파기 */
					/** 대행사 수지내역 전이실적 분실/망실 */
					psUpd1.setString( iParam++, record.getItem(5).trim() );
					// In this branch record fields 5, 9, 10 and 11 supply office, year, month and
					// day, matching the WHERE clauses of psUpd1, psSls and psIns1.
					psUpd1.setString( iParam++, record.getItem(9).trim() );
					psUpd1.setString( iParam++, record.getItem(10).trim() );
					psUpd1.setString( iParam++, record.getItem(11).trim() );
					psUpd1.executeUpdate();
					// Counted once per statement executed, whatever number of rows it changed.
					nUpdateCount++;

					/** 분실/망실 집계 */
					iParam = 1;
					psSls.setString( iParam++, record.getItem(5).trim() );
					psSls.setString( iParam++, record.getItem(9).trim() );
					psSls.setString( iParam++, record.getItem(10).trim() );
					psSls.setString( iParam++, record.getItem(11).trim() );
					rs = psSls.executeQuery();

					rs.next();
					// A day with no stock row gets psIns1; a day with one or more rows gets
					// psUpd2. A negative count cannot occur, so no record falls through both.
					if( rs.getInt(1) == 0 ){
						/** 분실/망실 집계 자료 미존재 */
					    iParam = 1;
						psIns1.setString( iParam++, record.getItem(5).trim() );
						psIns1.setString( iParam++, record.getItem(9).trim() );
						psIns1.setString( iParam++, record.getItem(10).trim() );
						psIns1.setString( iParam++, record.getItem(11).trim() );
						psIns1.setString( iParam++, record.getItem(14).trim() );
						psIns1.setString( iParam++, record.getItem(16).trim() );
						psIns1.executeUpdate();
						nInsertCount++;
					} else if( rs.getInt(1) > 0 ){
						/** 분실/망실 집계 자료 */
						iParam = 1;
						// psUpd2 takes the two counts first and the key fields after, the reverse
						// of psIns1's order.
						psUpd2.setString( iParam++, record.getItem(14).trim() );
						psUpd2.setString( iParam++, record.getItem(16).trim() );
						psUpd2.setString( iParam++, record.getItem(5).trim() );
						psUpd2.setString( iParam++, record.getItem(9).trim() );
						psUpd2.setString( iParam++, record.getItem(10).trim() );
						psUpd2.setString( iParam++, record.getItem(11).trim() );
						psUpd2.executeUpdate();
						nUpdateCount++;
					}
					break;
				case '2':
					/** 대행사 User별 과오납 User 파기 */
					/** 대행사 수지내역 전이실적 분실/망실 */
					iParam = 1;
					// Only office, year and month are bound here, so this branch works on a whole
					// month.
					psUpd3.setString( iParam++, record.getItem(5).trim() );
					psUpd3.setString( iParam++, record.getItem(9).trim() );
					psUpd3.setString( iParam++, record.getItem(10).trim() );
					psUpd3.executeUpdate();
					nUpdateCount++;

					/** 과오납 집계 정보 */
					iParam = 1;
					psUpd4.setString( iParam++, record.getItem(5).trim() );
					psUpd4.setString( iParam++, record.getItem(9).trim() );
					psUpd4.setString( iParam++, record.getItem(10).trim() );
					psUpd4.executeUpdate();
					// A kind '2' record adds three to the update count, one per statement.
					nUpdateCount++;

					/** 과오납 상세 정보 */
					iParam = 1;
					// Field 6 becomes RETURN_DATE and field 13 RETURN_PERSON. In the default
					// branch the same fields fill DISUSE_DATE and DISUSE_PERSON.
					psUpd5.setString( iParam++, record.getItem(6).trim() );
					psUpd5.setString( iParam++, record.getItem(13).trim() );
					psUpd5.setString( iParam++, record.getItem(5).trim() );
					psUpd5.setString( iParam++, record.getItem(9).trim() );
					psUpd5.setString( iParam++, record.getItem(10).trim() );
					psUpd5.executeUpdate();
					nUpdateCount++;
					
					break;
				default:
					// iParam is still 1 here because no other branch has run for this record.
					psIns2.setString( iParam++, record.getItem(5).trim() );
					psIns2.setString( iParam++, record.getItem(6).trim() );
					psIns2.setString( iParam++, record.getItem(7).trim() );
					psIns2.setString( iParam++, record.getItem(8).trim() );
					psIns2.setString( iParam++, record.getItem(9).trim() );
					psIns2.setString( iParam++, record.getItem(10).trim() );
					psIns2.setString( iParam++, record.getItem(11).trim() );
					psIns2.setString( iParam++, record.getItem(12).trim() );
					psIns2.setString( iParam++, record.getItem(13).trim() );
					psIns2.setString( iParam++, record.getItem(14).trim() );
					psIns2.setString( iParam++, record.getItem(15).trim() );
					psIns2.setString( iParam++, record.getItem(16).trim() );
					psIns2.executeUpdate();
					nInsertCount++;
					break;
			}
			
		} catch( SQLException sqle ){
			// Logs the raw record text so the failing line can be located in the file before the
			// error reaches execute.
			logger.logFail( "["+record.getRecord()+"]" );
			logger.logTrace( sqle );
			throw sqle;
		} finally {
			// Closes the shared result set after every record, including records that never
			// queried it.
			try{ if( rs != null ) rs.close(); } catch( Exception e ){}
		}
	}

}
