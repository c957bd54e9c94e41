/*
 * Adds loading by file name to java.util.Properties; the stream is closed even when parsing
 * throws.
 */
package com.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 환경파일(batch.conf, ftp.conf, btoll.conf)의 key=value 설정을 읽는다.
 */
public class Properties extends java.util.Properties {

	public void load(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			load(in);
		} finally {
			in.close();
		}
	}
}
