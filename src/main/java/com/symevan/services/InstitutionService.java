/*
 * Spring service for an institution's settings and dashboard figures, built on the institution,
 * settings and guarantee repositories plus `UserUtils` for the current user. `createSettings`
 * reuses the institution's settings row or creates one, and reports the outcome in a
 * `saved`/`message` map instead of throwing. `getSettings` reads that row back by institution id.
 * `getDashboardMetrics` resolves the logged-in user's institution and hands its guarantees to
 * `CompanyService.guaranteeMetrics`.
 */
package com.symevan.services;

import com.symevan.dto.InstitutionSettingsDTO;
import com.symevan.models.Institution;
import com.symevan.models.InstitutionSettings;
import com.symevan.models.User;
import com.symevan.services.repository.InstitutionRepository;
import com.symevan.services.repository.InstitutionSettingsRepository;
import com.symevan.services.repository.UserGuaranteesRepository;
import com.symevan.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import org.springframework.stereotype.Service;

@Service
public class InstitutionService {

    private final InstitutionRepository institutionRepository;
    private final InstitutionSettingsRepository institutionSettingsRepository;
    private final UserGuaranteesRepository userGuaranteesRepository;
    private final UserUtils userUtils;

    public InstitutionService(InstitutionRepository institutionRepository, InstitutionSettingsRepository institutionSettingsRepository,
                              UserGuaranteesRepository userGuaranteesRepository, UserUtils userUtils) {
        this.institutionRepository = institutionRepository;
        this.institutionSettingsRepository = institutionSettingsRepository;
        this.userGuaranteesRepository = userGuaranteesRepository;
        this.userUtils = userUtils;
    }

    public Map<String, Object> createSettings(InstitutionSettingsDTO request) {
        Map<String, Object> response = new HashMap<>();
        // A null `institutionId` goes straight to empty, because Spring Data's `findById` throws
        // on a null id.
        Optional<Institution> institution = request.getInstitutionId() == null
                ? Optional.empty() : institutionRepository.findById(request.getInstitutionId());
        if (institution.isEmpty()) {
            response.put("saved", false);
            response.put("message", "Instituição não encontrada");
            return response;
        }
        // Reusing the existing row makes repeated calls update it rather than insert a second
        // settings row for the same institution.
        InstitutionSettings settings = institutionSettingsRepository.findByInstitutionId(institution.get().getId())
                .orElseGet(InstitutionSettings::new);
        settings.setInstitution(institution.get());
        // Only `percentualTax` is copied from the request; a null there overwrites any stored
        // value with null.
        settings.setPercentualTax(request.getPercentualTax());
        institutionSettingsRepository.save(settings);

        response.put("saved", true);
        response.put("message", "Configurações salvas com sucesso");
        return response;
    }

    /**
     * The id is an institution id, not a settings id; returns null, not an empty object, when no
     * settings exist.
     */
    public InstitutionSettings getSettings(Long id) {
        return institutionSettingsRepository.findByInstitutionId(id).orElse(null);
    }

    public Map<String, Object> getDashboardMetrics() {
        User user = userUtils.getLoggedUser();
        Institution institution = institutionRepository.findByUserId(user.getId());
        // A user without an institution gets an empty mutable map instead of an error.
        if (institution == null) return new HashMap<>();

        return CompanyService.guaranteeMetrics(userGuaranteesRepository.findByInstitutionId(institution.getId()));
    }
}
