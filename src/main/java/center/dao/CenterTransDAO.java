/*
 * Reads and writes file transfer bookkeeping tables over one JDBC connection the caller supplies:
 * the transfer history, file kind definitions, per-file and per-office relay transfer rows, and a
 * card transfer log. Every method builds one fixed SQL text, binds any arguments by position, runs
 * it, and closes its statements in a finally block. Commit, rollback and closing the connection
 * are left to the caller. Every write expects exactly one affected row and otherwise throws
 * SQLException. Status columns link the methods: getRecvFile lists received history rows until
 * updateFileTransHistory changes their process status, and relay rows inserted with process status
 * 'R' are fetched by getTunnelSendInfo until updTunnelSendInfo switches them to 'S'.
 */
package center.dao;

import com.resources.data.Info;
import com.resources.data.MultiInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <pre>
 * Data access for file transfer history and relay transfer tables.
 *
 * </pre>
 **/
public class CenterTransDAO {

	/**
	 * Shared by every method and never committed, rolled back or closed here, so the caller owns
	 * the transaction boundaries and the connection's lifetime; the row lock taken by getNextSeq
	 * lasts until that caller ends the transaction.
	 */
	private Connection conn;

	/**
	 * Keeps the given connection as is; a null connection is not rejected here and fails only when
	 * a method prepares a statement.
	 */
	public CenterTransDAO(Connection conn) {
		this.conn = conn;
	}

	/**
	 * getSendFileInfo
	 * Returns the first file transfer history row for the office, transfer type and status, or null.
	 * @param sOrganCode fare office id
	 * @param sTransType file transfer kind
	 * @param sStatus file transfer status
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 **/
	public Info getSendFileInfo(String sOrganCode, String sTransType, String sStatus) throws SQLException, Exception {
		// Stays null when no history row matches, so a null return means nothing matched.
		Info data = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuffer sbBuffer = new StringBuffer();
		try {
			// The inner join with FILE_KIND_CODE_INFO drops history rows whose file kind has no
			// definition, and ORDER BY seq makes the first fetched row the one with the smallest
			// SEQ; e.g. matching rows with SEQ 7 and 3 yield the row with SEQ 3.
			sbBuffer.append(" select his.SEQ, ")
                    .append("        his.file_kind_id FILE_CODE, ")
                    .append("        his.FILE_NAME, ")
                    .append("        his.DIR_NAME, ")
                    .append("        info.RECORD_LEN REC_LEN, ")
                    .append("        info.RECORD_CNT REC_CNT, ")
                    .append("        info.SEQ_CNT ")
                    .append(" from   FILE_KIND_CODE_INFO info, ")
                    .append("        FILE_TRANS_HISTORY his ")
                    .append(" where  info.file_kind_id = his.file_kind_id ")
                    .append(" and    his.FARE_OFFICE_ID = ? ")
                    .append(" and    his.file_trans_kbn = ? ")
                    .append(" and    his.FILE_TRANS_YN  = ? ")
                    .append(" order by seq ");

			// Placeholders are numbered from 1 in the order they appear: office id, transfer kind,
			// then status.
			int idx = 1;
			ps = conn.prepareStatement( sbBuffer.toString() );
			ps.setString(idx++, sOrganCode);
            ps.setString(idx++, sTransType );
            ps.setString(idx++, sStatus );

            rs = ps.executeQuery();
			// Only the first row is read even if several match; the rest are discarded when the
			// result set closes.
			if ( rs.next() ) {
				data = new Info();
                // SEQ is kept as a long, the type updTransFileInfo and updateFileTransHistory take
                // for the same key.
                data.setLong  ("SEQ",        rs.getLong  ( "SEQ" )        );
				data.setString("FILE_CODE",  rs.getString( "FILE_CODE" )  );
				data.setString("FILE_NAME",  rs.getString( "FILE_NAME" )  );
				data.setString("DIR_NAME",   rs.getString( "DIR_NAME" )   );
				// getInt turns a SQL NULL record length, count or sequence count into 0, so a
				// missing definition value looks the same as zero.
				data.setInt   ("REC_LEN",    rs.getInt   ( "REC_LEN" )    );
				data.setInt   ("REC_CNT",    rs.getInt   ( "REC_CNT" )    );
				data.setInt   ("SEQ_CNT",    rs.getInt   ( "SEQ_CNT" )    );
			}
		}
		finally {
			// Close failures are swallowed so they cannot replace an exception from the query;
			// with no catch block, SQLExceptions from the query reach the caller without being
			// printed.
			if (ps  != null) try { ps.close();  } catch (Exception e) {};
            if (rs  != null) try { rs.close();  } catch (Exception e) {};
		}
		return data;
	} // end of getSendFileInfo method statement

    /**
     * getFileInfo
     * Returns the file kind definition for the given file code, or null.
     * @param sFileCode file kind id
     * @return
     * @throws SQLException
     * @throws Exception
     **/
    public Info getFileInfo(  String sFileCode) throws SQLException, Exception {
        Info data = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // TRIM on the column lets a stored id with leading or trailing spaces match, e.g. a
            // stored ' AB ' matches the argument 'AB'; the argument itself is not trimmed, so an
            // argument with spaces matches nothing.
            sbBuffer.append(" select file_kind_id FILE_CODE, ")
                    .append("        RECORD_LEN REC_LEN, ")
                    .append("        RECORD_CNT REC_CNT, ")
                    .append("        SEQ_CNT, ")
                    .append("        FILE_DIR ")
                    .append(" from   FILE_KIND_CODE_INFO ")
                    .append(" where  TRIM(file_kind_id) = ? ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, sFileCode);
            rs = ps.executeQuery();

            // Reads only the first match; null is returned when the code is unknown.
            if ( rs.next() ) {
                data = new Info();
                data.setString("FILE_CODE",  rs.getString( "FILE_CODE" )  );
                data.setInt   ("REC_LEN",    rs.getInt   ( "REC_LEN" )    );
                data.setInt   ("REC_CNT",    rs.getInt   ( "REC_CNT" )    );
                data.setInt   ("SEQ_CNT",    rs.getInt   ( "SEQ_CNT" )    );
                // FILE_DIR comes from the definition here, whereas getSendFileInfo takes the
                // directory from the history row.
                data.setString("FILE_DIR",   rs.getString("FILE_DIR") );
            }
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
            if (rs  != null) try { rs.close();  } catch (Exception e) {};
        }
        return data;
    } // end of getFileInfo method statement

    /**
	 * updTransFileInfo
	 * Updates the transfer status of a pending ('S' kind, 'N' status) history row.
	 * @param nSeq history sequence
	 * @param sStatus new transfer status
	 * @param sUpdater updater id
	 * @throws SQLException
	 * @throws Exception
	 **/
	public void updTransFileInfo( long nSeq, String sStatus, String sUpdater ) throws SQLException, Exception {
		PreparedStatement ps = null;
		StringBuffer sbBuffer = new StringBuffer();
		try {
			// SEND_DATE and UPDATE_DATE both take the database clock rather than a value passed
			// in.
			sbBuffer.append(" update FILE_TRANS_HISTORY ")
                    .append(" set    FILE_TRANS_YN = ?, ")
                    .append("        SEND_DATE = SYSDATE, ")
                    .append("        UPDATE_DATE = SYSDATE, ")
                    .append("        UPDATER = ? ")
                    .append(" WHERE  SEQ = ? ")
                    .append(" and    file_trans_kbn = ? ")
                    .append(" and    FILE_TRANS_YN = ? ");

			// Binding order is status, updater, SEQ, then the two fixed filter values.
			int idx = 1;
			ps = conn.prepareStatement( sbBuffer.toString() );
			ps.setString(idx++, sStatus  );
			ps.setString(idx++, sUpdater );
            ps.setLong  (idx++, nSeq );
			// The fixed 'S' kind and 'N' status restrict the update to a row still waiting to be
			// sent, so a second call for the same SEQ matches no row and ends in the SQLException
			// below.
			ps.setString(idx++, "S" );
            ps.setString(idx++, "N" );

            // Anything other than exactly one updated row is an error; the update is not undone
            // here, so the caller must roll back.
            if (ps.executeUpdate() != 1) {
				throw new SQLException("FILE_TRANS_HISTORY 반영 실패");
			}
		}
		catch (Exception e) {
			// The stack trace is printed and the same exception rethrown, so callers still receive
			// the original type and message.
			e.printStackTrace();
			throw e;
		}
		finally {
			if (ps  != null) try { ps.close();  } catch (Exception e) {};
		}
	} // end of updTransFileInfo method statement

    /**
     * insertRecvFileInfo
     * Inserts a received file into the transfer history.
     * @param data history values
     * @throws SQLException
     * @throws Exception
     **/
    public void insertRecvFileInfo( Info data ) throws SQLException, Exception {
        PreparedStatement ps = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // SEQ comes from the FILE_TRANS_SEQ sequence inside the statement, so the caller
            // cannot choose it and this method does not report the new value; CREATE_DATE and
            // UPDATE_DATE use SYSDATE.
            sbBuffer.append(" INSERT INTO FILE_TRANS_HISTORY ( ")
                    .append("     SEQ, ")
                    .append("     FILE_KIND_ID, ")
                    .append("     PASS_DATE, ")
                    .append("     FORMAT_DATE, ")
                    .append("     FARE_OFFICE_ID, ")
                    .append("     FILE_TRANS_KBN, ")
                    .append("     FILE_TRANS_YN, ")
                    .append("     DATA_PROCESS_KBN, ")
                    .append("     DIR_NAME, ")
                    .append("     FILE_NAME, ")
                    .append("     CREATE_DATE, ")
                    .append("     CREATER , ")
                    .append("     UPDATE_DATE, ")
                    .append("     UPDATER ) ")
                    .append(" VALUES ( FILE_TRANS_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ? , SYSDATE, ? ) ");

            // Eleven placeholders are bound in column order, skipping SEQ and the two SYSDATE
            // columns.
            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, data.getString("FILE_KIND_ID") );
            // The one FORMAT_DATE value fills both PASS_DATE and FORMAT_DATE.
            ps.setString(idx++, data.getString("FORMAT_DATE") );
            ps.setString(idx++, data.getString("FORMAT_DATE") );
            ps.setString(idx++, data.getString("FARE_OFFICE_ID") );
            ps.setString(idx++, data.getString("FILE_TRANS_KBN") );
            ps.setString(idx++, data.getString("FILE_TRANS_YN") );
            ps.setString(idx++, data.getString("DATA_PROCESS_KBN") );
            ps.setString(idx++, data.getString("DIR_NAME") );
            ps.setString(idx++, data.getString("FILE_NAME") );
            // CREATER is bound twice so the creator also becomes the first UPDATER.
            ps.setString(idx++, data.getString("CREATER") );
            ps.setString(idx++, data.getString("CREATER") );

            if (ps.executeUpdate() != 1) {
                throw new SQLException("FILE_TRANS_HISTORY 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of insertRecvFileInfo method statement

    /**
     * getNextSeq
     * Increments and returns the last data number of the file kind.
     * @param sFileKindID file kind id
     * @return next data number, 0 if the file kind is not found
     * @throws Exception
     **/
    public long getNextSeq(String sFileKindID) throws Exception {
        // Stays 0 when the file kind id has no row, so 0 means not found and no update is made.
        long nSeqNo = 0;
        PreparedStatement ps = null;
        PreparedStatement psUpd = null;
        StringBuffer sbBuffer = new StringBuffer();
        ResultSet rs = null;
        try {

            // The read and the write are separate statements. The read locks the row until the
            // caller's transaction ends, so a second caller waits and reads the number the first
            // one stored.
            sbBuffer.append(" select Last_data_no+1 from file_kind_code_info ")
                    .append(" where file_kind_id = ? for update ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, sFileKindID );
            rs = ps.executeQuery( );

            // The SELECT already adds one, and that value is written back as the new last number
            // and returned, e.g. a stored 41 is read as 42, 42 is stored and 42 returned.
            if (rs.next()) {
                // If LAST_DATA_NO is NULL, NULL+1 is NULL and getLong yields 0, so 0 is both
                // stored and returned.
                nSeqNo = rs.getLong( 1 );

                // A second statement on the same connection, so it runs inside the caller's
                // transaction while the FOR UPDATE lock is still held.
                psUpd = conn.prepareStatement(" update file_kind_code_info set Last_data_no = ? where file_kind_id = ? ");
                idx = 1;
                psUpd.setLong( idx++, nSeqNo );
                psUpd.setString( idx++, sFileKindID );
                psUpd.executeUpdate( );
                if (psUpd.executeUpdate() != 1) {
                    throw new SQLException("file_kind_code_info 반영 실패");
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // Closing runs in result set, query, update order; each close failure is ignored so
            // the remaining closes still run.
            if (rs  != null) try { rs.close();  } catch (Exception e) {};
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
            if (psUpd  != null) try { psUpd.close();  } catch (Exception e) {};
        }
        return nSeqNo;
    } // end of getNextSeq method statement

    /**
     * insertFileTransInfo
     * Inserts a file transfer row; FORMAT_DATE must be yyyyMMdd.
     * @param data transfer values
     * @throws SQLException
     * @throws Exception
     **/
    public void insertFileTransInfo( Info data ) throws SQLException, Exception {
        PreparedStatement ps = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // FILE_TRANS_YN is the literal '1' and the FORMAT_DATE column gets SYSDATE, so the
            // caller's FORMAT_DATE only feeds YEAR, MONTH and DAY; ten placeholders remain.
            sbBuffer.append(" INSERT INTO FILE_TRANS_INFO ( ")
                    .append("     FILE_KIND_ID, ")
                    .append("     YEAR, ")
                    .append("     MONTH, ")
                    .append("     DAY, ")
                    .append("     DATA_SEQNO, ")
                    .append("     FILE_TRANS_YN, ")
                    .append("     FORMAT_DATE, ")
                    .append("     DIR_NAME , ")
                    .append("     FILE_NAME, ")
                    .append("     DATA_PROCESS_KBN, ")
                    .append("     CREATE_DATE, ")
                    .append("     CREATER, ")
                    .append("     UPDATE_DATE, ")
                    .append("     UPDATER) ")
                    .append(" VALUES ( ?, ?, ?, ?, ?, '1', SYSDATE, ?, ?, ?, SYSDATE, ? , SYSDATE, ? ) ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, data.getString("FILE_KIND_ID") );
            // The date is cut by position, characters 0-3, 4-5 and 6-7, so 'ABCDEFGH' gives
            // 'ABCD', 'EF' and 'GH'; a value shorter than eight characters throws
            // StringIndexOutOfBoundsException, which the catch below prints and rethrows.
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(0, 4) );
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(4, 6) );
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(6, 8) );
            // FILE_KIND_ID and DATA_SEQNO form the pair getTunnelSendInfo joins on, so the
            // matching office_trans_info row must carry the same values to be found.
            ps.setLong  (idx++, data.getLong("DATA_SEQNO") );
            ps.setString(idx++, data.getString("DIR_NAME") );
            ps.setString(idx++, data.getString("FILE_NAME") );
            // DATA_PROCESS_KBN is fixed to 'R'.
            ps.setString(idx++, "R" );
            // CREATER fills both CREATER and UPDATER.
            ps.setString(idx++, data.getString("CREATER") );
            ps.setString(idx++, data.getString("CREATER") );

            if (ps.executeUpdate() != 1) {
                throw new SQLException("FILE_TRANS_INFO 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of insertFileTransInfo method statement

    /**
     * insertOfficeTransInfo
     * Inserts a relay transfer row for the office; FORMAT_DATE must be yyyyMMdd.
     * @param data transfer values
     * @throws SQLException
     * @throws Exception
     **/
    public void insertOfficeTransInfo( Info data ) throws SQLException, Exception {
        PreparedStatement ps = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // Uses the same date split and fixed 'R' process status as insertFileTransInfo; 'R' is
            // the status getTunnelSendInfo selects, so a row inserted here stays visible to it
            // until updTunnelSendInfo sets 'S'.
            sbBuffer.append(" INSERT INTO office_trans_info ( ")
                    .append("     FILE_KIND_ID, ")
                    .append("     YEAR, ")
                    .append("     MONTH, ")
                    .append("     DAY, ")
                    .append("     DATA_SEQNO, ")
                    .append("     FARE_OFFICE_ID, ")
                    .append("     DATA_PROCESS_KBN, ")
                    .append("     CREATE_DATE, ")
                    .append("     CREATER ) ")
                    .append(" VALUES ( ?, ?, ?, ?, ?, ?, ?, SYSDATE, ? ) ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, data.getString("FILE_KIND_ID") );
            // Characters 0-3, 4-5 and 6-7 of FORMAT_DATE become YEAR, MONTH and DAY; fewer than
            // eight characters throws StringIndexOutOfBoundsException.
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(0, 4) );
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(4, 6) );
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(6, 8) );
            ps.setLong  (idx++, data.getLong("DATA_SEQNO") );
            ps.setString(idx++, data.getString("FARE_OFFICE_ID") );
            ps.setString(idx++, "R" );
            // Only a creator is recorded; the update columns are left for updTunnelSendInfo to
            // fill.
            ps.setString(idx++, data.getString("CREATER") );

            if (ps.executeUpdate() != 1) {
                throw new SQLException("office_trans_info 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of insertOfficeTransInfo method statement

    /**
     * getTunnelSendInfo
     * Returns the oldest received relay transfer for the office, or null.
     * @param sOrganCode fare office id
     * @return
     * @throws SQLException
     * @throws Exception
     **/
    public Info getTunnelSendInfo(String sOrganCode) throws SQLException, Exception {
        Info data = null;
        PreparedStatement ps = null;
        ResultSet rs = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // The three-way join needs a file definition, a file_trans_info row and an
            // office_trans_info row that agree on file kind id and data sequence number; rows
            // without all three are not returned. Sorting by the file row's create_date ascending
            // makes the first fetched row the oldest.
            sbBuffer.append(" select file_.file_name  FILE_NAME, ")
                    .append("        file_.dir_name   DIR_NAME, ")
                    .append("        office.file_kind_id  FILE_CODE, ")
                    .append("        file_.data_seqno SEQ, ")
                    .append("        info.record_len  REC_LEN, ")
                    .append("        info.record_cnt  REC_CNT, ")
                    .append("        info.seq_cnt     SEQ_CNT ")
                    .append(" from   file_kind_code_info info, ")
                    .append("        file_trans_info file_, ")
                    .append("        office_trans_info office ")
                    .append(" where  file_.data_seqno  = office.data_seqno ")       /* 전송이력 정보와 중계기 전송테이블과 조인 */
                    .append("   and  file_.file_kind_id = office.file_kind_id ")
                    .append("   and  info.file_kind_id = file_.file_kind_id ") /* 전송이력 정보와 파일종류 정보라 조인 */
                    .append("   and  office.fare_office_id = ? ") /* 요금소 구분자 */
                    .append("   and  office.data_process_kbn='R' ") /* 상태가 '수신' 인것 */
                    .append(" order by file_.create_date asc ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, sOrganCode);
            rs = ps.executeQuery();
            // Only the oldest row is returned; null when the office has nothing in status 'R'.
            if ( rs.next() ) {
                data = new Info();
                // SEQ here is the data sequence number, read as a string unlike the long SEQ of
                // getSendFileInfo; it is the value updTunnelSendInfo takes as sDataSeq.
                data.setString("SEQ",        rs.getString( "SEQ" )        );
                data.setString("FILE_CODE",  rs.getString( "FILE_CODE" )  );
                data.setString("FILE_NAME",  rs.getString( "FILE_NAME" )  );
                data.setString("DIR_NAME",   rs.getString( "DIR_NAME" )   );
                data.setInt   ("REC_LEN",    rs.getInt   ( "REC_LEN" )    );
                data.setInt   ("REC_CNT",    rs.getInt   ( "REC_CNT" )    );
                data.setInt   ("SEQ_CNT",    rs.getInt   ( "SEQ_CNT" )    );
            }
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
            if (rs  != null) try { rs.close();  } catch (Exception e) {};
        }
        return data;
    } // end of getTunnelSendInfo method statement

    /**
     * updTunnelSendInfo
     * Marks the relay transfer row as sent ('S').
     * @param sDataSeq data sequence
     * @param sOfficeID fare office id
     * @param sFileKindID file kind id
     * @throws SQLException
     * @throws Exception
     **/
    public void updTunnelSendInfo( String sDataSeq, String sOfficeID, String sFileKindID ) throws SQLException, Exception {
        PreparedStatement ps = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // Sets the process status to 'S' with a fixed updater and the database clock;
            // afterwards the row no longer matches getTunnelSendInfo, which asks for 'R'.
            sbBuffer.append(" update office_trans_info ")
                    .append(" set    data_process_kbn = 'S', ")
                    .append("        update_date = sysdate, ")
                    .append("        updater = 'communicat' ")
                    .append(" WHERE  data_seqno = ? ")
                    .append(" and    fare_office_id = ? ")
                    .append(" and    file_kind_id = ? ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            // sDataSeq is bound as a string against data_seqno, leaving any type conversion to the
            // database.
            ps.setString(idx++, sDataSeq );
            ps.setString(idx++, sOfficeID );
            ps.setString(idx++, sFileKindID );

            // The WHERE has no status condition, so a row already at 'S' is updated again and
            // still counts as one row; zero or several matches throw.
            if (ps.executeUpdate() != 1) {
                throw new SQLException("office_trans_info 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of updTunnelSendInfo method statement

    /**
     * insertCardTransLog
     * Writes a card transfer log row stamped with the current date and time.
     * @param sFileName file name
     * @param sOfficeID fare office id
     * @param sKBN card kind
     * @param sLog log message
     * @throws SQLException
     * @throws Exception
     **/
    public void insertCardTransLog( String sFileName, String sOfficeID, String sKBN, String sLog ) throws SQLException, Exception {
        PreparedStatement ps = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // Start and end date and time are all filled from SYSDATE as 'YYYYMMDD' and 'HH24MISS'
            // text, and C_STATUS 'C' and ISSUE_OFFICE_ID '99' are literals; four placeholders
            // remain.
            sbBuffer.append(" INSERT INTO Card_Trans_Log_INFO ( ")
                    .append("     D_ST_DATE, ")
                    .append("     D_ST_TIME, ")
                    .append("     D_ED_DATE, ")
                    .append("     D_ED_TIME, ")
                    .append("     T_FILE_NAME, ")
                    .append("     C_CARD_KBN, ")
                    .append("     FARE_OFFICE_ID, ")
                    .append("     C_STATUS, ")
                    .append("     T_MESSAGE, ")
                    .append("     ISSUE_OFFICE_ID ) ")
                    .append(" VALUES (")
                    .append("     to_char(sysdate,'YYYYMMDD'), ")
                    .append("     to_char(sysdate,'HH24MISS'), ")
                    .append("     to_char(sysdate,'YYYYMMDD'), ")
                    .append("     to_char(sysdate,'HH24MISS'), ")
                    .append("     ?, ?, ?, ")
                    .append("     'C', ")
                    .append("     ?, ")
                    .append("     '99' ) ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            // Bind order follows the column list, not the parameter list: file name, card kind,
            // office id, then message.
            ps.setString(idx++, sFileName );
            ps.setString(idx++, sKBN );
            ps.setString(idx++, sOfficeID );
            ps.setString(idx++, sLog );

            if (ps.executeUpdate() != 1) {
                throw new SQLException("Card_Trans_Log_INFO 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of insertCardTransLog method statement

    /**
     * getRecvFile
     * Returns all received, not yet processed files in history order.
     * @return
     * @throws SQLException
     * @throws Exception
     **/
    public MultiInfo getRecvFile( ) throws SQLException, Exception {
        // Starts empty and is returned even when no row matches, so the result is never null.
        MultiInfo mData = new MultiInfo();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Picks received ('R') history rows whose transfer flag is 'Y' and whose process
            // status is still '0', smallest SEQ first; once updateFileTransHistory changes that
            // status, the row drops out of later results.
            String sQuery = " SELECT HIS.SEQ, " +
                            "        HIS.FILE_KIND_ID, " +
                            "        HIS.DIR_NAME, " +
                            "        HIS.FILE_NAME, " +
                            "        HIS.FORMAT_DATE, " +
                            "        INFO.RECORD_LEN, " +
                            "        INFO.RECORD_CNT, " +
                            "        INFO.SEQ_CNT " +
                            " FROM   FILE_TRANS_HISTORY  HIS, " +
                            "        FILE_KIND_CODE_INFO INFO " +
                            " WHERE  HIS.FILE_TRANS_KBN = 'R' " +
                            " AND    HIS.FILE_TRANS_YN  = 'Y' " +
                            " AND    HIS.DATA_PROCESS_KBN  = '0' " +
                            " AND    INFO.FILE_KIND_ID  = HIS.FILE_KIND_ID " +
                            " ORDER BY SEQ ";

            ps = conn.prepareStatement( sQuery );

            rs = ps.executeQuery();
            while ( rs.next() ) {
                // Each entry carries SEQ, file kind id, directory, file name and format date.
                Info data = new Info();
                data.putInt("SEQ",           rs.getInt("SEQ"));
                data.putString("FILE_KIND_ID",  rs.getString("FILE_KIND_ID"));
                data.putString("DIR_NAME",      rs.getString("DIR_NAME"));
                data.putString("FILE_NAME",     rs.getString("FILE_NAME"));
                data.putString("FORMAT_DATE",   rs.getString("FORMAT_DATE"));
                mData.addData(data);
            }
            // Returning inside try still runs the finally block, which closes the result set and
            // statement after mData is built.
            return mData;
        }
        finally {
            if (rs  != null) try { rs.close();  } catch (Exception e) {};
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of getRecvFile method statement

    /**
     * updateFileTransHistory
     * Updates the data process status of a history row.
     * @param nSeq history sequence
     * @param sStatus new data process status
     * @param sUpdater updater id
     * @throws SQLException
     * @throws Exception
     **/
    public void updateFileTransHistory( long nSeq, String sStatus, String sUpdater ) throws SQLException, Exception {
        PreparedStatement psUpdate = null;
        try {
            // Matches by SEQ alone, with no check on the current status, and changes only
            // DATA_PROCESS_KBN, UPDATER and UPDATE_DATE.
            String sQuery = " UPDATE FILE_TRANS_HISTORY " +
                            " SET    DATA_PROCESS_KBN = ?, " +
                            "        UPDATER = ?, " +
                            "        UPDATE_DATE = SYSDATE  " +
                            " WHERE  SEQ = ? ";

            int idx = 1;
            psUpdate = conn.prepareStatement( sQuery );
            psUpdate.setString(idx++, sStatus );
            psUpdate.setString(idx++, sUpdater );
            psUpdate.setLong  (idx++, nSeq );

            // An unknown SEQ updates zero rows and throws; the caller decides whether to roll
            // back.
            if (psUpdate.executeUpdate() != 1) {
                throw new SQLException("FILE_TRANS_HISTORY 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (psUpdate  != null) try { psUpdate.close();  } catch (Exception e) {};
        }
    } // end of updateFileTransHistory method statement

    /**
     * insertFileTransHistory
     * Inserts a row into the file transfer history.
     * @param data history values
     * @throws SQLException
     * @throws Exception
     **/
    public void insertFileTransHistory( Info data ) throws SQLException, Exception {
        PreparedStatement ps = null;
        StringBuffer sbBuffer = new StringBuffer();
        try {
            // Builds and binds the same statement as insertRecvFileInfo: sequence-generated SEQ,
            // FORMAT_DATE in both PASS_DATE and FORMAT_DATE, and CREATER as both creator and
            // updater.
            sbBuffer.append(" INSERT INTO FILE_TRANS_HISTORY ( ")
                    .append("     SEQ, ")
                    .append("     FILE_KIND_ID, ")
                    .append("     PASS_DATE, ")
                    .append("     FORMAT_DATE, ")
                    .append("     FARE_OFFICE_ID, ")
                    .append("     FILE_TRANS_KBN, ")
                    .append("     FILE_TRANS_YN, ")
                    .append("     DATA_PROCESS_KBN, ")
                    .append("     DIR_NAME, ")
                    .append("     FILE_NAME, ")
                    .append("     CREATE_DATE, ")
                    .append("     CREATER , ")
                    .append("     UPDATE_DATE, ")
                    .append("     UPDATER ) ")
                    .append(" VALUES ( FILE_TRANS_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ? , SYSDATE, ? ) ");

            int idx = 1;
            ps = conn.prepareStatement( sbBuffer.toString() );
            ps.setString(idx++, data.getString("FILE_KIND_ID") );
            ps.setString(idx++, data.getString("FORMAT_DATE") );
            ps.setString(idx++, data.getString("FORMAT_DATE") );
            ps.setString(idx++, data.getString("FARE_OFFICE_ID") );
            ps.setString(idx++, data.getString("FILE_TRANS_KBN") );
            ps.setString(idx++, data.getString("FILE_TRANS_YN") );
            ps.setString(idx++, data.getString("DATA_PROCESS_KBN") );
            ps.setString(idx++, data.getString("DIR_NAME") );
            ps.setString(idx++, data.getString("FILE_NAME") );
            ps.setString(idx++, data.getString("CREATER") );
            ps.setString(idx++, data.getString("CREATER") );

            // A count other than one raises SQLException, which the catch below prints and
            // rethrows.
            if (ps.executeUpdate() != 1) {
                throw new SQLException("FILE_TRANS_HISTORY 반영 실패");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            if (ps  != null) try { ps.close();  } catch (Exception e) {};
        }
    } // end of insertFileTransHistory method statement

}
