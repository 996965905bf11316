/*
 * Records one payment made for a guarantee: the paying user, the method, an amount,
 * method-specific contact details and uploaded proof-of-transfer files. The guarantee link is
 * required both by validation and by the column definition, while the user may be absent. Proof
 * files are BaseDocuments rows owned through proof_transfer_docs_id and saved or deleted along
 * with this record.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotNull;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

@Entity
@Table(name = "guarantee_payment_control")
public class GuaranteePaymentControl	extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@NotNull
	@ManyToOne
	@JoinColumn(name = "guarantee_id", nullable = false)
	private UserGuarantees guarantee;

	@ManyToOne
	@JoinColumn(name = "user_id")
	private User user;

	/**
	 * Stored as the constant's name, so reordering PaymentMethod is harmless but renaming a
	 * constant leaves existing rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	@Column(name = "payment_method", nullable = false)
	private PaymentMethod paymentMethod;

	/**
	 * Both columns are optional, and nothing here ties mobileNumber or wallet to the chosen
	 * payment method.
	 */
	@Column(name = "mobile_number")
	private String mobileNumber;

	@Column(name = "wallet")
	private String wallet;

	/**
	 * Precision 12 with scale 2 allows ten integer digits and two decimals, so the largest value
	 * is 9999999999.99.
	 */
	@Column(name = "amount", nullable = false, precision = 12, scale = 2)
	private BigDecimal amount;

    /**
     * Cascade ALL with orphanRemoval deletes a proof file row as soon as it leaves this list; each
     * element's file bytes are excluded from JSON.
     */
    @OneToMany(cascade = jakarta.persistence.CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "proof_transfer_docs_id")
    @JsonIgnoreProperties("file")
	private List<BaseDocuments> proofTransferFiles = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public UserGuarantees getGuarantee() {
		return guarantee;
	}

	public User getUser() {
		return user;
	}

	public PaymentMethod getPaymentMethod() {
		return paymentMethod;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getWallet() {
		return wallet;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public List<BaseDocuments> getProofTransferFiles() {
		return proofTransferFiles;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setGuarantee(final UserGuarantees guarantee) {
		this.guarantee = guarantee;
	}

	public void setUser(final User user) {
		this.user = user;
	}

	public void setPaymentMethod(final PaymentMethod paymentMethod) {
		this.paymentMethod = paymentMethod;
	}

	public void setMobileNumber(final String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setWallet(final String wallet) {
		this.wallet = wallet;
	}

	public void setAmount(final BigDecimal amount) {
		this.amount = amount;
	}

	@JsonIgnoreProperties("file")
	public void setProofTransferFiles(final List<BaseDocuments> proofTransferFiles) {
		this.proofTransferFiles = proofTransferFiles;
	}

}
