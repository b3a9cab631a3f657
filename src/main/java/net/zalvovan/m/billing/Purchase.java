/*
 * An immutable record of one purchase. GooglePlayIAP builds it from the store's answer, and
 * consumeItems takes it back later.
 */
package net.zalvovan.m.billing;

/**
 * One bought item: the game's transaction id and item id, with the store's order id, purchase
 * data and signature.
 */
public class Purchase {
    private final long transactionId;
    private final String itemId;
    /**
     * Filled from the store's orderId.
     */
    private final String transactionIdOnMarket;
    /**
     * The raw JSON the store returned, kept whole because consumeItems later reads purchaseToken
     * from it.
     */
    private final String purchaseData;
    /**
     * Passed along exactly as the store sent it; nothing in this class reads it.
     */
    private final String signature;

    public Purchase(long transactionId, String itemId, String transactionIdOnMarket, String purchaseData,
                    String signature) {
        this.transactionId = transactionId;
        this.itemId = itemId;
        this.transactionIdOnMarket = transactionIdOnMarket;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getItemId() {
        return itemId;
    }

    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    public String getPurchaseData() {
        return purchaseData;
    }

    public String getSignature() {
        return signature;
    }
}
