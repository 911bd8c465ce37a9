/*
 * Declares the service for ResourceUser entities keyed by Long; every operation comes from
 * BaseService.
 */
package com.cydetro.core.privilege.service;

import com.cydetro.core.privilege.model.ResourceUser;
import com.cydetro.core.service.BaseService;

import org.springframework.stereotype.Repository;

@Repository
public interface ResourceUserService extends BaseService<ResourceUser, Long> {

}
