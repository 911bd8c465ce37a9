/*
 * Factory bean that Spring Data uses in place of the default JPA one. It changes only the
 * repository factory it builds, a BaseRepositoryFactory over the entity manager Spring Data passes
 * in.
 */
package com.cydetro.core.service;

import java.io.Serializable;

import javax.persistence.EntityManager;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.support.JpaRepositoryFactoryBean;
import org.springframework.data.repository.core.support.RepositoryFactorySupport;

/**
 * Hands Spring Data the BaseRepositoryFactory, so every repository is a BaseServiceRepository.
 */
public class BaseRepositoryFactoryBean<R extends JpaRepository<T, I>, T, I extends Serializable>
        extends JpaRepositoryFactoryBean<R, T, I> {

    /**
     * The repository interface Spring Data found goes to the parent unchanged.
     */
    public BaseRepositoryFactoryBean(Class<? extends R> repositoryInterface) {
        super(repositoryInterface);
    }

    @Override
    protected RepositoryFactorySupport createRepositoryFactory(EntityManager entityManager) {
        // Called by the parent class when it sets up the repository.
        return new BaseRepositoryFactory(entityManager);
    }
}
