/*
 * Lombok `@Data` holder for missing-document data on a guarantee: it carries one file's fields
 * (missing document id, name, type, content, update flag, insurer reference) alongside a list of
 * name/description entries in the nested `MissingDocDto`.
 */
package com.symevan.dto;

import java.util.List;

import lombok.Data;

@Data
public class MissingDocumentsRequestDto {

    @Data
    public static class MissingDocDto {
        private String name;
        private String description;
    }

    /**
     * Field names are snake_case, so the generated accessors are `getGuarantee_id`, `getIs_update`
     * and so on.
     */
    private Long guarantee_id;
    private Long missing_doc_id;
    private String document_name;
    private String file_type;
    private String file;
    private Boolean is_update;
    private String insurerReference;
    private List<MissingDocDto> documents;
}
