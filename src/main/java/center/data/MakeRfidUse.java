/*
 * Builds a daily flat file of RFID usage rows read from RFID_NAMSAN_INFO and copies it to a
 * download directory. execute sets the base date from the option system property or TODAY, opens
 * the output file, then writes a header line, one pipe-delimited data line per row dated the day
 * before the base date, and a trailer line. The trailer prints nWriteCount, which only
 * writeDataRecord raises, so the three writers must run in that order. The connection, output
 * stream, counters and base date are inherited fields shared by all these methods.
 */
package center.data;

import com.base.FileStreamParser;
import com.base.FileWorker;
import com.exception.AppException;
import com.exception.IllegalRecordException;
import com.util.StringUtil;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class MakeRfidUse extends FileWorker
{

    public static final String FILE_KIND_CODE = "53";

    /**
     * Progress is logged each time nWriteCount reaches a multiple of this value, so a run of 25000
     * lines logs at 10000 and 20000.
     */
    public static final int LOG_COUNT = 10000;

    
    /**
     * Placed before every column, so each data line starts with "Y|" and has eight columns after
     * the tag.
     */
    public static final String DATA_SEP = "|"; 
        
    /**
     * Set in execute to the process name cut to at most 10 characters; "MakeRfidUse" has 11, so it
     * becomes "MakeRfidUs".
     */
    private String sCreater ;

    /**
     * Constructor for the Worker object
     */
    public MakeRfidUse()
    {

    }

    @Override
    public void execute() throws Exception
    {
        String sFileName = null;
        String sPrcsName = "MakeRfidUse";

        try
        {
            logger.logInfo(sPrcsName + " is started");
            // A non-empty option overrides the base date; it must be a yyyymmdd string, because
            // the query parses it with that pattern and the file name drops its first two
            // characters.
            String sPrcsOption = System.getProperty("option");
            if (sPrcsOption != null && !sPrcsOption.equals(""))
                sBaseDate = sPrcsOption;
            else
                sBaseDate = TODAY;

            // A base date of yyyymmdd gives RfidUse_yymmdd.dat; a base date shorter than two
            // characters makes substring throw before the connection or file is opened.
            sFileName = "RfidUse_" + sBaseDate.substring(2)+".dat";

            String sFtpDownDir = config.getProperty("rfid.down");

            logger.logInfo(".... file name : " + sFileName);

            conn = getConnection();
            // With auto-commit off, the run ends either in the single commit below or in the
            // rollback in the catch block.
            conn.setAutoCommit(false);

            outFile = new FileStreamParser();
            outFile.openWriteFile(new File(fileDir, sFileName));

            // The trailer must come last because it prints the count that writeDataRecord builds
            // up.
            writeHeaderRecord();
            writeDataRecord();
            writeTrailerRecord();

            if (sPrcsName.length() <= 10)
                sCreater = sPrcsName;
            else
                sCreater = sPrcsName.substring(0, 10);

            // Copy the written file to the download directory as RFID_NAMSAN_<base date>
            copy( fileDir + sFileName, (sFtpDownDir +"RFID_NAMSAN_" + sBaseDate) );

            conn.commit();
            
            logger.logInfo("----------------------------------");
            logger.logInfo(".... DB Select  Count : " + nSelectCount);
            logger.logInfo(".... File Write Count : " + nWriteCount);
            logger.logInfo(sPrcsName + " is ended");
            
        }
        catch (Exception e)
        {
            // A failed rollback is ignored so that the original exception is the one logged and
            // rethrown.
            try {
                if (conn != null)
                    conn.rollback();
            }
            catch (Exception ex) {
            
            }
            logger.logFail(sPrcsName + " process is failed");
            logger.logTrace(e);
            throw e;
        }
        finally
        {
            // The file and the connection are closed on success and on failure; close errors are
            // ignored so they cannot replace an exception already in flight.
            try {
                if (outFile != null) 
                    outFile.closeFile();
            }
            catch (Exception e) {
            
            }

            try {
                if (conn != null) 
                    conn.close();
            }
            catch (Exception e) {
            
            }
        }
    }

    /**
     * Writes the header record.
     * 
     * @return true
     * @exception IllegalRecordException
     * @exception AppException
     */
    public boolean writeHeaderRecord()
        throws IllegalRecordException, AppException
    {
        // With an 8-character base date the header is 1 + 8 + 91 = 100 characters, the same width
        // as the trailer.
        outFile.writeData("X" + sBaseDate  
                          + StringUtil.getString(' ', 91));            
        outFile.writeData("\n");
        return true;
    }

    
    /**
     * Writes one data record per RFID usage of the day before the base date.
     * 
     * @return true
     * @throws SQLException
     * @throws IllegalRecordException
     * @throws AppException
     */
    private boolean writeDataRecord() 
        throws SQLException, IllegalRecordException, AppException
    {
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        
        try
        {
            StringBuffer sbQuery = new StringBuffer();
                
            // The one bind parameter is the base date; the WHERE clause subtracts one day from it
            // and compares the yyyymmdd result with YEAR||MONTH||DAY, so rows of the base date
            // itself are not exported. USEDATE joins the date parts and WORK_TIMES into one
            // column.
            sbQuery.append(" select CAR_NO1, ")
                   .append("        YEAR||MONTH||DAY||WORK_TIMES USEDATE, ")
                   .append("        FARE_OFFICE_ID, ")  
                   .append("        BOOTH_ID, ") 
                   .append("        RFID_KBN, ") 
                   .append("        RFID_TAG, ") 
                   .append("        CAR_NO2, ") 
                   .append("        COLLECT_ID ")  
                   .append(" FROM   RFID_NAMSAN_INFO ") 
                   .append(" WHERE  YEAR || MONTH || DAY   = TO_CHAR(TO_DATE(?,'yyyymmdd')-1,'YYYYMMDD') "); 

            pstmt = conn.prepareStatement(sbQuery.toString());

            pstmt.setString(1, sBaseDate);

            rs = pstmt.executeQuery();
            while (rs.next())
            {
                nSelectCount++;
                // Data lines vary in length with their contents; a NULL column appears as the text
                // null because Java string concatenation turns a null reference into that text.
                outFile.writeData("Y" 
                		          + DATA_SEP + rs.getString("CAR_NO1")  
                		          + DATA_SEP + rs.getString("USEDATE") 
				                  + DATA_SEP + rs.getString("FARE_OFFICE_ID")  
				                  + DATA_SEP + rs.getString("BOOTH_ID") 
				                  + DATA_SEP + rs.getString("RFID_KBN") 
				                  + DATA_SEP + rs.getString("RFID_TAG") 
				                  + DATA_SEP + rs.getString("CAR_NO2") 
				                  + DATA_SEP + rs.getString("COLLECT_ID"));  

                outFile.writeData("\n");
                
                // Both counters rise once per row, so the two totals logged in execute differ only
                // if a write throws between the increments.
                nWriteCount++;

				if (nWriteCount % LOG_COUNT == 0)
					logger.logInfo(".... File Write Count : " + nWriteCount);
            }
        }
        finally {
            if (rs != null) {
                try { rs.close(); } catch (Exception e) {}
            }
            if (pstmt != null) {
                try { pstmt.close(); } catch (Exception e) {}
            }
        }
        
        return true ;
    }

    
    /**
     * Writes the trailer record with the written record count.
     * 
     * @return true
     * @throws IllegalRecordException
     * @throws AppException
     */
    public boolean writeTrailerRecord()
        throws IllegalRecordException, AppException
    {
        // The trailer is "Z", the base date, the written line count padded with '0' to 8
        // characters and 83 spaces: 1 + 8 + 8 + 83 = 100 characters for an 8-character date.
        outFile.writeData("Z" + sBaseDate
                          + StringUtil.justify(false, nWriteCount + "", "0", 8) 
                          + StringUtil.getString(' ', 83));

        outFile.writeData("\n");
        return true ;
    }

}
