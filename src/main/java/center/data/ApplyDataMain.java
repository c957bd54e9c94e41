/*
 * Runs a polling daemon that applies received files to the database. main loads a configuration
 * file named by the batch.conf system property. The constructor sets up the log file and loads the
 * JDBC driver, and exits the process if either step fails. startup opens one connection with
 * auto-commit off and, every minute, asks CenterTransDAO for received files. Each file is passed
 * to a FileWorker class chosen from configuration. On success the file's history status is set to
 * "9", on failure the work is rolled back and the status set to "2". Each outcome is committed
 * together with the work.
 */
package center.data;

import center.dao.CenterTransDAO;

import com.base.FileWorker;
import com.exception.AppException;
import com.resources.data.Info;
import com.resources.data.MultiInfo;
import com.util.Log4JLogger;
import com.util.Properties;
import com.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class ApplyDataMain {
    /** connection */
    private Connection con;
    /** logger */
    private Log4JLogger logger;
    /** configuration */
    private Properties config;
    /** DAO */
    CenterTransDAO commonDAO = null;


    /** Constructor. */
    public ApplyDataMain(Properties config) {
        this.config = config;
        initialize();
    }

    /** initialize environment. */
    public void initialize() {

        // The value is joined directly to the log file name, so it needs a trailing separator:
        // "logs/" gives "logs/ApplyData.log" but "logs" gives "logsApplyData.log".
        String fileDir = config.getProperty("file.dir");
        if (fileDir == null) {
            // logger is not created yet
            System.err.println("Can not find Configuration data : file.dir");
            // Exits with status 0 even though this is a failure.
            System.exit( 0 );
        }

        try {
            logger = new Log4JLogger(fileDir + "ApplyData.log");
        } catch (Exception e) {
            System.err.println("Creating logger is failed.");
            System.exit( 0 );
        }

        // DB 접속을 위한 설정
        String driver = config.getProperty("db.driver");
        if (driver == null) {
            logger.logFail("Can not find Configuration data : db.driver");
            System.exit( 0 );
        }

        try {
            // Driver Class load
            Class.forName(driver);
        } catch (ClassNotFoundException cnfe) {
            System.err.println("Cannot find driver : " + driver);
            System.exit( 0 );
        }
    }

    /**
     * 수신 파일을 1분마다 조회하여 파일별 처리 클래스로 반영한다.
     */
    public void startup(){
        try {
            con = this.getConnection();
            // With auto-commit off, a worker's statements and the history update are committed or
            // rolled back together.
            con.setAutoCommit( false );
            // The DAO and every worker share this one connection, so a commit or rollback covers
            // all of their pending work.
            commonDAO = new CenterTransDAO( con );

            while( true ){
                Info data = null;
                MultiInfo mData = commonDAO.getRecvFile();
                String sPrcsID = null;
                for( int idx=0; idx < mData.fieldSize(); idx++ ){
                    try{
                        data = mData.getData(idx);
                        String sFileKindID = data.getString("FILE_KIND_ID");
                        String sDirectory = data.getString("DIR_NAME");
                        String sFileName = data.getString("FILE_NAME");
                        logger.logInfo("File Code : ["+sFileKindID+"]");
                        logger.logInfo("File Dir  : ["+sDirectory+"]");
                        logger.logInfo("File Name : ["+sFileName+"]");

                        FileWorker applyClass = null;
                        // The class is chosen from the property "<FILE_KIND_ID>.prcs"; a value of
                        // "ApplyCpnDisuse" loads center.data.ApplyCpnDisuse.
                        String sPrcsName = config.getProperty( sFileKindID+".prcs" );
                        if ( sPrcsName == null  || sPrcsName.equals( "" ) ){
                            throw new Exception( "Unregistered File Code : " + sFileKindID );
                        } else {
                            // The class needs a public no-argument constructor and must extend
                            // FileWorker; otherwise the exception is handled like any other file
                            // failure.
                            applyClass = (FileWorker)Class.forName( "center.data."+sPrcsName ).newInstance();
                        }
                        applyClass.initialize( config, logger, con, new File( sDirectory, sFileName ) );
                        applyClass.execute();

                        // Keeps at most 10 characters, so "ApplyCpnDisuse" becomes "ApplyCpnDi".
                        if( sPrcsName.length() <= 10 ){
                            sPrcsID = sPrcsName;
                        } else {
                            sPrcsID = sPrcsName.substring( 0, 10 );
                        }
                        /** 파일 처리 완료 */
                        commonDAO.updateFileTransHistory( data.getLong("SEQ"), "9", "ApplyMain" );
                        // Commits the worker's changes and the "9" status in one transaction.
                        con.commit();

                        logger.logInfo("File Code : "+ sFileKindID+" is normally ended");
                    } catch( Exception ex ){
                        /** 파일 처리 에러 */
                        con.rollback();
                        commonDAO.updateFileTransHistory( data.getLong("SEQ"), "2", "ApplyMain" );
                        con.commit();
                        if( logger != null ) logger.logFail(
                        		StringUtil.getDate("yyMMdd")+" : " + "Apply Data is Failed" + "[" + ex.getMessage() + "]" );
                        if( logger != null ) logger.logTrace(ex);
                    }
                }
                try {
                    // Waits 60,000 ms between polls; an interrupt only shortens the wait and does
                    // not stop the loop.
                    Thread.sleep( 1000 * 60 );
                } catch( InterruptedException ie ){
                }
            }
        } catch( Exception se ){
            // Reached when an error escapes the per-file handling, for example a failed connection
            // or file query; the loop then ends and the daemon stops.
            System.err.println( se.getMessage() );
            se.printStackTrace();
        } finally {
            closeDBResource(con, null, null);
        }
    }


    /**
     * 데이터 베이스에 접속한다.
     */
    protected final Connection getConnection() throws AppException {
    	String url = config.getProperty("db.url");
    	String user = config.getProperty("db.user");
    	String password = config.getProperty("db.password");
    	
        try {
            // URL, user and password come from db.url, db.user and db.password; a failure is
            // rethrown as AppException carrying the URL.
            return DriverManager.getConnection(url, user, password);
        } catch (SQLException se) {
            se.printStackTrace();
            throw new AppException("Cannot get connection : " + url);
        }
    }

    /**
     * Database resource 종료
     * @param       con         Connection
     * @param       st          Statement
     * @param       rs          Result Set
     */
    protected final void closeDBResource(Connection con, Statement st, ResultSet rs) {
        // Each resource is closed in its own try, so a failure closing one does not skip the rest.
        try {
            if ( rs!= null )
                rs.close(); 
        } catch ( Exception e ) {}
        
        try { 
            if( st != null )  
                st.close(); 
        } catch ( Exception e ) {}
        
        try {
            if( con != null) 
                con.close(); 
        } catch( Exception e) {}
    }

    /**
     * Usage를 보여준다.
     */
    public static void showHelp(String sClass) {
        System.err.println("Command :");
        System.err.println("\tjava " + sClass + " -Dbatch.conf=CONFIG_FILE");
        System.err.println("");
    }

    /** main routine */
    public static void main(String[] args) {
        try {

        	// Any command-line argument prints usage and exits, because configuration is taken
        	// only from the batch.conf system property.
        	if (args.length != 0) {
                showHelp("center.data.ApplyDataMain");
                System.exit( 0 );
            }

            // JVM 변수로 Configuration file을 읽는다.
            String sConfFile = System.getProperty("batch.conf");
            if (sConfFile == null || sConfFile.equals("")) {
                showHelp("center.data.ApplyDataMain");
                System.exit( 0 );
            }

            // Configuration
            Properties config = new Properties();
            try {
                // com.util.Properties loads from a path string; a missing or unreadable file ends
                // the process.
                config.load( sConfFile );
            } catch (IOException ie) {
                System.err.println("Can not find Configuration data.");
                System.exit( 0 );
            }

            ApplyDataMain client = new ApplyDataMain( config );

            client.startup();
        } catch( Exception ex ){
            System.err.println("Starting Demon is failed.");
            ex.printStackTrace();
        }
    }
}
