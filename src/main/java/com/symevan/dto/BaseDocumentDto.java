/*
 * Lombok `@Data` holder for one document as a name, a file type and a file string.
 */
package com.symevan.dto;

import lombok.Data;

@Data
public class BaseDocumentDto {
    private String name;
    private String fileType;
    private String file;
}
