package com.solrazo.cycle.android.bean;

/**
 * A deposit payment or refund, with the fields of a wallet transaction.
 */
public class GCDepositBean extends GCTransactionBean {
}
