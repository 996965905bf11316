/*
 * Serves institution settings and dashboard metrics under api/institution by delegating to
 * InstitutionService.
 */
package com.symevan.controller;

import com.symevan.dto.InstitutionSettingsDTO;
import com.symevan.models.InstitutionSettings;
import com.symevan.services.InstitutionService;

import java.util.Map;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("api/institution")
public class InstitutionController {



    private InstitutionService institutionService;

    public InstitutionController(InstitutionService institutionService) {
        this.institutionService = institutionService;
    }


    /**
     * createSettings reports its outcome in a map. The saved entry must hold a Boolean, since the
     * cast unboxes it and a missing key throws NullPointerException. The message entry supplies
     * the body for both success and failure.
     */
    @PostMapping("settings/create")
    public ResponseEntity<?> create_settings(@RequestBody InstitutionSettingsDTO request) {
        Map<String, Object> resp = institutionService.createSettings(request);
        boolean saved = (boolean) resp.get("saved");
        String message = (String) resp.get("message");
        if (saved) {
            return ResponseEntity.ok(message);
        }
        return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(message);
    }


    /**
     * Returns the settings the service finds for the path id, answering 200 even when that result
     * is null.
     */
    @GetMapping("settings/get/{id}")
    public ResponseEntity<?> get_settings(@PathVariable("id") Long id) {
        InstitutionSettings resp = institutionService.getSettings(id);
        return ResponseEntity.ok(resp);
    }

    /**
     * Takes no id, so the service itself chooses which institution's metrics to build. This route
     * also ends in a trailing slash.
     */
    @GetMapping("/dashboard/metrics/")
    public ResponseEntity<?> dashboard_metrics(){
        Map<String, Object> resp = institutionService.getDashboardMetrics();
        return ResponseEntity.ok(resp);
    }
}
