/*
 * Tests company and institution endpoints end to end. A freshly registered user creates a company
 * with a base64 document and an insurer institution. The tests then check the listings, the
 * dashboard counters, and that institution settings keep a single row that later writes overwrite.
 * Each test registers its own user, so its own listings start empty.
 */
package com.symevan;

import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class CompanyApiTest extends ApiTestSupport {

    @Test
    void aCompanyIsCreatedWithItsDocumentsAndListed() throws Exception {
        // The two unique calls give different random suffixes, so the username and the email
        // prefix differ.
        String token = registerAndLogin(unique("co"), unique("co") + "@empresa.mz", "Ana");
        String name = unique("Construções ");
        postJson("/api/company/create", token, Map.of("companyName", name, "email", "geral@construcoes.mz",
                "registrationNumber", "RC-1", "address", "Av. 24 de Julho", "businessSector", "Construção", "nuit", "400111222",
                "phone", "841112223", "documents", List.of(Map.of("name", "Alvará", "fileType", "application/pdf", "file", b64("alvara".getBytes())))))
                .andExpect(status().isCreated());

        // The user is brand new, so the company just created is the only entry, at index 0.
        long id = json(getAs("/api/company/my_companies", token)
                .andExpect(jsonPath("$[0].companyName").value(name))
                .andExpect(jsonPath("$[0].sector").value("Construção"))
                .andExpect(jsonPath("$[0].documents[0].name").value("Alvará"))
                .andExpect(jsonPath("$[0].user.password").doesNotExist())).get(0).get("id").asLong();
        getAs("/api/company/list_companies", token).andExpect(jsonPath("$[*].companyName", hasItem(name)));
        // A company with no guarantees reports zero pending and zero approved.
        getAs("/api/company/dashboard/metrics/" + id, token)
                .andExpect(jsonPath("$.guarantee_pendings").value(0))
                .andExpect(jsonPath("$.guarantee_approved").value(0));
    }

    @Test
    void anInstitutionBelongsToTheLoggedUserAndKeepsOneSettingsRow() throws Exception {
        String token = registerAndLogin(unique("in"), unique("in") + "@seguros.mz", "Seguros");
        String name = unique("Seguros ");
        postJson("/api/company/create_institution", token, Map.of("name", name, "institutionType", "INSURER", "city", "Maputo"))
                .andExpect(status().isCreated());
        // Naming an unknown userId is refused with 400.
        postJson("/api/company/create_institution", token, Map.of("name", name, "userId", 999999))
                .andExpect(status().isBadRequest());

        long id = json(getAs("/api/company/my_institution", token).andExpect(jsonPath("$.name").value(name))).get("id").asLong();
        getAs("/api/company/list_institutions", token).andExpect(jsonPath("$[*].name", hasItem(name)));

        // An unknown institution id gives 400 with this exact message text.
        postJson("/api/institution/settings/create", token, Map.of("institutionId", 999999, "percentualTax", 2))
                .andExpect(status().isBadRequest())
                .andExpect(content().string("Instituição não encontrada"));
        // The second create for the same institution succeeds. The get below then returns 3, not
        // 2.5, so settings are updated in place rather than added.
        postJson("/api/institution/settings/create", token, Map.of("institutionId", id, "percentualTax", 2.5)).andExpect(status().isOk());
        postJson("/api/institution/settings/create", token, Map.of("institutionId", id, "percentualTax", 3)).andExpect(status().isOk());
        getAs("/api/institution/settings/get/" + id, token)
                .andExpect(jsonPath("$.percentualTax").value(3))
                .andExpect(jsonPath("$.institution.id").value(id));
        // Institution metrics take no id in the path; the institution comes from the logged-in
        // user.
        getAs("/api/institution/dashboard/metrics/", token).andExpect(jsonPath("$.guarantee_pendings").value(0));
    }
}
