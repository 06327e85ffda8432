/*
 * Gson shapes for transaction history: TransactionHistory holds Transaction entries, each with a
 * type, string id, total count and a nested "TransactionDetails" giving amount, posting date and
 * quantity. Setters let entries also be built locally.
 */
package com.zalnezo.albayan.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TransactionModels {

    public static class Transaction {
        @SerializedName("TransactionType")
        public int transactionType;
        @SerializedName("ID")
        public String id;
        /**
         * The total is carried on each entry, not on the list, and reads 0 when absent.
         */
        @SerializedName("TotalCount")
        public int totalCount;
        @SerializedName("TransactionDetails")
        public TransactionDetail transactionDetails = new TransactionDetail();

        public int getTotalCount() {
            return this.totalCount;
        }

        public TransactionDetail getTransactionDetails() {
            return this.transactionDetails;
        }

        public int getTransactionType() {
            return this.transactionType;
        }

        public String getId() {
            return this.id;
        }

        public void setTransactionType(int TransactionType) {
            this.transactionType = TransactionType;
        }

        public void setId(String ID) {
            this.id = ID;
        }

        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }

        public static class TransactionDetail {
            @SerializedName("Amount")
            public Double amount;
            @SerializedName("PostingDate")
            public String postingDate;
            @SerializedName("Quantity")
            public int quantity;

            public Double getAmount() {
                return this.amount;
            }

            public void setAmount(Double amount) {
                this.amount = amount;
            }

            public String getPostingDate() {
                return this.postingDate;
            }

            public void setPostingDate(String postingDate) {
                this.postingDate = postingDate;
            }

            public int getQuantity() {
                return this.quantity;
            }

            public void setQuantity(int quantity) {
                this.quantity = quantity;
            }
        }
    }

    public static class TransactionHistory {
        /**
         * Read from the JSON key "transactions"; stays an empty list when that key is missing.
         */
        public List<Transaction> transactions = new ArrayList<>(1);

        public List<Transaction> getTransactions() {
            return this.transactions;
        }
    }
}
