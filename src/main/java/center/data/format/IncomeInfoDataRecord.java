/*
 * Reads named fields from one fixed-width 260-character income information record. The constructor
 * keeps the line, and getItem maps a code from 0 to 33 to a start and end pair read by
 * getStringInLine. The spans run end to end from 0 to 260. After the mark and sequence fields
 * shared with the other layouts (0 to 17), this one differs. It has a three-character
 * INCOME_SEQNO, the office at 20 to 22 and an eight-character date. Quantities, amounts and their
 * K_ totals then fill fixed-width slots.
 */
package center.data.format;

import com.base.Record;
import com.exception.IllegalRecordException;

/**
 * <p><ul style="list-style-type: none">
 *  <li> 수입정보 </li>
 * </ul></p>
 *
 */
public class IncomeInfoDataRecord extends Record {

	/**
	 * Equals the end of E_MARK, 259 to 260.
	 */
	private int RECORD_LEN = 260;

	/**
	 * 항목명 : 시작마크
	 * 항목영문 : s_mark
	 */
	public static final int S_MARK = 0;

	/**
	 *	구간시퀀스 1
	 */
	public static final int DATA_SEQNO1 = 1;

	/**
	 * 	구간자료구분
	 */
	public static final int DATA_TYPE = 2;

	/**
	 * 	구간시퀀스 2
	 */
	public static final int DATA_SEQNO2 = 3;

	/**
	 * 	시퀀스
	 */
	public static final int INCOME_SEQNO = 4;

	/**
	 *	영업소 ID
	 */
	public static final int FARE_OFFICE_ID = 5;

	/**
	 *	수납일
	 */
	public static final int INCOME_DATE = 6;

	/**
	 *	수납부문
	 */
	public static final int INCOME_PART = 7;

	/**
	 *	현금수량
	 */
	public static final int CASH_QUANTITY = 8;

	/**
	 *	카드건별수량
	 */
	public static final int CARD_BEFORE_QUANTITY = 9;

	/**
	 *	카드일괄수량
	 */
	public static final int CARD_AFTER_QUANTITY = 10;

	/**
	 *	쿠폰수량
	 */
	public static final int COUPON_QUANTITY = 11;

	/**
	 *	감면수량
	 */
	public static final int EXEMPTION_QUANTITY = 12;

	/**
	 *	미수금수량
	 */
	public static final int NONPAYMENT_QUANTITY = 13;

	/**
	 *	쿠폰판매수량
	 */
	public static final int COUPON_SALE_QUANTITY = 14;

	/**
	 *	현금수입
	 */
	public static final int CASH_INCOME = 15;

	/**
	 *	쿠폰판매수입금액
	 */
	public static final int COUPON_SALE_INCOME = 16;

	/**
	 *	입찰명
	 */
	public static final int CUSTOM_NAME = 17;

	/**
	 *	입찰자명
	 */
	public static final int CUSTOM_PERSON = 18;

	/**
	 *	계현금수량
	 */
	public static final int K_CASH_Q = 19;

	/**
	 *	계카드건별수량
	 */
	public static final int K_SUN_Q = 20;

	/**
	 *	계카드일괄수량
	 */
	public static final int K_WHO_Q = 21;

	/**
	 *	계쿠폰수량
	 */
	public static final int K_COUPON_Q = 22;

	/**
	 *	계쿠폰판매수량
	 */
	public static final int K_COUPON_SALE_Q = 23;

	/**
	 *	계현금수입
	 */
	public static final int K_CASH_INCOME = 24;

	/**
	 *	계쿠폰판매수입금액
	 */
	public static final int K_COUPON_SALE_INCOME = 25;

	/**
	 *	환불수량
	 */
	public static final int REPAY_Q = 26;

	/**
	 *	환불금액
	 */
	public static final int REPAY_M = 27;

	/**
	 *	카드판매수량
	 */
	public static final int SALE_CARD_Q = 28;

	/**
	 *	카드판매금액
	 */
	public static final int SALE_CARD_M = 29;

	/**
	 *	계카드판매수량
	 */
	public static final int K_SALE_CARD_Q = 30;

	/**
	 *	계카드판매금액
	 */
	public static final int K_SALE_CARD_M = 31;

	/**
	 *	예비
	 */
	public static final int RESERVED = 32;

	/**
	 * 항목명 : 종료마크
	 * 항목영문 : e_mark
	 */
	public static final int E_MARK = 33;

	public IncomeInfoDataRecord(String record){
		this.record = record;
	}

	/**
	 * This layout has no WORKER_ID, so every code maps to a single span with no joining.
	 */
	public String getItem(int ItemName) throws IllegalRecordException{
		switch(ItemName){
			case S_MARK : return getStringInLine(this.record, 0, 1);
			case DATA_SEQNO1 : return getStringInLine(this.record, 1, 10);
			case DATA_TYPE : return getStringInLine(this.record, 10, 11);
			case DATA_SEQNO2 : return getStringInLine(this.record, 11, 17);
			case INCOME_SEQNO : return getStringInLine(this.record, 17, 20);
			case FARE_OFFICE_ID : return getStringInLine(this.record, 20, 22);
			case INCOME_DATE : return getStringInLine(this.record, 22, 30);
			case INCOME_PART : return getStringInLine(this.record, 30, 31);
			// The seven quantity fields from CASH_QUANTITY to COUPON_SALE_QUANTITY take five
			// characters each, covering 31 to 66.
			case CASH_QUANTITY : return getStringInLine(this.record, 31, 36);
			case CARD_BEFORE_QUANTITY : return getStringInLine(this.record, 36, 41);
			case CARD_AFTER_QUANTITY : return getStringInLine(this.record, 41, 46);
			case COUPON_QUANTITY : return getStringInLine(this.record, 46, 51);
			case EXEMPTION_QUANTITY : return getStringInLine(this.record, 51, 56);
			case NONPAYMENT_QUANTITY : return getStringInLine(this.record, 56, 61);
			case COUPON_SALE_QUANTITY : return getStringInLine(this.record, 61, 66);
			// Both income amounts take nine characters, 66 to 75 and 75 to 84.
			case CASH_INCOME       : return getStringInLine(this.record, 66, 75);
			case COUPON_SALE_INCOME       : return getStringInLine(this.record, 75, 84);
			// CUSTOM_NAME takes 30 characters, 84 to 114, and CUSTOM_PERSON the next 20, 114 to
			// 134.
			case CUSTOM_NAME       : return getStringInLine(this.record, 84, 114);
			case CUSTOM_PERSON       : return getStringInLine(this.record, 114, 134);
			// The K_ totals keep the same widths as the per-item slots: five characters for each
			// quantity, covering 134 to 159, and nine for each amount, covering 159 to 177.
			case K_CASH_Q       : return getStringInLine(this.record, 134, 139);
			case K_SUN_Q       : return getStringInLine(this.record, 139, 144);
			case K_WHO_Q       : return getStringInLine(this.record, 144, 149);
			case K_COUPON_Q       : return getStringInLine(this.record, 149, 154);
			case K_COUPON_SALE_Q       : return getStringInLine(this.record, 154, 159);
			case K_CASH_INCOME       : return getStringInLine(this.record, 159, 168);
			case K_COUPON_SALE_INCOME : return getStringInLine(this.record, 168, 177);
			// From here the widths grow: quantities take nine characters and amounts fifteen. For
			// example, REPAY_Q reads 177 to 186 and REPAY_M reads 186 to 201, and the card sale
			// pairs repeat that 9 and 15 pattern up to 249.
			case REPAY_Q : return getStringInLine(this.record, 177, 186);
			case REPAY_M : return getStringInLine(this.record, 186, 201);
			case SALE_CARD_Q : return getStringInLine(this.record, 201, 210);
			case SALE_CARD_M : return getStringInLine(this.record, 210, 225);
			case K_SALE_CARD_Q : return getStringInLine(this.record, 225, 234);
			case K_SALE_CARD_M : return getStringInLine(this.record, 234, 249);
			// RESERVED takes ten characters, 249 to 259, leaving 259 to 260 for E_MARK.
			case RESERVED : return getStringInLine(this.record, 249, 259);
			case E_MARK : return getStringInLine(this.record, 259, 260);
			// Codes outside 0 to 33 throw, with the code in the message.
			default : throw new IllegalRecordException("Cannot find item : " + ItemName);
		}
	}
}
