/*
 * Holds only constant codes for an EMV card-payment flow, with no behaviour. The codes are grouped
 * into nested static classes by topic: operation flags for AID/CAPK and DRL records, parameter
 * types, transaction results, cardholder certificate types, PIN types, account types, the amount
 * position on the display, transaction types, card slot, the PBOC or qPBOC flow, and log-reading
 * modes. Most codes are int, but some are byte. Values repeat across classes, so a bare number
 * only means something together with the class it was taken from.
 */
package com.dralero.smartpos.util;

/**
 * Class name：EMVConstant function：EMV常量类
 */
public class EMVConstant {

	/**
	 * AID录入&删除参数
	 */
	public static class AidCapkOptFlag {

		/**
		 * 新增或更新
		 */
		public static final int AID_CAPK_OPT_ADDORUPDATE_FLAG = 0x01;

		/**
		 * 删除
		 */
		public static final int AID_CAPK_OPT_REMOVE_FLAG = 0x02;

		/**
		 * 全部删除
		 */
		public static final int AID_CAPK_OPT_REMOVEALL_FLAG = 0x03;
	}

	/**
	 * DRL录入&删除参数
	 */
	public static class DrlOptFlag {

		/**
		 * 新增或更新
		 */
		public static final int DRL_OPT_ADDORUPDATE_FLAG = 0x01;

		/**
		 * 删除
		 */
		public static final int DRL_OPT_REMOVE_FLAG = 0x02;

		/**
		 * 全部删除
		 */
		public static final int DRL_OPT_REMOVEALL_FLAG = 0x03;
	}

	/**
	 * 参数类型
	 */
	public static class ParamType {

		/**
		 * Only two parameter types are defined, both as byte; 0x08 and 0x06 are not contiguous, so
		 * callers must compare against these names rather than test a range.
		 */
		public static final byte SETKERNEL_TYPE = 0x08;

		public static final byte EXRF_TYPE = 0x06;
	}

	/**
	 * 交易结果
	 */
	public static class TransResult {

		/**
		 * 批准
		 */
		public static final int TRANS_RESULT_APPROVE = 0x01;

		/**
		 * 拒绝
		 */
		public static final int TRANS_RESULT_REFUSE = 0x02;

		/**
		 * 终止
		 */
		public static final int TRANS_RESULT_ABORT = 0x03;

		/**
		 * 降级
		 */
		public static final int TRANS_RESULT_FALLBACK = 0x04;

		/**
		 * 其他接口
		 */
		public static final int TRANS_RESULT_OTHERINTERFACES = 0x05;

		/**
		 * 其他状态。如一些快速返回的执行，并没有真正执行交易时，则是其他状态，这些状态对业务逻辑没有意义
		 */
		public static final int TRANS_RESULT_OTHER = 0x06;

		/**
		 * 重新以同一金额进行交易。
		 * 使用HCE本地现金支付密钥支付失败时，返回此状态，表示使用HCE本地法定货币支付密钥就行支付。
		 */
		public static final int TRANS_RESULT_RESTART_TRANSACTION_WITH_SAME_MONEY = 0x08;
	}

	/**
	 * 持卡人证件类型
	 */
	public static class CertType {

		/**
		 * Certificate codes run contiguously from 0x00 to 0x05, so a valid code c satisfies
		 * CERT_TYPE_ID <= c <= CERT_TYPE_OTHER, with CERT_TYPE_OTHER the last.
		 */
		public static final int CERT_TYPE_ID = 0x00;

		public static final int CERT_TYPE_OFFICER = 0x01;

		public static final int CERT_TYPE_PASSPORT = 0x02;

		public static final int CERT_TYPE_ENTER_COUNTRY = 0x03;

		public static final int CERT_TYPE_TEMP_ID = 0x04;

		public static final int CERT_TYPE_OTHER = 0x05;
	}

	/**
	 * PIN类型
	 */
	public static class PinType {

		/**
		 * 脱机密码
		 */
		public static final int PINTYPE_OFFLINE = 0x01;

		/**
		 * 最后一次脱机PIN
		 */
		public static final int PINTYPE_OFFLINE_LASTTIME = 0x02;

		/**
		 * 联机PIN
		 */
		public static final int PINTYPE_ONLINE = 0x03;
	}

	/**
	 * 账户类型
	 */
	public static class AccountType {

		/**
		 * 缺省
		 */
		public static final int ACCOUNT_TYPE_DEFAULT = 0x01;

		/**
		 * 储蓄账户
		 */
		public static final int ACCOUNT_TYPE_SAVING = 0x02;

		/**
		 * 支票账户或借记账户
		 */
		public static final int ACCOUNT_TYPE_CHEQUEORDEBIT = 0x03;

		/**
		 * 贷记账户
		 */
		public static final int ACCOUNT_TYPE_CREDIT = 0x04;
	}

	/**
	 * 金额标签的输出位置
	 */
	public static class AmtPosition {

		/**
		 * 置于卡号前方
		 */
		public static final int BEFORE_DISPLAY_CARD_NUMBER = 0x01;

		/**
		 * 置于卡号后方
		 */
		public static final int AFTER_DISPLAY_CARD_NUMBER = 0x02;
	}

	/**
	 * 交易标识
	 */
	public static class TransType {

		/**
		 * 消费，包括存在PBOC和qPBOC流程
		 */
		public static final int TRANS_TYPE_CONSUME = 0x01;

		/**
		 * These seven codes are byte while the codes around them are int, yet all share one number
		 * space. For example, TRANSTYPE_SERVICE 0x02 and TRANS_TYPE_BALANCE_QUERY 0x05 fall
		 * between TRANS_TYPE_CONSUME 0x01 and TRANSTYPE_TRANSFER 0x06.
		 */
		public static final byte TRANSTYPE_SERVICE = 0x02;

		public static final byte TRANSTYPE_CASH = 0x03;

		public static final byte TRANSTYPE_CASH_BACK = 0x04;

		public static final byte TRANSTYPE_TRANSFER = 0x06;

		public static final byte TRANSTYPE_MANAGEMENT = 0x07;

		public static final byte TRANSTYPE_DEPOSIT = 0x08;

		public static final byte TRANSTYPE_PAYMENT = 0x09;

		/**
		 * 余额查询
		 */
		public static final int TRANS_TYPE_BALANCE_QUERY = 0x05;

		/**
		 * From 0x0a on the codes are int and skip 0x0b and 0x0d. Every value in this class is
		 * distinct, so one code picks out exactly one transaction type.
		 */
		public static final int TRANS_TYPE_ECASH_LOG = 0x0a;

		public static final int TRANS_TYPE_PRE_AUTH = 0x0c;

		public static final int TRANS_TYPE_NAMED_ACCOUNT_CREDIT_FOR_LOAD = 0x0e;

		public static final int TRANS_TYPE_NON_NAMED_ACCOUNTA_CREDIT_FOR_LOAD = 0x0f;

		public static final int TRANS_TYPE_CASH_FOR_LOAD = 0x10;

		public static final int TRANS_TYPE_CASH_DEPOSIT_CANCEL = 0x11;

		public static final int TRANS_TYPE_CONSUME_CANCEL = 0x12;

		public static final int TRANS_TYPE_RETURN = 0x13;
		
		/**
		 * 0x14 ends the low block; the card load queries resume at 0x20, so 0x15 to 0x1f are
		 * unassigned.
		 */
		public static final int TRANS_TYPE_NON_NAMED_ACCOUNTA_CREDIT_FOR_UNLOAD = 0x14;

		/**
		 * 电子现金
		 */
		public static final int TRANS_NON_NAMED_ACCOUNTA_CREDIT_FOR_LOAD_TRANSFER_CARD = 0x20;

		/**
		 * 卡片圈存余额查询
		 */
		public static final int CARD_BALANCE_INQUIRY = 0x21;

		/**
		 * 卡片圈存交易查询
		 */
		public static final int CARD_TRANSACTION_LOG_QUERY = 0x22;

		/**
		 * 卡片圈存转账交易查询
		 */
		public static final int CARD_TRANSFER_LOG_QUERY = 0x23;

		/**
		 * At 0x24 this is the highest transaction type code in the class.
		 */
		public static final int TRANS_TYPE_READCARDNO = 0x24;

	}
	
	/**
	 * 读卡类型流程
	 */
	public static class SlotType {

		/**
		 * IC卡
		 */
		public static final int SLOT_TYPE_IC = 0x00;

		/**
		 * 免接触
		 */
		public static final int SLOT_TYPE_RF = 0x01;

	}

	/**
	 * 终端审批流程：PBOC流程、qPBOC流程(必须选择一种流程选择的情况下，才能进行该项目的交易，否则无法选择相应的卡片)
	 */
	public static class EMVFlowSelect {

		// PBOC
		public static final int EMV_FLOW_PBOC = 0x01;

		// QPBOC
		public static final int EMV_FLOW_QPBOC = 0x02;

	}

	/**
	 * Only two modes exist, 0x00 and 0x01, so any other value matches neither constant.
	 */
	public static class ReadLogType {
		public static final int READ_ONE_BY_ONE = 0x00;// 逐笔读

		public static final int READ_ONE_TIME = 0x01;// 一次读

	}


	/**
	 * 读卡交易金额限定
	 */
	public static class ReadCardLoadLogType {
		/**
		 * These are decimal 0 and 1 rather than the hex literals used elsewhere. They equal
		 * ReadLogType's two values, and both are plain int, so a value from one class is accepted
		 * where the other is expected with no compile-time check.
		 */
		public static final int ONE_BY_ONE_TYPE = 0;// 圈存交易根据本地ECASH参数的圈存单笔限额和圈存上限读取圈提转账交易
		public static final int ONE_OFF_TYPE = 1;// 不进行圈存单笔限额和圈存上限比较读取圈提转账交易
	}

}
