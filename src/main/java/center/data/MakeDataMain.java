/*
 * Command-line entry that runs one FileWorker chosen by name. main checks for exactly one argument
 * and the batch.conf system property, then loads the configuration. It builds MakeDataMain, whose
 * constructor sets up the log file and loads the JDBC driver class. startup then creates the
 * worker by reflection, initializes it with the configuration and logger, and calls execute.
 */
package center.data;

import com.base.FileWorker;
import com.util.Log4JLogger;
import com.util.Properties;

import java.io.IOException;

public class MakeDataMain {

	// common variables
	private Log4JLogger     logger;
    private Properties config;
    private String sPrcsName;
	
	public MakeDataMain(Properties config, String sPrcsName) {
		this.config    = config;
		this.sPrcsName = sPrcsName;

		initialize();
	}
	
	public void initialize() {
		
        String fileDir = config.getProperty("file.dir");
        if(fileDir == null) {
			// logger is not created yet
			System.err.println("Can not find Configuration data : file.dir");
			// Configuration errors end with exit status 1, so callers can tell failure from success.
			System.exit(1);
        }
        try {
            // The log path is file.dir with the file name appended directly, so file.dir must end
            // with a path separator. With logs/ the file is logs/MakeData.log.
            logger = new Log4JLogger(fileDir + "MakeData.log");
        } catch (Exception e) {
			System.err.println("Creating logger is failed.");
        	System.exit(1);
        }
        
        String driver = config.getProperty("db.driver");
        if(driver == null) {
			logger.logFail("Can not find Configuration data : db.driver");
			System.exit(1);
        }

        try {
            // Loading the driver class lets the JDBC driver register itself before the worker is
            // started.
            Class.forName(driver);
        } catch (ClassNotFoundException cnfe) {
           System.err.println("Cannot find driver : " + driver);
           System.exit(1);
        }
	}
	
	public void startup() throws Exception {
		try {
			// The argument is a simple class name in center.data, so ApplyRfidUse gives
			// center.data.ApplyRfidUse. A class that is not a FileWorker fails the cast and is
			// rethrown.
			FileWorker makeClass = (FileWorker) Class.forName("center.data." + sPrcsName).newInstance();
			makeClass.initialize(config, logger);
			makeClass.execute();
		} catch(Exception se) {
			// Failures are printed and passed on, so main ends with a failure status.
			System.err.println(se.getMessage());
			se.printStackTrace();
			throw se;
		}
	}
		
	public static void showHelp(String sClass) {
		System.err.println("Command :");
		System.err.println("\tjava " + sClass + " -Dbatch.conf=" + "CONFIG_FILE");
		System.err.println("");
	}
	
	public static void main(String[] args) throws Exception {
		
		try {
			// Missing arguments or configuration only print help and exit with status 0.
			if(args.length != 1) {
				showHelp("center.data.MakeDataMain");
				System.exit(0);
			}
			
			String sConfFile = System.getProperty("batch.conf");
			if(sConfFile == null || sConfFile.equals("")) {
				showHelp("center.data.MakeDataMain");
				System.exit(0);
			}
			
			Properties config = new Properties();
			try {
				config.load(sConfFile);
			} catch(IOException ie) {
				System.err.println("Can not find Configuration file.");
				System.exit(1);
			}
			
			MakeDataMain client = new MakeDataMain(config, args[0]);
			client.startup();
		} catch(Exception ex) {
		    System.err.println("Starting Demon is failed.");
		    ex.printStackTrace();
		    throw ex;
		}
	}
}
