-- Schema of the toll center database, for H2 in Oracle mode (MODE=Oracle;NON_KEYWORDS=YEAR,MONTH,DAY).
-- Columns are typed from how the code binds and reads them; names are spelled as the code spells them.

CREATE SEQUENCE FILE_TRANS_SEQ;

CREATE TABLE FILE_KIND_CODE_INFO (
    FILE_KIND_ID            VARCHAR2(2) PRIMARY KEY,
    RECORD_LEN              NUMBER(10),
    RECORD_CNT              NUMBER(10),
    SEQ_CNT                 NUMBER(10),
    FILE_DIR                VARCHAR2(200),
    LAST_DATA_NO            NUMBER(10)
);

CREATE TABLE FILE_TRANS_HISTORY (
    SEQ                     NUMBER(10) PRIMARY KEY,
    FILE_KIND_ID            VARCHAR2(2),
    PASS_DATE               VARCHAR2(8),
    FORMAT_DATE             VARCHAR2(8),
    FARE_OFFICE_ID          VARCHAR2(2),
    FILE_TRANS_KBN          VARCHAR2(1),
    FILE_TRANS_YN           VARCHAR2(1),
    DATA_PROCESS_KBN        VARCHAR2(1),
    DIR_NAME                VARCHAR2(200),
    FILE_NAME               VARCHAR2(100),
    SEND_DATE               DATE,
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE FILE_TRANS_INFO (
    FILE_KIND_ID            VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    DATA_SEQNO              NUMBER(10),
    FILE_TRANS_YN           VARCHAR2(1),
    FORMAT_DATE             DATE,
    DIR_NAME                VARCHAR2(200),
    FILE_NAME               VARCHAR2(100),
    DATA_PROCESS_KBN        VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OFFICE_TRANS_INFO (
    FILE_KIND_ID            VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    DATA_SEQNO              NUMBER(10),
    FARE_OFFICE_ID          VARCHAR2(2),
    DATA_PROCESS_KBN        VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10),
    PRIMARY KEY (DATA_SEQNO, FARE_OFFICE_ID, FILE_KIND_ID)
);

CREATE TABLE CARD_TRANS_LOG_INFO (
    D_ST_DATE               VARCHAR2(8),
    D_ST_TIME               VARCHAR2(6),
    D_ED_DATE               VARCHAR2(8),
    D_ED_TIME               VARCHAR2(6),
    T_FILE_NAME             VARCHAR2(100),
    C_CARD_KBN              VARCHAR2(1),
    FARE_OFFICE_ID          VARCHAR2(2),
    C_STATUS                VARCHAR2(1),
    T_MESSAGE               VARCHAR2(100),
    ISSUE_OFFICE_ID         VARCHAR2(2)
);

CREATE TABLE BOOTH_CODE_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    BOOTH_FULL_NAME         VARCHAR2(60),
    BOOTH_ABB_NAME          VARCHAR2(40),
    IN_OUT_KBN              VARCHAR2(1),
    USE_YN                  VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE JOIN_CARD_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    JOIN_CARD_NUMBER        VARCHAR2(20),
    STT_DATE                VARCHAR2(8),
    END_DATE                VARCHAR2(8),
    COLLECT_ID              VARCHAR2(2),
    CARD_ISSUE_ID           VARCHAR2(7),
    JOIN_CARD_NAME          VARCHAR2(60),
    CHARGE_RATE             VARCHAR2(5),
    CHARGE_AMOUNT           VARCHAR2(5),
    USE_YN                  VARCHAR2(1),
    ISSUE_ID                VARCHAR2(7),
    TYPICAL_ID              VARCHAR2(7),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE WORKER_INFO (
    WORKER_ID               VARCHAR2(6),
    WORKER_SEQNO            VARCHAR2(2),
    PASSWORD                VARCHAR2(8),
    WORKER_NAME             VARCHAR2(10),
    SHIFT                   VARCHAR2(1),
    RESIDENT_NO             VARCHAR2(13),
    TEL_NO                  VARCHAR2(15),
    PCS_NO                  VARCHAR2(15),
    POST_NO1                VARCHAR2(4),
    POST_NO2                VARCHAR2(4),
    ADDRESS_NAME            VARCHAR2(60),
    ADDRESS_NUMBER          VARCHAR2(40),
    OFFICE_NAME             VARCHAR2(40),
    WORK_END_YN             VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE FARE_ADJUST_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    EXEMPTION_QUANTITY      NUMBER(5),
    CASH_QUANTITY           NUMBER(5),
    COUPON_QUANTITY         NUMBER(5),
    NONPAYMENT_QUANTITY     NUMBER(5),
    CARD_BEFORE_QUANTITY    NUMBER(5),
    CARD_AFTER_QUANTITY     NUMBER(5),
    COUPON_SALE_QUANTITY    NUMBER(5),
    K_CASH_Q                NUMBER(5),
    K_COUPON_Q              NUMBER(5),
    K_CARD_SUN_Q            NUMBER(5),
    K_CARD_WHO_Q            NUMBER(5),
    K_COUPON_SALE_Q         NUMBER(5),
    TOTAL_INCOME            NUMBER(9),
    CASH_INCOME             NUMBER(9),
    CARD_BEFORE_INCOME      NUMBER(9),
    CARD_AFTER_INCME        NUMBER(9),
    COUPON_INCOME           NUMBER(9),
    COUPON_SALE             NUMBER(9),
    K_CASH_INCOME           NUMBER(9),
    K_CARD_SUN_INCOME       NUMBER(9),
    K_CARD_WHO_INCOME       NUMBER(9),
    K_COUPON_SALE_INCOME    NUMBER(9),
    REPAY_CNT               NUMBER(9),
    REPAY_AMOUNT            NUMBER(9),
    DEPOSIT_PAY             VARCHAR2(9),
    CREDIT_PAY              VARCHAR2(9),
    OVERFARE_IN_AMOUNT      VARCHAR2(9),
    OVERFARE_OUT_AMOUNT     VARCHAR2(9),
    OVERCOUPON_COUNT        VARCHAR2(5),
    COUPON_RETURN_COUNT     VARCHAR2(5),
    NOTE_QUANTITY           VARCHAR2(5),
    NOTE_INCOME             VARCHAR2(9),
    FARE_ADJUST_YN          VARCHAR2(1),
    K_OVERCOUPON_CNT        VARCHAR2(5),
    K_COUPON_RET_CNT        VARCHAR2(5),
    K_NOTE_Q                VARCHAR2(5),
    K_NOTE_INCOME           VARCHAR2(9),
    C_AMPM                  VARCHAR2(1),
    OTHER_SEQNO             VARCHAR2(1),
    SALE_CARD_Q             VARCHAR2(3),
    SALE_CARD_M             VARCHAR2(8),
    K_SALE_CARD_Q           VARCHAR2(3),
    K_SALE_CARD_M           VARCHAR2(8),
    INCOME_DATE             VARCHAR2(8),
    INCOME_PART             VARCHAR2(1),
    INCOME_ADJUST_YN        VARCHAR2(1),
    COUPON_DISUSE_YN        VARCHAR2(1),
    TRANS_FILE_CREATE_YN    VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE DAY_FIX_STOCK_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    RETURN_COUPON_COUNT     NUMBER(9),
    K_RET_COUPON_CNT        NUMBER(9),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE COUPON_DISUSE_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    DISUSE_DATE             VARCHAR2(8),
    DISUSE_SEQNO            VARCHAR2(2),
    COUPON_KBN              VARCHAR2(1),
    FARE_YEAR               VARCHAR2(4),
    FARE_MONTH              VARCHAR2(2),
    FARE_DAY                VARCHAR2(2),
    COUPON_COUNT            VARCHAR2(5),
    DISUSE_PERSON           VARCHAR2(10),
    DISUSE_COUNT            VARCHAR2(5),
    K_COUPON_CNT            VARCHAR2(5),
    K_DISUSE_CNT            VARCHAR2(5),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OVERCOUPON_HEAD_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    OVERCOUPON_COUNT        NUMBER(5),
    COUPON_RETURN_COUNT     NUMBER(5),
    COUPON_DISUSE_COUNT     NUMBER(5),
    K_OVERCOUPON_CNT        NUMBER(5),
    K_COUPON_RET_CNT        NUMBER(5),
    K_COUPON_DISUSE_CNT     NUMBER(5),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OVERCOUPON_DETAIL_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    SEQNO                   VARCHAR2(2),
    FARE_TIME               VARCHAR2(6),
    OVER_KBN                VARCHAR2(1),
    OVERFARE_KBN            VARCHAR2(1),
    COUPON_COUNT            VARCHAR2(5),
    CAR_NO                  VARCHAR2(20),
    CAR_TYPE_NAME           VARCHAR2(40),
    OWNER                   VARCHAR2(30),
    TEL_NO                  VARCHAR2(15),
    REMARKS                 VARCHAR2(60),
    INPUT_KBN               VARCHAR2(1),
    COUPON_NO               VARCHAR2(20),
    RETURN_DATE             VARCHAR2(8),
    RETURN_PERSON           VARCHAR2(10),
    DELETE_YN               VARCHAR2(1),
    MINI_CAR_KBN            VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OVERCOUPON_NO_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    SEQNO                   VARCHAR2(2),
    COUPON_NO               VARCHAR2(20),
    MINI_CAR_KBN            VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE FARE_TERMINAL_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   NUMBER(9),
    CAR_TYPE_ID             VARCHAR2(1),
    COLLECT_ID              VARCHAR2(2),
    IN_OUT_KBN              VARCHAR2(1),
    LEVY_AMOUNT             NUMBER(10),
    READING_ID              VARCHAR2(2),
    FOREIGN_CARS_KBN        VARCHAR2(1),
    ARMY_CARS_KBN           VARCHAR2(1),
    CARS_MOVE_PICTURE_FILE  VARCHAR2(50),
    CARS_STOP_PICTURE_FILE  VARCHAR2(50),
    CAR_NO                  VARCHAR2(20),
    READER                  VARCHAR2(6),
    READING_DATE            DATE,
    REMARKS                 VARCHAR2(60),
    X_POSITION              NUMBER(3),
    Y_POSITION              NUMBER(3),
    GARO_LEN                NUMBER(3),
    SERO_LEN                NUMBER(3),
    NOTE_TRANS_YN           VARCHAR2(1),
    NEW_DATA_YN             VARCHAR2(1),
    NOTE_INPUT_REMARKS      VARCHAR2(60),
    OTHER_SEQNO             VARCHAR2(1),
    DELETE_YN               VARCHAR2(1),
    URGENT_KBN              VARCHAR2(1),
    TRANS_FILE_CREATE_YN    VARCHAR2(1),
    RFID_KBN                VARCHAR2(2),
    RFID_TAG1               VARCHAR2(24),
    RFID_TAG2               VARCHAR2(24),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE DEFAULT_FARE_READ_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   NUMBER(9),
    COLLECT_ID              VARCHAR2(2),
    READING_ID              VARCHAR2(2),
    CARS_MOVE_PICTURE_FILE  VARCHAR2(50),
    CARS_STOP_PICTURE_FILE  VARCHAR2(50),
    CAR_NO                  VARCHAR2(20),
    READING_DATE            DATE,
    X_POSITION              NUMBER(3),
    Y_POSITION              NUMBER(3),
    GARO_LEN                NUMBER(3),
    SERO_LEN                NUMBER(3),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE FARE_TERMINAL_UPDATE_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   VARCHAR2(9),
    UPDATE_SEQNO            VARCHAR2(3),
    HISTORY_UPDATE_DATE     DATE,
    UPDATE_REASON           VARCHAR2(120),
    DECISION_YN             VARCHAR2(2),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE FIX_AMOUNT_HEAD_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    IN_OUT_KBN              VARCHAR2(2),
    IN_OUT_COUNT            VARCHAR2(3),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE FIX_AMOUNT_DETAIL_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    IN_OUT_KBN              VARCHAR2(2),
    SEQNO                   VARCHAR2(3),
    BOOTH_ID                VARCHAR2(2),
    STT_SEQNO               VARCHAR2(20),
    END_SEQNO               VARCHAR2(20),
    IN_OUT_COUNT            VARCHAR2(4),
    REMARKS                 VARCHAR2(120),
    DAY_END_PROCESS_FLAG    VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE IN_OUT_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    IO_SEQNO                VARCHAR2(2),
    IN_OUT_KBN              VARCHAR2(1),
    IN_OUT_CONTENTS         VARCHAR2(120),
    IN_OUT_AMOUNT           VARCHAR2(9),
    DELETE_YN               VARCHAR2(1),
    REMARKS                 VARCHAR2(60),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE INCOME_ADJUST_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    INCOME_DATE             VARCHAR2(8),
    INCOME_PART             VARCHAR2(1),
    CASH_QUANTITY           VARCHAR2(5),
    CARD_BEFORE_QUANTITY    VARCHAR2(5),
    CARD_AFTER_QUANTITY     VARCHAR2(5),
    COUPON_QUANTITY         VARCHAR2(5),
    EXEMPTION_QUANTITY      VARCHAR2(5),
    NONPAYMENT_QUANTITY     VARCHAR2(5),
    COUPON_SALE_QUANTITY    VARCHAR2(5),
    CASH_INCOME             VARCHAR2(9),
    COUPON_SALE_INCOME      VARCHAR2(9),
    CUSTOM_NAME             VARCHAR2(30),
    CUSTOM_PERSON           VARCHAR2(20),
    K_CASH_Q                VARCHAR2(5),
    K_SUN_Q                 VARCHAR2(5),
    K_WHO_Q                 VARCHAR2(5),
    K_COUPON_Q              VARCHAR2(5),
    K_COUPON_SALE_Q         VARCHAR2(5),
    K_CASH_INCOME           VARCHAR2(9),
    K_COUPON_SALE_INCOME    VARCHAR2(9),
    REPAY_Q                 VARCHAR2(9),
    REPAY_M                 VARCHAR2(15),
    SALE_CARD_Q             VARCHAR2(9),
    SALE_CARD_M             VARCHAR2(15),
    K_SALE_CARD_Q           VARCHAR2(9),
    K_SALE_CARD_M           VARCHAR2(15),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OVERFARE_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    OVERFARE_SEQNO          VARCHAR2(2),
    OWNER                   VARCHAR2(30),
    CAR_NO                  VARCHAR2(20),
    RESIDENT_NO             VARCHAR2(13),
    RESIDENT_DATE           DATE,
    OVERFARE_TIMES          VARCHAR2(6),
    OVERFARE_KBN            VARCHAR2(1),
    OVERFARE_AMOUNT         VARCHAR2(5),
    REMARKS                 VARCHAR2(60),
    REFUND_KBN              VARCHAR2(1),
    REFUND_WORKER_ID        VARCHAR2(6),
    REFUND_FARE_OFFICE_ID   VARCHAR2(2),
    REFUND_BOOTH_ID         VARCHAR2(2),
    REFUND_YEAR             VARCHAR2(4),
    REFUND_MONTH            VARCHAR2(2),
    REFUND_DAY              VARCHAR2(2),
    REFUND_TIMES            VARCHAR2(4),
    REFUND_OWNER            VARCHAR2(30),
    REFUND_COMMUMI          VARCHAR2(30),
    PROCESS_KBN             VARCHAR2(1),
    DELETE_YN               VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OVERFARE_ORDER_INFO (
    OWNER                   VARCHAR2(30),
    CAR_NO                  VARCHAR2(20),
    RESIDENT_DATE           DATE,
    CAR_TYPE_NAME           VARCHAR2(40),
    RESIDENT_NO             VARCHAR2(13),
    POST_NO1                VARCHAR2(4),
    POST_NO2                VARCHAR2(4),
    ADDRESS_NAME            VARCHAR2(60),
    ADDRESS_NUMBER          VARCHAR2(60),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE OVERFARE_TAXES_INFO (
    FARE_OFFICE_ID          VARCHAR2(2),
    ENTRY_YEAR              VARCHAR2(4),
    ENTRY_MONTH             VARCHAR2(2),
    ENTRY_DAY               VARCHAR2(2),
    ENTRY_SEQNO             VARCHAR2(2),
    CITY_TAXES_COUNT        VARCHAR2(5),
    CITY_TAXES_AMONT        VARCHAR2(9),
    OVERFACE_YEAR           VARCHAR2(4),
    OVERFACE_MONTH          VARCHAR2(2),
    USER_ID                 VARCHAR2(6),
    USER_NAME               VARCHAR2(10),
    REMARKS                 VARCHAR2(60),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE RF_TERMINAL_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   NUMBER(9),
    AFTER_KBN               VARCHAR2(1),
    CARD_NO                 VARCHAR2(20),
    IN_OUT_KBN              VARCHAR2(1),
    TRANS_FILE_CREATE_YN    VARCHAR2(1),
    COLLECT_ID              VARCHAR2(2),
    LEVY_AMOUNT             NUMBER(10),
    REMAIND_AMOUNT          NUMBER(10),
    CARD_OFFICE_ID          VARCHAR2(1),
    C_REPAY_KBN             VARCHAR2(1),
    RFID_KBN                VARCHAR2(2),
    RFID_TAG1               VARCHAR2(24),
    RFID_TAG2               VARCHAR2(24),
    TERMINAL_ID             VARCHAR2(9),
    SAM_ID                  VARCHAR2(16),
    SAM_SEQNO               NUMBER(10),
    CARD_SEQNO              NUMBER(10),
    BEFORE_AMOUNT           NUMBER(10),
    ALGORITHM_ID            VARCHAR2(3),
    KEY_VERSION             VARCHAR2(3),
    E_CASH_IDENTIFIER       VARCHAR2(3),
    SAM_TOT_SEQNO           NUMBER(10),
    SAM_COLLECT_CNT         NUMBER(5),
    SAM_TOT_AMOUNT          NUMBER(10),
    SIGN_VALUE              VARCHAR2(10),
    PERSON_CODE             VARCHAR2(2),
    ZIPGE_ID                VARCHAR2(12),
    ALIAS_NO                VARCHAR2(10),
    ISSUE_ID                VARCHAR2(7),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE RF_REPAY_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   NUMBER(9),
    CAR_TYPE_ID             VARCHAR2(1),
    COLLECT_ID              VARCHAR2(2),
    WORK_STT_TIME           VARCHAR2(6),
    WORK_END_TIME           VARCHAR2(6),
    IN_OUT_KBN              VARCHAR2(1),
    LEVY_AMOUNT             NUMBER(6),
    CAR_NO                  VARCHAR2(20),
    DAY_END_FLAG            VARCHAR2(1),
    MONTH_END_FLAG          VARCHAR2(1),
    NOTE_TRANS_YN           VARCHAR2(1),
    NOTE_INPUT_REMARKS      VARCHAR2(60),
    C_REPAY_KBN             VARCHAR2(1),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE CARD_TRANS_DETAIL_INFO (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   NUMBER(9),
    CARD_NO                 VARCHAR2(20),
    JOIN_CARD_NUMBER        VARCHAR2(20),
    NOMAL_DATE              DATE,
    REJECT_KBN              VARCHAR2(1),
    REJECT_ID               VARCHAR2(2),
    LEVY_AMOUNT             NUMBER(10),
    CREATE_DATE             DATE,
    CREATER                 VARCHAR2(10),
    UPDATE_DATE             DATE,
    UPDATER                 VARCHAR2(10)
);

CREATE TABLE RFID_INFO (
    RFID_TAG                VARCHAR2(24),
    CAR_NO                  VARCHAR2(15),
    CAR_TYPE_KBN            VARCHAR2(4),
    WEEK_WRONG_NO           NUMBER(5),
    DAMAGE_NO               NUMBER(5)
);

CREATE TABLE RFID_INFO_TEMP (
    RFID_TAG                VARCHAR2(24),
    CAR_NO                  VARCHAR2(15),
    CAR_TYPE_KBN            VARCHAR2(4),
    WEEK_WRONG_NO           NUMBER(5),
    DAMAGE_NO               NUMBER(5)
);

CREATE TABLE RFID_INS_INFO (
    RFID_TAG                VARCHAR2(24),
    CAR_NO                  VARCHAR2(15),
    CAR_TYPE_KBN            VARCHAR2(4),
    WEEK_WRONG_NO           NUMBER(5),
    DAMAGE_NO               NUMBER(5)
);

CREATE TABLE RFID_DEL_INFO (
    RFID_TAG                VARCHAR2(24)
);

CREATE TABLE RFID_NAMSAN_TEMP (
    WORKER_ID               VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    SEQNO                   NUMBER(9),
    RFID_KBN                VARCHAR2(2),
    RFID_TAG1               VARCHAR2(24),
    RFID_TAG2               VARCHAR2(24)
);

CREATE TABLE RFID_NAMSAN_INFO (
    CAR_NO1                 VARCHAR2(20),
    YEAR                    VARCHAR2(4),
    MONTH                   VARCHAR2(2),
    DAY                     VARCHAR2(2),
    WORK_TIMES              VARCHAR2(6),
    FARE_OFFICE_ID          VARCHAR2(2),
    BOOTH_ID                VARCHAR2(2),
    RFID_KBN                VARCHAR2(2),
    RFID_TAG                VARCHAR2(24),
    CAR_NO2                 VARCHAR2(20),
    COLLECT_ID              VARCHAR2(2)
);

-- SP_CARD_TRANS_WHOBUL(from, to): marks sent ('2') the postpaid rows MakePurchaseRF's file took.
CREATE ALIAS SP_CARD_TRANS_WHOBUL AS $$
void run(Connection conn, String sFrom, String sTo) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(
        " update rf_terminal_info rf set trans_file_create_yn = '2' " +
        " where rf.YEAR || rf.MONTH || rf.DAY between ? and ? " +
        " and rf.trans_file_create_yn = '1' " +
        " and rf.COLLECT_ID in ('22','24') " +
        " and exists (select 1 from fare_terminal_info fare " +
        "             where rf.WORKER_ID = fare.WORKER_ID and rf.FARE_OFFICE_ID = fare.FARE_OFFICE_ID " +
        "             and rf.BOOTH_ID = fare.BOOTH_ID and rf.YEAR = fare.YEAR and rf.MONTH = fare.MONTH " +
        "             and rf.DAY = fare.DAY and rf.WORK_TIMES = fare.WORK_TIMES and rf.SEQNO = fare.SEQNO) ");
    try {
        ps.setString(1, sFrom);
        ps.setString(2, sTo);
        ps.executeUpdate();
    } finally {
        ps.close();
    }
}
$$;

-- SP_CARD_TRANS_SUNBUL_EB(from, to): marks sent ('2') the prepaid EB rows MakePurchasePreEB's file took.
CREATE ALIAS SP_CARD_TRANS_SUNBUL_EB AS $$
void run(Connection conn, String sFrom, String sTo) throws SQLException {
    PreparedStatement ps = conn.prepareStatement(
        " update rf_terminal_info rf set trans_file_create_yn = '2' " +
        " where rf.YEAR || rf.MONTH || rf.DAY between ? and ? " +
        " and rf.trans_file_create_yn = '1' " +
        " and rf.COLLECT_ID in ('21','23') " +
        " and exists (select 1 from fare_terminal_info fare " +
        "             where rf.WORKER_ID = fare.WORKER_ID and rf.FARE_OFFICE_ID = fare.FARE_OFFICE_ID " +
        "             and rf.BOOTH_ID = fare.BOOTH_ID and rf.YEAR = fare.YEAR and rf.MONTH = fare.MONTH " +
        "             and rf.DAY = fare.DAY and rf.WORK_TIMES = fare.WORK_TIMES and rf.SEQNO = fare.SEQNO) " +
        " and exists (select 1 from join_card_info jc " +
        "             where rf.fare_office_id = jc.fare_office_id and rf.issue_id = jc.issue_id " +
        "             and jc.typical_id = '3104000') ");
    try {
        ps.setString(1, sFrom);
        ps.setString(2, sTo);
        ps.executeUpdate();
    } finally {
        ps.close();
    }
}
$$;

-- What the database does with the returned transactions once ApplyResultPre, ApplyResultPreEB and
-- ApplyResultRF have written them to CARD_TRANS_DETAIL_INFO is not in these sources: these three
-- stand-ins accept the call and do nothing.
CREATE ALIAS SP_CARD_BANSONG_SUNBUL AS $$ void run() { } $$;
CREATE ALIAS SP_CARD_BANSONG_SUNBUL_EB AS $$ void run() { } $$;
CREATE ALIAS SP_CARD_BANSONG_WHOBUL AS $$ void run() { } $$;

-- FILE_KIND_CODE_INFO rows: DayCloseApi (green)
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT) VALUES ('TX', 300, 3, 100);

-- FILE_KIND_CODE_INFO rows: the bank's results, overfares, repays and RFID use (ApplyDataMain workers)
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR, LAST_DATA_NO) VALUES
    ('1B', 280, 10, 10, './data/file/', 0), ('1I', 150, 10, 10, './data/file/', 0), ('18', 170, 10, 10, './data/file/', 0),
    ('2D', 270, 10, 10, './data/file/', 0), ('53', 84, 10, 10, './data/file/', 0), ('B1', 280, 10, 10, './data/file/', 0),
    ('B2', 300, 10, 10, './data/file/', 0), ('B3', 300, 10, 10, './data/file/', 0), ('B4', 400, 10, 10, './data/file/', 0);

-- FILE_KIND_CODE_INFO rows: ApplyDataMain workers for the fare offices' files
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('1H', 260, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('23', 330, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A1', 150, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A2', 150, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A3', 250, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A4', 200, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A5', 380, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A6', 200, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A7', 210, 10, 10, './data/recv/');
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR) VALUES ('A8', 250, 10, 10, './data/recv/');

-- FILE_KIND_CODE_INFO rows: file transfer (center.transfer), the kinds TMRecvServer relays, the TN and SW kinds
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR, LAST_DATA_NO) VALUES
    ('WK', 100, 10, 10, './data/file/', 0), ('WL', 100, 10, 10, './data/file/', 0), ('WM', 100, 10, 10, './data/file/', 0),
    ('WN', 100, 10, 10, './data/file/', 0), ('WO', 100, 10, 10, './data/file/', 0), ('WP', 100, 10, 10, './data/file/', 0),
    ('WQ', 100, 10, 10, './data/file/', 0), ('WR', 100, 10, 10, './data/file/', 0), ('WS', 100, 10, 10, './data/file/', 0),
    ('WT', 100, 10, 10, './data/file/', 0), ('WU', 100, 10, 10, './data/file/', 0), ('WV', 100, 10, 10, './data/file/', 0),
    ('WW', 100, 10, 10, './data/file/', 0), ('WX', 100, 10, 10, './data/file/', 0), ('WY', 100, 10, 10, './data/file/', 0),
    ('WZ', 100, 10, 10, './data/file/', 0), ('VW', 100, 10, 10, './data/file/', 0), ('VX', 100, 10, 10, './data/file/', 0),
    ('WA', 100, 10, 10, './data/file/', 0), ('WB', 100, 10, 10, './data/file/', 0), ('NO', 100, 10, 10, './data/file/', 0),
    ('NP', 100, 10, 10, './data/file/', 0), ('NQ', 100, 10, 10, './data/file/', 0), ('NR', 100, 10, 10, './data/file/', 0),
    ('NS', 100, 10, 10, './data/file/', 0), ('NT', 100, 10, 10, './data/file/', 0), ('NU', 100, 10, 10, './data/file/', 0),
    ('NV', 100, 10, 10, './data/file/', 0), ('BH', 100, 10, 10, './data/file/', 0), ('EP', 100, 10, 10, './data/file/', 0),
    ('EQ', 100, 10, 10, './data/file/', 0), ('HL', 100, 10, 10, './data/file/', 0), ('54', 100, 10, 10, './data/file/', 0),
    ('55', 100, 10, 10, './data/file/', 0), ('TY', 100, 10, 10, './data/file/', 0), ('WJ', 100, 10, 10, './data/file/', 0);

-- FILE_KIND_CODE_INFO rows: MakeDataMain workers
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR, LAST_DATA_NO) VALUES ('WI', 400, 1, 100, './data/recv/', 0);
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR, LAST_DATA_NO) VALUES ('VY', 300, 1, 100, './data/recv/', 0);
INSERT INTO FILE_KIND_CODE_INFO (FILE_KIND_ID, RECORD_LEN, RECORD_CNT, SEQ_CNT, FILE_DIR, LAST_DATA_NO) VALUES ('52', 53, 1, 100, './data/recv/', 0);
