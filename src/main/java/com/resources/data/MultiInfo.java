/*
 * Keeps Info rows in the order added; fieldSize returns the number of rows, not a column count.
 */
package com.resources.data;

import java.util.ArrayList;

/**
 * 조회 결과의 여러 행(Info)을 순서대로 담는다.
 */
public class MultiInfo {
	private ArrayList<Info> rows = new ArrayList<Info>();

	public void addData(Info data) {
		rows.add(data);
	}

	public Info getData(int index) {
		return rows.get(index);
	}

	public int fieldSize() {
		return rows.size();
	}
}
