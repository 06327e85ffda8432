/*
 * Holds one stored transaction row as plain fields with getters and setters. addTransaction in
 * DatabaseManager fills it from a transaction model and its details, inserting only when no row
 * has the same transactionId. getTransactions copies each row back into a model.
 */
package com.zalnezo.albayan.database;

/**
 * Database model for transactions
 */
public class Transaction {

    private Long id;
    /**
     * Copied straight from the model details, while totalCount, transactionType and quantity pass
     * through Integer.valueOf before being stored.
     */
    private Double amount;
    private Integer totalCount;
    private Integer transactionType;
    private Integer quantity;
    /**
     * Copied as text from the details; no date parsing happens on store or read.
     */
    private String postingDate;
    /**
     * The deduplication key for addTransaction, compared by equality, so when two model
     * transactions share an id only the first one is stored.
     */
    private String transactionId;

    /**
     * Default constructor.
     */
    public Transaction() {
    }

    /**
     * Full parameter constructor.
     */
    public Transaction(Long id, Double amount, Integer totalCount, Integer transactionType,
                       Integer quantity,
                       String postingDate, String transactionId) {
        this.id = id;
        this.amount = amount;
        this.totalCount = totalCount;
        this.transactionType = transactionType;
        this.quantity = quantity;
        this.postingDate = postingDate;
        this.transactionId = transactionId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Integer getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(Integer totalCount) {
        this.totalCount = totalCount;
    }

    public Integer getTransactionType() {
        return this.transactionType;
    }

    public void setTransactionType(Integer transactionType) {
        this.transactionType = transactionType;
    }

    public Integer getQuantity() {
        return this.quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getPostingDate() {
        return postingDate;
    }

    public void setPostingDate(String postingDate) {
        this.postingDate = postingDate;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }


}
