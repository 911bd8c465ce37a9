/*
 * Spring Data JPA repository factory that builds each repository as a BaseServiceRepository
 * instead of the default SimpleJpaRepository. It passes that repository the entity's JPA metadata
 * and the entity manager.
 */
package com.cydetro.core.service;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.support.JpaEntityInformation;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactory;
import org.springframework.data.jpa.repository.support.SimpleJpaRepository;
import org.springframework.data.repository.core.RepositoryInformation;
import org.springframework.data.repository.core.RepositoryMetadata;

/**
 * Spring 仓库自定义实现工厂类。
 *
 */
public class BaseRepositoryFactory extends JpaRepositoryFactory {

    public BaseRepositoryFactory(EntityManager entityManager) {
        super(entityManager);
    }

    @Override
    protected SimpleJpaRepository<?, ?> getTargetRepository(RepositoryInformation information, EntityManager em) {
        // The entity information is read from the JPA metamodel, so ids, id types and new
        // entities are known to the repository.
        JpaEntityInformation<Object, Serializable> entityMetadata = (JpaEntityInformation) getEntityInformation(information.getDomainType());
        return new BaseServiceRepository<Object, Serializable>(entityMetadata, em);
    }

    @Override
    protected Class<?> getRepositoryBaseClass(RepositoryMetadata metadata) {
        // This reports the same class that getTargetRepository creates, so Spring Data checks
        // repository methods against BaseServiceRepository and not SimpleJpaRepository.
        return BaseServiceRepository.class;
    }

}
