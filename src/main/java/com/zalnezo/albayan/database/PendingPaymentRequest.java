/*
 * Holds one pending payment request row as plain fields with getters and setters. DatabaseManager
 * reads these rows back through loadAll and also exposes the DAO itself; clearAll does not delete
 * them.
 */
package com.zalnezo.albayan.database;

/**
 * Database model for pending payment requests
 */
public class PendingPaymentRequest {


    private Long id;

    /**
     * A whole number (Integer), unlike Transaction.amount, which is a Double.
     */
    private Integer amount;

    private Integer mwTopUpNo;

    private String irtawiCardNo;

    private String paymentDescription;

    /**
     * Default constructor.
     */
    public PendingPaymentRequest() {
    }

    /**
     * Full parameter constructor.
     */
    public PendingPaymentRequest(Long id, Integer amount, Integer mwTopUpNo, String irtawiCardNo, String paymentDescription) {
        // Arguments are stored as given, nulls included; no field is checked.
        this.id = id;
        this.amount = amount;
        this.mwTopUpNo = mwTopUpNo;
        this.irtawiCardNo = irtawiCardNo;
        this.paymentDescription = paymentDescription;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    public Integer getMwTopUpNo() {
        return mwTopUpNo;
    }

    public void setMwTopUpNo(Integer mwTopUpNo) {
        this.mwTopUpNo = mwTopUpNo;
    }

    public String getIrtawiCardNo() {
        return irtawiCardNo;
    }

    public void setIrtawiCardNo(String irtawiCardNo) {
        this.irtawiCardNo = irtawiCardNo;
    }

    public String getPaymentDescription() {
        return paymentDescription;
    }

    public void setPaymentDescription(String paymentDescription) {
        this.paymentDescription = paymentDescription;
    }

}
