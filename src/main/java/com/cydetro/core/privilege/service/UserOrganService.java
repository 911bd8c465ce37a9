/*
 * Declares the service for UserOrgan entities keyed by Long; every operation comes from
 * BaseService.
 */
package com.cydetro.core.privilege.service;

import com.cydetro.core.privilege.model.UserOrgan;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface UserOrganService extends BaseService<UserOrgan, Long> {

}
