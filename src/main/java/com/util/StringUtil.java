package com.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 다양한 용도의 스트링 유틸리티 클래스.
 */

public class StringUtil {
	private static final char[] toHex = { '0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F' };	
	public static final boolean LEFT = true;
	public static final boolean RIGHT = false;

	/**
	* byte 배열을 HEX 스트링형태로 변환한다. 
	*/
	public static String toHexString(byte[] b) {
		return toHexString(b, 0, b.length);
	}

	public static String toHexString(byte[] b, int spos, int epos) {
		int pos = 0;
		// The range is half-open with epos exclusive, and each byte becomes two upper-case digits,
		// e.g. 0x3F gives "3F".
		char[] cbuf = new char[(epos - spos) * 2];
		for (int i = spos; i < epos; i++) {
			cbuf[pos++] = toHex[(b[i] >> 4) & 0x0f];
			cbuf[pos++] = toHex[b[i] & 0x0f];
		}
		return new String(cbuf);
	}

	/** 
	* HexString을 byte 배열 형태로 돌려준다.
	*/
	public static byte[] toHexBytes (String str) {
		
		String recv_data = str.toUpperCase();

		byte aBuff[] = null;

		// An odd-length input gets a trailing zero nibble, so "ABC" yields 0xAB, 0xC0.
		if (recv_data.length() % 2 == 0) {
			aBuff = new byte[recv_data.length()];
		} else {
			aBuff = new byte[recv_data.length()+1];
			aBuff[recv_data.length()] = 0;
		}

		for (int i = 0; i < recv_data.length(); i++) {
			char buff = recv_data.charAt(i);

			if ((buff >= '0') && (buff <= '9')) {
				aBuff[i] = (byte) (buff - '0');
			} else {
				// Characters other than 0-9 and A-F are not rejected; their out-of-range value is
				// masked to four bits below.
				aBuff[i] = (byte) (buff - 'A' + 10);
			}
		}

		byte bBuff[] = new byte[aBuff.length / 2];

		for (int i = 0; i < (aBuff.length / 2); i++) {
			byte a = (byte) ((aBuff[(i * 2) + 0] << 4) & 0xf0);
			byte b = (byte) ((aBuff[(i * 2) + 1]) & 0x0f);
		
			bBuff[i] = (byte) (a | b);
		}

		return bBuff;
	}

	public static long toLong(byte[] b) {
		return toLong(b, 0, b.length);
	}

	public static long toLong(byte[] b, int spos, int epos) {
		long num = 0;
		int pos = 0;
		// Reads big-endian over [spos, epos), and bytes beyond the last eight shift out of the
		// long, e.g. {0x01,0x02} gives 258.
		for (int i = epos-1; i >= spos; i--,pos++) {
			num |=((long) (b[i] & 0xff) << 8 * pos);
		}
		return num;
	}

	/**
	 * 캐릭터셋(이를테면 x-windows-949)이 지원되는지 확인한다.
	 */	
	public static boolean isSupportedEncoding(String charset) {
		try {
			// Only the charset name is tested, by decoding its own bytes with it; an unknown name
			// throws and yields false.
			byte[] b = charset.getBytes("8859_1");
			new String(b,charset);
			return true;
		} catch(Exception e) {		
			return false;
		}	
	}
	   
	/**
	 * 8859_1 바이트로 얻은 문자열을 지정된 캐릭터셋(이를테면 x-windows-949)으로 다시 변환한다.<br> 
	 */
	public static String toEncString(String str, String charset) {
		try {
			// Reverses a string that was wrongly decoded as ISO-8859-1, by recovering its raw
			// bytes and decoding them again.
			byte[] b = str.getBytes("8859_1");
			return new String(b,charset);
		} catch(UnsupportedEncodingException e) {		
			return null;
		}
	}
	   
	/**
	 * 화이트스페이스 캐릭터( ,\t,\r,\n) 를 " " 로 변환(개행 포함).<br> 
	 * 연속된 화이트스페이스는 하나로 합치고 양끝은 잘라낸다.
	 */	
	public static String toWhiteSpace(String str) {
		StringBuffer buffer = new StringBuffer();
		String whites = " \t\r\n";
		boolean before = false;
		for(int i=0;i<str.length();i++) {
			char c = str.charAt(i);
			int p = whites.indexOf(c);
			// A whitespace character that follows another whitespace character is skipped, so each
			// run collapses into one space.
			if(!before || p < 0) {
				if(p >= 0) {
					buffer.append(" ");
					before = true;
				} else {
					buffer.append(c);
					before = false;
				}
			}
		}
		return new String(buffer.toString().trim());
	}
	   
	/**
	 * byte 배열을 지정된 캐릭터셋(이를테면 x-windows-949)의 문자열로 변환한다.<br> 
	 */
	public static String toEncString(byte[] b, String charset) {
		try {
			return new String(b,charset);
		} catch(UnsupportedEncodingException e) {		
			return null;
		}
	}


	/**
	 * MD5 형태(32 char hex string)로 해시한다.
	 */
	public static String MD5(String str){
		
		// Uses the platform default charset, so the same text can hash differently on different
		// machines.
		return MD5(str.getBytes());	
	}

	public static String MD5(byte[] msg) {
		try {	
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(msg);
			byte[] digest = md.digest();
			StringBuffer buf = new StringBuffer(digest.length * 2);
			int intVal = 0;
			for(int i = 0; i < digest.length; i++)
			{
				// The mask turns signed bytes into 0-255, and the padding keeps the result at 32
				// characters.
				intVal = ((int)digest[i]) & 0xff;
				if(intVal < 0x10)
					buf.append("0");
				buf.append(Integer.toHexString(intVal));
			}

			return buf.toString();

		} catch (NoSuchAlgorithmException ne){
			return null;
		}
	}
	
	public static String ntos(int num, int len){
		StringBuffer buffer = new StringBuffer();		

		buffer.append(Integer.toString(num));

		while(buffer.length()<len) buffer.insert(0,"0");

		return buffer.toString();		
	} 
	   
	public static String ltos(long num, int len){
		StringBuffer buffer = new StringBuffer();		

		buffer.append(Long.toString(num));

		while(buffer.length()<len) buffer.insert(0,"0");

		return buffer.toString();		
	}
	
	public static String getString(char c, int length){
		char[] chars = new char[length];
		for(int i=0; i<length; i++) chars[i] = c;
		return new String(chars);
	}

	/**
	 * 지정된 양식에 맞추어 날짜를 반환하는 함수<br>
	 * 예) yyyyMMdd
	 */	
	public static String getDate(String format){
		return (new SimpleDateFormat(format, Locale.KOREA)).format(new Date());
	}
	   
	/**
	 * 지정된 양식에 맞추어 내일날짜를 반환하는 함수<br>
	 * 예) yyyyMMdd
	 */	
	public static String getTomorrow(String format)
	{
		Date today = new Date();
		// This adds 24 hours, so near a daylight-saving change the result can fall on the same day
		// or skip one.
		Date tomorrow = new Date(today.getTime() + (1000 * 60 * 60 * 24));
		return (new SimpleDateFormat(format, Locale.KOREA)).format(tomorrow);
	}

	/**
	 * justify 함수. <br>
	 * ex) StringUtil.justify(LEFT, "abcd", " ", 8); => "abcd    "<br>
	 * ex) StringUtil.justify(RIGHT, "abcd", " ", 8); => "    abcd"
	 */
	public static String justify(boolean direction, String src, String filler, int length) {
		if ((src == null) || (filler == null) || (length < 0)) return "";
		// Length is counted in default-charset bytes, and a longer src is cut to length bytes.
		int len = src.getBytes().length;
		if (len > length) return new String(src.getBytes(), 0, length);
		if (len == length) return src;

		StringBuffer buf = (direction==StringUtil.LEFT) ? new StringBuffer(src): new StringBuffer();
		int fillLength = length - len;
		// One filler is appended per missing byte, so a filler longer than one character
		// overshoots length.
		for (int i=0; i<fillLength; i++)
			buf.append(filler);
		if (direction!=StringUtil.LEFT) buf.append(src);
		return buf.toString();
	}


	
	/**
	*
	* @param src         : strings to split
	* @param filler      : split character 
	* @param nArrSize    : not used; the result array always has 100 slots
	* @return            : splited strings
	* @throws Exception
	*
	*/
	public static String[] split(String src, byte filler, int nArrSize) throws Exception{
		int iArrIndex = 0;
		int iStartIndex = 0;
		// Fixed at 100 slots whatever nArrSize is; unused slots stay null, and a 101st field
		// throws ArrayIndexOutOfBoundsException.
		String[] saReturn = new String[100];      // 리턴배열
		byte[] byteOrigin = src.getBytes();  
		byte[] byteArrTemp = null;

		// StringTokenizer 없이 바이트 단위로 분리한다.
		for(int idx=0; idx<byteOrigin.length; idx++) { 
			if (byteOrigin[idx]==filler) { 
				if (iStartIndex==idx) { // 구분자 (빈값) 일때
					saReturn[iArrIndex]=""; 
				} else if (iStartIndex==idx-1) { // 한문자일때
					// A one-byte field is cast straight to char, while longer fields are decoded
					// with the default charset.
					char bTemp = (char)byteOrigin[iStartIndex]; 
					saReturn[iArrIndex] = String.valueOf(bTemp);                  
				} else { 
					byteArrTemp =  getByteArray(byteOrigin,iStartIndex,idx); 
					saReturn[iArrIndex] = new String(byteArrTemp);
				} 
				iArrIndex+=1; 
				iStartIndex=idx+1; 
			} 
		} 

		// A trailing separator leaves an empty string as the last field, e.g. "a,b," gives "a",
		// "b", "".
		if (iStartIndex==byteOrigin.length)  { // 구분자 (빈값) 일때
			saReturn[iArrIndex]=""; 
		} else if (iStartIndex==byteOrigin.length-1) {  // 한문자일때
			char bTemp = (char)byteOrigin[iStartIndex]; 
			saReturn[iArrIndex] = String.valueOf(bTemp);        
		} else { 
			byteArrTemp =  getByteArray(byteOrigin,iStartIndex,byteOrigin.length); 
			saReturn[iArrIndex] = new String(byteArrTemp);         
		} 

		return saReturn;
	}	
	
	/**
	*
	* @param    bByteData  : split target
	* @param    iStart     : split start position 
	* @param    iEnd       : split end position
	* @return              : splited byte array
	*
	*/
	public static byte[] getByteArray(byte[] bByteData, int iStart, int iEnd) { 
		byte[] b = new byte[iEnd-iStart]; 
		for(int i=iStart; i<iEnd; i++) 
		{ 
			int c = (int)bByteData[i]&0xFF; 
			b[i-iStart] = (byte)c; 
		} 
		return b; 
	} 
	
    /**
     * 문자열의 바이트 오프셋 구간을 문자열로 리턴.
     * 
     * @param line 문자열
     * @param start 시작오프셋
     * @param end 끝오프셋
     * @return 문자열
     */
    public static String getStringByte(String line, int start, int end) {
        byte[] bTmpLine = line.getBytes();
        // Offsets are byte positions in the default charset, so cutting through a multibyte
        // character yields replacement characters.
        return new String(bTmpLine, start, end - start);
    }
}
