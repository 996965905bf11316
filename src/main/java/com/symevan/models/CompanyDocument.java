/*
 * Maps a company's stored file, with its name and type, to company_documents, optionally linked to
 * a UserCompany through company_id. Unlike the other document entities here it offers no download
 * link, and its bytes are ignored by JSON in both directions, so content can only be set and read
 * through Java code.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;
import com.fasterxml.jackson.annotation.JsonBackReference;
import com.fasterxml.jackson.annotation.JsonIgnore;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.Lob;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;
import jakarta.validation.constraints.NotBlank;

@Entity
@Table(name = "company_documents")
public class CompanyDocument extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@NotBlank
	private String name;
	@Lob
	@JsonIgnore
	private byte[] file;
	@NotBlank
	@Column(name = "file_type")
	private String fileType;
	@ManyToOne
	@JoinColumn(name = "company_id", nullable = true)
	@JsonBackReference
	private UserCompany company;

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public byte[] getFile() {
		return file;
	}

	public String getFileType() {
		return fileType;
	}

	public UserCompany getCompany() {
		return company;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@JsonIgnore
	public void setFile(final byte[] file) {
		this.file = file;
	}

	public void setFileType(final String fileType) {
		this.fileType = fileType;
	}

	public void setCompany(final UserCompany company) {
		this.company = company;
	}

	public CompanyDocument() {
		super();
	}

	/**
	 * The id comes from an identity column on insert, so new documents pass null for it here.
	 */
	public CompanyDocument(final Long id, final String name, final byte[] file, final String fileType,
			final UserCompany company) {
		super();
		this.id = id;
		this.name = name;
		this.file = file;
		this.fileType = fileType;
		this.company = company;
	}

}
