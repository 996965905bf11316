/*
 * Stores one uploaded file's bytes, name and type in base_documents and shows JSON clients only
 * the metadata plus a computed download link. ContractualGuaranteeDocuments,
 * GuaranteePaymentControl and GuaranteeRequestAction each own lists of these rows through their
 * own foreign-key column in this table.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import jakarta.persistence.Basic;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Lob;
import jakarta.persistence.Table;
import jakarta.persistence.Transient;
import jakarta.validation.constraints.NotBlank;

@Entity
@Table(name = "base_documents")
public class BaseDocuments extends BaseModel {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	@NotBlank
	private String name;
	/**
	 * The bytes are marked for lazy loading and write-only for JSON, and the getter is ignored, so
	 * serialized output never carries the content.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	private byte[] file;
	@NotBlank
	@Column(name = "file_type")
	private String fileType;

	@JsonIgnore
	public byte[] getFile() {
		return file;
	}

	@Transient
	@JsonProperty("downloadUrl")
	public String getDownloadUrl() {
		// The id comes from the database identity column on insert, so an unsaved document has no
		// link and this returns null.
		if (id == null)
			return null;
		return "http://api.example:8080/api/guarantees/guarantee_base_doc/" + id + "/download";
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getFileType() {
		return fileType;
	}

	public void setId(final Long id) {
		this.id = id;
	}

	public void setName(final String name) {
		this.name = name;
	}

	@JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
	public void setFile(final byte[] file) {
		this.file = file;
	}

	public void setFileType(final String fileType) {
		this.fileType = fileType;
	}

}
