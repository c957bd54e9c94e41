/*
 * Builds the daily close files for three card kinds from a web API and records each file in a send
 * history. execute first asks the API for a per-kind record count, splits each count into pages of
 * 1000, and hands them to one builder per kind. Each builder opens a fixed-name file, writes a
 * header, pages through the rows, and writes one data record per row while adding to the shared
 * counters. It then writes a trailer from those counters and posts a history entry; only the
 * prepaid builder also passes the file to TMSendClientGreen. initialize must run before execute,
 * because it sets the configuration, logger, date and API base URL that every later step reads.
 */
package center.green;

import center.data.format.PreCardDataRecord;
import center.data.format.PreCardDataRecordEB;
import center.data.format.PreCardHeaderRecord;
import center.data.format.PreCardHeaderRecordEB;
import center.data.format.PreCardTrailerRecord;
import center.data.format.PreCardTrailerRecordEB;
import center.data.format.RfCardDataRecord;
import center.data.format.RfCardHeaderRecord;
import center.data.format.RfCardTrailerRecord;

import com.base.FileStreamParser;
import com.base.FileWorker;
import com.exception.AppException;
import com.exception.IllegalRecordException;
import com.util.Log4JLogger;
import com.util.Properties;
import com.util.StringUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * config, logger, TODAY, outFile, conn, nSelectCount and nWriteCount are not declared here and
 * come from the superclass chain. One instance builds every kind in turn and reuses outFile and
 * the counters for each file.
 */
public class DayCloseApi extends FileWorker{

	/**
	 * A progress line is logged each time a file's running write count reaches a multiple of this
	 * value.
	 */
	public final static int LOG_COUNT = 10000;
	
	/**
	 * Base URL for every API call. Endpoint names are appended directly with no separator added.
	 */
	private String strUrl = "";
	
	/**
	 * Running totals for the file being built. The make methods add to them row by row, the
	 * trailer writers read them, and each execute method zeroes the purchase totals before its
	 * first page.
	 */
	private long nTotCount;
	private long nPurchaseCount;
	private long nPurchaseAmount;
	/**
	 * Nothing in this class updates the cancel totals, so every trailer carries their initial
	 * value of 0.
	 */
	private long nCancelCount;
	private long nCancelAmount;
    
    /**
     * Loads the configuration, logger and API base URL. execute depends on all of them being set.
     */
    public void initialize(){
    	
    	// Captured once, so a run that crosses midnight keeps the start date in its headers and
    	// file names.
    	TODAY = StringUtil.getDate("yyyyMMdd");

		// Configuration file read
		config = new Properties();
		try{
			config.load("./conf/btoll.conf");
		} catch(IOException ie){
			System.err.println("Can not find Configuration file.");
			// Every setup failure exits with status 0, the same status as a normal end.
			System.exit(0);	
		}

		// Log Setting
        String fileDir = config.getProperty("file.dir");
        if(fileDir == null){
            System.err.println("Can not find Configuration data : file.dir");
            System.exit(0);
        }
		
		try {
			// file.dir is joined by plain concatenation, so it must end with a path separator for
			// the log to go inside that directory.
			logger = new Log4JLogger(fileDir+"MakeData.log");
		} catch (Exception e){
			System.err.println("Creating logger is failed.");
			System.exit(0);
		}
		
		// Read without a check. If the key is absent, every URL built later starts with whatever
		// getProperty returned.
		strUrl = config.getProperty("web.api");
    }
    
    /* (non-Javadoc)
     * @see com.base.FileWorker#execute()
     */
    @Override
    public void execute(){
    	
    	/*
    	 * 1. 마감처리자료 확인하여 대상카드 건수 확인
    	 * 
    	 * 2. 건수를 1000건으로 나누기
    	 * 
    	 * 3. 건수에 따른 페이징 변수 만들기
    	 * 
    	 * 4. 카드 종류에 따른 대상 업무 수행
    	 * 
    	 */    	
    	try{
    		
    		// An empty map makes the summary request body the empty JSON object.
    		Map<String, String> obj = new HashMap<String, String>();
    		
    		// The summary response is expected to hold a "data" array of objects, each with a
    		// WEB_KIND and a CNT.
    		String response = callWebServicePostJson(strUrl +"callTrafficCardDayCloseSummary.do", obj);

    		JSONParser jsonParser = new JSONParser();
    		// Only ParseException and the IOException of a failed call are caught here. A response
    		// that is not a JSON object, or that lacks "data", throws a runtime exception that
    		// leaves execute.
    		JSONObject jsonObject = (JSONObject) jsonParser.parse(response);
    		
    		// data object generation
    		JSONArray jsonArray = (JSONArray) jsonObject.get("data");
    		
    		int nWebKind = 0;
    		int nMod = 0;
    		int nRest = 0;
    		int nCount = 0;
    		
    		// Kinds are handled in the order the array lists them. Each kind rebuilds its file
    		// from scratch.
    		for(int index=0; index < jsonArray.size(); index++) {
    			
    			JSONObject objectInArray = (JSONObject) jsonArray.get(index);
        		
    			nWebKind = Integer.parseInt(objectInArray.get("WEB_KIND").toString());
    			nCount = Integer.parseInt(objectInArray.get("CNT").toString());
    			// CNT is split into whole pages of 1000 and a remainder. For example, a CNT of
    			// 4020 gives nMod 4 and nRest 20: four full pages and one page of 20 rows.
    			nMod = nCount / 1000;
    			nRest = nCount % 1000;
    			
    			String strWebKind = "";

    			// 마감대상카드 구분
    			switch(nWebKind){
	    			// 선불카드
	    			case 0:
	    				strWebKind = strUrl + "selectDayClosePrepayCard.do";
	    				// Each builder catches its own exceptions, so a failed file does not stop
	    				// the kinds after it. A WEB_KIND other than 0, 1 or 2 matches no case and
	    				// is skipped without a log entry.
	    				executePrepay(strWebKind, nWebKind, nMod, nRest);
	    				break;
	        		// 선불EB카드
	    			case 1:
	    				strWebKind = strUrl + "selectDayClosePrepayEBCard.do";
	    				executePrepayEB(strWebKind, nWebKind, nMod, nRest);
	    				break;
	        		// 후불카드
	    			case 2:
	    				strWebKind = strUrl + "selectDayClosePostpayCard.do";
	    				executePostpay(strWebKind, nWebKind, nMod, nRest);
	    				break;
    			}
    			
    		}
    		
    	} 
    	catch (ParseException | IOException e) 
    	{
    		// Reached only when the summary call or its parse fails. No kind is processed in that
    		// case.
    		e.printStackTrace();
    	} 
    }
    /**
     * FileSender
     * @param map
     */
    private void SendFile(Map<String, String> map){
    	
    	// setFileInfo must be called before startup so the client knows which file to send.
    	TMSendClientGreen client = new TMSendClientGreen(config);
		
		client.setFileInfo(map);		
	
		// TMSender startup
		client.startup();
    	
    }
    
    /**
     * 선불카드 마감파일 생성	
     */
    public void executePrepay(String strWebKind, int nWebKind, int nMod, int nRest) {
    	
    	String fileName = null;
    	
    	// All three builders log failures under this same label.
    	String prcsNm = "MakePurchasePre";
        try{   
        	logger.logInfo("----------------------------------");
        	
            String fileDir		= config.getProperty("carddata.send");
            
            // TODAY is yyyyMMdd, so substring(4) keeps the four month-and-day digits. Every run on
            // the same day produces the same name.
            fileName	= "TXSF" + TODAY.substring(4);
                        
            // Select된 데이터 파일에 기록
            outFile = new FileStreamParser();
            // The file stays open across all page requests and is closed only in the finally
            // block.
            outFile.openWriteFile(new File(fileDir, fileName));
            
            // Header Record 기록
            writeHeaderRecordPrepay();
            
            // 데이터 Select (1000건 단위)
            nTotCount = nPurchaseCount = nPurchaseAmount = nSelectCount = nWriteCount = 0;
            
            // This map is reused for every page request and then for the history entry.
            Map<String, String> obj = new HashMap<String, String>();
            
    		String response = "";
    		
    		// Full pages come first. Page i covers rows i*1000+1 to i*1000+1000, so i = 1 asks for
    		// 1001..2000.
    		for(int i=0;i<nMod;i++){
    			obj.clear();
    			obj.put("startIndex",String.format("%d", i*1000 + 1));
    			obj.put("endIndex",String.format("%d",i*1000 + 1000));
    			
            	response = callWebServicePostJson(strWebKind, obj);
        		
            	// Each page appends its rows to the file and adds to the counters, so the trailer
            	// covers all pages.
            	makePrepay(response);
    		}
    		
    		obj.clear();
			// The last request picks up the remainder after the full pages. With nMod 2 and nRest
			// 350 it asks for 2001..2350. This request is sent even when nMod is 0, so a CNT below
			// 1000 is fetched only here; a CNT that is a multiple of 1000 has no remainder to ask for.
    		if(nRest > 0){
				obj.put("startIndex",String.format("%d", nMod*1000 + 1));
				obj.put("endIndex",String.format("%d", nMod*1000 + nRest));
				
	        	response = callWebServicePostJson(strWebKind, obj);
	    		
	        	makePrepay(response);
    		}
    		
            // Trailer Record 기록
            writeTrailerRecordPrepay();

            // 연계 및 타임스탬프 업무
            /*
    		 * 1. 파일명 기록, passDate : 전송일자 입력X, formatDate ; 규격일정보, 
    		 * fileTransYn : Y : 타임스탬프, N: 타임스탬프X
    		 * dataProcessKbn : 9(기본)
    		 */
        	obj.put("fileKindId","TX");
        	// obj is not cleared after the remainder request, so when nRest > 0 this history
        	// request also carries that page's startIndex and endIndex.
        	obj.put("passDate","");
        	obj.put("formatDate","");
        	obj.put("fareOfficeId", "SW");
        	obj.put("fileTransKbn", "S");
        	obj.put("fileTransYn", "Y");
        	obj.put("dataProcessKbn", "9");
        	obj.put("dirName", fileDir);
        	obj.put("fileName", fileName);
        	obj.put("webKind", "0");
        	
    		// The response text is not examined. A non-200 reply throws IOException, which skips
    		// the send below and takes the failure path.
    		response = callWebServicePostJson(strUrl + "insertDayCloseSendHistory.do", obj);
    		
    		// file send
    		Map<String, String> map = new HashMap<String, String>();
    		
    		// These values are passed as strings to TMSendClientGreen.setFileInfo.
    		map.put("REC_LEN", "300");
    		map.put("REC_CNT", "3");
    		map.put("SEQ_CNT", "100");
    		map.put("FILE_NAME", fileName);
    		map.put("DIR_NAME", fileDir);
    		
    		// Runs only after the history call succeeds. The prepaid builder is the only one that
    		// calls SendFile.
    		SendFile(map);
            
        }catch(Exception e){
            // Rollback.
            try{if(conn != null) conn.rollback();}catch(Exception e1){}  
            
            // Any failure, whether in a page request, a parse, a record build or a write, ends the
            // whole file here. Rows written before the failure stay in the file.
            logger.logFail(prcsNm+" process is failed");
            logger.logTrace(e);
        }finally{      
        	// Close errors are swallowed so that closing conn is still attempted. conn is the
        	// inherited field, not the local connection opened in callWebServicePostJson.
        	try{if(outFile != null) outFile.closeFile();}catch(Exception e){}
            try{if(conn != null) conn.close();}catch(Exception e){}
        }        
    }
    
	//Header Record 기록
    public boolean writeHeaderRecordPrepay() throws IllegalRecordException, AppException{
        // The header needs only the record type and the date, so it can be written before any
        // counter is known.
        PreCardHeaderRecord header = new PreCardHeaderRecord("H", TODAY);
        
        outFile.writeData(header.getRecord());            
        return true;
    }

	//Trailer Record 기록
    public boolean writeTrailerRecordPrepay() throws IllegalRecordException, AppException{
    	// Written only after every page, so the counts and amounts are final.
    	PreCardTrailerRecord trailer = new PreCardTrailerRecord("T", nTotCount,
																	nPurchaseCount,
																	nPurchaseAmount,
																	nCancelCount,
																	nCancelAmount);
        
        outFile.writeData(trailer.getRecord());            
        return true;
    }

    /**
     * 선불 EB카드 마감파일 생성	
     */
    public void executePrepayEB(String strWebKind, int nWebKind, int nMod, int nRest) {
    	
    	String fileName = null;
	
    	String prcsNm = "MakePurchasePre";
        try{   
        	logger.logInfo("----------------------------------");
        	
            String fileDir		= config.getProperty("carddata.send");
            
            // Same paging and history flow as the prepaid builder, with the VYSF prefix and the EB
            // record formats.
            fileName	= "VYSF" + TODAY.substring(4);
                        
            // Select된 데이터 파일에 기록
            outFile = new FileStreamParser();
            outFile.openWriteFile(new File(fileDir, fileName));
            
            // Header Record 기록
            writeHeaderRecordPrepayEB();
            
            // 데이터 Select (1000건 단위)
            nTotCount = nPurchaseCount = nPurchaseAmount = nSelectCount = nWriteCount = 0;
            
            Map<String, String> obj = new HashMap<String, String>();
            
    		String response = "";
    		
    		// Full pages, then the remainder, as in executePrepay.
    		for(int i=0;i<nMod;i++){
    			obj.clear();
    			obj.put("startIndex",String.format("%d", i*1000 + 1));
    			obj.put("endIndex",String.format("%d",i*1000 + 1000));
    			
            	response = callWebServicePostJson(strWebKind, obj);
        		
            	makePrepayEB(response);
    		}
    		
    		obj.clear();
    		if(nRest > 0){
				obj.put("startIndex",String.format("%d", nMod*1000 + 1));
				obj.put("endIndex",String.format("%d", nMod*1000 + nRest));
				
	        	response = callWebServicePostJson(strWebKind, obj);
	    		
	        	makePrepayEB(response);
    		}
    		
            // Trailer Record 기록
            writeTrailerRecordPrepayEB();

            // 연계 및 타임스탬프 업무
            /*
    		 * 1. 파일명 기록, passDate : 전송일자 입력X, formatDate ; 규격일정보, 
    		 * fileTransYn : Y : 타임스탬프, N: 타임스탬프X
    		 * dataProcessKbn : 9(기본)
    		 */
        	obj.put("fileKindId","VY");
        	obj.put("passDate","");
        	obj.put("formatDate","");
        	obj.put("fareOfficeId", "SW");
        	obj.put("fileTransKbn", "S");
        	obj.put("fileTransYn", "Y");
        	obj.put("dataProcessKbn", "9");
        	obj.put("dirName", fileDir);
        	obj.put("fileName", fileName);
        	obj.put("webKind", "1");
        	
    		// For this kind the history entry is the last step, and no file transfer is started.
    		response = callWebServicePostJson(strUrl + "insertDayCloseSendHistory.do", obj);
            
        } catch(Exception e) {
            // Rollback.
            try{if(conn != null) conn.rollback();}catch(Exception e1){}  
            logger.logFail(prcsNm+" process is failed");
            logger.logTrace(e);
        } finally {    	
        	try{if(outFile != null) outFile.closeFile();}catch(Exception e){}
            try{if(conn != null) conn.close();}catch(Exception e){}
        }        
    }
    
	//Header Record 기록
    public boolean writeHeaderRecordPrepayEB() throws IllegalRecordException, AppException{
        // Uses the EB header format with the same type and date fields.
        PreCardHeaderRecordEB header = new PreCardHeaderRecordEB("H", TODAY);
        
        outFile.writeData(header.getRecord());            
        return true;
    }

	//Trailer Record 기록
    public boolean writeTrailerRecordPrepayEB() throws IllegalRecordException, AppException{
    	// Reads the same counters as the prepaid trailer, filled here by makePrepayEB.
    	PreCardTrailerRecordEB trailer = new PreCardTrailerRecordEB("T", nTotCount,
																		nPurchaseCount,
																		nPurchaseAmount,
																		nCancelCount,
																		nCancelAmount);
        
        outFile.writeData(trailer.getRecord());            
        return true;
    }
    
    
    /**
     * 후불카드 마감파일 생성	
     */
    public void executePostpay(String strWebKind, int nWebKind, int nMod, int nRest) {
    	
    	String fileName = null;
    	
    	String prcsNm = "MakePurchasePre";
        try{   
        	logger.logInfo("----------------------------------");
            
            String fileDir		= config.getProperty("carddata.send");
            
            // Postpaid files use the WISF prefix and the Rf record formats.
            fileName	= "WISF" + TODAY.substring(4);
             
            // Select된 데이터 파일에 기록
            outFile = new FileStreamParser();
            outFile.openWriteFile(new File(fileDir, fileName));
            
            // Header Record 기록
            writeHeaderRecordPostpay();
            
            // 데이터 Select (1000건 단위)
            nTotCount = nPurchaseCount = nPurchaseAmount = nSelectCount = nWriteCount = 0;
            
            Map<String, String> obj = new HashMap<String, String>();
            
    		String response = "";
    		
    		for(int i=0;i<nMod;i++){
    			obj.clear();
    			obj.put("startIndex",String.format("%d", i*1000 + 1));
    			obj.put("endIndex",String.format("%d",i*1000 + 1000));
    			
            	response = callWebServicePostJson(strWebKind, obj);
        		
            	makePostpay(response);
    		}
    		
    		obj.clear();
    		if(nRest > 0){
				obj.put("startIndex",String.format("%d", nMod*1000 + 1));
				obj.put("endIndex",String.format("%d", nMod*1000 + nRest));
				
	        	response = callWebServicePostJson(strWebKind, obj);
	    		
	        	makePostpay(response);
    		}

            // Trailer Record 기록
            writeTrailerRecordPostpay();

            // 연계 및 타임스탬프 업무
            /*
    		 * 1. 파일명 기록, passDate : 전송일자 입력X, formatDate ; 규격일정보, 
    		 * fileTransYn : Y : 타임스탬프, N: 타임스탬프X
    		 * dataProcessKbn : 9(기본)
    		 */
        	obj.put("fileKindId","WI");
        	obj.put("passDate","");
        	obj.put("formatDate","");
        	obj.put("fareOfficeId", "SW");
        	obj.put("fileTransKbn", "S");
        	obj.put("fileTransYn", "Y");
        	obj.put("dataProcessKbn", "9");
        	obj.put("dirName", fileDir);
        	obj.put("fileName", fileName);
        	obj.put("webKind", "2");
        	
    		// As for EB, the builder ends with the history entry and starts no file transfer.
    		response = callWebServicePostJson(strUrl + "insertDayCloseSendHistory.do", obj);
            
        } catch(Exception e) {
            // Rollback.
            try{if(conn != null) conn.rollback();}catch(Exception e1){}  
            logger.logFail(prcsNm+" process is failed");
            logger.logTrace(e);
        } finally {      
        	try{if(outFile != null) outFile.closeFile();}catch(Exception e){}
            try{if(conn != null) conn.close();}catch(Exception e){}
        }        
    }
    
	//Header Record 기록
    public boolean writeHeaderRecordPostpay() throws IllegalRecordException, AppException{
        // Header in the postpaid format.
        RfCardHeaderRecord header = new RfCardHeaderRecord("H", TODAY);
        
        outFile.writeData(header.getRecord());            
        return true;
    }

	//Trailer Record 기록
    public boolean writeTrailerRecordPostpay() throws IllegalRecordException, AppException{
    	// Trailer in the postpaid format, built from totals gathered by makePostpay.
    	RfCardTrailerRecord trailer = new RfCardTrailerRecord("T", nTotCount,
																		nPurchaseCount,
																		nPurchaseAmount,
																		nCancelCount,
																		nCancelAmount);
        
        outFile.writeData(trailer.getRecord());            
        return true;
    }

//	 선불카드 Data 기록
    private void makePrepay(String jsonString) throws AppException, IllegalRecordException, ParseException {
	    
        // A missing key or non-numeric field raises a runtime exception, which is not caught here
        // and reaches the caller's catch-all.
        try {

        	JSONParser jsonParser = new JSONParser();
    		JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonString);
    		
    		// data object generation
    		JSONArray jsonArray = (JSONArray) jsonObject.get("data");

    		// An empty "data" array writes nothing and leaves the counters unchanged.
    		for(int index=0; index < jsonArray.size(); index++) {
    			JSONObject objectInArray = (JSONObject) jsonArray.get(index);
    			
	            // Purchase
            
    			nTotCount++;
				nPurchaseCount++;
				// Every row counts as a purchase. The amount is parsed as int here but as long for
				// the record, so a LEVY_AMOUNT outside int range throws NumberFormatException.
				nPurchaseAmount += Integer.parseInt(objectInArray.get("LEVY_AMOUNT").toString());
	    		
	    		nSelectCount++;		    		
				
				// SIGN_VALUE에 따른 거래구분
				String tradeGubun = "001";
				// The trade code defaults to 001. A SIGN_VALUE equal to 00000001 after trimming
				// selects 049 instead.
				if(objectInArray.get("SIGN_VALUE").toString().trim().equals("00000001")) tradeGubun = "049"; 

	            // Each column is read by name. get returns null for an absent key, and toString on
	            // it throws NullPointerException.
	            PreCardDataRecord purchase = new PreCardDataRecord("D", 
	                									Long.parseLong(objectInArray.get("SEQNO").toString()), 
	            										objectInArray.get("TRANSACTION_ID").toString(), 
														objectInArray.get("BRANCH_ID").toString(), 
														objectInArray.get("TERMINAL_ID").toString(), 
														objectInArray.get("SAM_ID").toString(), 
														Long.parseLong(objectInArray.get("SAM_SEQNO").toString()), 
														objectInArray.get("CARD_NO").toString(), 
														Long.parseLong(objectInArray.get("CARD_SEQNO").toString()), 
														tradeGubun, 
														Long.parseLong(objectInArray.get("BEFORE_AMOUNT").toString()), 
														Long.parseLong(objectInArray.get("LEVY_AMOUNT").toString()), 
														Long.parseLong(objectInArray.get("REMAIND_AMOUNT").toString()), 
														objectInArray.get("TRADE_TIME").toString(), 
														objectInArray.get("ALGORITHM_ID").toString(), 
														objectInArray.get("KEY_VERSION").toString(), 
														objectInArray.get("E_CASH_IDENTIFIER").toString(), 
														Long.parseLong(objectInArray.get("SAM_TOT_SEQNO").toString()),
														Long.parseLong(objectInArray.get("SAM_COLLECT_CNT").toString()), 
														Long.parseLong(objectInArray.get("SAM_TOT_AMOUNT").toString()),
														objectInArray.get("SIGN_VALUE").toString(),
														objectInArray.get("CARD_KBN").toString(), 
														objectInArray.get("PERSON_CODE").toString());

	            // Counters were raised before the record was built, so they include a row whose
	            // build or write then fails; the file is abandoned in that case anyway.
	            outFile.writeData(purchase.getRecord());    

	            nWriteCount++;
	            // nWriteCount runs across pages, so the progress line marks totals for the whole
	            // file, not for one page.
	            if(nWriteCount % LOG_COUNT == 0){
	            	logger.logInfo(".... File Write Count : " + nWriteCount);
	            }

    		}
            
        } catch(AppException aex){
        	aex.printStackTrace();
        	// Checked exceptions are printed here and rethrown, so the caller logs them a second
        	// time through logTrace.
        	throw aex;
        } catch(IllegalRecordException irex){
        	irex.printStackTrace();
        	throw irex;
        } catch(ParseException e){
        	e.printStackTrace();
        	throw e;
        }
    }

//	  선불 EB카드 Data 기록
    private void makePrepayEB(String jsonString) throws AppException, IllegalRecordException, ParseException {
	    
        try {

        	JSONParser jsonParser = new JSONParser();
    		JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonString);
    		
    		// data object generation
    		JSONArray jsonArray = (JSONArray) jsonObject.get("data");

    		for(int index=0; index < jsonArray.size(); index++) {
    			JSONObject objectInArray = (JSONObject) jsonArray.get(index);
    			
	            // Purchase
            
    			nTotCount++;
				nPurchaseCount++;
				nPurchaseAmount += Integer.parseInt(objectInArray.get("LEVY_AMOUNT").toString());
	    		
	    		nSelectCount++;		    		
				
				// SIGN_VALUE에 따른 거래구분
				String tradeGubun = "001";
				if(objectInArray.get("SIGN_VALUE").toString().trim().equals("00000001")) tradeGubun = "049"; 

	            // The EB record takes the prepaid fields plus HSM_STATUS, ALIAS_NO, ISSUE_ID,
	            // SAM_TOT_CNT and the EUC-KR converted CAR_NO.
	            PreCardDataRecordEB purchase = new PreCardDataRecordEB("D", 
	                									Long.parseLong(objectInArray.get("SEQNO").toString()), 
	            										objectInArray.get("TRANSACTION_ID").toString(), 
														objectInArray.get("BRANCH_ID").toString(), 
														objectInArray.get("TERMINAL_ID").toString(), 
														objectInArray.get("SAM_ID").toString(), 
														Long.parseLong(objectInArray.get("SAM_SEQNO").toString()), 
														objectInArray.get("CARD_NO").toString(), 
														Long.parseLong(objectInArray.get("CARD_SEQNO").toString()), 
														tradeGubun, 
														Long.parseLong(objectInArray.get("BEFORE_AMOUNT").toString()), 
														Long.parseLong(objectInArray.get("LEVY_AMOUNT").toString()), 
														Long.parseLong(objectInArray.get("REMAIND_AMOUNT").toString()), 
														objectInArray.get("TRADE_TIME").toString(), 
														objectInArray.get("ALGORITHM_ID").toString(), 
														objectInArray.get("KEY_VERSION").toString(), 
														objectInArray.get("E_CASH_IDENTIFIER").toString(), 
														Long.parseLong(objectInArray.get("SAM_TOT_SEQNO").toString()),
														Long.parseLong(objectInArray.get("SAM_COLLECT_CNT").toString()), 
														Long.parseLong(objectInArray.get("SAM_TOT_AMOUNT").toString()),
														objectInArray.get("SIGN_VALUE").toString(),
														objectInArray.get("CARD_KBN").toString(), 
														objectInArray.get("PERSON_CODE").toString(),
														objectInArray.get("HSM_STATUS").toString(),
														objectInArray.get("ALIAS_NO").toString(),
														objectInArray.get("ISSUE_ID").toString(),
														Long.parseLong(objectInArray.get("SAM_TOT_CNT").toString()),
														StringUtil.toEncString(objectInArray.get("CAR_NO").toString(), "EUC-KR"));

	            outFile.writeData(purchase.getRecord());    
	            nWriteCount++;
	            if(nWriteCount % LOG_COUNT == 0){
	            	logger.logInfo(".... File Write Count : " + nWriteCount);
	            }
	            
    		}
            
        } catch(AppException aex){
        	aex.printStackTrace();
        	throw aex;
        } catch(IllegalRecordException irex){
        	irex.printStackTrace();
        	throw irex;
        } catch(ParseException e){
        	e.printStackTrace();
        	throw e;
        }
    }

//	 후불카드 Data 기록
    private void makePostpay(String jsonString) throws AppException, IllegalRecordException, ParseException {
	    
        try {

        	JSONParser jsonParser = new JSONParser();
    		JSONObject jsonObject = (JSONObject) jsonParser.parse(jsonString);
    		
    		// data object generation
    		JSONArray jsonArray = (JSONArray) jsonObject.get("data");

    		for(int index=0; index < jsonArray.size(); index++) {
    			JSONObject objectInArray = (JSONObject) jsonArray.get(index);
    			
	            // Purchase
            
    			nTotCount++;
				nPurchaseCount++;
				// Same accumulation as the prepaid path. Amounts outside int range fail here too.
				nPurchaseAmount += Integer.parseInt(objectInArray.get("LEVY_AMOUNT").toString());
	    		
	    		nSelectCount++;		    		

    			// 깨진 차량번호('?' 또는 'X' 포함)는 공백으로 대체
    			String carNo = StringUtil.toEncString(objectInArray.get("CAR_NO").toString(), "EUC-KR");
    			
    			// The test is case-sensitive, so a lowercase x is kept and any uppercase X blanks
    			// the whole plate.
    			if(carNo.indexOf("?")>=0 ||carNo.indexOf("X")>=0 ) carNo = " ";
    			
    			// The postpaid record has no trade code and no before-balance. Besides CAR_NO,
    			// USE_PLACE and USE_PLACE_DETAIL also pass through the EUC-KR conversion.
    			RfCardDataRecord purchase = new RfCardDataRecord("D", 
					Long.parseLong(objectInArray.get("SEQNO").toString()), 
					objectInArray.get("TRANSACTION_ID").toString(), 
					objectInArray.get("BRANCH_ID").toString(), 
					objectInArray.get("TERMINAL_ID").toString(), 
					objectInArray.get("SAM_ID").toString(), 
					Long.parseLong(objectInArray.get("SAM_SEQNO").toString()), 
					objectInArray.get("CARD_NO").toString(), 
					Long.parseLong(objectInArray.get("CARD_SEQNO").toString()), 
					Long.parseLong(objectInArray.get("LEVY_AMOUNT").toString()), 
					Long.parseLong(objectInArray.get("REMAIND_AMOUNT").toString()), 
					objectInArray.get("TRADE_TIME").toString(), 
					objectInArray.get("CARD_KBN").toString(),  
					objectInArray.get("PERSON_CODE").toString(),
					carNo,
					objectInArray.get("ALIAS_NO").toString(),
					objectInArray.get("ZIPGE_ID").toString(),
					objectInArray.get("ISSUE_ID").toString(),
					StringUtil.toEncString(objectInArray.get("USE_PLACE").toString(), "EUC-KR"),
					StringUtil.toEncString(objectInArray.get("USE_PLACE_DETAIL").toString(), "EUC-KR"));

	            outFile.writeData(purchase.getRecord());    
	            nWriteCount++;
	            if(nWriteCount % LOG_COUNT == 0){
	            	logger.logInfo(".... File Write Count : " + nWriteCount);
	            }

    		}
            
        } catch(AppException aex){
        	aex.printStackTrace();
        	throw aex;
        } catch(IllegalRecordException irex){
        	irex.printStackTrace();
        	throw irex;
        } catch(ParseException e){
        	e.printStackTrace();
        	throw e;
        } finally {
        	
        	// finally runs on every return, so this line is logged once per page, whether the page
        	// succeeded or failed.
        	logger.logInfo(".... 오류.... ");
        }
    }
    
    /**
     * The request body is a flat JSON object built from the map, with every value sent as a
     * string. The method returns the body of a 200 response. For other codes it prints the error
     * stream text and throws an IOException, and an exception on the way (a network error or a
     * timeout) is printed and thrown on, so a failed call takes the caller's error path.
     */
    private String callWebServicePostJson(String urlString, Map<String, String> p) throws IOException{
    	
    	// This local shadows the inherited conn field, so the builders' rollback and close do not
    	// touch it.
    	HttpURLConnection conn = null;

    	JSONObject jsonParam = new JSONObject();
    	// A null key or value in the map throws NullPointerException at toString.
    	Iterator<?> it = p.entrySet().iterator();
    	
    	while(it.hasNext()) {
    		Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
    		jsonParam.put(entry.getKey().toString(), entry.getValue().toString());
    		// Every request parameter is echoed to standard output.
    		System.out.println("key : "+entry.getKey() + " , value : "+entry.getValue());
    	}
    	    	
    	String param = jsonParam.toString();
    	
    	InputStream is = null;
    	InputStreamReader isr = null;
    	BufferedReader br = null;
    	
    	StringBuffer sb = new StringBuffer();

    	try {
    		
    		URL url = new URL(urlString);

    		conn = (HttpURLConnection)url.openConnection();
    		conn.setDoInput(true);
    		conn.setDoOutput(true);
    		conn.setUseCaches(false);
    		conn.setRequestMethod("POST");
    		
    		// Connect and read each wait up to 300000 ms, which is five minutes, before throwing.
    		conn.setConnectTimeout(300000);
    		conn.setReadTimeout(300000);
    		
    		
    		conn.setRequestProperty("Accept","application/json");
    		conn.setRequestProperty("Content-Type", "application/json");

    		// Sent as UTF-8 JSON. The body must be fully written before getResponseCode can be
    		// read.
    		BufferedOutputStream bos = new BufferedOutputStream(conn.getOutputStream());
    		bos.write(param.getBytes("UTF-8"));
    		bos.flush();
    		bos.close();

    		// Any code other than 200 ends in the IOException below.
    		int resCode = conn.getResponseCode();
    		String inputLine = null;
    		
    		System.out.println("====  : "+resCode);
    		
    		if (resCode == HttpURLConnection.HTTP_OK) {
    			is = conn.getInputStream();
    			isr = new InputStreamReader(is, "UTF-8");
    			br = new BufferedReader(isr);
    			// readLine drops line terminators, so a multi-line body comes back as one joined
    			// line.
    			while((inputLine = br.readLine()) != null){
    				sb.append(inputLine);
    			}
    			System.out.println("==== "+sb.toString());
    		} 
    		else if(conn.getErrorStream() != null) {
    			br = new BufferedReader(new InputStreamReader(conn.getErrorStream(), "UTF-8"));
    			while((inputLine = br.readLine()) != null){
    				sb.append(inputLine);
    			}
    			System.out.println("==== Http Error Resopnse : "+sb.toString());
    		} 
    		// Thrown after the error body is printed, so the caller never receives a non-200 body.
    		if (resCode != HttpURLConnection.HTTP_OK) throw new IOException("Http Error : " + resCode);
    	} 
    	catch (Exception e) {
    		e.printStackTrace();
    		// The exception is printed here and rethrown unchanged. With precise rethrow, only
    		// IOException or an unchecked exception can pass through.
    		throw e;
    	} 
    	finally {
    		// Streams are closed in creation order, and close errors are ignored. If an earlier
    		// close throws, the later ones in this block are skipped.
    		try {
    			if(is != null) is.close();
    			if(isr != null) isr.close();
    			if(br != null) br.close();
    		} 
    		catch(Exception e) {}
    	}

    	return sb.toString();
    }	
    
    /**
     * Command-line arguments are ignored. All settings come from the configuration file that
     * initialize reads.
     */
    public static void main(String[] args){
    	
    	DayCloseApi obj = new DayCloseApi();
        
        obj.initialize();
        obj.execute();
    }
    
}
