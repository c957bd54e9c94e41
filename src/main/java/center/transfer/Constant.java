/*
 * Holds product identifiers, the configuration path read from the ftp.conf JVM property when the
 * class loads, and the ordered log levels CommClient checks.
 */
package center.transfer;

/**
 * 펌뱅킹 FTP 클라이언트 서버의 상수를 기술한다.
 */
public final class Constant {
	public static final String PRODUCT		= "ACME-Van";
	public static final String VERSION		= "1.0.0";
	public static final String PROJECT		= "ns";
    public static final String MEMBERS		= "jdoe";
    public static final String COPYRIGHT	= "Copyright (c) 2006 Example corporation. All rights reserved.";

    public static final String CONF_FILE	= System.getProperty("ftp.conf");
    
    // LOG LEVEL NUMBER
    public static final int LOGLEVEL_ERROR 	= 1;
    public static final int LOGLEVEL_WARN 	= 2;
    public static final int LOGLEVEL_INFO 	= 3;
    public static final int LOGLEVEL_DEBUG 	= 4;
}
