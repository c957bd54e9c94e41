/*
 * Reads and writes file-transfer bookkeeping rows in FILE_TRANS_HISTORY, FILE_KIND_CODE_INFO,
 * FILE_TRANS_INFO and office_trans_info through one JDBC connection held for the object's
 * lifetime. Lookups return an Info filled under fixed upper-case keys, or null when no row
 * matches. Writes take their values from a caller-filled Info and throw SQLException unless
 * exactly one row is affected. No method commits, rolls back or closes the connection, so the
 * caller sets the transaction bounds that also decide how long getNextSeq's row lock lasts.
 */
package center.dao;

import com.resources.data.Info;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class VanTransDAO {
    
    /**
     * Supplied by the caller and shared by every method, so all statements run inside whatever
     * transaction the caller has open on it.
     */
    private Connection conn;
    
    public VanTransDAO(Connection conn)
    {
        this.conn = conn;
    }
    
    /**
     * Joins FILE_TRANS_HISTORY to FILE_KIND_CODE_INFO by file kind for one office, transfer kind
     * and transfer flag, and returns only the matching row with the lowest SEQ; any further rows
     * are ignored. Values land under the SQL aliases, so file_kind_id comes back as FILE_CODE and
     * RECORD_LEN as REC_LEN.
     */
    public Info getSendFileInfo(String sOrganCode, String sTransType, String sStatus) throws SQLException, Exception
    {
        Info data                   = null;
        PreparedStatement ps        = null;
        ResultSet rs                = null;
        StringBuffer sbBuffer       = new StringBuffer();
        
        try
        {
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
                    .append(" and    his.FARE_OFFICE_ID = ?")
                    .append(" and    his.file_trans_kbn = ? ")
                    .append(" and    his.FILE_TRANS_YN = ? ")
                    .append(" order by SEQ ");

            // idx is post-incremented, so the three setString calls fill placeholders 1, 2 and 3
            // in the order the conditions appear in the WHERE clause; reordering the conditions
            // means reordering these calls.
            int idx = 1;
            ps = conn.prepareStatement(sbBuffer.toString());
            ps.setString(idx++, sOrganCode);
            ps.setString(idx++, sTransType);
            ps.setString(idx++, sStatus);
            
            rs = ps.executeQuery();
            
            if (rs.next())
            {
                data = new Info();
                data.setLong("SEQ", rs.getLong("SEQ"));
                data.setString("FILE_CODE", rs.getString("FILE_CODE"));
                data.setString("FILE_NAME", rs.getString("FILE_NAME"));
                data.setString("DIR_NAME", rs.getString("DIR_NAME"));
                
                // getInt returns 0 for SQL NULL, so a NULL RECORD_LEN shows up as REC_LEN 0, the
                // same as a stored zero.
                data.setInt("REC_LEN", rs.getInt("REC_LEN"));
                data.setInt("REC_CNT", rs.getInt("REC_CNT"));
                data.setInt("SEQ_CNT", rs.getInt("SEQ_CNT"));
            }
        }
        finally
        {
            // Close failures are swallowed so they cannot replace the query's own exception or the
            // return value.
            if (ps != null) try { ps.close(); } catch (Exception e) { }
            if (rs != null) try { rs.close(); } catch (Exception e) { }
        }

        return data;
    }
    
    /**
     * Reads one file kind's record layout and directory from FILE_KIND_CODE_INFO, or returns null
     * when nothing matches. Only the column is trimmed, so a stored "AB  " matches the argument
     * "AB", while an argument " AB" matches nothing.
     */
    public Info getFileInfo(String sFileCode) throws SQLException, Exception
    {
        Info data                   = null;
        PreparedStatement ps        = null;
        ResultSet rs                = null;
        StringBuffer sbBuffer       = new StringBuffer();
        
        try
        {
            sbBuffer.append(" select file_kind_id FILE_CODE, ")
                    .append("        RECORD_LEN REC_LEN, ")
                    .append("        RECORD_CNT REC_CNT, ")
                    .append("        SEQ_CNT, ")
                    .append("        FILE_DIR ")
                    .append(" from   FILE_KIND_CODE_INFO ")
                    .append(" where  TRIM(file_kind_id) = ? ");
        
            int idx = 1;
            ps = conn.prepareStatement(sbBuffer.toString());
            ps.setString(idx++, sFileCode);

            rs = ps.executeQuery();
            
            // If several stored IDs trim to the same value, only the first row the database
            // returns is used.
            if (rs.next())
            {
                data = new Info();
                data.setString("FILE_CODE", rs.getString("FILE_CODE"));
                data.setInt("REC_LEN", rs.getInt("REC_LEN"));
                data.setInt("REC_CNT", rs.getInt("REC_CNT"));
                data.setInt("SEQ_CNT", rs.getInt("SEQ_CNT"));
                data.setString("FILE_DIR", rs.getString("FILE_DIR"));
            }
        }
        finally
        {
            if (ps != null) try { ps.close(); } catch (Exception e) { }
            if (rs != null) try { rs.close(); } catch (Exception e) { }
        }
        
        return data;
    }
    
    /**
     * Writes sFlag into FILE_TRANS_YN, sStatus into DATA_PROCESS_KBN and sUpdater into UPDATER,
     * stamping UPDATE_DATE. Only a row with SEQ nSeq, file_trans_kbn 'S' and FILE_TRANS_YN 'N' is
     * touched, so a second call on a row already moved off 'N' matches nothing and fails.
     */
    public void updTransFileInfo(long nSeq,
                                 String sTransType,
                                 String sFlag, 
                                 String sStatus, 
                                 String sUpdater) throws SQLException, Exception
    {
        PreparedStatement ps        = null;
        StringBuffer sbBuffer       = new StringBuffer();
    
        try 
        {
            sbBuffer.append(" update FILE_TRANS_HISTORY ")
                    .append(" set    FILE_TRANS_YN = ?, ");
            
            // sStatus must be non-null or equals throws NullPointerException before any SQL runs.
            // Only status "9" also sets SEND_DATE, and the fragment ends in a comma so the SET
            // list stays valid either way.
            if (sStatus.equals("9"))
                sbBuffer.append("        SEND_DATE = SYSDATE, ");
            
            sbBuffer.append("        DATA_PROCESS_KBN = ?,")
                    .append("        UPDATE_DATE = SYSDATE, ")
                    .append("        UPDATER = ? ")
                    .append(" WHERE  SEQ = ? ")
                    .append(" and    file_trans_kbn = ? ")
                    .append(" and    FILE_TRANS_YN = ? ");

            // The optional SEND_DATE clause has no placeholder, so these indexes are the same
            // whether or not it was appended.
            int idx = 1;
            ps = conn.prepareStatement(sbBuffer.toString());
            ps.setString(idx++, sFlag);
            ps.setString(idx++, sStatus);
            ps.setString(idx++, sUpdater);
            ps.setLong(idx++, nSeq);
            ps.setString(idx++, "S");
            ps.setString(idx++, "N");
            
            // Zero rows (no match or already processed) and more than one row both raise
            // SQLException; a multi-row update is not undone here and stays pending until the
            // caller rolls back.
            if (ps.executeUpdate() != 1)
                throw new SQLException("FILE_TRANS_HISTORY \ufffd\u077f\ufffd \ufffd\ufffd\ufffd\ufffd");
        } 
        catch (Exception e) 
        {
            // The stack trace is printed and the same exception rethrown unchanged, so callers
            // still see its original type and message.
            e.printStackTrace();
            throw e;
        }
        finally 
        {
            if (ps != null) try { ps.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Inserts one FILE_TRANS_HISTORY row with SEQ drawn from FILE_TRANS_SEQ.NEXTVAL, so the Info
     * carries no key. FORMAT_DATE fills both PASS_DATE and FORMAT_DATE, and CREATER fills both
     * CREATER and UPDATER, which is why those keys are bound twice.
     */
    public void insertRecvFileInfo(Info data) throws SQLException, Exception
    {
        PreparedStatement ps        = null;
        StringBuffer sbBuffer       = new StringBuffer();
        
        try
        {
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
                    .append(" VALUES ( FILE_TRANS_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, SYSDATE, ?, SYSDATE, ? ) ");
            
            int idx = 1;
            ps = conn.prepareStatement(sbBuffer.toString());
            // Eleven setString calls fill the eleven placeholders in column order; the sequence
            // and the two SYSDATE columns take none.
            ps.setString(idx++, data.getString("FILE_KIND_ID"));
            ps.setString(idx++, data.getString("FORMAT_DATE"));
            ps.setString(idx++, data.getString("FORMAT_DATE"));
            ps.setString(idx++, data.getString("FARE_OFFICE_ID"));
            ps.setString(idx++, data.getString("FILE_TRANS_KBN"));
            ps.setString(idx++, data.getString("FILE_TRANS_YN"));
            ps.setString(idx++, data.getString("DATA_PROCESS_KBN"));
            ps.setString(idx++, data.getString("DIR_NAME"));
            ps.setString(idx++, data.getString("FILE_NAME"));
            ps.setString(idx++, data.getString("CREATER"));
            ps.setString(idx++, data.getString("CREATER"));
            
            if (ps.executeUpdate() != 1)
                throw new SQLException("FILE_TRANS_HISTORY \ufffd\u077f\ufffd \ufffd\ufffd\ufffd\ufffd");
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (ps != null) try { ps.close(); } catch (Exception e) { }
        }
    }
    
    /**
     * Returns Last_data_no + 1 for the file kind and stores that value back as the new
     * Last_data_no. For example, a stored value of 41 returns 42 and leaves 42 in the table.
     * Returns 0 and updates nothing when the file kind has no row. The read locks the row until
     * the caller's transaction ends, so a concurrent caller waits and gets the next number.
     */
    public long getNextSeq(String sFileKindID) throws Exception
    {
        long nSeqNo = 0;
        PreparedStatement ps = null;
        PreparedStatement psUpd = null;
        StringBuffer sbBuffer = new StringBuffer();
        ResultSet rs = null;
        
        try
        {
            sbBuffer.append(" select Last_data_no+1 from file_kind_code_info ")
                    .append(" where file_kind_id = ? for update ");
            
            int idx = 1;
            ps = conn.prepareStatement(sbBuffer.toString());
            ps.setString(idx++, sFileKindID);
                
            rs = ps.executeQuery();
            
            if (rs.next()) 
            {
                // A NULL Last_data_no makes Last_data_no+1 NULL, which getLong reads as 0; that 0
                // is then written back and returned.
                nSeqNo = rs.getLong(1);
                
                // Writes back exactly the value read, so the table and the return value agree; it
                // runs on the same connection that already holds the row lock from the select.
                psUpd = conn.prepareStatement(" update file_kind_code_info set Last_data_no = ? where file_kind_id = ? ");
                
                idx = 1;
                psUpd.setLong(idx++, nSeqNo);
                psUpd.setString(idx++, sFileKindID);
            
                psUpd.executeUpdate();
                
                if (psUpd.executeUpdate() != 1)
                    throw new SQLException("file_kind_code_info \ufffd\u077f\ufffd \ufffd\ufffd\ufffd\ufffd");
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            throw e;
        } 
        finally 
        {
            // Resources are closed in reverse order of opening, each close failure swallowed so
            // the rest still close.
            if (rs != null) try { rs.close(); } catch (Exception e) { }
            if (ps != null) try { ps.close(); } catch (Exception e) { }
            if (psUpd != null) try { psUpd.close(); } catch (Exception e) { }
        }
        
        return nSeqNo;
    }
    
    /**
     * Inserts one FILE_TRANS_INFO row with FILE_TRANS_YN fixed to '1', DATA_PROCESS_KBN bound to
     * 'R' and the FORMAT_DATE column set to SYSDATE. The Info's FORMAT_DATE is used only to derive
     * YEAR, MONTH and DAY.
     */
    public void insertFileTransInfo(Info data) throws SQLException, Exception
    {
        PreparedStatement ps        = null;
        StringBuffer sbBuffer       = new StringBuffer();
        
        try
        {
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
            ps = conn.prepareStatement(sbBuffer.toString());
            ps.setString(idx++, data.getString("FILE_KIND_ID"));
            // FORMAT_DATE is split by position: "12345678" gives YEAR "1234", MONTH "56" and DAY
            // "78". Fewer than eight characters throws StringIndexOutOfBoundsException before the
            // insert runs, and characters past the eighth are ignored.
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(0, 4));
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(4,6));
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(6,8));
            ps.setLong(idx++, data.getLong("DATA_SEQNO"));
            ps.setString(idx++, data.getString("DIR_NAME"));
            ps.setString(idx++, data.getString("FILE_NAME"));
            // Ten bound values for ten placeholders. The '1' and the three SYSDATE values are
            // literal in the SQL and take no index.
            ps.setString(idx++, "R");
            ps.setString(idx++, data.getString("CREATER"));
            ps.setString(idx++, data.getString("CREATER"));

            // A count other than one is reported as SQLException and goes through the same
            // print-and-rethrow path as any other failure.
            if (ps.executeUpdate() != 1)
                throw new SQLException("FILE_TRANS_INFO \ufffd\u077f\ufffd \ufffd\ufffd\ufffd\ufffd");
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (ps != null) try { ps.close(); } catch (Exception e) { }
        }
    }
    
    
    /**
     * Inserts one office_trans_info row tying a file kind, day and DATA_SEQNO to a fare office,
     * with DATA_PROCESS_KBN 'R'. FORMAT_DATE is split as in insertFileTransInfo, so the same
     * eight-character precondition holds, and calling both with one Info writes matching YEAR,
     * MONTH, DAY and DATA_SEQNO to the two tables.
     */
    public void insertOfficeTransInfo(Info data) throws SQLException, Exception
    {
        PreparedStatement ps        = null;
        StringBuffer sbBuffer       = new StringBuffer();
        
        try
        {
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
            ps = conn.prepareStatement(sbBuffer.toString());
            ps.setString(idx++, data.getString("FILE_KIND_ID"));
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(0, 4));
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(4,6));
            ps.setString(idx++, data.getString("FORMAT_DATE").substring(6,8));
            ps.setLong(idx++, data.getLong("DATA_SEQNO"));
            ps.setString(idx++, data.getString("FARE_OFFICE_ID"));
            ps.setString(idx++, "R");
            // CREATER is bound once here because this table has no UPDATER or UPDATE_DATE column
            // in the insert list.
            ps.setString(idx++, data.getString("CREATER"));
            
            if (ps.executeUpdate() != 1)
                throw new SQLException("office_trans_info \ufffd\u077f\ufffd \ufffd\ufffd\ufffd\ufffd");
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            if (ps != null) try { ps.close(); } catch (Exception e) { }
        }
    }
}
