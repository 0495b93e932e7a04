/*
 * Lists the push message types with the numeric status codes the server sends, and maps an
 * incoming code back to its constant. The codes are not contiguous, and the declaration order is
 * not numeric (34 comes after 35). Constants should therefore be matched by code, never by
 * ordinal.
 */
package cn.obbetor.android.client.push.notify;

public enum PushType {

	/**
	 * 未知的推送消息类型
	 */
	Unknown(-1),

	/**
	 * 消息提醒
	 */
	MessagePrompt(0),

	/**
	 * 订单状态变化提示
	 */
	OrderStateChanged(1),

	/**
	 * 提示评价
	 */
	CommentOrder(2),

	/**
	 * 司机确认订单
	 */
	DriverAcceptOrder(3),

	/**
	 * 司机拒绝订单
	 */
	DriverRefuseOrder(4),

	/**
	 * 司机取消订单
	 */
	DriverCancelOrder(5),

	/**
	 *司机等待
	 */
	DriverWaiting(6),

	/**
	 * 优惠券消息提示
	 */
	CouponMessage(7),

	/**
	 * 活动消息提示
	 */
	ActivityMessage(8),

	/**
	 * 反馈消息
	 */
	Feedback(9),

	/**
	 * 开发票
	 */
	Invoice(10),

	/**
	 * 转发活动
	 */
	ShareActive(11),

	 /**
	  * 预报单
	 */
	PreCommitOrder(12),

    /**
     * 活动推送
     */
    Common(13),

    /**
     * 代驾开始
     */
    DriveStart(15),

    /**
     * 选择账单支付方式——现金支付
     */
    CashPayChosen(16),

    /**
     * 选择账单支付方式——在线支付
     */
    OnlinePayChosen(17),

	/**
	 * 获取当前订单当前位置
	 */
	CurrentOrderTrace(20),

	/**
	 * 预约提交成功
	 */
	AppointmentAccepted(30),

	/**
	 * 预约调度失败
	 */
	AppointmentTimeout(31),

	/**
	 * 预约开始通知
	 */
	AppointmentStart(32),

	/**
	 * 预约取消司机已接单
	 */
	AppointmentDriverCancel(33),

    /**
     * 调度超时
     */
    DispatchTimeout(35),

    /**
     * 贴心关怀推送 34
     */
    TakeCareMessage(34),

	/**
	 * 升级广告提示
	 */
	LevelUp(40),

	/**
	 * 要求上传日志
	 */
	UploadLog(50),

    /**
     * 弹窗广告
     */
    PopWindow(60),

    SQOrderStateChanged(100),

    /**
     * 司机到达洗车门店
     */
    ArriveWashCarStore(111),

    /**
     * 司机完成洗车服务
     */
    FinishWashCarService(112),

    /**
     * 预约调度成功 120
     */
    TimeOrderDispatchSuccess(120),

    /**
     * 预约调度失败 121
     */
    TimeOrderDispatchFaild(121),

    /**
     * 代客户预约开单 122
     */
    TimeOrderOpenOrder(122);

	/**
	 * The wire value compared by fromCode; each constant here has a distinct code.
	 */
	private int code;

	PushType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}


	public static PushType fromCode(int code) {
		// Linear scan over every constant, so 34 returns TakeCareMessage while an absent code such
		// as 14 falls through to Unknown, which -1 also matches directly.
		for (PushType item : PushType.values()) {
			if (item.code == code) {
				return item;
			}
		}
		return Unknown;
	}
}
