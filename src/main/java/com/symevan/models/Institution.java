/*
 * JPA entity for an institution record in table `institution`, holding name, type, contact and
 * registration fields as plain strings with getters and setters, plus `created_at` from
 * `BaseModel`. Only `name` is declared non-null; every other column may stay empty. A many-to-one
 * link through `user_id` ties the institution to a `User` account. `InstitutionService` resolves
 * the logged-in user's institution through that link when it builds dashboard metrics.
 */
package com.symevan.models;

import com.symevan.models.Base.BaseModel;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.Table;

@Entity
@Table(name = "institution")
public class Institution extends BaseModel {

    /**
     * Identity strategy: the database assigns the id on insert, so it is null on a new instance
     * until it is saved.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @Column(nullable = false)
    private String name;

    /**
     * Stored as free text; no enum or check limits the accepted values.
     */
    @Column(name = "institution_type")
    private String institutionType;

    @Column
    private String email;

    @Column
    private String nuit;

    @Column
    private String address;

    @Column
    private String city;

    @Column
    private String phone;

    @Column
    private String sector;

    /**
     * Explicit column name, like `institution_type`, pins the snake_case name in the table.
     */
    @Column(name = "registration_number")
    private String registrationNumber;

    /**
     * Many-to-one means several institutions can share one user; the join column carries no
     * non-null constraint, so an institution may exist without a linked user.
     */
    @ManyToOne
    @JoinColumn(name = "user_id")
    private User user;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getInstitutionType() {
        return institutionType;
    }

    public String getEmail() {
        return email;
    }

    public String getNuit() {
        return nuit;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getPhone() {
        return phone;
    }

    public String getSector() {
        return sector;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    /**
     * May return null, because the join column allows a missing user.
     */
    public User getUser() {
        return user;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setInstitutionType(String institutionType) {
        this.institutionType = institutionType;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNuit(String nuit) {
        this.nuit = nuit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    public void setRegistrationNumber(String registrationNumber) {
        this.registrationNumber = registrationNumber;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
