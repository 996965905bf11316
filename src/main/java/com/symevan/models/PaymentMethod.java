package com.symevan.models;

/**
 * Persisted by name in GuaranteePaymentControl, so renaming a constant breaks stored rows.
 */
public enum PaymentMethod {
	MOBILE, // Telemovel
	CARD, // Cartao
	PROOF // Comprovativo
}
