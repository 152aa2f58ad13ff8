/*
 * Bean describing one product as ordered for a domain: how it is shown (name, side, position, icon
 * and logo paths), when it was paid, which three fee schemes apply, the dates it is valid between,
 * and quota figures. It holds no logic; every method is a plain getter or setter. The dates use
 * java.sql.Date, and the quota figures are kept as strings.
 */
package com.cyveno.sysmanage.security.om;

import java.io.Serializable;
import java.sql.Date;

public class ProductOrder implements Serializable {

    /**
     * 定制显示域
     */
    private int domainNo;
    /**
     * Like the other int fields this is 0 until set, and nothing here tells 0 apart from a real
     * value.
     */
    private int productNo;
    private String productNameShow;
    /**
     * 右边显示顺序
     */
    private int locationNo;
    /**
     * Starts as RIGHT, so getShowLocation returns RIGHT until setShowLocation changes it.
     */
    private EnumShowLocation showLocation = EnumShowLocation.RIGHT;
    /**
     * 系统导航图标
     */
    private String imgUrl;
    /**
     * 公司logo
     */
    private String logoUrl;
    /**
     * This is java.sql.Date from the import, not java.util.Date, so callers must pass that type;
     * the same holds for effDate and ineffDate.
     */
    private Date payTime;
    /**
     * 管理费模板
     */
    private int ofSchemeId;
    /**
     * 固定费模板
     */
    private int ffeeSchemeId;
    /**
     * 容量费模板
     */
    private int ufeeSchemeId;
    /**
     * Plain fields, unlike the TimeFrame-backed classes in this package; nothing here checks that
     * ineffDate falls after effDate or offers a validity test.
     */
    private Date effDate;
    private Date ineffDate;
    /**
     * 说明信息
     */
    private String remark;
    /**
     * Quota values are strings; no parsing happens here and nothing ties a used figure to its
     * total.
     */
    private String capacity;
    private String userNumber;
    private String capacityUsed;
    private String userNumberUsed;

    public int getDomainNo() {
        return domainNo;
    }

    public void setDomainNo(int domainNo) {
        this.domainNo = domainNo;
    }

    public int getProductNo() {
        return productNo;
    }

    public void setProductNo(int productNo) {
        this.productNo = productNo;
    }

    /**
     * 定制的产品的名字
     * @return String
     */
    public String getProductNameShow() {
        return productNameShow;
    }

    public void setProductNameShow(String productNameShow) {
        this.productNameShow = productNameShow;
    }
    /**
     * 该产品在用户右边首页中的位置
     * @return int
     */
    public int getLocationNo() {
        return locationNo;
    }

    public void setLocationNo(int locationNo) {
        this.locationNo = locationNo;
    }
    /**
     * 该产品对应图标的路径
     * @return String
     */
    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
    /**
     * 公司logo的地址
     * @return String
     */
    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }
    /**
     * 交费日期
     * @return Date
     */
    public Date getPayTime() {
        return payTime;
    }

    public void setPayTime(Date payTime) {
        this.payTime = payTime;
    }

    /**
     * Fee scheme ids stay 0 when no scheme has been set.
     */
    public int getOfSchemeId() {
        return ofSchemeId;
    }

    public void setOfSchemeId(int ofSchemeId) {
        this.ofSchemeId = ofSchemeId;
    }

    public int getFfeeSchemeId() {
        return ffeeSchemeId;
    }

    public void setFfeeSchemeId(int ffeeSchemeId) {
        this.ffeeSchemeId = ffeeSchemeId;
    }

    public int getUfeeSchemeId() {
        return ufeeSchemeId;
    }

    public void setUfeeSchemeId(int ufeeSchemeId) {
        this.ufeeSchemeId = ufeeSchemeId;
    }

    /**
     * 生效日期
     * @return Date
     */
    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }
    /**
     * 失效日期
     * @return Date
     */
    public Date getIneffDate() {
        return ineffDate;
    }

    public void setIneffDate(Date ineffDate) {
        this.ineffDate = ineffDate;
    }
    /**
     * 说明信息
     * @return String
     */
    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * 套餐容量
     * @return String
     */
	public String getCapacity() {
		return capacity;
	}

	public void setCapacity(String capacity) {
		this.capacity = capacity;
	}
	/**
	 * 人数
	 * @return String
	 */
	public String getUserNumber() {
		return userNumber;
	}

	public void setUserNumber(String userNumber) {
		this.userNumber = userNumber;
	}
	/**
	 * 容量(已用)
	 * @return String
	 */
	public String getCapacityUsed() {
		return capacityUsed;
	}

	public void setCapacityUsed(String capacityUsed) {
		this.capacityUsed = capacityUsed;
	}
	/**
	 * 人数(已用)
	 * @return String
	 */
	public String getUserNumberUsed() {
		return userNumberUsed;
	}

	public void setUserNumberUsed(String userNumberUsed) {
		this.userNumberUsed = userNumberUsed;
	}

    /**
     * Null is accepted and replaces the RIGHT default.
     */
    public void setShowLocation(EnumShowLocation showLocation) {
        this.showLocation = showLocation;
    }

    public EnumShowLocation getShowLocation() {
        return showLocation;
    }

}
