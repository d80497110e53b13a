/*
 * Carries one order's data as mutable fields with paired getters and setters: bike and brand,
 * timing and distance, price and fine amounts, payment and fine-payment method details, rating,
 * pick-up and drop-off points, and end-of-trip errors. No method does more than read or write a
 * single field, so there is no shared logic and no required call order. Fields are declared in
 * scattered places between their accessors, which Java allows, since members may appear in any
 * order. Gson's SerializedName annotation ties xToken to a JSON key spelled differently from the
 * field.
 */
package com.solrazo.cycle.android.bean;

import com.google.gson.annotations.SerializedName;
import com.solrazo.cycle.android.libcommon.bean.GCBaseBean;

public class GCOrderBean extends GCBaseBean {

    /**
     * A plain int code with no constants here to name its values; it defaults to 0 until set.
     */
    private int finePaymentType;

    public int getFinePaymentType() {
        return finePaymentType;
    }

    public void setFinePaymentType(int finePaymentType) {
        this.finePaymentType = finePaymentType;
    }

    /**
     * Overload for primitive arguments: a call such as setId(5) resolves here, because Java
     * prefers widening int to long over boxing, while setId(Long.valueOf(5)) goes to the Long
     * overload at the end of the class. Both write the same primitive id field.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * errorMsg, xToken, ratingTags, sign and merchantUserId start as empty strings when the object
     * is constructed, so reading one that was never set gives "" rather than null; the other
     * String fields start as null.
     */
    private String errorMsg = "";
    /**
     * Gson reads and writes this field under the all-lower-case JSON key xtoken, not the Java
     * name; the getxToken and setxToken accessors play no part in that mapping because Gson binds
     * fields, not methods.
     */
    @SerializedName(value = "xtoken")
    private String xToken = "";

    private String ratingTags = "";
    private String sign = "";
    private String merchantUserId = "";
    public String getPickUpCoordinates() {
        return pickUpCoordinates;
    }

    public void setPickUpCoordinates(String pickUpCoordinates) {
        this.pickUpCoordinates = pickUpCoordinates;
    }

    /**
     * Pick-up and drop-off coordinates are each kept as one String; nothing here splits, parses or
     * validates them.
     */
    private String pickUpCoordinates;

    public String getStartParkingLotId() {
        return startParkingLotId;
    }

    public void setStartParkingLotId(String startParkingLotId) {
        this.startParkingLotId = startParkingLotId;
    }

    private String startParkingLotId;

    public String getDropOffCoordinates() {
        return dropOffCoordinates;
    }

    public void setDropOffCoordinates(String dropOffCoordinates) {
        this.dropOffCoordinates = dropOffCoordinates;
    }

    private String dropOffCoordinates;

    public String getEndParkingLotId() {
        return endParkingLotId;
    }

    public void setEndParkingLotId(String endParkingLotId) {
        this.endParkingLotId = endParkingLotId;
    }

    private String endParkingLotId;

    public String getxToken() {
        return xToken;
    }

    public void setxToken(String xToken) {
        this.xToken = xToken;
    }
    /**
     * Primitive long, so it defaults to 0 and can never hold null; getId boxes it on the way out.
     */
    private long id;
    private int status;
    /**
     * beginTime and endTripTm are doubles and useTime is an int; no conversion between them
     * happens here, so any agreement on units is left to the code that sets them.
     */
    private double beginTime;
    private int useTime;
    private double distance;
    private String path;
    /**
     * price, rawPrice, finePrice and paymentBalance are all stored as Strings beside a separate
     * currency String, so this class does no parsing, rounding or arithmetic on money values.
     */
    private String price;
    private String currency;
    /**
     * Boxed Integer, as is brandId, so null can mean no value, whereas the int fields fall back to
     * 0 and cannot tell a missing value from zero.
     */
    private Integer rating;

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public String getRatingTags() {
        return ratingTags;
    }

    public void setRatingTags(String ratingTags) {
        this.ratingTags = ratingTags;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getMerchantUserId() {
        return merchantUserId;
    }

    public void setMerchantUserId(String merchantUserId) {
        this.merchantUserId = merchantUserId;
    }

    private String bikeNo;
    private Integer brandId;
    private String areaCode;
    private String brandName;

    private int bikeType;
    private boolean tbc;
    private String endTripErrorMsg;
    private int endTripErrorCode;
    private double endTripTm;
    private int paymentType;
    private String paymentIcon;
    private String paymentCardNo;

    private String finePaymentIcon;
    private String finePaymentCardNo;

    public boolean isInPackage() {
        return inPackage;
    }

    public void setInPackage(boolean inPackage) {
        this.inPackage = inPackage;
    }

    public int getFreeTime() {
        return freeTime;
    }

    public void setFreeTime(int freeTime) {
        this.freeTime = freeTime;
    }

    /**
     * A primitive boolean, so isInPackage reads false until setInPackage is called.
     */
    private boolean inPackage;
    private int freeTime;

    public String getPaymentBalance() {
        return paymentBalance;
    }

    public void setPaymentBalance(String paymentBalance) {
        this.paymentBalance = paymentBalance;
    }

    private String paymentBalance;

    public String getUnitPriceDes() {
        return unitPriceDes;
    }

    public void setUnitPriceDes(String unitPriceDes) {
        this.unitPriceDes = unitPriceDes;
    }

    private String unitPriceDes;
    private String rawPrice;
    private int rewards;

    public GCOfferBean getOffer() {
        return offer;
    }

    public void setOffer(GCOfferBean offer) {
        this.offer = offer;
    }

    /**
     * A reference to another bean: getOffer returns that same object, so changes made through it
     * show up here, and it is null until setOffer is called.
     */
    private GCOfferBean offer;
    private int onTripTipType;
    private String onTripTip;

    private int fineStatus;
    private String finePrice;

    public int getFineStatus() {
        return fineStatus;
    }

    public void setFineStatus(int fineStatus) {
        this.fineStatus = fineStatus;
    }

    public String getFinePrice() {
        return finePrice;
    }

    public void setFinePrice(String finePrice) {
        this.finePrice = finePrice;
    }

    public String getRawPrice() {
        return rawPrice;
    }

    public void setRawPrice(String rawPrice) {
        this.rawPrice = rawPrice;
    }

    public int getRewards() {
        return rewards;
    }

    public void setRewards(int rewards) {
        this.rewards = rewards;
    }

    public String getOnTripTip() {
        return onTripTip;
    }

    public void setOnTripTip(String onTripTip) {
        this.onTripTip = onTripTip;
    }

    public int getOnTripTipType() {
        return onTripTipType;
    }

    public void setOnTripTipType(int onTripTipType) {
        this.onTripTipType = onTripTipType;
    }

    public boolean isTbc() {
        return tbc;
    }

    public void setTbc(boolean tbc) {
        this.tbc = tbc;
    }


    public String getEndTripErrorMsg() {
        return endTripErrorMsg;
    }

    public void setEndTripErrorMsg(String endTripErrorMsg) {
        this.endTripErrorMsg = endTripErrorMsg;
    }

    public int getEndTripErrorCode() {
        return endTripErrorCode;
    }

    public void setEndTripErrorCode(int endTripErrorCode) {
        this.endTripErrorCode = endTripErrorCode;
    }

    public double getEndTripTm() {
        return endTripTm;
    }

    public void setEndTripTm(double endTripTm) {
        this.endTripTm = endTripTm;
    }



    public String getPaymentIcon() {
        return paymentIcon;
    }

    public void setPaymentIcon(String paymentIcon) {
        this.paymentIcon = paymentIcon;
    }

    public String getPaymentCardNo() {
        return paymentCardNo;
    }

    public void setPaymentCardNo(String paymentCardNo) {
        this.paymentCardNo = paymentCardNo;
    }

    public String getFinePaymentIcon() {
        return finePaymentIcon;
    }

    public void setFinePaymentIcon(String finePaymentIcon) {
        this.finePaymentIcon = finePaymentIcon;
    }

    public String getFinePaymentCardNo() {
        return finePaymentCardNo;
    }

    public void setFinePaymentCardNo(String finePaymentCardNo) {
        this.finePaymentCardNo = finePaymentCardNo;
    }

    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public int getBikeType() {
        return bikeType;
    }

    public void setBikeType(int bikeType) {
        this.bikeType = bikeType;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public Integer getBrandId() {
        return brandId;
    }

    public void setBrandId(Integer brandId) {
        this.brandId = brandId;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    public double getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(double beginTime) {
        this.beginTime = beginTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Returns a Long boxed from the primitive field, so the result is never null; comparing two
     * results with == compares boxed objects, which can differ even when their values are equal.
     */
    public Long getId() {
        return id;
    }

    /**
     * Unboxes the argument into the primitive field, so passing null throws NullPointerException
     * rather than clearing the id.
     */
    public void setId(Long id) {
        this.id = id;
    }
}
